package unnamed

import org.json.JSONObject
import java.lang.reflect.Type

/**
 * The driver's calls over the socket. Every request emits the named event with its body and
 * resolves with the server's acknowledgement.
 */
abstract class DriverSocket : BaseSocket() {

    /** Book whose offer the driver is handling now. */
    @Volatile
    var trackingBookId: String? = null
        protected set

    /** Sends "login"; the answer is posted on the bus (see QUpSocketImpl). */
    abstract fun login(body: JSONObject, listener: SocketClient.Listener?)

    fun trackBook(bookId: String) {
        trackingBookId = bookId
    }

    suspend fun <T> request(event: String, params: Any, type: Class<T>): T = emitForResult(event, params, type)
    suspend fun <T> request(event: String, params: Any, type: Type): T = emitForResult(event, params, type)
    suspend fun <T> requestGet(event: String, params: Any, type: Class<T>): T = emitForResult(event, params, type)
    suspend fun <T> requestPut(event: String, params: Any, type: Class<T>): T = emitForResult(event, params, type)
    suspend fun <T> requestPost(event: String, params: Any, type: Class<T>): T = emitForResult(event, params, type)
    suspend fun <T> requestAck(event: String, params: Any, type: Class<T>): T = emitForResult(event, params, type)
}
