package unnamed

import com.google.gson.Gson
import io.socket.client.Ack
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import org.json.JSONObject
import java.lang.reflect.Type
import java.util.concurrent.TimeoutException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * socket.io transport: one client at a time, named events with a JSON body answered through the
 * acknowledgement.
 */
abstract class BaseSocket {

    @Volatile
    @JvmField
    protected var client: SocketClient? = null
    protected var gson: Gson = Gson()

    /** Builds a new client for url and opens it; the previous client, if any, is closed. */
    open fun connect(url: String, gson: Gson, types: SocketTypes) {
        this.gson = gson
        client?.disconnect()
        val newClient = SocketClient(url, types)
        client = newClient
        onClientCreated(newClient)
        newClient.connect()
    }

    /** Registers the listeners of a new client before it connects. */
    protected abstract fun onClientCreated(client: SocketClient)

    open fun disconnect() {
        client?.disconnect()
        client = null
    }

    fun isConnected(): Boolean = client?.isConnected() == true

    fun connectionState(): SocketClient.State = client?.state ?: SocketClient.State.NOT_CONNECTED

    /**
     * Emits event with params and waits for the acknowledgement, parsed into type. Throws when no
     * socket was opened, with the server's APIErrorResponse when it answers {error, message}, and
     * with TimeoutException when no answer comes within ACK_TIMEOUT ms.
     */
    protected suspend fun <T> emitForResult(event: String, params: Any, type: Type): T {
        val current = client ?: throw IllegalStateException("socket not connected")
        return try {
            withTimeout(ACK_TIMEOUT) {
                suspendCancellableCoroutine { cont ->
                    current.emit(event, params, Ack { args ->
                        try {
                            val answer = args.firstOrNull()
                            if (answer is JSONObject && answer.has("error")) {
                                throw gson.fromJson(answer.toString(), APIErrorResponse::class.java)
                            }
                            val value: T = parse(answer, type)
                            if (cont.isActive) cont.resume(value)
                        } catch (error: Throwable) {
                            if (cont.isActive) cont.resumeWithException(error)
                        }
                    })
                }
            }
        } catch (timeout: TimeoutCancellationException) {
            throw TimeoutException("no answer to $event")
        }
    }

    /** A number type takes the returnCode of an object answer; anything else is read by gson. */
    @Suppress("UNCHECKED_CAST")
    protected fun <T> parse(answer: Any?, type: Type): T {
        if ((type == Int::class.java || type == Integer::class.java) && answer is JSONObject) {
            return answer.optInt("returnCode") as T
        }
        val json = when (answer) {
            null, JSONObject.NULL -> "null"
            is String -> JSONObject.quote(answer)
            else -> answer.toString()
        }
        return gson.fromJson<T>(json, type)
    }

    companion object {
        const val ACK_TIMEOUT = 30000L
    }
}
