package unnamed

import android.content.ContentValues
import com.google.gson.Gson
import com.google.gson.JsonParser
import net.sqlcipher.database.SQLiteDatabase

/**
 * The device's own settings in the encrypted store: server addresses (from the server presets and
 * the fleet-info answer), the fleet registration, the OAuth token answer and a few flags. One
 * key/value table, "Device", created by DatabaseHelper.
 */
object DeviceStore {
    const val TABLE = "Device"
    const val CREATE_TABLE = "CREATE TABLE IF NOT EXISTS Device (key TEXT PRIMARY KEY, value TEXT)"

    private fun get(db: SQLiteDatabase, key: String): String? {
        val cursor = db.rawQuery("SELECT value FROM Device WHERE key=?", arrayOf(key))
        cursor.use {
            return if (it.moveToFirst()) it.getString(0) else null
        }
    }

    private fun put(db: SQLiteDatabase, key: String, value: Any?) {
        db.delete("Device", "key=?", arrayOf(key))
        if (value != null) {
            val values = ContentValues()
            values.put("key", key)
            values.put("value", value.toString())
            db.insert("Device", null, values)
        }
    }

    private fun remove(db: SQLiteDatabase, vararg keys: String) {
        for (key in keys) put(db, key, null)
    }

    private fun getBoolean(db: SQLiteDatabase, key: String) = get(db, key)?.toBoolean() ?: false
    private fun getInt(db: SQLiteDatabase, key: String) = get(db, key)?.toIntOrNull() ?: 0

    // fleet
    fun setFleetId(db: SQLiteDatabase, fleetId: String?) = put(db, "fleetId", fleetId)
    fun getFleetId(db: SQLiteDatabase): String? = get(db, "fleetId")

    /** Stores the fleet-info answer, with the server it came from (the {API} base URL). */
    fun saveFleetConfig(
        db: SQLiteDatabase, fleetId: String?, isPassword: Boolean?, isSmsVerify: Boolean, regBy: Int,
        isActive: Boolean, server: String?, country: String?, countryCode: String?, showSignUpLink: Boolean,
        termAndPolicy: UsagePolicy?, fleetToken: String?, signUpModule: String?
    ) {
        put(db, "fleetId", fleetId)
        put(db, "pSetting", isPassword ?: false)
        put(db, "pVerify", isSmsVerify)
        put(db, "pRegBy", regBy)
        put(db, "fleetActive", isActive)
        put(db, "dispatchUrl", server)
        put(db, "country", country)
        put(db, "countryCode", countryCode)
        put(db, "showSignUpLink", showSignUpLink)
        put(db, "termAndPolicy", termAndPolicy?.let { Gson().toJson(it) })
        put(db, "fleetToken", fleetToken)
        put(db, "signUpModule", signUpModule)
    }

    /**
     * The fleet's session (its OAuth token answer). The fleet's registration stays: log out returns to
     * the fleet's sign-in screen, which reads it.
     */
    fun clearFleet(db: SQLiteDatabase) = remove(db, "tokenResponse")

    fun isPSetting(db: SQLiteDatabase) = getBoolean(db, "pSetting")
    fun setPSetting(db: SQLiteDatabase, value: Boolean) = put(db, "pSetting", value)
    fun isPVerify(db: SQLiteDatabase) = getBoolean(db, "pVerify")
    fun getPRegBy(db: SQLiteDatabase) = getInt(db, "pRegBy")
    fun setPRegBy(db: SQLiteDatabase, value: Int) = put(db, "pRegBy", value)
    fun isShowSignUpLink(db: SQLiteDatabase) = getBoolean(db, "showSignUpLink")
    fun getTermAndPolicy(db: SQLiteDatabase): UsagePolicy? =
        get(db, "termAndPolicy")?.let { Gson().fromJson(it, UsagePolicy::class.java) }
    fun getFleetToken(db: SQLiteDatabase): String? = get(db, "fleetToken")
    fun getSignUpModule(db: SQLiteDatabase): String? = get(db, "signUpModule")
    fun getCountryAndCode(db: SQLiteDatabase): Array<String?> = arrayOf(get(db, "country"), get(db, "countryCode"))

    // servers (ServerFragment presets: url, urllocation, urlreport, driver_signup, menu_api,
    // driver_signup_new, driver_signup_completed)
    fun saveServerConfig(
        db: SQLiteDatabase, server: String?, serverName: String?, fleetId: String?, debugMode: Int,
        reportLocation: Boolean?, locationUrl: String?, reportUrl: String?, clientSecret: String?,
        signUpUrl: String?, menuApiUrl: String?, signUpCompletedUrl: String?, signUpNewUrl: String?
    ) {
        put(db, "dispatchUrl", server)
        put(db, "serverName", serverName)
        put(db, "fleetId", fleetId)
        put(db, "debugMode", debugMode)
        put(db, "reportLocation", reportLocation)
        put(db, "locationUrl", locationUrl)
        put(db, "reportUrl", reportUrl)
        put(db, "clientSecret", clientSecret)
        put(db, "signUpUrl", signUpUrl)
        put(db, "menuApiUrl", menuApiUrl)
        put(db, "signUpCompletedUrl", signUpCompletedUrl)
        put(db, "signUpNewUrl", signUpNewUrl)
    }

    fun clearServer(db: SQLiteDatabase) = remove(
        db, "dispatchUrl", "serverName", "debugMode", "reportLocation", "locationUrl", "reportUrl",
        "clientSecret", "signUpUrl", "menuApiUrl", "signUpCompletedUrl", "signUpNewUrl", "tokenResponse"
    )

