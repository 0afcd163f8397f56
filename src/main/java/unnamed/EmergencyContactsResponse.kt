package unnamed

/** Answer of {API}/api/v3/emergency/get_contacts: the driver's emergency contacts. */
class EmergencyContactsResponse : BaseResponse() {
    var response: ArrayList<EmergencyContact>? = null
}
