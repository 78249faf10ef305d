/*
 * Turns a chip security object (SODFile) and passport verification results into holder objects,
 * copying fields one by one and storing enum values as their names. fillDocument reads the SOD's
 * per-group byte map and drops groups named in a removal set. It also copies the LDS and Unicode
 * versions, the signature details and the document signing certificate into a DocumentHolder.
 * convertVerificationStatus calls convertActiveAuthentication, convertCAResult and
 * convertCertificates, which in turn use convertAAConfig and convertCertificate. For a null source
 * object each converter returns null instead of throwing.
 */
package mapping

import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.security.cert.X509Certificate

import jj.ActiveAuthenticationHolder
import jj.AAConfigHolder
import jj.CAResultHolder
import jj.CertificateHolder
import mj.DocumentHolder
import org.jmrtd.lds.SODFile
import nl.galtatia.mrtd.model.AAConfig
import nl.galtatia.mrtd.model.ActiveAuthenticationResult
import nl.galtatia.mrtd.model.CAResult
import nl.galtatia.mrtd.model.VerificationStatus
import jj.VerificationStatusHolder

/**
 * The constructor is public, so a caller can build an instance around another MrzMapper2 besides
 * the shared one that getInstance returns.
 */
class DocumentConverter(
    private val projectionSupport: MrzMapper2,
) {

    companion object {
        fun getInstance(): DocumentConverter = DocumentConverterHolder.instance
    }

    /**
     * The JVM creates this object on the first getInstance call and runs its initializer once, so
     * every caller shares one converter.
     */
    private object DocumentConverterHolder {
        val instance = DocumentConverter(MrzMapper2.getInstance())
    }

    // Data groups listed as "DG<n>" in dgsToRemove are left out
    fun getDataGroup(dgsToRemove: Set<String>, map: Map<Int, ByteArray>?, i: Int): ByteArray? {
        // With no map at all, every data group reads as null.
        if (map == null) {
            return null
        }
        // The key must match exactly: for i = 3 only "DG3" removes the group, while "dg3" or
        // "DG03" leaves it in.
        return if (dgsToRemove.contains("DG$i")) null else map[i]
    }

    /**
     * Copies both algorithm fields as they are and takes the public key in encoded form from
     * getPublicKeyBytes.
     */
    fun convertAAConfig(config: AAConfig?): AAConfigHolder? {
        if (config == null) return null
        val holder = AAConfigHolder()
        holder.digestAlgorithm = config.digestAlgorithm
        holder.publicKeyBytes = getPublicKeyBytes(config)
        holder.signatureAlgorithm = config.signatureAlgorithm
        return holder
    }

    /**
     * With no destination given, a new holder is filled; a caller may pass an existing one, which
     * is filled and returned as the same instance.
     */
    fun convertActiveAuthentication(
        result: ActiveAuthenticationResult?,
        destination: ActiveAuthenticationHolder = ActiveAuthenticationHolder()
    ): ActiveAuthenticationHolder? {
        if (result == null) {
            return null
        }
        destination.challenge = result.getChallenge()
        destination.response = result.response
        destination.aaConfig = convertAAConfig(result.aaConfig)
        return destination
    }

    fun convertCAResult(
        result: CAResult?,
        destination: CAResultHolder = CAResultHolder()
    ): CAResultHolder? {
        if (result == null) {
            return null
        }
        // The certificate is set to null on every call, so a reused destination loses any earlier
        // value.
        destination.certificate = null
        destination.keyId = projectionSupport.toDisplayString(result.keyId)
        destination.oid = result.oid
        return destination
    }

    fun convertVerificationStatus(
        status: VerificationStatus?,
        destination: VerificationStatusHolder?
    ): VerificationStatusHolder? {
        // Both arguments are required; if either is null, nothing is written and the result is
        // null.
        if (status == null || destination == null) {
            return null
        }
        destination.aaReason = status.aaReason.name
        destination.aa = status.aa.name
        // The nested converters get no destination, so each nested result is a new holder.
        destination.aaResult = convertActiveAuthentication(status.aaResult)
        destination.csReason = status.csReason.name
        destination.cs = status.cs.name
        destination.dsReason = status.dsReason.name
        destination.ds = status.ds.name
        destination.eacCaReason = status.eaccaReason.name
        destination.eacCa = status.eacca.name
        destination.eacCaResult = convertCAResult(status.eaccaResult)
        destination.htReason = status.htReason.name
        destination.ht = status.ht.name
        destination.certificateChain = convertCertificates(status.certificateChain)
        return destination
    }

    fun convertDocument(
        rawBytes: ByteArray?, sod: SODFile?, dgsToRemove: Set<String>?
    ): DocumentHolder? {
        // Always fills a new DocumentHolder; use fillDocument to fill an existing one.
        return fillDocument(rawBytes, sod, DocumentHolder(), dgsToRemove)
    }

    fun fillDocument(
        rawBytes: ByteArray?, sod: SODFile?,
        destination: DocumentHolder, dgsToRemove: Set<String>?
    ): DocumentHolder? {
        // Without a SOD nothing is written, not even the raw bytes, and the result is null.
        if (sod == null) {
            return null
        }
        // A null removal set counts as empty, so every group is kept and the raw bytes are stored.
        var dgsToRemoveSet: Set<String>? = dgsToRemove
        if (dgsToRemoveSet == null) {
            dgsToRemoveSet = HashSet()
        }
        // Raw bytes are only kept when no data group is removed
        if (rawBytes != null && dgsToRemoveSet.isEmpty()) {
            destination.setRawBytes(rawBytes)
        }
        // The map is keyed by data group number; a number missing from it leaves that group null.
        val map = sod.dataGroupHashes
        // Groups 1 to 16 are all assigned, so on a reused destination a removed or missing group
        // overwrites any earlier value with null.
        destination.setDg1(getDataGroup(dgsToRemoveSet, map, 1))
        destination.setDg2(getDataGroup(dgsToRemoveSet, map, 2))
        destination.setDg3(getDataGroup(dgsToRemoveSet, map, 3))
        destination.setDg4(getDataGroup(dgsToRemoveSet, map, 4))
        destination.setDg5(getDataGroup(dgsToRemoveSet, map, 5))
        destination.setDg6(getDataGroup(dgsToRemoveSet, map, 6))
        destination.setDg7(getDataGroup(dgsToRemoveSet, map, 7))
        destination.setDg8(getDataGroup(dgsToRemoveSet, map, 8))
        destination.setDg9(getDataGroup(dgsToRemoveSet, map, 9))
        destination.setDg10(getDataGroup(dgsToRemoveSet, map, 10))
        destination.setDg11(getDataGroup(dgsToRemoveSet, map, 11))
        destination.setDg12(getDataGroup(dgsToRemoveSet, map, 12))
        destination.setDg13(getDataGroup(dgsToRemoveSet, map, 13))
        destination.setDg14(getDataGroup(dgsToRemoveSet, map, 14))
        destination.setDg15(getDataGroup(dgsToRemoveSet, map, 15))
        destination.setDg16(getDataGroup(dgsToRemoveSet, map, 16))
        destination.setLdsVersion(sod.ldsVersion)
        destination.setUnicodeVersion(sod.unicodeVersion)
        // Called for its effect on destination; the return value is not needed here because
        // sod is already known to be non-null.
        fillDocSigningCertificate(sod, destination)
        destination.setSignature(sod.encryptedDigest)
        val issuer = sod.issuerX500Principal
        // With no issuer, the issuer bytes are not touched and keep any earlier value.
        if (issuer != null) {
            destination.setIssuerBytes(issuer.encoded)
        }
        val serialNumber = sod.serialNumber
        destination.setSignatureAlgorithm(sod.digestEncryptionAlgorithm)
        // A missing serial number is stored as null, not as the text "null".
        destination.setSerialNumber(serialNumber?.toString())
        destination.setDigestAlgorithm(sod.digestAlgorithm)
        // The document type is always cleared here.
        destination.setDocumentType(null)
        return destination
    }

    fun convertCertificate(certificate: Certificate?): CertificateHolder? {
        if (certificate == null) {
            return null
        }
        // An X.509 certificate gets its full details; any other type gets only its class name and
        // x509 = false.
        if (certificate is X509Certificate) {
            val holder = CertificateHolder()
            // This is the runtime class name of the implementation, not the string from
            // Certificate.getType().
            holder.setType(certificate.javaClass.name)
            holder.setIssuer(projectionSupport.toDisplayString(certificate.issuerDN))
            holder.setNotAfter(certificate.notAfter)
            holder.setNotBefore(certificate.notBefore)
            holder.setSerialNumber(projectionSupport.toDisplayString(certificate.serialNumber))
            holder.setSignatureAlgorithm(certificate.sigAlgName)
            holder.setSubject(projectionSupport.toDisplayString(certificate.subjectDN))
            holder.setVersion(certificate.version)
            holder.setX509(true)
            return holder
        }
        val holder = CertificateHolder()
        holder.setType(certificate.javaClass.name)
        holder.setX509(false)
        return holder
    }

    fun convertCertificates(list: List<Certificate>?): List<CertificateHolder?>? {
        if (list == null) {
            return null
        }
        val caList = ArrayList<CertificateHolder?>()
        for (certificate in list) {
            val holder = convertCertificate(certificate)
            if (holder != null) {
                caList.add(holder)
            }
        }
        // An empty result becomes null: an empty input list returns null, not an empty list.
        return if (caList.isEmpty()) null else caList
    }

    /**
     * Sets the certificate bytes and clears the error on success. If the certificate is absent,
     * only the error text is set. If encoding fails, the bytes are cleared and the exception
     * message is stored.
     */
    fun fillDocSigningCertificate(
        sod: SODFile?,
        destination: DocumentHolder
    ): DocumentHolder? {
        if (sod == null) {
            return null
        }
        try {
            if (sod.docSigningCertificate == null) {
                destination.setDocSigningCertificateError("DocSigningCertificate is null")
                return destination
            }
            destination.setDocSigningCertificateBytes(sod.docSigningCertificate.encoded)
            destination.setDocSigningCertificateError(null)
            return destination
        } catch (e: CertificateException) {
            destination.setDocSigningCertificateBytes(null)
            destination.setDocSigningCertificateError(e.message)
            return destination
        }
    }

    /**
     * Returns null when either the config or its public key is missing; otherwise returns the
     * key's standard encoded bytes.
     */
    fun getPublicKeyBytes(config: AAConfig?): ByteArray? {
        if (config != null) {
            val publicKey = config.publicKey
            if (publicKey != null) {
                return publicKey.encoded
            }
        }
        return null
    }
}
