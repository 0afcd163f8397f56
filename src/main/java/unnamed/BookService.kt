package unnamed

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.Serializable

/** An additional service of a booking (e.g. "Parking"): its fee, whether it is chosen, and its type ("Compulsory" or optional). */
class BookService : Serializable {
    var name: String? = null
    var type: String? = null
    var fee: Double = 0.0
    var active: Boolean = false

    companion object {
        /** Parses a JSON list (text or JsonElement); null gives null. */
        @JvmStatic
        fun parseList(json: Any?): ArrayList<BookService>? = json?.let {
            Gson().fromJson(it.toString(), object : TypeToken<ArrayList<BookService>>() {}.type)
        }

        @JvmStatic
        fun toJsonList(services: List<BookService>?): String? = services?.let { Gson().toJson(it) }
    }
}
