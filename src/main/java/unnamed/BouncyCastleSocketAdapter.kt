/*
 * Lets OkHttp use ALPN on BouncyCastle JSSE sockets. The companion factory recognises such sockets
 * and creates an adapter. The adapter writes the wanted protocol names into the socket's
 * parameters and later reads back the protocol that was negotiated.
 */
package unnamed

import javax.net.ssl.SSLSocket
import org.bouncycastle.jsse.BCSSLSocket
import okhttp3.internal.platform.android.DeferredSocketAdapter
import okhttp3.internal.platform.android.SocketAdapter
import okhttp3.Protocol
import okhttp3.internal.platform.BouncyCastlePlatform
import okhttp3.internal.platform.Platform

/**
 * Socket adapter for BouncyCastle JSSE sockets.
 */
class BouncyCastleSocketAdapter : SocketAdapter {

    override fun matchesSocket(sslSocket: SSLSocket): Boolean {
        return sslSocket is BCSSLSocket
    }

    override fun isSupported(): Boolean {
        return BouncyCastlePlatform.isSupported
    }

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        // The cast is unchecked, so only sockets for which matchesSocket is true may be passed in;
        // any other socket throws ClassCastException.
        val bcSSLSocket = sslSocket as BCSSLSocket
        val protocol = bcSSLSocket.applicationProtocol
        // A null or empty result both mean that no protocol was chosen, and both are reported as
        // null.
        return if (protocol == null || protocol == "") null else protocol
    }

    override fun configureTlsExtensions(
        sslSocket: SSLSocket,
        hostname: String?,
        protocols: List<Protocol>,
    ) {
        // Sockets of other kinds are left unchanged.
        if (matchesSocket(sslSocket)) {
            val bcSSLSocket = sslSocket as BCSSLSocket

            val sslParameters = bcSSLSocket.parameters
            sslParameters.applicationProtocols =
                Platform.alpnProtocolNames(protocols).toTypedArray()
            // The changed parameters are written back through the setter so that the socket uses
            // the new ALPN list.
            bcSSLSocket.parameters = sslParameters
        }
    }

    companion object {
        val factory: DeferredSocketAdapter.Factory =
            object : DeferredSocketAdapter.Factory {
                override fun matchesSocket(sslSocket: SSLSocket): Boolean {
                    // Checks both the platform and the socket type, while the adapter's own
                    // matchesSocket checks only the type.
                    return BouncyCastlePlatform.isSupported &&
                        sslSocket is BCSSLSocket
                }

                override fun create(sslSocket: SSLSocket): SocketAdapter {
                    // The adapter keeps no state, so a fresh one per socket is enough.
                    return BouncyCastleSocketAdapter()
                }
            }
    }
}
