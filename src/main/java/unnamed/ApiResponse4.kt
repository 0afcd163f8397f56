package unnamed

/** Answer of the settlement history report: one page of settlements and, on a first page, their total. */
class ApiResponse4 : BaseResponse() {
    var response: Response? = null

    class Response {
        var settlement: List<SettlementItem> = ArrayList()
        var total: SettlementTotal? = null
    }
}
