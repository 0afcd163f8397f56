package unnamed

/** Answer of the fare detail report (list-tickets-by-driver): one page of tickets and the totals of the period. */
class ReportResponse : BaseResponse() {
    var response: Response? = null

    class Response {
        var ticket: List<ReportFareItem>? = null
        var total: ReportFeeConfig? = null
    }
}
