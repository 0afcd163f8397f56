package unnamed

import java.io.Serializable

/** The driver's work shift: whether it is full time, and its hours by weekday. */
data class Shift(
    var full: Boolean = false,
    var shiftId: String? = null,
    var name: String? = null,
    var mon: String? = null,
    var tue: String? = null,
    var wed: String? = null,
    var thu: String? = null,
    var fri: String? = null,
    var sat: String? = null,
    var sun: String? = null
) : Serializable
