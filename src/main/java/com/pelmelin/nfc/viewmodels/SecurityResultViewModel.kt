/*
 * Builds the rows shown on the security tab of the NFC result screen from the session and flow in
 * the shared repository. Construction runs each builder once in a fixed order: chip information,
 * security status, certificate chain, data group hashes, then the no-document section. It
 * publishes the finished list through a read-only LiveData. Each builder appends to one shared
 * mutable list, and most collect their rows in a local list first, so a section header is added
 * only when the section has content. Sessions of type LIGHT skip the security status, certificate
 * and hash sections, but the chip information still appears.
 */
package com.pelmelin.nfc.viewmodels

import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pelmelin.core.R
import com.pelmelin.core.ServiceLocator
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.repositories.ReadIDDataRepository
import com.pelmelin.core.resultpage.model.ResultPageItem
import com.pelmelin.core.resultpage.model.setBackgrounds
import com.pelmelin.core.resultpage.model.ResultPageLabelText
import com.pelmelin.core.resultpage.model.ResultPageSectionHeader
import com.pelmelin.core.resultpage.model.Status
import com.pelmelin.core.utils.LogUtils
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateEncodingException
import java.security.cert.X509Certificate
import java.util.Date
import nl.galtatia.mrtd.model.AccessControlStatus
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.mrtd.model.SessionType
import nl.galtatia.mrtd.model.VerificationStatus

