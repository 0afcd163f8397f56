/*
 * Holds one operation's state read from JSON: booking status, queue, rating, vehicle, shift, and
 * the current bookings and trips. parse builds a Gson with BookDeserializer registered for
 * Operation. BookDeserializer copies the top-level keys that are not null into a new JsonObject
 * and then fills each field by hand, so absent or null keys keep their defaults. Nested rating,
 * shift, queueInfo and vehicle are read with a plain Gson. currentBook and currentTrip go through
 * the Book and Trip parsers and accept either an array or a single object.
 */
package unnamed

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.io.Serializable
import java.lang.reflect.Type

class Operation : BaseResponse() {
    var queueId: String? = null
    var position: String? = null
    /**
     * Holds BOOK_IN or BOOK_OFF when a status key is present, and stays 0 otherwise.
     */
    var status: Int = 0
    /**
     * BookDeserializer never sets this, so parsed instances keep false.
     */
    var isIgnoreJob: Boolean = false
    var disLiked: Int? = null
    var liked: Int? = null
    var timezone: String? = null
    var time: Long = 0
    var rating: Rating? = null
    var queueInfo: QueueInfo? = null
    var vehicle: Vehicle? = null
    /**
     * Always a list after parsing: a single JSON object is wrapped into a one-element list.
     */
    var currentBook: List<Book>? = null
    var currentTrip: List<Trip>? = null
    var shift: Shift? = null
    var evpNumber: String? = null
    var evpExpiryDate: String? = null

    companion object {
        const val BOOK_IN = 1
        const val BOOK_OFF = 2
        /**
         * Only object-shaped JSON works here, because the deserializer calls asJsonObject on the
         * top-level element.
         */
        fun parse(data: String) : Operation {
            return GsonBuilder().registerTypeAdapter(Operation::class.java, BookDeserializer())
                .create().fromJson(data, Operation::class.java)
        }
    }

    class BookDeserializer : JsonDeserializer<Operation> {
        override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext
        ): Operation {
            // Only the fields assigned below are set; anything else keeps the value Operation()
            // gives it.
            val book = Operation()
            val jsonObject = JsonObject()
            // The copy holds only the entries whose value is not JSON null, so each has() check
            // below is false for both missing keys and null keys.
            json.asJsonObject.entrySet().filter { !it.value.isJsonNull }.forEach { jsonObject.add(it.key, it.value) }

            // Keys holding JSON null are left out above, so they keep their defaults like absent keys.
            if (jsonObject.has("status")) {
                // Goes through setStatus, which turns the text into a numeric code.
                book.setStatus(jsonObject.get("status").asString)
            }

            if (jsonObject.has("disLiked")) {
                book.disLiked = jsonObject.get("disLiked").asInt
            }

            if (jsonObject.has("liked")) {
                book.liked = jsonObject.get("liked").asInt
            }

            if (jsonObject.has("position")) {
                book.position = jsonObject.get("position").asString
            }

            if (jsonObject.has("time")) {
                book.time = jsonObject.get("time").asLong
            }

            if (jsonObject.has("evpExpiryDate")) {
                book.evpExpiryDate = jsonObject.get("evpExpiryDate").asString
            }

            if (jsonObject.has("evpNumber")) {
                book.evpNumber = jsonObject.get("evpNumber").asString
            }

            if (jsonObject.has("timezone")) {
                book.timezone = jsonObject.get("timezone").asString
            }

            if (jsonObject.has("rating")) {
                // A fresh Gson is used without the custom adapter, which only affects Operation,
                // so nested types get default field mapping.
                book.rating = Gson().fromJson(jsonObject.getAsJsonObject("rating"), Rating::class.java)
            }

            if (jsonObject.has("queueId")){
                book.queueId = jsonObject.get("queueId").asString
            }

            if (jsonObject.has("shift")){
                book.shift = Gson().fromJson(jsonObject.getAsJsonObject("shift"), Shift::class.java)
            }

            // Depends on queueId already being read above. queueInfo is kept only when queueId is
            // non-empty, so a null or "" queueId leaves queueInfo null.
            if (jsonObject.has("queueInfo") && !book.queueId.isNullOrEmpty()){
                book.queueInfo = Gson().fromJson(jsonObject.getAsJsonObject("queueInfo"), QueueInfo::class.java)
            }

            if (jsonObject.has("vehicle")){
                book.vehicle = Gson().fromJson(jsonObject.getAsJsonObject("vehicle"), Vehicle::class.java)
            }

            // An array goes through Book.parseList and an object becomes a one-element list. Any
            // other element, such as a string, leaves currentBook null.
            if (jsonObject.has("currentBook")){
                val currentEl = jsonObject.get("currentBook")
                when {
                    currentEl is JsonArray -> {
                        book.currentBook = Book.parseList(currentEl)
                    }
                    currentEl is JsonObject -> {
                        val objJson = currentEl as JsonObject
                        book.currentBook = arrayListOf(Book.parse(objJson))
                    }
                }
            }

            // Uses the same array-or-object handling as currentBook, but with the Trip parsers.
            if (jsonObject.has("currentTrip")){
                val currentTrip = jsonObject.get("currentTrip")
                when {
                    currentTrip is JsonArray -> {
                        book.currentTrip = Trip.parseList(currentTrip)
                    }
                    currentTrip is JsonObject -> {
                        val objJson = currentTrip as JsonObject
                        book.currentTrip = arrayListOf(Trip.parse(objJson))
                    }
                }
            }

            return book
        }

    }

    /**
     * Case-sensitive matching: any value other than "bookOff", such as "BookOff" or "onBreak",
     * gives BOOK_IN, the same result as "bookIn".
     */
    fun setStatus(status: String) {
        when(status) {
            "bookIn" -> { this.status = BOOK_IN }
            "bookOff" -> { this.status = BOOK_OFF }
            else -> { this.status = BOOK_IN }
        }
    }

    /**
     * Star total and count, read from the nested "rating" object with plain Gson mapping.
     */
    data class Rating(
        var stars:Int,
        var times:Int
    ): Serializable

}
