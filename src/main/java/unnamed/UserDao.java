/*
 * Reads and writes the driver's profile in a User table, which the code treats as a single row.
 * Reads take the first row, and updates pass no where clause, so they change every row. saveUser,
 * markActive, markComplete and updateSelectedCurrency update first and insert only when no row
 * changed, which creates the row on first use. Currencies live in a separate CurrenciesCompleted
 * table that saveCurrencies replaces wholesale. JSON columns go through Gson, and the password
 * column mk goes through the DeviceUtils AES helpers with a key built from the user id. One
 * getCurrentUser overload takes the platform SQLiteDatabase; every other method takes the
 * SQLCipher one.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import kotlin.jvm.internal.Intrinsics;

public final class UserDao {
   public static final UserDao INSTANCE;
   public static String COLUMN_DEFINITIONS;

   static {
      UserDao instance = new UserDao();
      INSTANCE = instance;
      // Column definitions for the User table, joined by commas without enclosing parentheses.
      // locationMode is declared TEXT even though updateLocationMode writes an Integer, and
      // getLocationMode reads it back as a string and parses it.
      COLUMN_DEFINITIONS = "userId TEXT,gender INTEGER,firstName TEXT,lastName TEXT,isActive INTEGER,isComplete INTEGER,mk TEXT,username TEXT,SSAID TEXT,driverAddress TEXT,phone TEXT,countryPCode TEXT,fullPhone TEXT,email TEXT,avatar TEXT,driverType TEXT,d_birth_day TEXT,d_city TEXT,d_zip TEXT,d_state TEXT,d_idType TEXT,d_idLang TEXT,voip_account TEXT,zoneId TEXT,driverID TEXT,deviceToken TEXT,language TEXT,driverLicenseNumber TEXT,companyName TEXT,fleetId TEXT,forceMeter INTEGER, currencySelected TEXT, locationMode TEXT";
   }

   /**
    * Always inserts a new User row that holds only currencySelected as Gson JSON. It never updates
    * an existing row, whereas updateSelectedCurrency does.
    */
   public final void insertSelectedCurrency(SQLiteDatabase db, Currency currency) {
      ContentValues values = new ContentValues();
      String json = (new Gson()).toJson(currency);
      values.put("currencySelected", json);
      db.insert("User", (String)null, values);
   }

   /**
    * Returns null, not an empty list, when CurrenciesCompleted has no rows; otherwise it returns
    * one Currency per row, in cursor order.
    */
   public final List<Currency> getCompletedCurrencies(SQLiteDatabase db) {
      Intrinsics.checkNotNullParameter(db, "db");
      Cursor cursor = db.rawQuery("SELECT C_iso,C_symbol FROM CurrenciesCompleted", (String[])null);
      ArrayList<Currency> currencies = null;
      if (cursor.moveToFirst()) {
         currencies = new ArrayList<>();

         while(true) {
            Intrinsics.checkNotNullExpressionValue(cursor, "cursor");
            if (cursor.isAfterLast()) {
               break;
            }

            Currency currency = new Currency();
            currency.setIso(cursor.getString(cursor.getColumnIndex("C_iso")));
            currency.setSymbol(cursor.getString(cursor.getColumnIndex("C_symbol")));
            currencies.add(currency);
            // Moving past the last row makes isAfterLast true, which ends the loop.
            cursor.moveToNext();
         }
      }

      cursor.close();
      return currencies;
   }

   public final Currency getSelectedCurrency(SQLiteDatabase db) {
      Intrinsics.checkNotNullParameter(db, "db");
      Cursor cursor = db.rawQuery("SELECT currencySelected FROM User", (String[])null);
      // Turns the JSON written by updateSelectedCurrency or insertSelectedCurrency back into a
      // Currency. A NULL column gives null from Gson, as does an empty table.
      Currency currency = cursor.moveToFirst() ? new Gson().fromJson(cursor.getString(0), Currency.class) : null;
      cursor.close();
      return currency;
   }

   public final String getColumnDefinitions() {
      return COLUMN_DEFINITIONS;
   }

   public final String getDeviceToken(SQLiteDatabase db) {
      Intrinsics.checkNotNullParameter(db, "db");
      Cursor cursor = db.rawQuery("SELECT deviceToken FROM User", (String[])null);
      String deviceToken;
      // An empty table gives the empty string. A row whose deviceToken is NULL instead fails the
      // Kotlin not-null check below and throws.
      if (cursor.moveToFirst()) {
         deviceToken = cursor.getString(0);
         Intrinsics.checkNotNullExpressionValue(deviceToken, "cursor.getString(0)");
      } else {
         deviceToken = "";
      }

      cursor.close();
      return deviceToken;
   }

   public final DriverInfo getDriverInfo(SQLiteDatabase db) {
      Intrinsics.checkNotNullParameter(db, "db");
      Cursor cursor = db.rawQuery("SELECT driverType, driverLicenseNumber, companyName, forceMeter, driverID, driverAddress, d_birth_day, d_city, d_state, d_zip, d_idType, d_idLang FROM User", (String[])null);
      DriverInfo driverInfo;
      if (cursor.moveToFirst()) {
         // The indices follow the SELECT order: 5 is driverAddress, 0 driverType, 1
         // driverLicenseNumber, 2 companyName, 3 forceMeter and 4 driverID, then 6 to 11 are birth
         // day, city, state, zip, idType and idLang. This matches the argument order in
         // cursorToUser, so any edit to the column list means re-checking these numbers.
         driverInfo = new DriverInfo(cursor.getString(5), cursor.getString(0), cursor.getString(1), new CompanyInfo(cursor.getString(2)), cursor.getInt(3) > 0, cursor.getString(4), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11));
      } else {
         driverInfo = null;
      }

      cursor.close();
      return driverInfo;
   }

   public final String getAvatar(SQLiteDatabase db) {
      Cursor cursor = db.rawQuery("SELECT avatar FROM User", (String[])null);
      // The stored avatar still carries the "?&amp;" time suffix that saveUser and updateAvatar
      // append.
      String avatar = cursor.moveToFirst() ? cursor.getString(0) : null;
      cursor.close();
      return avatar;
   }

   public final String getEmail(SQLiteDatabase db) {
      Cursor cursor = db.rawQuery("SELECT email FROM User", (String[])null);
      String email = cursor.moveToFirst() ? cursor.getString(0) : null;
      cursor.close();
      return email;
   }

   public final String getDriverType(SQLiteDatabase db) {
      Intrinsics.checkNotNullParameter(db, "db");
      Cursor cursor = db.rawQuery("SELECT driverType from User", (String[])null);
      String driverType;
      if (cursor.moveToFirst()) {
         driverType = cursor.getString(0);
      } else {
         driverType = null;
      }

      cursor.close();
      return driverType;
   }

   public final String getZoneId(SQLiteDatabase db) {
      Intrinsics.checkNotNullParameter(db, "db");
      Cursor cursor = db.rawQuery("SELECT zoneId from User", (String[])null);
      String zoneId;
      if (cursor.moveToFirst()) {
         zoneId = cursor.getString(0);
      } else {
         zoneId = null;
      }

      cursor.close();
      return zoneId;
   }

   /**
    * Synchronized on this UserDao, as getUserIdAndFleetId is. This orders calls to those two
    * methods only, not calls to the unsynchronized methods.
    */
   public final synchronized String getFullPhone(SQLiteDatabase db) {
      Intrinsics.checkNotNullParameter(db, "db");
      Cursor cursor = db.rawQuery("SELECT fullPhone FROM User", (String[])null);
      String fullPhone;
      if (cursor.moveToFirst()) {
         fullPhone = cursor.getString(0);
      } else {
         fullPhone = null;
      }

      cursor.close();
      return fullPhone;
   }

   public final String getLanguage(SQLiteDatabase db) {
      Intrinsics.checkNotNullParameter(db, "db");
      Cursor cursor = db.rawQuery("SELECT language FROM User", (String[])null);
      String language;
      // An empty table and a NULL language both yield "", so this method never returns null.
      if (cursor.moveToFirst()) {
         language = cursor.getString(0);
         if (language == null) {
            language = "";
         }
      } else {
         language = "";
      }

      cursor.close();
      return language;
   }

   public final int getLocationMode(SQLiteDatabase db) {
      Intrinsics.checkNotNullParameter(db, "db");
      Cursor cursor = db.rawQuery("SELECT locationMode FROM User", (String[])null);
      int locationMode;
      if (cursor.moveToFirst()) {
         String value = cursor.getString(0);
         // locationMode first works as a flag, 0 for a non-empty value and 1 otherwise, and is
         // then overwritten with the result. An empty table, NULL or "" give 13. "2" gives 2. A
         // non-numeric text makes parseInt throw NumberFormatException.
         if (value != null && value.length() != 0) {
            locationMode = 0;
         } else {
            locationMode = 1;
         }

         if (locationMode == 0) {
            locationMode = Integer.parseInt(value);
         } else {
            locationMode = 13;
         }
      } else {
         locationMode = 13;
      }

      cursor.close();
      return locationMode;
   }

   /**
    * Decrypts mk with the same userId-based key that saveUser and updatePassword use. Returns null
    * when the table is empty or when userId or mk is NULL.
    */
   public final String getPassword(SQLiteDatabase db) {
      Intrinsics.checkNotNullParameter(db, "db");
      Cursor cursor = db.rawQuery("SELECT mk,userId  FROM User", (String[])null);
      String password;
      if (cursor.moveToFirst()) {
         String userId = cursor.getString(1);
         if (userId != null) {
            String encrypted = cursor.getString(0);
            password = encrypted != null ? DeviceUtils.decryptAes(encrypted, userId + "68686868") : null;
         } else {
            password = null;
         }
      } else {
         password = null;
      }

      cursor.close();
      return password;
   }

   public final String getUserId(SQLiteDatabase db) {
      Intrinsics.checkNotNullParameter(db, "db");
      Cursor cursor = db.rawQuery("SELECT userId from User", (String[])null);
      String userId;
      if (cursor.moveToFirst()) {
         userId = cursor.getString(0);
      } else {
         userId = null;
      }

      cursor.close();
      return userId;
   }

   /**
    * When a row exists, the map holds both keys, possibly with null values. An empty table gives
    * an empty map, not null.
    */
   public final synchronized HashMap<String, String> getUserIdAndFleetId(SQLiteDatabase db) {
      Intrinsics.checkNotNullParameter(db, "db");
      Cursor cursor = db.rawQuery("SELECT userId,fleetId from User", (String[])null);
      HashMap<String, String> ids = new HashMap<>();
      if (cursor.moveToFirst()) {
         ids.put("userId", cursor.getString(0));
         ids.put("fleetId", cursor.getString(1));
      }

      cursor.close();
      return ids;
   }

   /**
    * Expects the cursor positioned on a row that has every User column, as SELECT * returns. A
    * column missing from the query makes getColumnIndex return -1, and the read then fails.
    */
   public final DriverProfile cursorToUser(Cursor cursor) {
      DriverProfile profile = new DriverProfile();
      profile.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
      profile.setPhoneFormat(new PhoneNumber(cursor.getString(cursor.getColumnIndex("countryPCode")), cursor.getString(cursor.getColumnIndex("phone")), cursor.getString(cursor.getColumnIndex("fullPhone")), (String)null));
      String encryptedPassword = cursor.getString(cursor.getColumnIndex("mk"));
      boolean isEmpty;
      // The password is decrypted only when mk is non-empty. The key uses this row's own userId,
      // matching what saveUser wrote for that user.
      if (encryptedPassword != null && encryptedPassword.length() != 0) {
         isEmpty = false;
      } else {
         isEmpty = true;
      }

      if (!isEmpty) {
         profile.setPassword(DeviceUtils.decryptAes(encryptedPassword, profile.getUserId() + "68686868"));
      }

      profile.setLastName(cursor.getString(cursor.getColumnIndex("lastName")));
      profile.setFirstName(cursor.getString(cursor.getColumnIndex("firstName")));
      profile.setGender(cursor.getInt(cursor.getColumnIndex("gender")));
      profile.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
      profile.setEmail(cursor.getString(cursor.getColumnIndex("email")));
      profile.setDeviceToken(cursor.getString(cursor.getColumnIndex("deviceToken")));
      profile.setFleetId(cursor.getString(cursor.getColumnIndex("fleetId")));
      // The SSAID column goes into the profile's imei field, the same field saveUser takes it
      // from.
      profile.setImei(cursor.getString(cursor.getColumnIndex("SSAID")));
      profile.setUserName(cursor.getString(cursor.getColumnIndex("username")));
      // Flags are stored as 0 or 1, so any positive value reads as true.
      profile.setActive(cursor.getInt(cursor.getColumnIndex("isActive")) > 0);
      profile.setComplete(cursor.getInt(cursor.getColumnIndex("isComplete")) > 0);
      DriverInfo driverInfo = new DriverInfo(cursor.getString(cursor.getColumnIndex("driverAddress")), cursor.getString(cursor.getColumnIndex("driverType")), cursor.getString(cursor.getColumnIndex("driverLicenseNumber")), new CompanyInfo(cursor.getString(cursor.getColumnIndex("companyName"))), cursor.getInt(cursor.getColumnIndex("forceMeter")) > 0, cursor.getString(cursor.getColumnIndex("driverID")), cursor.getString(cursor.getColumnIndex("d_birth_day")), cursor.getString(cursor.getColumnIndex("d_city")), cursor.getString(cursor.getColumnIndex("d_state")), cursor.getString(cursor.getColumnIndex("d_zip")), cursor.getString(cursor.getColumnIndex("d_idType")), cursor.getString(cursor.getColumnIndex("d_idLang")));
      profile.setDriverInfo(driverInfo);
      String voipAccountJson = cursor.getString(cursor.getColumnIndex("voip_account"));
      // voip_account holds the Gson JSON written by saveUser. A NULL or empty column leaves the
      // profile's VoIP account unset.
      if (voipAccountJson != null && voipAccountJson.length() != 0) {
         isEmpty = false;
      } else {
         isEmpty = true;
      }

      if (!isEmpty) {
         profile.setVoipAccount((DriverProfile.VoipAccount)(new Gson()).fromJson(voipAccountJson, DriverProfile.VoipAccount.class));
      }

      return profile;
   }

   /**
    * Takes the platform SQLiteDatabase but has the same body as the SQLCipher overload below. Only
    * the first row becomes a profile, and an empty table gives null.
    */
   public final DriverProfile getCurrentUser(android.database.sqlite.SQLiteDatabase db) {
      Intrinsics.checkNotNullParameter(db, "db");
      Cursor cursor = db.rawQuery("SELECT * FROM User", (String[])null);
      DriverProfile profile;
      if (cursor.moveToFirst()) {
         Intrinsics.checkNotNullExpressionValue(cursor, "cursor");
         profile = this.cursorToUser(cursor);
      } else {
         profile = null;
      }

      cursor.close();
      return profile;
   }

   public final DriverProfile getCurrentUser(SQLiteDatabase db) {
      Intrinsics.checkNotNullParameter(db, "db");
      Cursor cursor = db.rawQuery("SELECT * FROM User", (String[])null);
      DriverProfile profile;
      if (cursor.moveToFirst()) {
         Intrinsics.checkNotNullExpressionValue(cursor, "cursor");
         profile = this.cursorToUser(cursor);
      } else {
         profile = null;
      }

      cursor.close();
      return profile;
   }

   public final boolean isActive(SQLiteDatabase db) {
      Intrinsics.checkNotNullParameter(db, "db");
      boolean active = false;
      Cursor cursor = db.rawQuery("SELECT isActive FROM User", (String[])null);
      // An empty table and a stored 0 both give false. isComplete below follows the same rule.
      if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
         active = true;
      }

      cursor.close();
      return active;
   }

   public final boolean isComplete(SQLiteDatabase db) {
      Intrinsics.checkNotNullParameter(db, "db");
      boolean complete = false;
      Cursor cursor = db.rawQuery("SELECT isComplete FROM User", (String[])null);
      if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
         complete = true;
      }

      cursor.close();
      return complete;
   }

   /**
    * True whenever User has any row, even one whose userId is NULL, such as a row that markActive
    * created before saveUser ran.
    */
   public final boolean hasUser(SQLiteDatabase db) {
      Intrinsics.checkNotNullParameter(db, "db");
      Cursor cursor = db.rawQuery("SELECT userId FROM User", (String[])null);
      boolean found = cursor.moveToFirst();
      cursor.close();
      return found;
   }

   /**
    * Sets isActive to 1 on every row. If the table is empty, the insert creates a row that holds
    * only this flag, with every other column NULL.
    */
   public final void markActive(SQLiteDatabase db) {
      Intrinsics.checkNotNullParameter(db, "db");
      ContentValues values = new ContentValues();
      values.put("isActive", 1);
      if (db.update("User", values, (String)null, (String[])null) == 0) {
         db.insert("User", (String)null, values);
      }

   }

   /**
    * Same update-then-insert pattern as markActive, applied to isComplete.
    */
   public final void markComplete(SQLiteDatabase db) {
      Intrinsics.checkNotNullParameter(db, "db");
      ContentValues values = new ContentValues();
      values.put("isComplete", 1);
      if (db.update("User", values, (String)null, (String[])null) == 0) {
         db.insert("User", (String)null, values);
      }

   }

   public final void saveCurrencies(SQLiteDatabase db, List<Currency> currencies) {
      Intrinsics.checkNotNullParameter(db, "db");
      // The where clause "1" is always true, so every row is deleted. A null or empty list
      // therefore leaves CurrenciesCompleted empty and the selected currency in User unchanged.
      db.delete("CurrenciesCompleted", "1", null);
      Currency selected = getSelectedCurrency(db);
      if (currencies != null && !currencies.isEmpty()) {
         // the first currency becomes the selected one when none is stored yet
         if (selected == null) {
            updateSelectedCurrency(db, currencies.get(0));
         }
         for (Currency currency : currencies) {
            ContentValues values = new ContentValues();
            values.put("C_symbol", currency.getSymbol());
            values.put("C_iso", currency.getIso());
            db.insert("CurrenciesCompleted", null, values);
         }
      }
   }

   /**
    * Writes the whole profile into the User row, updating it if a row exists and inserting one
    * otherwise. info, its phone format and its driver info must be non-null, because they are
    * dereferenced without checks. mk, avatar, zoneId and voip_account are written only when there
    * is a value, so an update keeps their old contents when the profile lacks them.
    */
   public final void saveUser(SQLiteDatabase db, DriverProfile info) {
      Intrinsics.checkNotNullParameter(db, "db");

      ContentValues contentValues = new ContentValues();
      contentValues.put("phone", info.getPhoneFormat().getNumber());
      contentValues.put("countryPCode", info.getPhoneFormat().getCountry());
      contentValues.put("fullPhone", info.getPhoneFormat().getFull());
      // the password is stored encrypted with a key derived from the user id
      if (!(info.getPassword() == null || info.getPassword().length() == 0)) {
         contentValues.put("mk", DeviceUtils.encryptAes(info.getPassword(), info.getUserId() + "68686868"));
      }
      // isActive and isComplete come back as Boolean. A null value fails areEqual against TRUE and
      // is stored as 0.
      contentValues.put("isActive", Intrinsics.areEqual(info.isActive(), Boolean.TRUE) ? 1 : 0);
      contentValues.put("isComplete", Intrinsics.areEqual(info.isComplete(), Boolean.TRUE) ? 1 : 0);
      contentValues.put("userId", info.getUserId());
      contentValues.put("username", info.getUserName());
      contentValues.put("lastName", info.getLastName());
      contentValues.put("firstName", info.getFirstName());
      contentValues.put("gender", info.getGender());
      // The default avatar path is not written, so an update keeps the previous avatar. Other
      // values get a time suffix: "a.png" becomes "a.png?&amp;" followed by the current
      // milliseconds.
      if (!"images/avatar/avatarDefault.png".equals(info.getAvatar())) {
         contentValues.put("avatar", info.getAvatar() + "?&amp;" + System.currentTimeMillis());
      }
      contentValues.put("email", info.getEmail());
      contentValues.put("deviceToken", info.getDeviceToken());
      contentValues.put("fleetId", info.getFleetId());
      contentValues.put("SSAID", info.getImei());
      contentValues.put("driverType", info.getDriverInfo().getDriverType());
      contentValues.put("driverAddress", info.getDriverInfo().getBankAddress());
      contentValues.put("d_birth_day", info.getDriverInfo().getDateOfBirth());
      contentValues.put("d_city", info.getDriverInfo().getBankCity());
      contentValues.put("d_state", info.getDriverInfo().getBankState());
      contentValues.put("d_zip", info.getDriverInfo().getBankZip());
      contentValues.put("d_idType", info.getDriverInfo().getIdType());
      // idTypeLang is stored as Gson JSON, so a null value is written as the text "null".
      contentValues.put("d_idLang", new Gson().toJson(info.getDriverInfo().getIdTypeLang()));
      contentValues.put("driverID", info.getDriverInfo().getDrvId());
      List<String> zoneIdList = info.getDriverInfo().getZoneId();
      // Only the first zone id is kept: for ["z1", "z2"] the column gets "z1". A null or empty
      // list leaves the stored value.
      if (zoneIdList != null && !zoneIdList.isEmpty()) {
         contentValues.put("zoneId", zoneIdList.get(0));
      }
      DriverProfile.VoipAccount voipAccount = info.getVoipAccount();
      if (voipAccount != null) {
         contentValues.put("voip_account", new Gson().toJson(voipAccount));
      }
      contentValues.put("driverLicenseNumber", info.getDriverInfo().getDriverLicenseNumber());
      contentValues.put("forceMeter", info.getDriverInfo().getForceMeter() ? 1 : 0);
      CompanyInfo company = info.getDriverInfo().getCompany();
      // A null company writes NULL to companyName, clearing any earlier value.
      contentValues.put("companyName", company != null ? company.getName() : null);
      if (db.update("User", contentValues, null, null) == 0) {
         db.insert("User",null,contentValues);
      }
   }

   /**
    * Appends the same time suffix as saveUser, but to any path, including the default one. With an
    * empty table nothing is written, because there is no insert fallback.
    */
   public final void updateAvatar(SQLiteDatabase db, String avatar) {
      Intrinsics.checkNotNullParameter(db, "db");
      Intrinsics.checkNotNullParameter(avatar, "avatar");
      ContentValues values = new ContentValues();
      values.put("avatar", avatar + "?&amp;" + System.currentTimeMillis());
      db.update("User", values, (String)null, (String[])null);
   }

   /**
    * Writes only the non-empty arguments, so passing null or "" for a field keeps its stored
    * value. When all six are empty, no update runs.
    */
   public final void updateDriverInfo(SQLiteDatabase db, String address, String state, String zip, String city, String birthDay, String driverId) {
      Intrinsics.checkNotNullParameter(db, "db");
      ContentValues values = new ContentValues();
      boolean isEmpty;
      if (address != null && address.length() != 0) {
         isEmpty = false;
      } else {
         isEmpty = true;
      }

      if (!isEmpty) {
         values.put("driverAddress", address);
      }

      if (state != null && state.length() != 0) {
         isEmpty = false;
      } else {
         isEmpty = true;
      }

      if (!isEmpty) {
         values.put("d_state", state);
      }

      if (zip != null && zip.length() != 0) {
         isEmpty = false;
      } else {
         isEmpty = true;
      }

      if (!isEmpty) {
         values.put("d_zip", zip);
      }

      if (city != null && city.length() != 0) {
         isEmpty = false;
      } else {
         isEmpty = true;
      }

      if (!isEmpty) {
         values.put("d_city", city);
      }

      if (birthDay != null && birthDay.length() != 0) {
         isEmpty = false;
      } else {
         isEmpty = true;
      }

      if (!isEmpty) {
         values.put("d_birth_day", birthDay);
      }

      if (driverId != null && driverId.length() != 0) {
         isEmpty = false;
      } else {
         isEmpty = true;
      }

      if (!isEmpty) {
         values.put("driverID", driverId);
      }

      if (values.size() > 0) {
         db.update("User", values, (String)null, (String[])null);
      }

   }

   /**
    * Like every update method here except updateSelectedCurrency, this only updates, so it has no
    * effect while User is empty.
    */
   public final void updateEmail(SQLiteDatabase db, String email) {
      Intrinsics.checkNotNullParameter(db, "db");
      Intrinsics.checkNotNullParameter(email, "email");
      ContentValues values = new ContentValues();
      values.put("email", email);
      db.update("User", values, (String)null, (String[])null);
   }

   public final void updateLanguage(SQLiteDatabase db, String language) {
      Intrinsics.checkNotNullParameter(db, "db");
      // A null language is ignored and the stored one stays. An unset language still reads as ""
      // through getLanguage.
      if (language != null) {
         ContentValues values = new ContentValues();
         values.put("language", language);
         db.update("User", values, (String)null, (String[])null);
      }
   }

   public final void updateLocationMode(SQLiteDatabase db, Integer locationMode) {
      Intrinsics.checkNotNullParameter(db, "db");
      // The Integer goes into the TEXT column, and getLocationMode reads it back with parseInt. A
      // null value leaves the stored mode unchanged.
      if (locationMode != null) {
         ContentValues values = new ContentValues();
         values.put("locationMode", locationMode);
         db.update("User", values, (String)null, (String[])null);
      }
   }

   public final void updatePassword(SQLiteDatabase db, String newPW) {
      Intrinsics.checkNotNullParameter(db, "db");
      Intrinsics.checkNotNullParameter(newPW, "newPW");
      ContentValues values = new ContentValues();
      // The key comes from getUserId, so saveUser must have stored the user id first. getPassword
      // and cursorToUser decrypt with a key built the same way.
      values.put("mk", DeviceUtils.encryptAes(newPW, this.getUserId(db) + "68686868"));
      db.update("User", values, (String)null, (String[])null);
   }

   /**
    * Stores the currency as JSON for getSelectedCurrency. When User is empty, it inserts a row
    * that holds only currencySelected, unlike the other update methods.
    */
   public final void updateSelectedCurrency(SQLiteDatabase db, Currency currency) {
      Intrinsics.checkNotNullParameter(db, "db");
      Intrinsics.checkNotNullParameter(currency, "currency");
      ContentValues contentValues = new ContentValues();
      contentValues.put("currencySelected", new Gson().toJson(currency));
      if (db.update("User", contentValues, (String)null, (String[])null) == 0) {
         db.insert("User",null,contentValues);
      }
   }
}
