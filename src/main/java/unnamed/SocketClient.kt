package unnamed

import io.socket.client.Ack
import io.socket.client.IO
import io.socket.client.Manager
import io.socket.client.Socket
import io.socket.emitter.Emitter

/**
 * One socket.io connection to the API host.
 */
class SocketClient(url: String, types: SocketTypes) {

    enum class State { NOT_CONNECTED, CONNECTING, CONNECTED, RECONNECTING }

    /** Given by the caller of login; the answer itself arrives on the bus. */
    interface Listener

    private val socket: Socket = IO.socket(url, types.options())

    @Volatile
    var state: State = State.NOT_CONNECTED
        private set

    init {
        socket.on(Socket.EVENT_CONNECT) { state = State.CONNECTED }
        socket.on(Socket.EVENT_DISCONNECT) { if (state != State.NOT_CONNECTED) state = State.RECONNECTING }
        socket.io().on(Manager.EVENT_RECONNECT_ATTEMPT) { state = State.RECONNECTING }
    }

    fun connect() {
        state = State.CONNECTING
        socket.connect()
    }

    fun disconnect() {
        state = State.NOT_CONNECTED
        socket.off()
        socket.io().off()
        socket.disconnect()
    }

    fun isConnected(): Boolean = socket.connected()

    /** Listens for a server event on the socket. */
    fun on(event: String, listener: Emitter.Listener) {
        socket.on(event, listener)
    }

    /** Listens for an event of the connection manager (reconnect attempts and errors). */
    fun onManager(event: String, listener: Emitter.Listener) {
        socket.io().on(event, listener)
    }

    fun emit(event: String, body: Any, ack: Ack) {
        socket.emit(event, arrayOf(body), ack)
    }
}