    /** [server, fleetId, location server, menu api, report server, service name], as ServerFragment reads it. */
    fun getServerUrls(db: SQLiteDatabase): Array<String?> = arrayOf(
        get(db, "dispatchUrl"), get(db, "fleetId"), get(db, "locationUrl"), get(db, "menuApiUrl"),
        get(db, "reportUrl"), get(db, "serverName")
    )

    /** [client id, client secret]; the OAuth request uses entry 1 when set. */
    fun getClientSecret(db: SQLiteDatabase): Array<String?> =
        arrayOf(get(db, "fleetId")?.let { RequestBodies.INSTANCE.withDataSuffix(it) }, get(db, "clientSecret"))

    fun getServerName(db: SQLiteDatabase): String? = get(db, "serverName")
    fun getDispatchUrl(db: SQLiteDatabase): String? = get(db, "dispatchUrl")
    fun getReportUrl(db: SQLiteDatabase): String? = get(db, "reportUrl")
    fun getMenuApiUrl(db: SQLiteDatabase): String? = get(db, "menuApiUrl")
    fun getLocationUrl(db: SQLiteDatabase): String? = get(db, "locationUrl")
    fun getSignUpUrl(db: SQLiteDatabase): String? = get(db, "signUpUrl")
    fun getSignUpNewUrl(db: SQLiteDatabase): String? = get(db, "signUpNewUrl")

    fun saveServerUrls(
        db: SQLiteDatabase, url1: String?, url2: String?, url3: String?, url4: String?, url5: String?,
        url6: String?, url7: String?
    ) {
        put(db, "userImage", url1)
        put(db, "guideImg", url2)
        put(db, "terminalId", url3)
        put(db, "extraUrl4", url4)
        put(db, "extraUrl5", url5)
        put(db, "extraUrl6", url6)
        put(db, "extraUrl7", url7)
    }

    fun getUserImage(db: SQLiteDatabase): String? = get(db, "userImage")
    fun getGuideImg(db: SQLiteDatabase): String? = get(db, "guideImg")
    fun getTerminalId(db: SQLiteDatabase): String? = get(db, "terminalId")

    fun setServerImage(db: SQLiteDatabase, imagesUrl: String?, salt: Boolean?, countryCode: String, fleetName: String?) {
        put(db, "serverImage", imagesUrl)
        put(db, "imageSalt", salt)
        put(db, "imageCountryCode", countryCode)
        put(db, "fleetName", fleetName)
    }

    fun getServerImage(db: SQLiteDatabase): String? = get(db, "serverImage")

    // OAuth token answer from {API}/oauth/app/token, stored as JSON
    fun saveTokenResponse(db: SQLiteDatabase, json: String?) {
        put(db, "tokenResponse", json)
        put(db, "tokenSavedAt", System.currentTimeMillis())
    }

    fun getTokenResponse(db: SQLiteDatabase): String? = get(db, "tokenResponse")

    /** True when there is no token, or its expires_in (seconds) has passed since it was stored. */
    fun isTokenExpired(db: SQLiteDatabase): Boolean {
        val json = get(db, "tokenResponse") ?: return true
        val expiresIn = try {
            JsonParser.parseString(json).asJsonObject.get("expires_in")?.asLong
        } catch (e: Exception) {
            null
        } ?: return false
        val savedAt = get(db, "tokenSavedAt")?.toLongOrNull() ?: 0L
        return System.currentTimeMillis() - savedAt > expiresIn * 1000
    }

    fun saveTokenMapProvider(db: SQLiteDatabase, value: String?) = put(db, "tokenMapProvider", value)
    fun getTokenMapProvider(db: SQLiteDatabase): String? = get(db, "tokenMapProvider")

    // user and device
    fun setUserName(db: SQLiteDatabase, userName: String?) = put(db, "userName", userName)
    /** Empty until a sign-in stores one: the sign-in screen reads it as a non-null name. */
    fun getUserName(db: SQLiteDatabase): String = get(db, "userName") ?: ""
    fun setPhoneAndCountry(db: SQLiteDatabase, phone: String?, country: String?) {
        put(db, "phone", phone)
        put(db, "phoneCountry", country)
    }
    fun getPhoneAndCountry(db: SQLiteDatabase): Array<String?> = arrayOf(get(db, "phone"), get(db, "phoneCountry"))
    fun setSosNumber(db: SQLiteDatabase, number: String?) = put(db, "sosNumber", number)
    fun getSosNumber(db: SQLiteDatabase): String? = get(db, "sosNumber")
    fun setCardId(db: SQLiteDatabase, id: String?) = put(db, "cardId", id)

    // flags and counters
    fun setAutoRegister(db: SQLiteDatabase, value: Boolean) = put(db, "autoRegister", value)
    fun isAutoRegister(db: SQLiteDatabase) = getBoolean(db, "autoRegister")
    fun setNotifyMarket(db: SQLiteDatabase, value: Boolean) = put(db, "notifyMarket", value)
    fun isNotifyMarket(db: SQLiteDatabase) = getBoolean(db, "notifyMarket")
    fun markRemided(db: SQLiteDatabase) = put(db, "remided", true)
    fun clearRemided(db: SQLiteDatabase) = put(db, "remided", null)
    fun isRemided(db: SQLiteDatabase) = getBoolean(db, "remided")
    fun setQueueIndex(db: SQLiteDatabase, index: Int) = put(db, "queueIndex", index)
    fun getQueueIndex(db: SQLiteDatabase) = getInt(db, "queueIndex")
    fun getQueueSize(db: SQLiteDatabase) = getInt(db, "queueSize")
    fun setGuideNum(db: SQLiteDatabase, count: Int) = put(db, "guideNum", count)
    fun getGuideNum(db: SQLiteDatabase) = getInt(db, "guideNum")
}
