package unnamed

import android.content.Context
import com.google.gson.annotations.SerializedName
import org.json.JSONObject
import java.io.Serializable

/** The signed-in driver, as the socket login answers it and UserDao stores it. */
class DriverProfile : Serializable {
    var userId: String? = null
    var userName: String? = null
    var password: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var gender: Int? = null
    var avatar: String? = null
    var email: String? = null
    var deviceToken: String? = null
    var fleetId: String? = null
    var imei: String? = null
    var isActive: Boolean? = null
    var isComplete: Boolean? = null
    @SerializedName("phone")
    var phoneFormat: PhoneNumber? = null
    var driverInfo: DriverInfo? = null
    var voipAccount: VoipAccount? = null

    /** SIP account of the driver for VoIP calls. */
    class VoipAccount : Serializable {
        var username: String? = null
        var password: String? = null
        var domain: String? = null
    }

    /** Socket login body for this stored profile (auto-login). */
    fun getUserLogin(noVerification: Boolean, context: Context): JSONObject =
        buildSignIn(context, noVerification, phoneFormat?.number?.replace(Regex("[^0-9]"), ""),
            phoneFormat?.country, userName, password, fleetId, deviceToken, imei)

    companion object {
        /**
         * Socket login body. The phone identifies the driver; without verification (username sign-in)
         * the user name goes with it, and a typed password goes in either mode.
         */
        @JvmStatic
        fun buildSignIn(
            context: Context, noVerification: Boolean, phoneDigits: String?, countryIso: String?,
            userName: String?, password: String?, fleetId: String?, regId: String?, imei: String?
        ): JSONObject {
            val body = JSONObject()
            body.put("fleetId", fleetId)
            if (!phoneDigits.isNullOrEmpty()) {
                body.put("phone", JSONObject().put("number", phoneDigits).put("country", countryIso?.lowercase()))
            }
            if (noVerification && !userName.isNullOrEmpty()) body.put("username", userName)
            if (!password.isNullOrEmpty()) body.put("password", password)
            body.put("regId", regId)
            body.put("imei", imei)
            val version = try {
                context.packageManager.getPackageInfo(context.packageName, 0).versionName
            } catch (e: Exception) {
                null
            }
            body.put("appVersion", version)
            return body
        }
    }
}
