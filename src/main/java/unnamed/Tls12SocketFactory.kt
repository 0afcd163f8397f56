/*
 * Wraps a default TLS SSLSocketFactory that is built once in init. Each createSocket variant
 * delegates to it and then passes the socket through enableTls12, so every SSLSocket it returns
 * has only TLSv1.2 enabled. Cipher suite queries are delegated unchanged. Setup failures during
 * construction surface as SSLException.
 */
package unnamed

import java.io.IOException
import java.net.InetAddress
import java.net.Socket
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import java.util.Arrays
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLException
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

class Tls12SocketFactory @Throws(SSLException::class) constructor() : SSLSocketFactory() {
    /**
     * Assigned in init, which either sets it or throws, so the !! calls below expect it to be
     * non-null.
     */
    var internalSocketFactory: SSLSocketFactory?

    init {
        try {
            val context = SSLContext.getInstance("TLS")
            // Null key managers, trust managers and random source make the context use the
            // platform defaults.
            context.init(null, null, null)
            internalSocketFactory = context.socketFactory

        } catch (e: NoSuchAlgorithmException) {
            // The checked setup errors are rethrown so the constructor declares only SSLException.
            // The message is kept, but the original exception is not attached as the cause.
            throw SSLException(e.message)
        } catch (e: KeyManagementException) {
            throw SSLException(e.message)
        }

    }

    override fun getDefaultCipherSuites(): Array<String> {
        return internalSocketFactory!!.defaultCipherSuites
    }

    override fun getSupportedCipherSuites(): Array<String> {
        return internalSocketFactory!!.supportedCipherSuites
    }

    @Throws(IOException::class)
    override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean): Socket {
        // Layers TLS over the existing socket s. autoClose decides whether closing the SSL socket
        // also closes s.
        val ssl: Socket = internalSocketFactory!!.createSocket(s, host, port, autoClose)
        enableTls12(ssl)
        return ssl
    }

    @Throws(IOException::class)
    override fun createSocket(host: String, port: Int): Socket {
        val ssl: Socket = internalSocketFactory!!.createSocket(host, port)
        enableTls12(ssl)
        return ssl
    }

    @Throws(IOException::class)
    override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket {
        val ssl: Socket = internalSocketFactory!!.createSocket(host, port, localHost, localPort)
        enableTls12(ssl)
        return ssl
    }

    @Throws(IOException::class)
    override fun createSocket(host: InetAddress, port: Int): Socket {
        val ssl: Socket = internalSocketFactory!!.createSocket(host, port)
        enableTls12(ssl)
        return ssl
    }

    @Throws(IOException::class)
    override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket {
        val ssl: Socket = internalSocketFactory!!.createSocket(address, port, localAddress, localPort)
        enableTls12(ssl)
        return ssl
    }

    // Restricts the enabled protocols of an SSL socket to TLSv1.2 only.
    fun enableTls12(socket: Socket?): Socket? {
        // Sockets that are not SSLSockets are returned untouched.
        if (socket is SSLSocket) {
            val enabledProtocols = ArrayList(Arrays.asList(*socket.supportedProtocols))
            // Example: supported [TLSv1, TLSv1.1, TLSv1.2, TLSv1.3] becomes [TLSv1.2]. If TLSv1.2
            // is not supported, the list ends up empty.
            enabledProtocols.retainAll(Arrays.asList("TLSv1.2"))
            socket.enabledProtocols = enabledProtocols.toTypedArray()
        }
        return socket
    }
}
