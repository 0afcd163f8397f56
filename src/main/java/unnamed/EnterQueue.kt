/*
 * Serializable response carrying a queue's id and name.
 */
package unnamed

data class EnterQueue(
    val queueId: String,
    val name: String
) : BaseResponse(), java.io.Serializable
