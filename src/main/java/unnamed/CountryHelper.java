/*
 * Provides locale and country lookups for the app, plus a static map of server endpoints.
 * findCountryCode and getCountryNames each build a list of CountryEntry from every ISO country
 * shown in English, and sort it by name with CountryNameComparator. getCurrentLocale,
 * getDefaultLocale and resolveLocale match the JVM default language against the locales table and
 * fall back to Locale.US; getLanguageTag formats getCurrentLocale. loadServices parses the
 * server.json asset into a map, but it never stores the result. A caller must pass the map to
 * setServices before getServices can return it.
 */
package unnamed;

import android.content.Context;

import com.mivitra.applecabs.driver.BuildConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class CountryHelper {

    /**
     * Shared by every caller because it is static. It stays null until setServices runs, and
     * getServices throws while it is null.
     */
    public static LinkedHashMap<String, String[]> services;

    public static final CountryHelper INSTANCE;

    /**
     * Order matters: each lookup takes the first entry whose language equals the default language.
     * So "en" always matches Locale.US before en_GR, and "es" matches es_ES before the bare "es"
     * entry.
     */
    public static final Locale[] locales = {
            Locale.US,
            new Locale("es", "ES"),
            new Locale("en", "GR"),
            new Locale("pt", "BR"),
            Locale.FRANCE,
            new Locale("in", "ID"),
            Locale.GERMANY,
            new Locale("vi", ""),
            new Locale("el", "GR"),
            new Locale("ar", ""),
            new Locale("ru", ""),
            new Locale("zh", "CN"),
            new Locale("zh", "TW"),
            new Locale("it", ""),
            new Locale("ur", ""),
            new Locale("es", ""),
            new Locale("ro", ""),
    };
    /**
     * getEuropeCountryCodes returns this same array instance, not a copy.
     */
    public static final String[] europeCountryCodes = {
            "FR",
            "CH",
            "DE",
            "SE",
            "AT",
            "LU",
            "GR",
            "ES",
            "IT",
            "BE"
    };

    /**
     * Matches the English display name exactly and case-sensitively, and returns its two-letter
     * code. For example, "Germany" gives "DE", while "germany" or an unknown name gives null. The
     * whole country list is rebuilt and sorted on every call.
     */
    public static final String findCountryCode(String countryName) {
        Intrinsics.checkNotNullParameter(countryName, "countryName");
        ArrayList<CountryEntry> list = new ArrayList<>();

        for (String isoCountry : Locale.getISOCountries()) {
            Locale locale = new Locale("en", isoCountry);
            String iso = locale.getISO3Country();
            String code = locale.getCountry();
            String name = locale.getDisplayCountry();
            // Some ISO countries may have an empty three-letter code or name, and these are left
            // out. This keeps every CountryEntry field non-empty.
            if (!Intrinsics.areEqual("", iso) && !Intrinsics.areEqual("", code) && !Intrinsics.areEqual("", name)) {
                Intrinsics.checkNotNullExpressionValue(iso, "iso");
                Intrinsics.checkNotNullExpressionValue(code, "code");
                Intrinsics.checkNotNullExpressionValue(name, "name");
                list.add(new CountryEntry(iso, code, name));
            }
        }

        Collections.sort(list, new CountryNameComparator());

        for (CountryEntry entry : list) {
            if (Intrinsics.areEqual(entry.getName(), countryName)) {
                return entry.getCode();
            }
        }
        return null;
    }

    /**
     * Immutable record of one country. toString joins the fields as "DEU - DE - Germany".
     */
    public static final class CountryEntry {
        public final String iso;
        public final String code;
        public final String name;

        public final String getCode() {
            return this.code;
        }

        public final String getName() {
            return this.name;
        }

        @Override
        public String toString() {
            return this.iso + " - " + this.code + " - " + this.name;
        }

        public CountryEntry(String iso, String code, String name) {
            Intrinsics.checkNotNullParameter(iso, "iso");
            Intrinsics.checkNotNullParameter(code, "code");
            Intrinsics.checkNotNullParameter(name, "name");
            this.iso = iso;
            this.code = code;
            this.name = name;
        }
    }

    /**
     * Returns fresh English country names, sorted with String.compareTo, so the order is
     * case-sensitive by character code and not locale-aware collation. Entries are filtered
     * exactly as in findCountryCode, so every name returned here resolves there.
     */
    public final List<String> getCountryNames() {
        ArrayList<String> names = new ArrayList<>();
        ArrayList<CountryEntry> entries = new ArrayList<>();

        for (String isoCountry : Locale.getISOCountries()) {
            Locale locale = new Locale("en", isoCountry);
            String iso = locale.getISO3Country();
            String code = locale.getCountry();
            String name = locale.getDisplayCountry();
            if (!Intrinsics.areEqual("", iso) && !Intrinsics.areEqual("", code) && !Intrinsics.areEqual("", name)) {
                Intrinsics.checkNotNullExpressionValue(iso, "iso");
                Intrinsics.checkNotNullExpressionValue(code, "code");
                Intrinsics.checkNotNullExpressionValue(name, "name");
                entries.add(new CountryEntry(iso, code, name));
            }
        }

        Collections.sort(entries, new CountryNameComparator());

        for (CountryEntry entry : entries) {
            names.add(entry.getName());
        }

        return names;
    }

    public final String[] getEuropeCountryCodes() {
        return europeCountryCodes;
    }

    /**
     * Joins language and country with an underscore. For example, a default language of "es"
     * resolves to es_ES and gives "es_ES", and "vi" has no country and gives "vi". An unsupported
     * language falls back to Locale.US and gives "en_US".
     */
    public final String getLanguageTag() {
        Locale locale = getCurrentLocale();
        CharSequence country = locale.getCountry();
        if (country == null || country.length() == 0) {
            String language = locale.getLanguage();
            Intrinsics.checkNotNullExpressionValue(language, "locale.language");
            return language;
        }
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    /**
     * A missing asset (null content) gives an empty map. Each top-level key must map to an object
     * with all seven string fields, or the JSONException is thrown unchecked through rethrow. The
     * map keeps key order, and each value array holds url, urlLocation, urlReport, driverSignup,
     * menuApi, driverSignupNew and driverSignupCompleted at indexes 0 to 6.
     */
    public final LinkedHashMap<String, String[]> loadServices(Context context) {
       try {
           Intrinsics.checkNotNullParameter(context, "context");
           String content = DeviceUtils.INSTANCE.readAssetFile("server.json", context);
           LinkedHashMap<String, String[]> map = new LinkedHashMap<>();
           if (content == null) {
               return map;
           }
           JSONObject obj = new JSONObject(content);
           Iterator<String> names = obj.keys();
           Intrinsics.checkNotNullExpressionValue(names, "names");

           while (names.hasNext()) {
               String name = names.next();
               JSONObject obs = obj.getJSONObject(name);
               Intrinsics.checkNotNullExpressionValue(name, "name");
               Boolean socketV2 = BuildConfig.SOCKET_V2;
               Intrinsics.checkNotNullExpressionValue(socketV2, "BuildConfig.SOCKET_V2");
               // The build flag chooses which key fills index 0, so "url2" is read instead of
               // "url" when SOCKET_V2 is true. The check above fails first if the flag is null,
               // before unboxing.
               String url = obs.getString(socketV2.booleanValue() ? "url2" : "url");
               Intrinsics.checkNotNullExpressionValue(url, "if (BuildConfig.SOCKET_V\u2026else obs.getString(\"url\")");

               String urlLocation = obs.getString("urllocation");
               Intrinsics.checkNotNullExpressionValue(urlLocation, "obs.getString(\"urllocation\")");
               String urlReport = obs.getString("urlreport");
               Intrinsics.checkNotNullExpressionValue(urlReport, "obs.getString(\"urlreport\")");
               String driverSignup = obs.getString("driver_signup");
               Intrinsics.checkNotNullExpressionValue(driverSignup, "obs.getString(\"driver_signup\")");
               String menuApi = obs.getString("menu_api");
               Intrinsics.checkNotNullExpressionValue(menuApi, "obs.getString(\"menu_api\")");
               String driverSignupNew = obs.getString("driver_signup_new");
               Intrinsics.checkNotNullExpressionValue(driverSignupNew, "obs.getString(\"driver_signup_new\")");
               String driverSignupCompleted = obs.getString("driver_signup_completed");
               Intrinsics.checkNotNullExpressionValue(driverSignupCompleted, "obs.getString(\"driver_signup_completed\")");
               map.put(name, new String[]{url, urlLocation, urlReport, driverSignup, menuApi, driverSignupNew, driverSignupCompleted});
           }

           return map;
       }
       catch(Throwable exp)
       {
           // rethrow lets a checked exception such as JSONException leave the method without a
           // throws clause; the throw keyword only satisfies the compiler.
           throw rethrow(exp);
       }
    }


    /**
     * Throws an uninitialized-property exception instead of returning null when setServices has
     * not run yet.
     */
    public final LinkedHashMap<String, String[]> getServices() {
        LinkedHashMap<String, String[]> current = services;
        if (current != null) {
            return current;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("services");
            return null;
        }
    }

    /**
     * Unlike getCurrentLocale, this returns the JVM default locale itself, country included, when
     * its language is in the table. So en_IN stays en_IN, and ja_JP falls back to Locale.US.
     */
    public final Locale getDefaultLocale() {
        for (Locale locale : locales) {
            Intrinsics.checkNotNullExpressionValue(locale, "loc");
            String language = locale.getLanguage();
            Locale defaultLocale = Locale.getDefault();
            Intrinsics.checkNotNullExpressionValue(defaultLocale, "Locale.getDefault()");
            if (Intrinsics.areEqual(language, defaultLocale.getLanguage())) {
                Locale result = Locale.getDefault();
                Intrinsics.checkNotNullExpressionValue(result, "Locale.getDefault()");
                return result;
            }
        }

        Locale fallback = Locale.US;
        Intrinsics.checkNotNullExpressionValue(fallback, "Locale.US");
        return fallback;
    }

    /**
     * Behaves like getDefaultLocale, except that an English default on a phone reporting country
     * "GR" yields en_GR. That check does not depend on the loop entry, so it decides the result on
     * the first pass.
     */
    public final Locale resolveLocale(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");

        for (Locale locale : locales) {
            Locale defaultLocale = Locale.getDefault();
            Intrinsics.checkNotNullExpressionValue(defaultLocale, "Locale.getDefault()");
            // English speakers whose phone reports Greece get the Greek-English locale
            if (Intrinsics.areEqual(defaultLocale.getLanguage(), "en") && Intrinsics.areEqual("GR", DeviceUtils.getPhoneCountryCode(context))) {
                return new Locale("en", "GR");
            }

            Intrinsics.checkNotNullExpressionValue(locale, "loc");
            String language = locale.getLanguage();
            Locale current = Locale.getDefault();
            Intrinsics.checkNotNullExpressionValue(current, "Locale.getDefault()");
            if (Intrinsics.areEqual(language, current.getLanguage())) {
                Locale result = Locale.getDefault();
                Intrinsics.checkNotNullExpressionValue(result, "Locale.getDefault()");
                return result;
            }
        }

        Locale fallback = Locale.US;
        Intrinsics.checkNotNullExpressionValue(fallback, "Locale.US");
        return fallback;
    }

    /**
     * Returns the table entry rather than the default locale, so the country comes from the table.
     * For example, pt_PT gives pt_BR, en_GB gives Locale.US, and zh_TW gives zh_CN because zh_CN
     * is the first "zh" entry.
     */
    public final Locale getCurrentLocale() {
        for (Locale locale : locales) {
            Intrinsics.checkNotNullExpressionValue(locale, "loc");
            String language = locale.getLanguage();
            Locale defaultLocale = Locale.getDefault();
            Intrinsics.checkNotNullExpressionValue(defaultLocale, "Locale.getDefault()");
            if (Intrinsics.areEqual(language, defaultLocale.getLanguage())) {
                return locale;
            }
        }

        Locale fallback = Locale.US;
        Intrinsics.checkNotNullExpressionValue(fallback, "Locale.US");
        return fallback;
    }

    public final void setServices(LinkedHashMap<String, String[]> services) {
        Intrinsics.checkNotNullParameter(services, "<set-?>");
        CountryHelper.services = services;
    }

    // Rethrows any throwable without declaring checked exceptions
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Orders entries by name with String.compareTo. The iso and code fields play no part.
     */
    public static final class CountryNameComparator implements Comparator<CountryEntry> {
        @Override
        public int compare(CountryEntry c1, CountryEntry c2) {
            Intrinsics.checkNotNullParameter(c1, "c1");
            Intrinsics.checkNotNullParameter(c2, "c2");
            return c1.getName().compareTo(c2.getName());
        }
    }

    static {
        // The single shared instance, created when the class is first loaded.
        INSTANCE = new CountryHelper();
    }

}
