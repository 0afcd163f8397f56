package unnamed

/** Ticket of a completed booking (fields the data layer reads; ReceiptDao stores it as JSON). */
class Receipt {
    var bookId: String? = null
    var transactionStatus: String? = null
    var canceller: String? = null
    var isPending: Boolean = false
}
