package unnamed

/** Answer of the intercity zone-by-position look-up (getzonebygeo): the name of the zone the driver stands in. */
class PickupZone {
    var zoneName: String? = null
}
