/*
 * Restarts the foreground service, drops the socket's client connection and posts a reconnect
 * event on the socket's bus. It then forwards the version response when a listener exists.
 */
package unnamed

import android.content.Intent
import androidx.core.content.ContextCompat
import com.ralvalix.driver.data.source.QUpService

class HandleAuthorCoroutine(
    private val socket: QUpSocketImpl,
    private val listener: SocketClient.Listener?,
    private val response: VersionResponse
) {
    fun run() {
        // A failed service start is swallowed, so the disconnect and reconnect steps still run.
        try {
            ContextCompat.startForegroundService(socket.getContext(), Intent(socket.getContext(), QUpService::class.java))
        } catch (ignored: Throwable) {
        }
        socket.getClient().disconnect()
        socket.getBus().post(ConnectionEvent("reconnect"))
        // The listener is never called; its presence only decides whether the response is posted
        // to the bus.
        if (listener != null) {
            socket.getBus().post(response)
        }
    }
}
