package unnamed

import java.io.Serializable

/** Instructions of a booking (text and photos), or a chat image (urlChat) shown on the note screen. */
data class BookingInstructions(
    var content: String? = null,
    var images: ArrayList<String>? = null,
    var urlChat: String? = null
) : Serializable
