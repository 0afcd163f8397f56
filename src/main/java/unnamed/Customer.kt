package unnamed

import java.io.Serializable

/** A passenger found by phone for a top-up. */
class Customer : Serializable {
    var _id: String? = null
    var fullName: String? = null
}