internal class SecurityResultViewModel(
    readIDDataRepository: ReadIDDataRepository = ServiceLocator.readIDDataRepository,
) : ViewModel() {
    /**
     * Written only in init; observers get the read-only view declared below.
     */
    private val mutableResultItems = MutableLiveData<List<ResultPageItem>>()

    val resultItems: LiveData<List<ResultPageItem>> = mutableResultItems

    /**
     * Setting value here is synchronous, and LiveData requires that to happen on the main thread,
     * so this constructor must run there. Without UI resources the list stays empty, but it is
     * still published, so observers always receive a value.
     */
    init {
        val uiResultItems = mutableListOf<ResultPageItem>()
        val flowSnapshot = readIDDataRepository.flow
        val resources = flowSnapshot?.uiResources

        if (resources != null) {
            val readIDSession = readIDDataRepository.readIDSession
            // Without a session the four session sections are skipped, but the no-document section
            // below is still appended.
            if (readIDSession != null) {
                addChipInformation(uiResultItems, resources, readIDSession)
                addSecurityStatus(uiResultItems, resources, readIDSession)
                addCertificateChain(uiResultItems, resources, readIDSession)
                addDataGroupHashes(uiResultItems, resources, readIDSession)
            }

            uiResultItems.addNoDocumentSection(resources)
        }

        uiResultItems.setBackgrounds()
        mutableResultItems.value = uiResultItems
    }

    private fun addChipInformation(
        uiResultItems: MutableList<ResultPageItem>,
        uiResources: UIResources,
        readIDSession: ReadIDSession,
    ) {
        // Missing document content means no chip section at all, not even its header.
        val documentInformation = readIDSession.documentContent ?: run {
            return
        }

        uiResultItems += ResultPageSectionHeader(
            uiResources,
            R.string.readid_chip_information
        )

        uiResultItems.addLabelText(
            uiResources,
            R.string.readid_chip_lds_version,
            documentInformation.LDSVersion
        )

        uiResultItems.addLabelText(
            uiResources,
            R.string.readid_chip_features,
            readIDSession.nfcSession.getFeatures().joinToString()
        )

        uiResultItems.addLabelText(
            uiResources,
            R.string.readid_chip_data_groups,
            documentInformation.dataGroupNumbers.joinToString()
        )

        uiResultItems.removeLastSectionHeader()
    }

    private fun addAccessControl(
        uiResultItems: MutableList<ResultPageItem>,
        uiResources: UIResources,
        accessControl: AccessControlStatus?
    ) {
        // A null status adds no access control row.
        accessControl ?: return

        // BAC is checked first, so when both flags are set the row reads BAC.
        val accessControlMethodName = when {
            accessControl.isBACSucceeded -> "BAC"
            accessControl.isPACESucceeded -> "PACE"
            else -> null
        }

        // When neither method succeeded, a row is still shown with the unknown-value string.
        if (accessControlMethodName == null) {
            uiResultItems += ResultPageLabelText(
                uiResources,
                R.string.readid_type_access_control,
                null,
                null,
                R.string.readid_value_unknown
            )
        } else {
            uiResultItems += ResultPageLabelText(
                uiResources,
                R.string.readid_type_access_control,
                null,
                accessControlMethodName
            )
        }
    }

    private fun addDataGroupHashes(
        uiResultItems: MutableList<ResultPageItem>,
        uiResources: UIResources,
        readIDSession: ReadIDSession,
    ) {
        if (readIDSession.sessionType == SessionType.LIGHT) {
            return
        }

        val hashResults = readIDSession.nfcSession.getVerificationStatus()?.hashResults

        if (hashResults.isNullOrEmpty()) {
            return
        }

        val hashItems = mutableListOf<ResultPageItem>()

        // Iterates a snapshot of the keys in the map's own order, and each data group yields three
        // rows: the verdict, the stored hash and the computed hash.
        hashResults.keys.toList().forEach { dataGroup ->
            val hashResult = hashResults.getValue(dataGroup)
            // The error color is used only for a real mismatch; a hash that was never computed is
            // reported without it.
            val isMismatched = !hashResult.isMatch && hashResult.computedHash != null

            hashItems += ResultPageLabelText(
                uiResources,
                R.string.readid_data_group_hash,
                dataGroup,
                null,
                when {
                    hashResult.isMatch -> R.string.readid_hash_match
                    hashResult.computedHash == null -> R.string.readid_hash_not_computed
                    else -> R.string.readid_hash_mismatch
                },
                if (isMismatched) UIResources.ReadIDColor.ERROR_COLOR else null
            )

            hashItems.addBytesItem(
                uiResources,
                R.string.readid_stored_hash,
                hashResult.storedHash
            )

            hashItems.addBytesItem(
                uiResources,
                R.string.readid_computed_hash,
                hashResult.computedHash
            )
        }

        if (hashItems.isNotEmpty()) {
            uiResultItems += ResultPageSectionHeader(
                uiResources,
                R.string.readid_data_group_hashes_information
            )
            uiResultItems.addAll(hashItems)
        }
    }

    private fun addSecurityStatus(
        uiResultItems: MutableList<ResultPageItem>,
        uiResources: UIResources,
        readIDSession: ReadIDSession,
    ) {
        val nfcSession = readIDSession.nfcSession

        if (readIDSession.sessionType == SessionType.LIGHT) {
            return
        }

        // Rows go into a local list, so the validity header appears only if access control or at
        // least one verdict produced a row.
        val securityStatusItems = mutableListOf<ResultPageItem>()
        addAccessControl(securityStatusItems, uiResources, nfcSession.getAccessControlStatus())
        addVerificationStatus(securityStatusItems, uiResources, nfcSession.getVerificationStatus())

        if (securityStatusItems.isNotEmpty()) {
            uiResultItems += ResultPageSectionHeader(
                uiResources,
                R.string.readid_validity_information
            )
            uiResultItems.addAll(securityStatusItems)
        }
    }

    private fun addVerificationStatus(
        uiResultItems: MutableList<ResultPageItem>,
        uiResources: UIResources,
        verificationStatus: VerificationStatus?
    ) {
        // A null status adds no verdict rows, which can leave the validity section empty and
        // therefore without a header.
        verificationStatus ?: return

        uiResultItems.addVerdictItem(
            uiResources,
            R.string.readid_active_authentication,
            verificationStatus.aa,
            verificationStatus.aaReason
        )

        uiResultItems.addVerdictItem(
            uiResources,
            R.string.readid_chip_authentication,
            verificationStatus.eacca,
            verificationStatus.eaccaReason
        )

        uiResultItems.addVerdictItem(
            uiResources,
            R.string.readid_data_group_hashes,
            verificationStatus.ht,
            verificationStatus.htReason
        )

        uiResultItems.addVerdictItem(
            uiResources,
            R.string.readid_document_signer,
            verificationStatus.ds,
            verificationStatus.dsReason
        )

        uiResultItems.addVerdictItem(
            uiResources,
            R.string.readid_country_signer,
            verificationStatus.cs,
            verificationStatus.csReason
        )
    }

    private fun MutableList<ResultPageItem>.addVerdictItem(
        uiResources: UIResources,
        @StringRes labelId: Int,
        verdict: VerificationStatus.Verdict?,
        reason: VerificationStatus.ReasonCode?
    ) {
        // A null verdict adds no row, so checks that were not performed simply do not appear.
        verdict ?: return

        // Only PRESENT_FAILED is shown in the error color; every other non-null verdict uses the
        // default color.
        val isErrorVerdict = verdict == VerificationStatus.Verdict.PRESENT_FAILED
        this += ResultPageLabelText(
            uiResources,
            labelId,
            null,
            null,
            verdictMessageId(verdict),
            if (isErrorVerdict) UIResources.ReadIDColor.ERROR_COLOR else null,
            null,
            reasonMessageId(reason),
            Status.NONE
        )
    }

    private fun addCertificateChain(
        uiResultItems: MutableList<ResultPageItem>,
        uiResources: UIResources,
        readIDSession: ReadIDSession,
    ) {
        if (readIDSession.sessionType == SessionType.LIGHT) {
            return
        }

        val verificationStatus = readIDSession.nfcSession.getVerificationStatus()
        val certificateChain = verificationStatus?.certificateChain

        // The chain is shown only when a country signer verdict exists, even if a certificate
        // chain is present.
        if (verificationStatus == null ||
            verificationStatus.cs == null ||
            certificateChain == null
        ) {
            return
        }

        // Entries that are not X509 are skipped but still take up an index, so the header choice
        // depends on position in the full chain.
        certificateChain.forEachIndexed { index, certificate ->
            if (certificate !is X509Certificate) {
                return@forEachIndexed
            }

            // Example for a chain of three with isCSPresent true: index 0 is the document signing
            // certificate and index 1 a link certificate. Index 2 is the country signing
            // certificate if its issuer equals its subject, and otherwise another link
            // certificate. A chain of one always takes the first branch.
            val headerTextId = when {
                index == 0 -> R.string.readid_document_signing_certificate
                index == certificateChain.size - 1 && verificationStatus.isCSPresent -> {
                    if (certificate.issuerX500Principal ==
                        certificate.subjectX500Principal
                    ) {
                        R.string.readid_country_signing_certificate
                    } else {
                        R.string.readid_link_certificate
                    }
                }

                else -> R.string.readid_link_certificate
            }

            val certificateDetails = mutableListOf<ResultPageItem>()
            addCertificateDetails(certificateDetails, uiResources, certificate)

            if (certificateDetails.isNotEmpty()) {
                uiResultItems += ResultPageSectionHeader(uiResources, headerTextId)
                uiResultItems.addAll(certificateDetails)
            }
        }
    }

    private fun addCertificateDetails(
        uiCertificateDetailItems: MutableList<ResultPageItem>,
        uiResources: UIResources,
        certificate: X509Certificate
    ) {
        uiCertificateDetailItems.addLabelText(
            uiResources,
            R.string.readid_cert_serial_number,
            certificate.serialNumber?.toString()
        )

        uiCertificateDetailItems.addLabelText(
            uiResources,
            R.string.readid_cert_signature_alg,
            certificate.sigAlgName
        )

        uiCertificateDetailItems.addLabelText(
            uiResources,
            R.string.readid_cert_pubkey_alg,
            certificate.publicKey.algorithm
        )
        uiCertificateDetailItems.addLabelText(
            uiResources,
            R.string.readid_cert_thumbprint,
            getCertificateThumbprint(certificate)
        )

        uiCertificateDetailItems.addLabelText(
            uiResources,
            R.string.readid_cert_issuer,
            certificate.issuerX500Principal?.toString()
        )
        uiCertificateDetailItems.addLabelText(
            uiResources,
            R.string.readid_cert_subject,
            certificate.subjectX500Principal?.toString()
        )

        // Captured once so both validity checks compare against the same moment, as read from the
        // device clock when the screen is built.
        val now = Date()

        val notBefore = certificate.notBefore
        // Example: a notBefore one day ahead of the device clock shows the start date in the error
        // color.
        val isCertificateTooNew = notBefore != null && notBefore.after(now)
        if (notBefore != null) {
            // The date is passed as ready text from Date.toString, which uses the default time
            // zone; the message id slot gets 0.
            uiCertificateDetailItems += ResultPageLabelText(
                uiResources,
                R.string.readid_cert_valid_from,
                null,
                notBefore.toString(),
                0,
                if (isCertificateTooNew) UIResources.ReadIDColor.ERROR_COLOR else null
            )
        }

        val notAfter = certificate.notAfter
        // Example: a notAfter already in the past shows the end date in the error color.
        val isCertificateTooOld = notAfter != null && notAfter.before(now)
        if (notAfter != null) {
            uiCertificateDetailItems += ResultPageLabelText(
                uiResources,
                R.string.readid_cert_valid_to,
                null,
                notAfter.toString(),
                0,
                if (isCertificateTooOld) UIResources.ReadIDColor.ERROR_COLOR else null
            )
        }
    }

    /**
     * Computes SHA-1 over the certificate's DER encoding and renders it as 40 uppercase hex
     * characters with no separators. Encoding or algorithm failures are logged and return null
     * instead of throwing.
     */
    private fun getCertificateThumbprint(certificate: X509Certificate): String? {
        try {
            val digest = MessageDigest.getInstance("SHA-1")
            digest.update(certificate.encoded)
            val digestOutput = digest.digest()

            return digestOutput.joinHex()
        } catch (e: CertificateEncodingException) {
            LogUtils.e(
                LOG_TAG,
                "Certificate encoding not supported",
                e
            )
        } catch (e: NoSuchAlgorithmException) {
            LogUtils.e(
                LOG_TAG,
                "Digest algorithm not supported",
                e
            )
        }
        return null
    }

    /**
     * A null array still produces a row showing the not-available string, so each data group
     * always gets both of its hash rows.
     */
    private fun MutableList<ResultPageItem>.addBytesItem(
        uiResources: UIResources,
        @StringRes labelTextID: Int,
        bytes: ByteArray?,
    ) {
        if (bytes != null) {
            this += ResultPageLabelText(
                uiResources,
                labelTextID,
                null,
                bytes.joinHexWithSpaces()
            )
        } else {
            this += ResultPageLabelText(
                uiResources,
                labelTextID,
                null,
                null,
                R.string.readid_not_available
            )
        }
    }

    private companion object {
        private const val LOG_TAG = "NFCResultSecurityPageViewModel"

        /**
         * Example: the bytes 0x0A and 0xFF give "0AFF"; Java's formatter adds 256 to a negative
         * Byte, so -1 prints as FF.
         */
        private fun ByteArray.joinHex(): String =
            joinToString(separator = "") { formatHexByte(it) }

        /**
         * The same bytes give "0A FF", one two-character group per byte.
         */
        private fun ByteArray.joinHexWithSpaces(): String =
            joinToString(separator = " ") { formatHexByteSpaced(it) }

        private fun formatHexByte(byte: Byte): String = "%02X".format(byte)

        private fun formatHexByteSpaced(byte: Byte): String = "%02X".format(byte)
    }
}
