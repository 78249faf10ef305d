/*
 * Wraps an SSLSocketFactory so that every socket it creates gets a fixed list of TLS protocol
 * versions. Each createSocket overload delegates creation and then passes the socket through
 * enableTls. Cipher suite queries are forwarded unchanged.
 */
package app.http

import android.os.Build
import java.net.InetAddress
import java.net.Socket
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

internal class TlsSocketFactory : SSLSocketFactory {
    private val delegate: SSLSocketFactory

    constructor() : super() {
        val sslContext = SSLContext.getInstance("TLS")
        // Null arguments select the platform's default key managers, trust managers and random
        // source.
        sslContext.init(null, null, null)
        delegate = sslContext.socketFactory
    }

    /**
     * Uses the caller's context as is, so its key and trust setup carries over.
     */
    constructor(sslContext: SSLContext) : super() {
        delegate = sslContext.socketFactory
    }

    // Enables TLS 1.2, and TLS 1.3 as well on Android 10 and later.
    private fun enableTls(socket: Socket): Socket {
        if (socket is SSLSocket) {
            // Setting the array replaces the enabled list, so other protocol versions are switched
            // off; sockets that are not SSLSocket come back untouched.
            socket.enabledProtocols = listOfNotNull(
                "TLSv1.2",
                TLS13.takeIf { Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q },
            ).toTypedArray()
        }
        return socket
    }

    /**
     * Layers TLS over an already connected socket; autoClose decides whether closing the TLS
     * socket also closes the underlying one.
     */
    override fun createSocket(socket: Socket, host: String, port: Int, autoClose: Boolean): Socket {
        return enableTls(delegate.createSocket(socket, host, port, autoClose))
    }

    override fun getDefaultCipherSuites(): Array<out String?> {
        return delegate.defaultCipherSuites
    }

    override fun getSupportedCipherSuites(): Array<out String?> {
        return delegate.supportedCipherSuites
    }

    override fun createSocket(host: String, port: Int): Socket {
        return enableTls(delegate.createSocket(host, port))
    }

    override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket {
        return enableTls(delegate.createSocket(host, port, localHost, localPort))
    }

    override fun createSocket(host: InetAddress, port: Int): Socket {
        return enableTls(delegate.createSocket(host, port))
    }

    override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket {
        return enableTls(delegate.createSocket(address, port, localAddress, localPort))
    }

    companion object {
        private const val TLS13 = "TLSv1.3"
    }
}
