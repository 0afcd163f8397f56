package unnamed

import java.io.Serializable

/**
 * An intercity route between two zones, with its price per seat by currency. Equality covers the
 * route fields, not the check mark a list puts on it.
 */
data class RouteModel(
    var _id: String? = null,
    var routeId: String? = null,
    var routeNumber: Int? = null,
    var firstLocation: Location? = null,
    var secondLocation: Location? = null,
    var distance: Double? = null,
    var pricePerSeat: List<CreditWallet>? = null
) : Serializable {
    var check: Boolean? = null

    data class Location(
        var name: String? = null
    ) : Serializable
}
