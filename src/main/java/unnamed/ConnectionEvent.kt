package unnamed

/**
 * Connection state of the real-time socket, posted on the bus. type is "reconnect",
 * "reconnecting", "error", "duplicatedAccount", "doAnything" or "location"; code and data
 * qualify it (for "reconnect" after a login: the login return code and its answer).
 */
class ConnectionEvent @JvmOverloads constructor(
    val type: String,
    val code: Int = 0,
    val data: Any? = null
)
