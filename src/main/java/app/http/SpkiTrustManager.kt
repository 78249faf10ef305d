package app.http

import android.util.Log
import security.pin.sha256Pin
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.cert.CertPathBuilder
import java.security.cert.CertStore
import java.security.cert.CertificateException
import java.security.cert.CollectionCertStoreParameters
import java.security.cert.PKIXBuilderParameters
import java.security.cert.PKIXCertPathBuilderResult
import java.security.cert.TrustAnchor
import java.security.cert.X509CertSelector
import java.security.cert.X509Certificate
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * TrustManager implementation for SPKI (Subject Public Key Information) pinning
 */
class SpkiTrustManager(private val spkiPins: List<String>) : X509TrustManager {
    private val trustManagers: List<TrustManager>
    private val acceptedIssuers: Array<X509Certificate>
    private val trustAnchors: Set<TrustAnchor>

    init {
        // Prepare the TrustManagerFactory
        val tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm()

        val tmf: TrustManagerFactory
        try {
            tmf = TrustManagerFactory.getInstance(tmfAlgorithm)
        } catch (e: NoSuchAlgorithmException) {
            // Checked again and rethrown as CertificateException, so callers see a single failure
            // type.
            Log.wtf("SpkiTrustManager", "Error initializing TrustManagerFactory with default algorithm, should never happen", e)
            throw CertificateException("Error initializing TrustManagerFactory with default algorithm", e)
        }


        try {
            // A null keystore makes the factory use the platform's default trusted CAs.
            tmf.init(null as KeyStore?)
        } catch (e: KeyStoreException) {
            Log.e("SpkiTrustManager", "Error initializing TrustManagerFactory with keystore", e)
            throw CertificateException("Error initializing TrustManagerFactory with keystore", e)
        }

        // Only X509 managers are kept; without at least one, construction fails instead of
        // trusting nothing silently.
        trustManagers = tmf.trustManagers.filterIsInstance<X509TrustManager>()
        if (trustManagers.isEmpty()) {
            throw CertificateException("No default TrustManager found")
        }

        acceptedIssuers = trustManagers.flatMap { mgr ->
            (mgr as X509TrustManager).acceptedIssuers.toList()
        }.toTypedArray()

        // Rebuild trust anchors from accepted issuers
        trustAnchors = acceptedIssuers.map { cert -> TrustAnchor(cert, null) }.toSet()
    }

    /**
     * Rebuilds a full/ordered trust chain from the supplied chain.
     * Leaf certificate from [chainToVerify] is used as the starting point of the path construction.
     *
     * Both the passed in list and the returned list contain root CA certificates in the last position.
     */
    private fun buildVerifiedChain(chainToVerify: List<X509Certificate>?): List<X509Certificate> {
        if (chainToVerify == null || chainToVerify.isEmpty()) {
            return emptyList()
        }

        return try {
            // For most purposes, this should be the only selector check
            val targetSelector = X509CertSelector()
            // Path building starts from the first certificate, which is taken as the leaf.
            targetSelector.certificate = chainToVerify.first()

            val params = PKIXBuilderParameters(trustAnchors, targetSelector)
            // Revocation is not checked here; this step only orders the chain to find pins.
            params.isRevocationEnabled = false

            // Add intermediate certificates
            val intermediateCertStore = CertStore.getInstance(
                    "Collection",
                    CollectionCertStoreParameters(chainToVerify))
            params.addCertStore(intermediateCertStore)

            val builder = CertPathBuilder.getInstance("PKIX")
            // Throws if no path to a system anchor can be built; the catch then falls back to the
            // chain as supplied.
            val pkixResult = builder.build(params) as PKIXCertPathBuilderResult
            val finalChain = pkixResult.certPath.certificates.map { c -> c as X509Certificate }.toMutableList()
            val trustedCert = pkixResult.trustAnchor.trustedCert
            if (trustedCert != null) {
                // The anchor is not part of the built path, so it is appended to let a root CA pin
                // match.
                finalChain.add(trustedCert)
            }

            finalChain
        } catch (e: Exception) {
            // Falling back keeps pin matching possible, but then only on certificates the server
            // actually sent.
            chainToVerify
        }

    }

    @Throws(CertificateException::class)
    override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
        // We don't support client SPKI pinning
        for (tm in trustManagers) {
            (tm as X509TrustManager).checkClientTrusted(chain, authType)
        }
    }

    @Throws(CertificateException::class)
    override fun checkServerTrusted(chain: Array<X509Certificate>?, authType: String?) {
        val serverChain = chain ?: throw CertificateException("No server certificate chain supplied")

        // Validate the chain against the default (system wide) trust
        for (tm in trustManagers) {
            (tm as X509TrustManager).checkServerTrusted(serverChain, authType)
        }

        // Obtain a full trust path
        val fullChain = buildVerifiedChain(serverChain.toList())

        // Check if any certificate in it matches the pins
        val chainMatch = fullChain.map { cert ->
            spkiPins.contains(cert.sha256Pin())
        }.any { it }

        // One pinned key anywhere in the chain (leaf, intermediate or root) is enough to pass.
        if (!chainMatch) {
            throw CertificateException("SPKI pinning check failed")
        }
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> {
        return acceptedIssuers
    }
}
