package unnamed

import java.io.Serializable

/** A page of the cash wallet history. */
class TransactionHistoryResponse : Serializable {
    var list: List<TransactionItem>? = null

    /** One cash wallet movement: a booking, a transfer to an account, or another reason. */
    class TransactionItem : Serializable {
        var type: String? = null
        var date: String? = null
        var amount: Double = 0.0
        var currencyISO: String? = null
        var bookId: String? = null
        var reason: String? = null
        var receiverAccount: String? = null
    }
}
