package com.mivitra.lib.library;

import android.content.Context;

import com.mivitra.applecabs.driver.R;

import java.io.Serializable;
import java.util.Locale;

/**
 * One line of assets/countries.dat, "name,iso,code[,priority]", with its line number. Countries that
 * share a calling code are told apart by priority: 0 (the default) is the preferred one.
 */
public class Country implements Serializable {

    public String mName;

    public String mCountryISO;

    public int mCountryCode;

    public String mCountryCodeStr;

    public int mPriority;

    public int mNum;

    public Country(String line, int num) {
        String[] parts = line.split(",");
        this.mNum = num;
        this.mName = parts[0].trim();
        this.mCountryISO = parts.length > 1 ? parts[1].trim() : "";
        this.mCountryCode = parts.length > 2 ? Integer.parseInt(parts[2].trim()) : 0;
        this.mCountryCodeStr = "+" + this.mCountryCode;
        this.mPriority = parts.length > 3 ? Integer.parseInt(parts[3].trim()) : 0;
    }

    /** The drawable of this country's flag, "flag_" + ISO code, or the shared placeholder flag when the app has none. */
    public int getResId(Context context) {
        int resId = context.getResources().getIdentifier("flag_" + mCountryISO.toLowerCase(Locale.ROOT), "drawable", context.getPackageName());
        return resId != 0 ? resId : R.drawable.ic_placeholder_flag;
    }
}
