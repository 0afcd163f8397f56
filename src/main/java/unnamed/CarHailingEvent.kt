package unnamed

/** Bus event: the street-hail setting changed. */
class CarHailingEvent
