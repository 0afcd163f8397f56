package unnamed

/** The driver's profile was completed by the fleet. */
class ProfileEvent
