package unnamed

import android.location.Location

/**
 * A recorded track: its points, the distance along them (metres), the distance per time slot
 * (epoch ms to metres) for the online-tracking upload, the last point, a count and the booking.
 */
class TrackSummary(
    val locations: ArrayList<Location>?,
    val distance: Double,
    val track: HashMap<Long, Double>?,
    val lastLocation: Location?,
    val count: Int,
    val bookId: String?
)
