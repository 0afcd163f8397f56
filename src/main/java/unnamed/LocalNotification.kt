package unnamed

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.Serializable

/** A daily reminder the fleet configures: title and body shown at time ("HH:mm"). */
data class LocalNotification(
    var title: String? = null,
    var body: String? = null,
    var time: String? = null
) : Serializable {
    companion object {
        @JvmStatic
        fun fromJson(json: String): ArrayList<LocalNotification> =
            Gson().fromJson(json, object : TypeToken<ArrayList<LocalNotification>>() {}.type)
    }
}
