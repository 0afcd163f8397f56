package unnamed

/** A trip pushed to the driver (assigned to them, or moved to another driver). */
class TripWrapper {
    var trip: Trip? = null
}
