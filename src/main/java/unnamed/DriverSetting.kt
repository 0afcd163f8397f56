package unnamed

import java.io.Serializable

/** The driver's settings kept in the user store. */
class DriverSetting : Serializable
