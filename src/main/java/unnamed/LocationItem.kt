package unnamed

import java.io.Serializable

/**
 * One place suggestion of the location search: the place id and description from the autocomplete
 * answer, the point-of-interest name when there is one, and the parsed place when the answer
 * already carried it.
 */
class LocationItem(var placeId: String?, var description: String?) : Serializable {
    var mainText: String? = null
    var result: BookingLocation? = null

    /** The text the search list shows: the point-of-interest name, else the description. */
    val name: String?
        get() = if (!mainText.isNullOrEmpty()) mainText else description
}
