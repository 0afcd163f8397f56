package unnamed

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import java.io.Serializable

/**
 * An intercity / shuttle trip: a route run at a start time that carries several bookings. The
 * backend's status is text ("started", "canceledByTimeout", ...); TripDao stores the TripStatus
 * ordinal.
 */
class Trip : Serializable {
    var tripId: String? = null
    var tripType: String? = null
    var routeNumber: Int = 0
    var status: String? = null
    var driverId: String? = null
    var route: String? = null
    var startTime: String? = null
    var pickUpTime: String? = null
    var seats: Int = 0
    var luggage: Int = 0
    var bookedSeats: Int = 0
    var requiredSeats: Int = 0
    var availableSeats: Int = 0
    var availableLuggage: Int = 0
    var currencyISO: String? = null
    var routeFromZoneId: String? = null
    var routeFromZoneName: String? = null
    var routeToZoneId: String? = null
    var routeToZoneName: String? = null
    var timezone: String? = null
    var finishedBy: String? = null
    var estimate: Estimate? = null
    var realTrip: Estimate? = null
    var bookings: List<Book>? = null

    private var storedStatus: TripStatus? = null

    /** The stored status, else the one the backend's status text names. */
    var tripStatus: TripStatus
        get() = storedStatus ?: TripStatus.from(status)
        set(value) {
            storedStatus = value
        }

    /** Sets the status from its stored ordinal. */
    fun setStatus2(ordinal: Int) {
        tripStatus = TripStatus.values().getOrElse(ordinal) { TripStatus.NONE }
    }

    class Estimate : Serializable {
        var fare: Double? = null
        var totalWithoutPromo: Double? = null
        var distance: Double? = null
        var duration: Double? = null
        var durationUnit: String? = null
    }

    enum class TripStatus {
        NONE, CONFIRMED, STARTED, IN_TRANSIT, COMPLETED;

        companion object {
            /** "inTransit", "in_transit" and "IN_TRANSIT" all name IN_TRANSIT; unknown text is NONE. */
            fun from(status: String?): TripStatus {
                val key = status?.replace("_", "")?.lowercase() ?: return NONE
                return values().firstOrNull { it.name.replace("_", "").lowercase() == key } ?: NONE
            }
        }
    }

    companion object {
        @JvmStatic
        fun fromJson(json: String): Trip = Gson().fromJson(json, Trip::class.java)

        @JvmStatic
        fun parse(json: JsonElement): Trip = Gson().fromJson(json, Trip::class.java)

        @JvmStatic
        fun parseList(json: JsonArray): ArrayList<Trip> =
            Gson().fromJson(json, object : TypeToken<ArrayList<Trip>>() {}.type)
    }
}
