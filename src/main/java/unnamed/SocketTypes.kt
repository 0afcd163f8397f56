package unnamed

import io.socket.client.IO

/**
 * Connection settings for the socket.io client.
 */
sealed class SocketTypes {
    abstract fun options(): IO.Options

    /** New manager per connect, automatic reconnection without limit. */
    class Default : SocketTypes() {
        override fun options(): IO.Options = IO.Options().apply {
            forceNew = true
            reconnection = true
            reconnectionAttempts = Int.MAX_VALUE
            reconnectionDelay = 1000
            reconnectionDelayMax = 5000
            timeout = 20000
        }
    }
}
