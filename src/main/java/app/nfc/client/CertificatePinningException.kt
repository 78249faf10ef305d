package app.nfc.client

import java.security.cert.CertificateException

/**
 * The document server's transport-encryption certificate does not match the configured pins.
 */
class CertificatePinningException(message: String) : CertificateException(message)
