package unnamed

/** Answer of a withdrawal: the return code and, when over a limit, the limit in force. */
class WithdrawResult : BaseResponse() {
    var response: Limit? = null

    class Limit {
        var currencyISO: String? = null
        var maxPerDay: Double? = null
    }
}
