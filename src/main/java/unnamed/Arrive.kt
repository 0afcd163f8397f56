/*
 * Serializable holder of an integer value and a limited flag, defaulting to 0 and false.
 */
package unnamed

import java.io.Serializable

data class Arrive(
        var value: Int = 0,
        var isLimited: Boolean = false
) : Serializable
