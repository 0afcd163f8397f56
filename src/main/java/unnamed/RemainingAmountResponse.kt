package unnamed

/** The amount still to pay on a booking changed. */
class RemainingAmountResponse {
    var bookId: String? = null
    var remainingAmount: Double = 0.0
}
