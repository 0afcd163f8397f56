package unnamed

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.Serializable

/** An amount in one currency (wallet balance, or a fleet limit by currency). */
class CreditWallet : Serializable {
    var currencyISO: String? = null
    var value: Double = 0.0

    companion object {
        /** Parses a JSON list of amounts; null or blank text gives null. */
        @JvmStatic
        fun fromJson(json: String?): List<CreditWallet>? {
            if (json.isNullOrBlank()) return null
            return Gson().fromJson(json, object : TypeToken<List<CreditWallet>>() {}.type)
        }
    }
}
