package unnamed

/** Answer of the socket "setVehicle" request: the vehicle now set, if any. */
class SetVehicleResponse : BaseResponse() {
    var vehicle: Vehicle? = null
}
