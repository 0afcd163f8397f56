/*
 * A serializable emergency contact; every field has a default, so a no-argument constructor
 * exists.
 */
package unnamed

import java.io.Serializable

data class EmergencyContact(
    var _id: String = "",
    var __v: Int? = null,
    var userId: String = "",
    var name: String = "",
    var phone: PhoneNumber? = null,
    var autoAlert: Boolean = false
) : Serializable
