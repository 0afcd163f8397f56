/*
 * Serializable data holder for one vehicle's type, identifiers, plate number and metered flag.
 */
package unnamed

import java.io.Serializable

data class Vehicle(
    var vehicleType: String? = null,
    var vehicleId: String? = null,
    var plateNumber: String? = null,
    var vhcId: String? = null,
    var isHwMetered: Boolean = false
) : Serializable
