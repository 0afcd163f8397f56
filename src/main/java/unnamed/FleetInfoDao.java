/*
 * Stores fleet-wide configuration in a one-row FleetInfo table of a SQLCipher database, plus the
 * PaymentMethod, Currencies and CurrenciesFleet tables, and reads single settings back.
 * saveFleetInfo writes a whole settings object at once: plain fields become columns, nested
 * setting objects become Gson JSON text, and the three child tables are emptied and refilled.
 * Smaller save methods each rewrite one column. Most getters run one query, read only the first
 * row, close the cursor and fall back to a fixed default when there is no row or the column is
 * empty. Booleans are stored either as the text "true"/"false" or as 1/0, so each reader must use
 * the comparison that matches its writer.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import net.sqlcipher.database.SQLiteDatabase;

import unnamed.CurrencySettings.AboutSetting;
import unnamed.CurrencySettings.CurrencyPrecision;
import unnamed.CurrencySettings.FaceMaskAuth;
import unnamed.CurrencySettings.GeneralSetting;
import unnamed.CurrencySettings.HeatMapSetting;
import unnamed.CurrencySettings.MarketplaceSetting;
import unnamed.CurrencySettings.PassengerSetting;
import unnamed.CurrencySettings.PaymentLimitation;
import unnamed.CurrencySettings.PlaybackSetting;
import unnamed.CurrencySettings.RoundingSetting;
import unnamed.CurrencySettings.ServiceSetting;
import unnamed.CurrencySettings.SosDefault;
import unnamed.CurrencySettings.VoipSetting;
import unnamed.CurrencySettings.VoipSetting.VoipDriverSetting;

public final class FleetInfoDao {

    /**
     * The class keeps no other fields, so this single instance serves every caller. Each call
     * works only through the database handle or cursor it is given.
     */
    public static final FleetInfoDao instance = new FleetInfoDao();

    /**
     * Returns the maskedPhoneNumber that saveFleetInfo last copied from the settings, or null when
     * FleetInfo has no row.
     */
    public final String getMaskedPhoneNumber(SQLiteDatabase db) {
        String result = null;
        Cursor cursor = db.rawQuery("SELECT maskedPhoneNumber FROM FleetInfo", null);
        if (cursor.moveToFirst()) {
            result = cursor.getString(0);
        }
        // The cursor is closed before returning. Every reader in this class follows the same
        // close-then-return order on its normal paths.
        cursor.close();
        return result;
    }

    /**
     * qUp selects the column to read: true reads staticKeyQUp and false reads staticKey.
     * saveFleetInfo fills these from getPublicKeyQUp and getPublicKey. Only these two fixed
     * literals are ever joined into the SQL text. The result is null when there is no row.
     */
    public final String getStaticKey(SQLiteDatabase db, boolean qUp) {
        Cursor cursor = db.rawQuery("SELECT " + (qUp ? "staticKeyQUp" : "staticKey") + " FROM FleetInfo", null);
        String result = null;
        if (cursor.moveToFirst()) {
            result = cursor.getString(0);
        }
        cursor.close();
        return result;
    }

    /**
     * Returns the founder-fund URL written by saveUrlFounderFund, or null when there is no row.
     */
    public final String getUrlFounderFund(SQLiteDatabase db) {
        String result = null;
        Cursor cursor = db.rawQuery("SELECT UrlFounderFund FROM FleetInfo", null);
        if (cursor.moveToFirst()) {
            result = cursor.getString(0);
        }
        cursor.close();
        return result;
    }

    public final void saveUrlFounderFund(SQLiteDatabase db, String url) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("UrlFounderFund", url);
        // Upsert pattern used across this class: an update with no where clause rewrites the
        // column on every FleetInfo row, and a row is inserted only when that update touched zero
        // rows. Once a row exists, repeated calls never add a second one.
        if (db.update("FleetInfo", contentValues, null, null) == 0) {
            db.insert("FleetInfo", null, contentValues);
        }
    }

    /**
     * Writes a full settings snapshot; a null argument returns before anything is touched. The
     * FleetInfo write is an update of only the columns put below. Any column skipped here (A_value
     * when arrive is null, or a JSON column whose object is null) therefore keeps its previous
     * value instead of being cleared. On the insert path those columns start at their table
     * defaults. Columns owned by other save methods, such as banking_setting or referralModel, are
     * not touched.
     */
    public final void saveFleetInfo(SQLiteDatabase db, CurrencySettings currencySettings) {
        if (currencySettings == null) {
            return;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("fleetId", currencySettings.getFleetId());
        contentValues.put("unitDistance", currencySettings.getUnitDistance());
        contentValues.put("name", currencySettings.getName());
        contentValues.put("phone", currencySettings.getPhone());
        // Stored as a double, but getDriverAppAlert reads it back with getInt. SQLite truncates
        // the fraction on that read, so 2.5 comes back as 2.
        contentValues.put("driverAppAlert", Double.valueOf(currencySettings.getDriverAppAlert()));
        contentValues.put("maskedPhoneNumber", currencySettings.getMaskedPhoneNumber());
        // The two public keys go into staticKey and staticKeyQUp, the columns getStaticKey chooses
        // between.
        contentValues.put("staticKey", currencySettings.getPublicKey());
        contentValues.put("staticKeyQUp", currencySettings.getPublicKeyQUp());
        contentValues.put("googleAddress", Integer.valueOf(currencySettings.getGoogleAddress()));
        contentValues.put("referralDomain", currencySettings.getReferralDomain());
        contentValues.put("logo", currencySettings.getLogo());
        contentValues.put("website", currencySettings.getWebsite());
        contentValues.put("multipleOptions", Integer.valueOf(currencySettings.getMultipleOptions()));
        contentValues.put("accept", currencySettings.getAccept());
        // arrive is read once and reused for A_value here and A_isLimited below. When it is null,
        // neither column is written and both keep their old values.
        Arrive arrive = currencySettings.getArrive();
        if (arrive != null) {
            contentValues.put("A_value", Integer.valueOf(arrive.getValue()));
        }
        contentValues.put("forceOpenValue", Integer.valueOf(currencySettings.getForceOpenValue()));
        // The key is stored exactly as the settings give it. getGoogleApiKey runs the stored text
        // through DeviceUtils.decryptAes when reading.
        contentValues.put("googleKey", currencySettings.getGoogleApiKey());
        // Text-flag columns. Each boolean becomes the string "true" or "false", and readers such
        // as isCashExcessFlow, isStandInQueue and isFormat24Hour return true only on an exact
        // "true".
        contentValues.put("referralActive", currencySettings.getReferralActive() ? "true" : "false");
        contentValues.put("cashExcessFlow", currencySettings.getCashExcessFlow() ? "true" : "false");
        // These two flags are stored as 1/0 integers instead, and their readers test getInt > 0.
        // Writing "true" here instead would read back as 0, because SQLite converts non-numeric
        // text to zero.
        contentValues.put("contactLessChange", Integer.valueOf(currencySettings.getContactLessChange() ? 1 : 0));
        contentValues.put("allowCreateBookingEstimateGtBalance", Integer.valueOf(currencySettings.getAllowCreateBookingEstimateGtBalance() ? 1 : 0));
        contentValues.put("carHailing", currencySettings.getCarHailing() ? "true" : "false");
        contentValues.put("standInQueue", currencySettings.getStandInQueue() ? "true" : "false");
        contentValues.put("hardwareMeter", currencySettings.getHardwareMeter() ? "true" : "false");
        contentValues.put("licensePlate", currencySettings.getLicensePlate() ? "true" : "false");
        contentValues.put("editAvatar", currencySettings.getEditAvatar() ? "true" : "false");
        if (arrive != null) {
            contentValues.put("A_isLimited", arrive.isLimited() ? "true" : "false");
        }
        contentValues.put("format24Hour", currencySettings.getFormat24Hour() ? "true" : "false");
        contentValues.put("showEnterCard", currencySettings.getShowEnterCard() ? "true" : "false");
        contentValues.put("driverSettlement", currencySettings.getDriverSettlement() ? "true" : "false");
        contentValues.put("enableTransactionFee", currencySettings.getEnableTransactionFee() ? "true" : "false");
        // enableDriverDeduc is filled from getDriverDeposit, so isEnableDriverDeduc reports that
        // deposit flag.
        contentValues.put("enableDriverDeduc", currencySettings.getDriverDeposit() ? "true" : "false");
        contentValues.put("switchMap", currencySettings.getSwitchMap() ? "true" : "false");
        contentValues.put("showPromo", currencySettings.getShowPromo() ? "true" : "false");
        contentValues.put("documentMenu", currencySettings.getDocumentMenu() ? "true" : "false");
        contentValues.put("multiGateway", currencySettings.getMultiGateway() ? "true" : "false");
        // forceOpen gates getForceOpenValue. That query keeps only rows where forceOpen is "true",
        // so with the flag false the stored forceOpenValue is ignored and -1 is returned.
        contentValues.put("forceOpen", currencySettings.getForceOpen() ? "true" : "false");
        // cancelWOD takes getStopDispatchCancelByDrv and is read back by isCancelWod.
        contentValues.put("cancelWOD", currencySettings.getStopDispatchCancelByDrv() ? "true" : "false");
        contentValues.put("maximumBookAhead", Integer.valueOf(currencySettings.getMaximumBookAhead()));
        contentValues.put("drvCallPaxBookConfirmReservation", currencySettings.getDrvCallPaxBookConfirmReservation() ? "true" : "false");
        PassengerSetting passenger = currencySettings.getPassenger();
        // drvRating is written only when the passenger setting exists; otherwise the column keeps
        // its previous value.
        if (passenger != null) {
            contentValues.put("drvRating", Integer.valueOf(passenger.getDrvRating()));
        }
        // Nested settings are serialized to JSON text, each only when non-null. Readers such as
        // getAboutSetting, getGeneralSetting and getHeatMapInterval parse them back with the same
        // classes.
        if (currencySettings.getAbout() != null) {
            contentValues.put("aboutSetting", new Gson().toJson(currencySettings.getAbout()));
        }
        if (currencySettings.getSOS() != null) {
            contentValues.put("SOSDefault", new Gson().toJson(currencySettings.getSOS()));
        }
        if (currencySettings.getHeatMap() != null) {
            contentValues.put("heatMap", new Gson().toJson(currencySettings.getHeatMap()));
        }
        if (currencySettings.getNoShow() != null) {
            contentValues.put("noShow", new Gson().toJson(currencySettings.getNoShow()));
        }
        if (currencySettings.getPaymentLimitation() != null) {
            contentValues.put("paymentLimit", new Gson().toJson(currencySettings.getPaymentLimitation()));
        }
        if (currencySettings.getMinimumByCurrencies() != null) {
            contentValues.put("minimumByCurrencies", new Gson().toJson(currencySettings.getMinimumByCurrencies()));
        }
        // The per-currency warning and max-transfer lists are read back through
        // CreditWallet.Companion.fromJson by getWarningByCurrencies and
        // getMaxTransferByCurrencies.
        if (currencySettings.getWarningByCurrencies() != null) {
            contentValues.put("warningByCurrencies", new Gson().toJson(currencySettings.getWarningByCurrencies()));
        }
        if (currencySettings.getMaxTransferByCurrencies() != null) {
            contentValues.put("maxTransferByCurrencies", new Gson().toJson(currencySettings.getMaxTransferByCurrencies()));
        }
        if (currencySettings.getGeneralSetting() != null) {
            contentValues.put("generalSetting", new Gson().toJson(currencySettings.getGeneralSetting()));
        }
        if (currencySettings.getFaceMaskAuth() != null) {
            contentValues.put("faceMaskAuth", new Gson().toJson(currencySettings.getFaceMaskAuth()));
        }
        if (currencySettings.getVoip() != null) {
            contentValues.put("voip", new Gson().toJson(currencySettings.getVoip()));
        }
        if (currencySettings.getRounding() != null) {
            contentValues.put("rounding", new Gson().toJson(currencySettings.getRounding()));
        }
        // Read back by getLocalNotifications through LocalNotification.Companion.fromJson.
        if (currencySettings.getLocalNotifications() != null) {
            contentValues.put("localNotify", new Gson().toJson(currencySettings.getLocalNotifications()));
        }
        // Service toggles are stored as 1/0. isMarketplaceFleet, isDeliveryFleet,
        // isTransportActive and isIntercityActive test for == 1.
        if (currencySettings.getReferral() != null) {
            ReferralSetting referral = currencySettings.getReferral();
            Intrinsics.checkNotNull(referral);
            contentValues.put("referralEnable", Integer.valueOf(referral.getEnable() ? 1 : 0));
        }
        if (currencySettings.getMarketplace() != null) {
            MarketplaceSetting marketplace = currencySettings.getMarketplace();
            Intrinsics.checkNotNull(marketplace);
            contentValues.put("marketplace_fleet", Integer.valueOf(marketplace.getEnable() ? 1 : 0));
        }
        if (currencySettings.getDelivery() != null) {
            ServiceSetting delivery = currencySettings.getDelivery();
            Intrinsics.checkNotNull(delivery);
            contentValues.put("delivery_fleet", Integer.valueOf(delivery.getEnable() ? 1 : 0));
        }
        if (currencySettings.getTransport() != null) {
            ServiceSetting transport = currencySettings.getTransport();
            Intrinsics.checkNotNull(transport);
            contentValues.put("transportActive", Integer.valueOf(transport.getEnable() ? 1 : 0));
        }
        if (currencySettings.getIntercity() != null) {
            ServiceSetting intercity = currencySettings.getIntercity();
            Intrinsics.checkNotNull(intercity);
            contentValues.put("intercityActive", Integer.valueOf(intercity.getEnable() ? 1 : 0));
        }
        // The marketplace setting is read again to store its default screen. A null screen becomes
        // "", so with marketplace present getDefaultScreen sees an empty string instead of NULL.
        if (currencySettings.getMarketplace() != null) {
            MarketplaceSetting marketplace2 = currencySettings.getMarketplace();
            Intrinsics.checkNotNull(marketplace2);
            String defaultScreen = marketplace2.getDefaultScreen();
            if (defaultScreen == null) {
                defaultScreen = "";
            }
            contentValues.put("default_screen", defaultScreen);
        }
        if (currencySettings.getFounderFund() != null) {
            contentValues.put("founderFundSetting", new Gson().toJson(currencySettings.getFounderFund()));
        }
        if (currencySettings.getPlaybackSetting() != null) {
            contentValues.put("playbackSetting", new Gson().toJson(currencySettings.getPlaybackSetting()));
        }
        // Same upsert as elsewhere: all FleetInfo rows are updated, and the insert runs only when
        // the table was empty.
        if (db.update("FleetInfo", contentValues, null, null) == 0) {
            db.insert("FleetInfo", null, contentValues);
        }
        // The where clause "1" is true for every row, so the whole PaymentMethod table is cleared
        // first. A null or empty list leaves it empty, after which getActivePaymentMethods returns
        // null and isCashPaymentActive returns false.
        db.delete("PaymentMethod", "1", null);
        List<PaymentMethod2> paymentClearanceHouses = currencySettings.getPaymentClearanceHouses();
        if (paymentClearanceHouses != null && !paymentClearanceHouses.isEmpty()) {
            for (PaymentMethod2 paymentMethod : paymentClearanceHouses) {
                // Each entry goes through toContentValues, the inverse of readPaymentMethod, so
                // the columns written here are the ones the readers expect.
                db.insert("PaymentMethod", null, toContentValues(paymentMethod));
            }
        }
        // Currencies is cleared the same way and refilled with one row of symbol and ISO per
        // entry. A null list leaves the table empty.
        db.delete("Currencies", "1", null);
        List<Currency> currencies = currencySettings.getCurrencies();
        if (currencies != null) {
            for (Currency currency : currencies) {
                ContentValues contentValues2 = new ContentValues();
                contentValues2.put("C_symbol", currency.getSymbol());
                contentValues2.put("C_iso", currency.getIso());
                db.insert("Currencies", null, contentValues2);
            }
        }
        // The fleet currency list uses its own table and the columns C_symbol_fleet and
        // C_iso_fleet, which getCurrenciesFleet reads back.
        db.delete("CurrenciesFleet", "1", null);
        List<Currency> fleetCurrencies = currencySettings.getFleetCurrencies();
        if (fleetCurrencies != null) {
            for (Currency fleetCurrency : fleetCurrencies) {
                ContentValues contentValues3 = new ContentValues();
                contentValues3.put("C_symbol_fleet", fleetCurrency.getSymbol());
                contentValues3.put("C_iso_fleet", fleetCurrency.getIso());
                db.insert("CurrenciesFleet", null, contentValues3);
            }
        }
    }

    /**
     * Both halves of the pair come from the generalSetting JSON, as (workingTimeFrom,
     * workingTimeTo). With no row, an empty column or JSON text null, both halves are null.
     */
    public final Pair<String, String> getWorkingTimeRange(SQLiteDatabase db) {
        GeneralSetting generalSetting = null;
        Cursor cursor = db.rawQuery("SELECT generalSetting FROM FleetInfo", null);
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            // Null and empty column values are treated alike: Gson is not called and the setting
            // stays null.
            if (!(string == null || string.length() == 0)) {
                generalSetting = new Gson().fromJson(string, GeneralSetting.class);
            }
        }
        cursor.close();
        return new Pair<>(generalSetting != null ? generalSetting.getWorkingTimeFrom() : null, generalSetting != null ? generalSetting.getWorkingTimeTo() : null);
    }

    /**
     * Update only, with no insert fallback, so nothing is stored while FleetInfo has no row. A
     * null argument does nothing, whereas saveFaceMaskAuth writes one.
     */
    public final void saveAboutSetting(SQLiteDatabase db, AboutSetting aboutSetting) {
        if (aboutSetting != null) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("aboutSetting", new Gson().toJson(aboutSetting));
            db.update("FleetInfo", contentValues, null, null);
        }
    }

    /**
     * Returns the parsed aboutSetting JSON, or null for no row, an empty column or stored JSON
     * null.
     */
    public final AboutSetting getAboutSetting(SQLiteDatabase db) {
        AboutSetting aboutSetting = null;
        Cursor cursor = db.rawQuery("SELECT aboutSetting FROM FleetInfo", null);
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!(string == null || string.length() == 0)) {
                aboutSetting = new Gson().fromJson(string, AboutSetting.class);
            }
        }
        cursor.close();
        return aboutSetting;
    }

    /**
     * Reads getAddBannerAds from the generalSetting JSON, and returns false when that setting is
     * absent.
     */
    public final boolean isAddBannerAds(SQLiteDatabase db) {
        boolean result = false;
        GeneralSetting generalSetting = null;
        Cursor cursor = db.rawQuery("SELECT generalSetting FROM FleetInfo", null);
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!(string == null || string.length() == 0)) {
                generalSetting = new Gson().fromJson(string, GeneralSetting.class);
            }
        }
        cursor.close();
        if (generalSetting != null) {
            result = generalSetting.getAddBannerAds();
        }
        return result;
    }

    /**
     * Parses paymentLimit as PaymentLimitation and scans limitationByCurrencies with a
     * case-insensitive ISO match. The loop has no break, so the last match wins: with entries USD
     * 100 then usd 50, asking for "Usd" returns 50. 0.0 is returned when there is no row, no JSON,
     * no list or no match.
     */
    public final double getPaymentLimitByCurrency(SQLiteDatabase db, String currencyIso) {
        double limit = 0.0d;
        Cursor cursor = db.rawQuery("SELECT paymentLimit FROM FleetInfo", null);
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            List<CreditWallet> limitationByCurrencies = (string == null || string.length() == 0) ? null : new Gson().fromJson(string, PaymentLimitation.class).getLimitationByCurrencies();
            if (limitationByCurrencies != null) {
                for (CreditWallet creditWallet : limitationByCurrencies) {
                    // StringsKt.equals with ignoreCase true also treats two nulls as equal, so a
                    // null currencyIso matches an entry whose ISO is null.
                    if (StringsKt.equals(currencyIso, creditWallet.getCurrencyISO(), true)) {
                        limit = creditWallet.getValue();
                    }
                }
            }
        }
        cursor.close();
        return limit;
    }

    /**
     * Returns the enable flag of the stored PaymentLimitation, or false when there is no row or
     * the column is empty.
     */
    public final boolean isPaymentLimitEnabled(SQLiteDatabase db) {
        boolean result = false;
        Cursor cursor = db.rawQuery("SELECT paymentLimit FROM FleetInfo", null);
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!(string == null || string.length() == 0)) {
                result = new Gson().fromJson(string, PaymentLimitation.class).getEnable();
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Upsert of the banking JSON. Gson writes a null argument as the text null, which
     * getBankingSetting parses back to null.
     */
    public final void saveBankingSetting(SQLiteDatabase db, BankingSetting bankingSetting) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("banking_setting", new Gson().toJson(bankingSetting));
        if (db.update("FleetInfo", contentValues, null, null) == 0) {
            db.insert("FleetInfo", null, contentValues);
        }
    }

    /**
     * Returns the parsed banking_setting, or null for no row, an empty column or stored JSON null.
     */
    public final BankingSetting getBankingSetting(SQLiteDatabase db) {
        BankingSetting bankingSetting = null;
        Cursor cursor = db.rawQuery("SELECT banking_setting FROM FleetInfo", null);
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!(string == null || string.length() == 0)) {
                bankingSetting = new Gson().fromJson(string, BankingSetting.class);
            }
        }
        cursor.close();
        return bankingSetting;
    }

    /**
     * Same upsert as saveBankingSetting, on the cash_wallet_setting column.
     */
    public final void saveCashWalletSetting(SQLiteDatabase db, CashWalletSetting cashWalletSetting) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("cash_wallet_setting", new Gson().toJson(cashWalletSetting));
        if (db.update("FleetInfo", contentValues, null, null) == 0) {
            db.insert("FleetInfo", null, contentValues);
        }
    }

    /**
     * Returns the parsed cash wallet setting, or null when nothing is stored.
     */
    public final CashWalletSetting getCashWalletSetting(SQLiteDatabase db) {
        CashWalletSetting cashWalletSetting = null;
        Cursor cursor = db.rawQuery("SELECT cash_wallet_setting FROM FleetInfo", null);
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!(string == null || string.length() == 0)) {
                cashWalletSetting = new Gson().fromJson(string, CashWalletSetting.class);
            }
        }
        cursor.close();
        return cashWalletSetting;
    }

    /**
     * Text-flag reader. Intrinsics.areEqual handles a NULL column without throwing and yields
     * false, as does a missing row.
     */
    public final boolean isDrvCallPaxBookConfirmReservation(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT drvCallPaxBookConfirmReservation FROM FleetInfo", null);
        boolean result = cursor.moveToFirst() ? Intrinsics.areEqual("true", cursor.getString(0)) : false;
        cursor.close();
        return result;
    }

    /**
     * True only when cashExcessFlow holds exactly "true"; a missing row or any other text gives
     * false.
     */
    public final boolean isCashExcessFlow(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT cashExcessFlow FROM FleetInfo", null);
        boolean result = cursor.moveToFirst() ? Intrinsics.areEqual("true", cursor.getString(0)) : false;
        cursor.close();
        return result;
    }

    /**
     * Returns the drv flag of the heatMap JSON. The null check on the parse result covers a column
     * that holds JSON null.
     */
    public final boolean isHeatMapDrv(SQLiteDatabase db) {
        boolean result = false;
        Cursor cursor = db.rawQuery("SELECT heatMap FROM FleetInfo", null);
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!(string == null || string.length() == 0)) {
                HeatMapSetting heatMapSetting = new Gson().fromJson(string, HeatMapSetting.class);
                if (heatMapSetting != null) {
                    result = heatMapSetting.getDrv();
                }
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Returns the heat-map interval, starting from 60. The 60 stays when there is no row, no JSON,
     * JSON null or no intervalHeatmap field; otherwise the stored Integer is unboxed, so a stored
     * 30 returns 30.
     */
    public final int getHeatMapInterval(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT heatMap FROM FleetInfo", null);
        int i = 60;
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!(string == null || string.length() == 0)) {
                HeatMapSetting heatMapSetting = new Gson().fromJson(string, HeatMapSetting.class);
                if (heatMapSetting != null) {
                    Integer intervalHeatmap = heatMapSetting.getIntervalHeatmap();
                    if (intervalHeatmap != null) {
                        i = intervalHeatmap;
                    }
                }
            }
        }
        cursor.close();
        return i;
    }

    /**
     * Integer-flag reader: any value above zero counts as true, matching the 1 that saveFleetInfo
     * writes. A missing row gives false.
     */
    public final boolean isContactLessChange(SQLiteDatabase db) {
        boolean result = false;
        Cursor cursor = db.rawQuery("SELECT contactLessChange FROM FleetInfo", null);
        if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
            result = true;
        }
        cursor.close();
        return result;
    }

    /**
     * Same integer test as isContactLessChange, on the allowCreateBookingEstimateGtBalance column.
     */
    public final boolean isAllowCreateBookingEstimateGtBalance(SQLiteDatabase db) {
        boolean result = false;
        Cursor cursor = db.rawQuery("SELECT allowCreateBookingEstimateGtBalance FROM FleetInfo", null);
        if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
            result = true;
        }
        cursor.close();
        return result;
    }

    /**
     * Text-flag reader for format24Hour, which saveFleetInfo and saveFleetFlags both write.
     */
    public final boolean isFormat24Hour(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT format24Hour FROM FleetInfo", null);
        boolean result = cursor.moveToFirst() ? Intrinsics.areEqual("true", cursor.getString(0)) : false;
        cursor.close();
        return result;
    }

    /**
     * Text-flag reader for standInQueue, which is also rewritten by saveFleetFlags.
     */
    public final boolean isStandInQueue(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT standInQueue FROM FleetInfo", null);
        boolean result = cursor.moveToFirst() ? Intrinsics.areEqual("true", cursor.getString(0)) : false;
        cursor.close();
        return result;
    }

    /**
     * Text-flag reader for switchMap.
     */
    public final boolean isSwitchMap(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT switchMap FROM FleetInfo", null);
        boolean result = cursor.moveToFirst() ? Intrinsics.areEqual("true", cursor.getString(0)) : false;
        cursor.close();
        return result;
    }

    /**
     * Text-flag reader for multiGateway.
     */
    public final boolean isMultiGateway(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT multiGateway FROM FleetInfo", null);
        boolean result = cursor.moveToFirst() ? Intrinsics.areEqual("true", cursor.getString(0)) : false;
        cursor.close();
        return result;
    }

    /**
     * -1 means either no row or forceOpen not equal to "true". A bound parameter supplies that
     * literal to the query.
     */
    public final int getForceOpenValue(SQLiteDatabase db) {
        int i = -1;
        Cursor cursor = db.rawQuery("SELECT forceOpenValue FROM FleetInfo WHERE forceOpen=?", new String[]{"true"});
        if (cursor.moveToFirst()) {
            i = cursor.getInt(0);
        }
        cursor.close();
        return i;
    }

    /**
     * Text-flag reader for cancelWOD, which saveFleetInfo fills from getStopDispatchCancelByDrv.
     */
    public final boolean isCancelWod(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT cancelWOD FROM FleetInfo", null);
        boolean result = cursor.moveToFirst() ? Intrinsics.areEqual("true", cursor.getString(0)) : false;
        cursor.close();
        return result;
    }

    /**
     * Returns the stored maximumBookAhead as a long, or 0 when there is no row.
     */
    public final long getMaximumBookAhead(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT maximumBookAhead FROM FleetInfo", null);
        long maximumBookAhead = 0;
        if (cursor.moveToFirst()) {
            maximumBookAhead = cursor.getLong(0);
        }
        cursor.close();
        return maximumBookAhead;
    }

    /**
     * Same text comparison as the other flag readers; areEqual is symmetric, so the reversed
     * argument order gives the same result.
     */
    public final boolean isEditAvatar(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT editAvatar FROM FleetInfo", null);
        boolean result = cursor.moveToFirst() ? Intrinsics.areEqual(cursor.getString(0), "true") : false;
        cursor.close();
        return result;
    }

    /**
     * Returns the driver flag of the SOSDefault JSON, or false when no setting is stored or it
     * parses to null.
     */
    public final boolean isSosDriverEnabled(SQLiteDatabase db) {
        boolean result = false;
        Cursor cursor = db.rawQuery("SELECT SOSDefault FROM FleetInfo", null);
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!(string == null || string.length() == 0)) {
                SosDefault sosDefault = new Gson().fromJson(string, SosDefault.class);
                if (sosDefault != null) {
                    result = sosDefault.getDriver();
                }
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Returns phoneDefault only when the SOS setting's driver flag is on. Otherwise, and when
     * there is no row or the column is empty, it returns the empty string. A null phoneDefault is
     * also turned into "".
     */
    public final String getSosDefaultPhone(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT SOSDefault FROM FleetInfo", null);
        String result = "";
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!(string == null || string.length() == 0)) {
                SosDefault sosDefault = new Gson().fromJson(string, SosDefault.class);
                if (sosDefault.getDriver()) {
                    String phoneDefault = sosDefault.getPhoneDefault();
                    if (phoneDefault == null) {
                        phoneDefault = "";
                    }
                    result = phoneDefault;
                }
            }
        }
        cursor.close();
        return result;
    }

    /**
     * The empty string is the default only when there is no row; otherwise the column text is
     * returned as stored.
     */
    public final String getUnitDistance(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT unitDistance FROM FleetInfo", null);
        String result = "";
        if (cursor.moveToFirst()) {
            result = cursor.getString(0);
        }
        cursor.close();
        return result;
    }

    /**
     * Returns the parsed generalSetting, or null. Several readers below repeat this parse and pick
     * out a single field.
     */
    public final GeneralSetting getGeneralSetting(SQLiteDatabase db) {
        GeneralSetting generalSetting = null;
        Cursor cursor = db.rawQuery("SELECT generalSetting FROM FleetInfo", null);
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!(string == null || string.length() == 0)) {
                generalSetting = new Gson().fromJson(string, GeneralSetting.class);
            }
        }
        cursor.close();
        return generalSetting;
    }

    /**
     * The field is a nullable Boolean, and a null value counts as false, just as a missing setting
     * does.
     */
    public final boolean isShowTotalFareWithoutPromotionOnDriverApp(SQLiteDatabase db) {
        boolean result = false;
        GeneralSetting generalSetting = null;
        Cursor cursor = db.rawQuery("SELECT generalSetting FROM FleetInfo", null);
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!(string == null || string.length() == 0)) {
                generalSetting = new Gson().fromJson(string, GeneralSetting.class);
            }
        }
        cursor.close();
        if (generalSetting != null) {
            Boolean showTotalFareWithoutPromotionOnDriverApp = generalSetting.getShowTotalFareWithoutPromotionOnDriverApp();
            if (showTotalFareWithoutPromotionOnDriverApp != null) {
                result = showTotalFareWithoutPromotionOnDriverApp.booleanValue();
            }
        }
        return result;
    }

    /**
     * Returns the nullable Double from generalSetting unchanged. It is null when the setting or
     * the field is missing.
     */
    public final Double getIntercityTripTimeRange(SQLiteDatabase db) {
        GeneralSetting generalSetting = null;
        Cursor cursor = db.rawQuery("SELECT generalSetting FROM FleetInfo", null);
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!(string == null || string.length() == 0)) {
                generalSetting = new Gson().fromJson(string, GeneralSetting.class);
            }
        }
        cursor.close();
        if (generalSetting != null) {
            return generalSetting.getIntercityTripTimeRange();
        }
        return null;
    }

    /**
     * A nullable Boolean field of generalSetting; null or missing gives false.
     */
    public final boolean isIntercityShowRequestTabOnDriverApp(SQLiteDatabase db) {
        boolean result = false;
        GeneralSetting generalSetting = null;
        Cursor cursor = db.rawQuery("SELECT generalSetting FROM FleetInfo", null);
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!(string == null || string.length() == 0)) {
                generalSetting = new Gson().fromJson(string, GeneralSetting.class);
            }
        }
        cursor.close();
        if (generalSetting != null) {
            Boolean intercityShowRequestTabOnDriverApp = generalSetting.getIntercityShowRequestTabOnDriverApp();
            if (intercityShowRequestTabOnDriverApp != null) {
                result = intercityShowRequestTabOnDriverApp.booleanValue();
            }
        }
        return result;
    }

    /**
     * Same pattern as the request-tab reader, for the preferred-tab field.
     */
    public final boolean isIntercityShowPreferredTabOnDriverApp(SQLiteDatabase db) {
        boolean result = false;
        GeneralSetting generalSetting = null;
        Cursor cursor = db.rawQuery("SELECT generalSetting FROM FleetInfo", null);
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!(string == null || string.length() == 0)) {
                generalSetting = new Gson().fromJson(string, GeneralSetting.class);
            }
        }
        cursor.close();
        if (generalSetting != null) {
            Boolean intercityShowPreferredTabOnDriverApp = generalSetting.getIntercityShowPreferredTabOnDriverApp();
            if (intercityShowPreferredTabOnDriverApp != null) {
                result = intercityShowPreferredTabOnDriverApp.booleanValue();
            }
        }
        return result;
    }

    /**
     * Update only, with no insert fallback. Gson writes a null argument as the text null, which
     * getFaceMaskAuth parses back to null.
     */
    public final void saveFaceMaskAuth(SQLiteDatabase db, FaceMaskAuth faceMaskAuth) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("faceMaskAuth", new Gson().toJson(faceMaskAuth));
        db.update("FleetInfo", contentValues, null, null);
    }

    /**
     * Returns the parsed faceMaskAuth JSON, or null for no row, an empty column or stored JSON
     * null.
     */
    public final FaceMaskAuth getFaceMaskAuth(SQLiteDatabase db) {
        FaceMaskAuth faceMaskAuth = null;
        Cursor cursor = db.rawQuery("SELECT faceMaskAuth FROM FleetInfo", null);
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!(string == null || string.length() == 0)) {
                faceMaskAuth = new Gson().fromJson(string, FaceMaskAuth.class);
            }
        }
        cursor.close();
        return faceMaskAuth;
    }

    /**
     * True only if the voip JSON parses, isActive and drvCallCC are both on, and the driver
     * sub-setting exists with callCCMobile set. Any missing piece gives false.
     */
    public final boolean isVoipCallCCMobile(SQLiteDatabase db) {
        boolean result = false;
        VoipSetting voipSetting = null;
        Cursor cursor = db.rawQuery("SELECT voip FROM FleetInfo", null);
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!(string == null || string.length() == 0)) {
                voipSetting = new Gson().fromJson(string, VoipSetting.class);
            }
        }
        cursor.close();
        if (voipSetting != null && voipSetting.isActive() && voipSetting.getDrvCallCC()) {
            VoipDriverSetting driver = voipSetting.getDriver();
            if (driver != null) {
                result = driver.getCallCCMobile();
            }
        }
        return result;
    }

    /**
     * Same gate as isVoipCallCCMobile, but returns the driver's callCCVoip flag instead.
     */
    public final boolean isVoipCallCCVoip(SQLiteDatabase db) {
        boolean result = false;
        VoipSetting voipSetting = null;
        Cursor cursor = db.rawQuery("SELECT voip FROM FleetInfo", null);
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!(string == null || string.length() == 0)) {
                voipSetting = new Gson().fromJson(string, VoipSetting.class);
            }
        }
        cursor.close();
        if (voipSetting != null && voipSetting.isActive() && voipSetting.getDrvCallCC()) {
            VoipDriverSetting driver = voipSetting.getDriver();
            if (driver != null) {
                result = driver.getCallCCVoip();
            }
        }
        return result;
    }

    /**
     * Gated only by forApp; isActive and drvCallCC are not consulted. The driver's
     * callPassengerVoip flag decides the result.
     */
    public final boolean isVoipPassengerVoipEnabled(SQLiteDatabase db) {
        boolean result = false;
        VoipSetting voipSetting = null;
        Cursor cursor = db.rawQuery("SELECT voip FROM FleetInfo", null);
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!(string == null || string.length() == 0)) {
                voipSetting = new Gson().fromJson(string, VoipSetting.class);
            }
        }
        cursor.close();
        if (voipSetting != null && voipSetting.getForApp()) {
            VoipDriverSetting driver = voipSetting.getDriver();
            if (driver != null) {
                result = driver.getCallPassengerVoip();
            }
        }
        return result;
    }

    /**
     * A missing voip setting gives false. With forApp false the result is true whatever the driver
     * flags are. With forApp true and no driver sub-setting the result is false.
     */
    public final boolean isVoipPassengerMobileEnabled(SQLiteDatabase db) {
        boolean result = false;
        VoipSetting voipSetting = null;
        Cursor cursor = db.rawQuery("SELECT voip FROM FleetInfo", null);
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!(string == null || string.length() == 0)) {
                voipSetting = new Gson().fromJson(string, VoipSetting.class);
            }
        }
        cursor.close();
        if (voipSetting != null) {
            // With in-app calling on, the driver setting decides; otherwise mobile calls are always allowed
            if (voipSetting.getForApp()) {
                VoipDriverSetting driver = voipSetting.getDriver();
                if (!(driver != null ? driver.getCallPassengerMobile() : false)) {
                    return false;
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * Returns sipCC only under the same conditions that make isVoipCallCCVoip true; in every other
     * case it returns null.
     */
    public final String getVoipSipCC(SQLiteDatabase db) {
        String result = null;
        VoipSetting voipSetting = null;
        Cursor cursor = db.rawQuery("SELECT voip FROM FleetInfo", null);
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!(string == null || string.length() == 0)) {
                voipSetting = new Gson().fromJson(string, VoipSetting.class);
            }
        }
        cursor.close();
        if (voipSetting != null) {
            if (voipSetting.isActive() && voipSetting.getDrvCallCC()) {
                VoipDriverSetting driver = voipSetting.getDriver();
                if (driver != null ? driver.getCallCCVoip() : false) {
                    result = voipSetting.getSipCC();
                }
            }
        }
        return result;
    }

    /**
     * Returns the fleet name. "" is returned only when there is no row.
     */
    public final String getName(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT name FROM FleetInfo", null);
        String result = "";
        if (cursor.moveToFirst()) {
            result = cursor.getString(0);
        }
        cursor.close();
        return result;
    }

    /**
     * Returns null when there is no row or the column is empty; only stored text goes through
     * decryption.
     */
    public final String getGoogleApiKey(SQLiteDatabase db) {
        String result = null;
        Cursor cursor = db.rawQuery("SELECT googleKey FROM FleetInfo", null);
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!(string == null || string.length() == 0)) {
                // The stored key is encrypted with a key derived from the user id
                String userId = UserDao.INSTANCE.getUserId(db);
                // Intrinsics.checkNotNull throws NullPointerException when UserDao returns no user
                // id, so a stored key cannot be read before a user id exists.
                Intrinsics.checkNotNull(userId);
                result = DeviceUtils.decryptAes(string, userId + "68686868");
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Returns the fleet phone, or null when there is no row.
     */
    public final String getPhone(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT phone FROM FleetInfo", null);
        String result = null;
        if (cursor.moveToFirst()) {
            result = cursor.getString(0);
        }
        cursor.close();
        return result;
    }

    /**
     * Returns default_screen, which saveFleetInfo stores as "" when the marketplace screen is
     * null. "" is also the no-row default.
     */
    public final String getDefaultScreen(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT default_screen FROM FleetInfo", null);
        String result = "";
        if (cursor.moveToFirst()) {
            result = cursor.getString(0);
        }
        cursor.close();
        return result;
    }

    /**
     * Reads the double written by saveFleetInfo as an int, returning 0 when there is no row.
     */
    public final int getDriverAppAlert(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT driverAppAlert FROM FleetInfo", null);
        int i = 0;
        if (cursor.moveToFirst()) {
            i = cursor.getInt(0);
        }
        cursor.close();
        return i;
    }

    /**
     * Returns the accept column as stored, or null when there is no row.
     */
    public final String getAccept(SQLiteDatabase db) {
        String result = null;
        Cursor cursor = db.rawQuery("SELECT accept FROM FleetInfo", null);
        if (cursor.moveToFirst()) {
            result = cursor.getString(0);
        }
        cursor.close();
        return result;
    }

    /**
     * Returns googleAddress, or 0 when there is no row. SQLite also gives 0 for a NULL column,
     * which saveFleetFlags can store.
     */
    public final int getGoogleAddress(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT googleAddress FROM FleetInfo", null);
        int i = 0;
        if (cursor.moveToFirst()) {
            i = cursor.getInt(0);
        }
        cursor.close();
        return i;
    }

    /**
     * Returns the parsed noShow JSON, or null when nothing is stored.
     */
    public final NoShowSetting getNoShow(SQLiteDatabase db) {
        NoShowSetting noShowSetting = null;
        Cursor cursor = db.rawQuery("SELECT noShow FROM FleetInfo", null);
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!(string == null || string.length() == 0)) {
                noShowSetting = new Gson().fromJson(string, NoShowSetting.class);
            }
        }
        cursor.close();
        return noShowSetting;
    }

    /**
     * Parses the playbackSetting JSON. The result is null for no row, an empty column or stored
     * JSON null.
     */
    public final PlaybackSetting getPlaybackSetting(SQLiteDatabase db) {
        PlaybackSetting playbackSetting = null;
        Cursor cursor = db.rawQuery("SELECT playbackSetting FROM FleetInfo", null);
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!(string == null || string.length() == 0)) {
                playbackSetting = new Gson().fromJson(string, PlaybackSetting.class);
            }
        }
        cursor.close();
        // Only an enabled playback setting is returned
        return playbackSetting != null && playbackSetting.getEnable() ? playbackSetting : null;
    }

    /**
     * Rewrites a subset of the columns saveFleetInfo writes, with no insert fallback, so it takes
     * effect only once a FleetInfo row exists. Each Boolean maps null and false alike to "false".
     * A null Integer stores SQL NULL, which getGoogleAddress then reads as 0.
     */
    public final void saveFleetFlags(SQLiteDatabase db, Boolean carHailing, Boolean licensePlate, Boolean standInQueue, Boolean hardwareMeter, Integer multipleOptions, Integer arriveValue, Boolean arriveIsLimited, Integer googleAddress, Boolean format24Hour, Boolean showEnterCard) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("carHailing", Intrinsics.areEqual(carHailing, Boolean.TRUE) ? "true" : "false");
        contentValues.put("licensePlate", Intrinsics.areEqual(licensePlate, Boolean.TRUE) ? "true" : "false");
        contentValues.put("standInQueue", Intrinsics.areEqual(standInQueue, Boolean.TRUE) ? "true" : "false");
        contentValues.put("hardwareMeter", Intrinsics.areEqual(hardwareMeter, Boolean.TRUE) ? "true" : "false");
        contentValues.put("format24Hour", Intrinsics.areEqual(format24Hour, Boolean.TRUE) ? "true" : "false");
        contentValues.put("multipleOptions", multipleOptions);
        contentValues.put("A_isLimited", Intrinsics.areEqual(arriveIsLimited, Boolean.TRUE) ? "true" : "false");
        contentValues.put("A_value", arriveValue);
        contentValues.put("googleAddress", googleAddress);
        contentValues.put("showEnterCard", Intrinsics.areEqual(showEnterCard, Boolean.TRUE) ? "true" : "false");
        db.update("FleetInfo", contentValues, null, null);
    }

    /**
     * Only the exact value 1 counts as true; saveFleetInfo writes 1 or 0 here. A missing row gives
     * false.
     */
    public final boolean isDeliveryFleet(SQLiteDatabase db) {
        boolean result = false;
        Cursor cursor = db.rawQuery("SELECT delivery_fleet FROM FleetInfo", null);
        if (cursor.moveToFirst() && cursor.getInt(0) == 1) {
            result = true;
        }
        cursor.close();
        return result;
    }

    /**
     * Same == 1 test, on intercityActive.
     */
    public final boolean isIntercityActive(SQLiteDatabase db) {
        boolean result = false;
        Cursor cursor = db.rawQuery("SELECT intercityActive FROM FleetInfo", null);
        if (cursor.moveToFirst() && cursor.getInt(0) == 1) {
            result = true;
        }
        cursor.close();
        return result;
    }

    /**
     * Same == 1 test, on marketplace_fleet.
     */
    public final boolean isMarketplaceFleet(SQLiteDatabase db) {
        boolean result = false;
        Cursor cursor = db.rawQuery("SELECT marketplace_fleet FROM FleetInfo", null);
        if (cursor.moveToFirst() && cursor.getInt(0) == 1) {
            result = true;
        }
        cursor.close();
        return result;
    }

    /**
     * Same == 1 test, on transportActive.
     */
    public final boolean isTransportActive(SQLiteDatabase db) {
        boolean result = false;
        Cursor cursor = db.rawQuery("SELECT transportActive FROM FleetInfo", null);
        if (cursor.moveToFirst() && cursor.getInt(0) == 1) {
            result = true;
        }
        cursor.close();
        return result;
    }

    /**
     * Reads the first row of the active PaymentMethod rows through readPaymentMethod. Its active
     * flag is returned when its type is "cash"; otherwise, or when no active row exists, the
     * result is false.
     */
    public final boolean isCashPaymentActive(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT * FROM PaymentMethod WHERE P_isActive = 1", null);
        if (cursor.moveToFirst()) {
            PaymentMethod2 paymentMethod = readPaymentMethod(cursor);
            // The type comparison is exact and case-sensitive.
            if (Intrinsics.areEqual(paymentMethod.getType(), "cash")) {
                cursor.close();
                return paymentMethod.isActive();
            }
        }
        cursor.close();
        return false;
    }

    /**
     * Returns null, not an empty list, when no active row exists. The query has no ORDER BY, so
     * the list order is whatever SQLite returns.
     */
    public final List<PaymentMethod2> getActivePaymentMethods(SQLiteDatabase db) {
        List<PaymentMethod2> list = null;
        Cursor cursor = db.rawQuery("SELECT * FROM PaymentMethod WHERE P_isActive = 1", null);
        if (cursor.moveToFirst()) {
            list = new ArrayList<>();
            while (true) {
                // isAfterLast is tested before each read, so the last row is still added and the
                // loop stops after moveToNext steps past it.
                if (cursor.isAfterLast()) {
                    break;
                }
                list.add(readPaymentMethod(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return list;
    }

    /**
     * The table is cleared before the null check, so a null list leaves PaymentMethod empty rather
     * than unchanged.
     */
    public final void savePaymentMethods(SQLiteDatabase db, List<PaymentMethod2> list) {
        db.delete("PaymentMethod", "1", null);
        if (list == null) {
            return;
        }
        for (PaymentMethod2 paymentMethod : list) {
            db.insert("PaymentMethod", null, toContentValues(paymentMethod));
        }
    }

    /**
     * Upsert of the referral summary as JSON into referralModel.
     */
    public final void saveReferralModel(SQLiteDatabase db, CommissionSummary referral) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("referralModel", new Gson().toJson(referral));
        if (db.update("FleetInfo", contentValues, null, null) == 0) {
            db.insert("FleetInfo", null, contentValues);
        }
    }

    /**
     * Returns the parsed referralModel, or null when nothing is stored.
     */
    public final CommissionSummary getReferralModel(SQLiteDatabase db) {
        CommissionSummary commissionSummary = null;
        Cursor cursor = db.rawQuery("SELECT referralModel FROM FleetInfo", null);
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!(string == null || string.length() == 0)) {
                commissionSummary = new Gson().fromJson(string, CommissionSummary.class);
            }
        }
        cursor.close();
        return commissionSummary;
    }

    /**
     * Returns referralDomain as saveFleetInfo stored it, or null when there is no row.
     */
    public final String getReferralDomain(SQLiteDatabase db) {
        String result = null;
        Cursor cursor = db.rawQuery("SELECT referralDomain FROM FleetInfo", null);
        if (cursor.moveToFirst()) {
            result = cursor.getString(0);
        }
        cursor.close();
        return result;
    }

    /**
     * Writes the same referralInfoModel column as saveReferralInfoModel, but with no insert
     * fallback, so it stores nothing while FleetInfo is empty.
     */
    public final void saveReferralInfo(SQLiteDatabase db, ReferralCodeData response) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("referralInfoModel", new Gson().toJson(response));
        db.update("FleetInfo", contentValues, null, null);
    }

    /**
     * Upsert variant for referralInfoModel; the insert runs when no FleetInfo row exists.
     */
    public final void saveReferralInfoModel(SQLiteDatabase db, ReferralCodeData referral) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("referralInfoModel", new Gson().toJson(referral));
        if (db.update("FleetInfo", contentValues, null, null) == 0) {
            db.insert("FleetInfo", null, contentValues);
        }
    }

    /**
     * Returns the parsed referralInfoModel, or null when nothing is stored.
     */
    public final ReferralCodeData getReferralInfoModel(SQLiteDatabase db) {
        ReferralCodeData referralCodeData = null;
        Cursor cursor = db.rawQuery("SELECT referralInfoModel FROM FleetInfo", null);
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!(string == null || string.length() == 0)) {
                referralCodeData = new Gson().fromJson(string, ReferralCodeData.class);
            }
        }
        cursor.close();
        return referralCodeData;
    }

    /**
     * Returns the first entry whose ISO equals currencyIso exactly, and only when rounding is
     * enabled. Matching is case-sensitive, unlike getPaymentLimitByCurrency: an entry "USD" is
     * found for "USD" but not for "usd". A disabled setting returns null even when a matching
     * entry exists.
     */
    public final CurrencyPrecision getRoundingByCurrency(SQLiteDatabase db, String currencyIso) {
        CurrencyPrecision currencyPrecision = null;
        Cursor cursor = db.rawQuery("SELECT rounding FROM FleetInfo", null);
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!(string == null || string.length() == 0)) {
                RoundingSetting roundingSetting = new Gson().fromJson(string, RoundingSetting.class);
                if (roundingSetting.getEnable()) {
                    List<CurrencyPrecision> roundingByCurrencies = roundingSetting.getRoundingByCurrencies();
                    if (roundingByCurrencies != null) {
                        for (CurrencyPrecision item : roundingByCurrencies) {
                            if (Intrinsics.areEqual(item.getCurrencyISO(), currencyIso)) {
                                currencyPrecision = item;
                                break;
                            }
                        }
                    }
                }
            }
        }
        cursor.close();
        return currencyPrecision;
    }

    /**
     * The cursor is closed before the parse result is returned. null is returned when there is no
     * row or the column is empty.
     */
    public final ArrayList<LocalNotification> getLocalNotifications(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT localNotify FROM FleetInfo", null);
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!(string == null || string.length() == 0)) {
                cursor.close();
                return LocalNotification.Companion.fromJson(string);
            }
        }
        cursor.close();
        return null;
    }

    /**
     * Unlike most readers here, the raw column text, possibly null or empty, goes straight to
     * CreditWallet.Companion.fromJson, and that method's handling decides the result. Only a
     * missing row gives null directly.
     */
    public final List<CreditWallet> getMaxTransferByCurrencies(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT maxTransferByCurrencies FROM FleetInfo", null);
        List<CreditWallet> list = null;
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            CreditWallet.Companion companion = CreditWallet.Companion;
            list = companion.fromJson(string);
        }
        cursor.close();
        return list;
    }

    /**
     * Same direct hand-off to CreditWallet.Companion.fromJson, for the warningByCurrencies column.
     */
    public final List<CreditWallet> getWarningByCurrencies(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT warningByCurrencies FROM FleetInfo", null);
        List<CreditWallet> list = null;
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            CreditWallet.Companion companion = CreditWallet.Companion;
            list = companion.fromJson(string);
        }
        cursor.close();
        return list;
    }

    /**
     * Text-flag reader for documentMenu.
     */
    public final boolean isDocumentMenu(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT documentMenu FROM FleetInfo", null);
        boolean result = cursor.moveToFirst() ? Intrinsics.areEqual("true", cursor.getString(0)) : false;
        cursor.close();
        return result;
    }

    /**
     * A null argument stores SQL NULL, not the JSON text null that the other save methods produce.
     * The write is an upsert.
     */
    public final void saveSmsMarketing(SQLiteDatabase db, SmsMarketing smsMarketing) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("SMSMarketing", smsMarketing != null ? new Gson().toJson(smsMarketing) : null);
        if (db.update("FleetInfo", contentValues, null, null) == 0) {
            db.insert("FleetInfo", null, contentValues);
        }
    }

    /**
     * Text-flag reader for enableDriverDeduc, whose value saveFleetInfo takes from
     * getDriverDeposit.
     */
    public final boolean isEnableDriverDeduc(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT enableDriverDeduc FROM FleetInfo", null);
        boolean result = cursor.moveToFirst() ? Intrinsics.areEqual("true", cursor.getString(0)) : false;
        cursor.close();
        return result;
    }

    /**
     * Text-flag reader for enableTransactionFee.
     */
    public final boolean isEnableTransactionFee(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT enableTransactionFee FROM FleetInfo", null);
        boolean result = cursor.moveToFirst() ? Intrinsics.areEqual("true", cursor.getString(0)) : false;
        cursor.close();
        return result;
    }

    /**
     * Text-flag reader for driverSettlement.
     */
    public final boolean isDriverSettlement(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT driverSettlement FROM FleetInfo", null);
        boolean result = cursor.moveToFirst() ? Intrinsics.areEqual("true", cursor.getString(0)) : false;
        cursor.close();
        return result;
    }

    /**
     * Upsert of the nullable distance; a null argument stores SQL NULL.
     */
    public final void saveMaxDispatchDistance(SQLiteDatabase db, Double maxDispatchDistance) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("maxDispatchDistance", maxDispatchDistance);
        if (db.update("FleetInfo", contentValues, null, null) == 0) {
            db.insert("FleetInfo", null, contentValues);
        }
    }

    /**
     * null is returned only when there is no row. A NULL column value passes through getDouble,
     * which SQLite answers with 0.0, so it comes back as 0.0.
     */
    public final Double getMaxDispatchDistance(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT maxDispatchDistance FROM FleetInfo", null);
        Double maxDispatchDistance = null;
        if (cursor.moveToFirst()) {
            maxDispatchDistance = Double.valueOf(cursor.getDouble(0));
        }
        cursor.close();
        return maxDispatchDistance;
    }

    /**
     * The column index is looked up by name. With this single-column query it is index 0, so the
     * result is the same text comparison the other flag readers make.
     */
    public final boolean isLicensePlate(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT licensePlate FROM FleetInfo", null);
        boolean result = false;
        if (cursor.moveToFirst()) {
            result = Intrinsics.areEqual(cursor.getString(cursor.getColumnIndex("licensePlate")), "true");
        }
        cursor.close();
        return result;
    }

    /**
     * Maps the cursor's current row to a PaymentMethod2. The cursor must already sit on a row
     * whose query included every column named here, as the SELECT * queries in this class do.
     * Integer flags count as true when above zero, mirroring the 1/0 written by toContentValues.
     */
    public final PaymentMethod2 readPaymentMethod(Cursor cursor) {
        PaymentMethod2 paymentMethod = new PaymentMethod2();
        paymentMethod.setType(cursor.getString(cursor.getColumnIndex("P_type")));
        paymentMethod.setGateway(cursor.getString(cursor.getColumnIndex("P_gateway")));
        boolean isActive = false;
        if (cursor.getInt(cursor.getColumnIndex("P_isActive")) > 0) {
            isActive = true;
        }
        paymentMethod.setActive(isActive);
        paymentMethod.setRequireEmail(cursor.getInt(cursor.getColumnIndex("p_require_email")) > 0);
        paymentMethod.setZipCodeShow(cursor.getInt(cursor.getColumnIndex("p_zipCode")) > 0);
        paymentMethod.setRequireName(cursor.getInt(cursor.getColumnIndex("p_require_name")) > 0);
        paymentMethod.setChargeExtraType(cursor.getString(cursor.getColumnIndex("chargeExtraType")));
        paymentMethod.setChargeExtraAmount(cursor.getDouble(cursor.getColumnIndex("chargeExtraAmount")));
        // The anonymous TypeToken subclass keeps the generic type ArrayList<SupportedMethod> at
        // runtime, so Gson builds SupportedMethod elements. Stored JSON null yields a null list.
        String string = cursor.getString(cursor.getColumnIndex("p_support_methods"));
        Type type = new TypeToken<ArrayList<SupportedMethod>>() {
        }.getType();
        paymentMethod.setSupportedMethods((ArrayList) new Gson().fromJson(string, type));
        return paymentMethod;
    }

    /**
     * Inverse of readPaymentMethod: flags become 1/0 and the supported methods become Gson JSON.
     * savePaymentMethods and saveFleetInfo use it, so both write the same column layout.
     */
    public final ContentValues toContentValues(PaymentMethod2 paymentMethod) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("P_type", paymentMethod.getType());
        contentValues.put("P_isActive", Integer.valueOf(paymentMethod.isActive() ? 1 : 0));
        contentValues.put("p_zipCode", Integer.valueOf(paymentMethod.isZipCodeShow() ? 1 : 0));
        contentValues.put("p_require_email", Integer.valueOf(paymentMethod.getRequireEmail() ? 1 : 0));
        contentValues.put("p_require_name", Integer.valueOf(paymentMethod.getRequireName() ? 1 : 0));
        contentValues.put("P_gateway", paymentMethod.getGateway());
        contentValues.put("chargeExtraType", paymentMethod.getChargeExtraType());
        contentValues.put("chargeExtraAmount", Double.valueOf(paymentMethod.getChargeExtraAmount()));
        // A null supported-methods list is written as the JSON text null, which readPaymentMethod
        // parses back to null.
        contentValues.put("p_support_methods", new Gson().toJson(paymentMethod.getSupportedMethods()));
        return contentValues;
    }

    /**
     * Looks up the type through a bound parameter with an exact match. When several rows share the
     * type, the first row returned is used; null is returned when none match.
     */
    public final PaymentMethod2 getPaymentMethodByType(SQLiteDatabase db, String p_TYPE) {
        Cursor cursor = db.rawQuery("SELECT * FROM PaymentMethod WHERE P_type = ?", new String[]{p_TYPE});
        if (cursor.moveToFirst()) {
            PaymentMethod2 paymentMethod = readPaymentMethod(cursor);
            cursor.close();
            return paymentMethod;
        }
        cursor.close();
        return null;
    }

    /**
     * Index 0 holds the website and index 1 the logo. Both stay null when there is no row.
     */
    public final String[] getWebsiteAndLogo(SQLiteDatabase db) {
        String[] result = new String[2];
        Cursor cursor = db.rawQuery("select website,logo from FleetInfo", null);
        if (cursor.moveToFirst()) {
            result[0] = cursor.getString(0);
            result[1] = cursor.getString(1);
        }
        cursor.close();
        return result;
    }

    /**
     * Returns null when CurrenciesFleet is empty. Otherwise one Currency per row, with ISO and
     * symbol taken from the columns saveFleetInfo writes.
     */
    public final List<Currency> getCurrenciesFleet(SQLiteDatabase db) {
        List<Currency> list = null;
        Cursor cursor = db.rawQuery("SELECT C_iso_fleet,C_symbol_fleet FROM CurrenciesFleet", null);
        if (cursor.moveToFirst()) {
            list = new ArrayList<>();
            while (true) {
                if (cursor.isAfterLast()) {
                    break;
                }
                Currency currency = new Currency();
                currency.setIso(cursor.getString(cursor.getColumnIndex("C_iso_fleet")));
                currency.setSymbol(cursor.getString(cursor.getColumnIndex("C_symbol_fleet")));
                list.add(currency);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return list;
    }
}
