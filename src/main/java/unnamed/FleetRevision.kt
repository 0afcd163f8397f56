package unnamed

import java.io.Serializable

/**
 * Represents a fleet revision.
 *
 * @property vehicleType The vehicle type.
 * @property fareFlat The flat fare.
 * @property fareLocation The fare location.
 * @property fareNormal The normal fare.
 * @property fleetFare The fleet fare.
 * @property fleetId The fleet id.
 * @property fleetInfo The fleet info.
 */
data class FleetRevision(

    var vehicleType: Int = 0,
    var fareFlat: Int = 0,
    var fleetFare: Int = 0,
    var fleetInfo: Int = 0,
    var fleetId: String? = null,
    var fareLocation: Int = 0,
    var fareNormal: Int = 0,

) : Serializable
