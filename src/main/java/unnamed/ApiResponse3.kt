package unnamed

import java.io.Serializable

/**
 * Answer of the settlement report request: the return code and the earnings statistics.
 */
class ApiResponse3 : Serializable {
    var returnCode: Int = 0
    var response: EarningsResponse = EarningsResponse()
}
