package unnamed

import java.io.Serializable

/** The fare detail report filter: period, currency and payment type (0 = all). */
class ReportFilter : Serializable {
    var currency: String? = null
    var startDate: String? = null
    var endDate: String? = null
    var type: Int? = null
}
