/*
 * Error outcome of a map operation, with a numeric code and a message.
 */
package unnamed

data class MapError(
    val code: Int,
    val error: String
) : MapResult()
