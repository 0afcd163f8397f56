package unnamed

/** The booking cannot be canceled: it continues with this status. */
class ContinueEvent {
    var bookId: String? = null
    var status: Int? = null
}
