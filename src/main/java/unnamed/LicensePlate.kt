package unnamed

import java.io.Serializable

/** A vehicle of the fleet the driver can pick ("getCars"). */
class LicensePlate : Serializable {
    var _id: String? = null
    var plateNumber: String? = null
    var type: String? = null
}
