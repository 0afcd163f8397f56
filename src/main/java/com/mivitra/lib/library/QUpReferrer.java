/*
 * Keeps an install referrer received by broadcast in shared preferences, next to a phone and
 * country saved separately, and reads them back. onReceive hands the referrer extra to the nested
 * store, which writes keys named referrer, phone, country and used. A null or empty referrer marks
 * the data as used and clears phone and country, and getSavedInfo hides the referrer once it is
 * marked used.
 */
package com.mivitra.lib.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import kotlin.jvm.internal.Intrinsics;

public final class QUpReferrer extends BroadcastReceiver {
  public static final ReferrerStore Companion = new ReferrerStore();
  
  @Override
  public void onReceive(Context context, Intent intent) {
    // Broadcasts with another action or with no extras are ignored and leave stored values
    // untouched.
    if (context != null && intent != null) {
      if (Intrinsics.areEqual("com.android.vending.INSTALL_REFERRER", intent.getAction()) && intent.getExtras() != null) {
        String referrerInfo = intent.getStringExtra("referrer");
        // Clearing the flag first makes a new non-empty referrer readable again; saveReferrer sets
        // the flag back for an empty one.
        Companion.clearUsed(context);
        Companion.saveReferrer(context, referrerInfo);
      }
    }
  }
  
  public static final class ReferrerStore {
    /**
     * Returns the unused referrer (only when longer than 16 characters), the phone and the country.
     */
    public final String[] getSavedInfo(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      SharedPreferences sp = context.getSharedPreferences("QUpReferrer", 0);
      // Slot 0 holds the referrer, slot 1 the phone and slot 2 the country, and any of them may be
      // null.
      String[] info = new String[3];
      String used = sp.getString("referrer", (String)null);
      if (sp.getString("used", (String)null) == null && used != null) {
        String it = used;
        // A 16-character referrer is left out, while a 17-character one is returned.
        if (used.length() > 16) {
          info[0] = it;
        }
      }
      info[1] = sp.getString("phone", (String)null);
      info[2] = sp.getString("country", (String)null);
      return info;
    }
    
    public final String getReferrer(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      SharedPreferences sp = context.getSharedPreferences("QUpReferrer", 0);
      return sp.getString("referrer", (String)null);
    }
    
    public final void clearUsed(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      SharedPreferences sp = context.getSharedPreferences("QUpReferrer", 0);
      Editor spe = sp.edit();
      spe.putString("used", (String)null);
      spe.apply();
    }
    
    public final void saveReferrer(Context context, String referrerInfo) {
      Intrinsics.checkNotNullParameter(context, "context");
      SharedPreferences sp = context.getSharedPreferences("QUpReferrer", 0);
      Editor spe = sp.edit();
      spe.putString("referrer", referrerInfo);
      // An empty string counts like null, so both wipe phone and country in the same edit that
      // stores the referrer.
      if (referrerInfo == null || referrerInfo.length() == 0) {
        spe.putString("phone", (String)null);
        spe.putString("country", (String)null);
        spe.putString("used", "used");
      }
      
      spe.apply();
    }
    
    public final void savePhoneCountry(Context context, String phone, String country) {
      Intrinsics.checkNotNullParameter(context, "context");
      SharedPreferences sp = context.getSharedPreferences("QUpReferrer", 0);
      Editor spe = sp.edit();
      spe.putString("phone", phone);
      spe.putString("country", country);
      spe.apply();
    }
    
    public ReferrerStore() {
    }
  }
}
