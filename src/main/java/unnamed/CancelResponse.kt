package unnamed

/** Answer about a booking's cancel (or drop of an extra stop): the booking and the result code. */
class CancelResponse {
    var bookId: String? = null
    var code: Int? = null
}
