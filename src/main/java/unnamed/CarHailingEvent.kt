package unnamed

/** Bus event: the driver's vehicle was set (the plate picker): the main screen shows its plate and street-hail button. */
class CarHailingEvent
