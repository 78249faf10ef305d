package nl.galtatia.nfcjmrtd

import passport.nfc.NfcSessionStore

import android.content.Context
import android.util.Log

import androidx.annotation.Keep
import androidx.annotation.RawRes

import app.document.DocumentInfo2
import app.document.DocumentRepository
import document.LocalDocumentDB

import org.jmrtd.Util

import java.io.IOException
import java.io.InputStream
import java.security.GeneralSecurityException
import java.security.KeyStore
import java.util.UUID

import nl.galtatia.cert.CertUtil
import nl.galtatia.cert.TrustedCertStore
import nl.galtatia.mrtd.model.DocumentType
import nl.galtatia.mrtd.model.MRTDConfiguration
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.mrtd.util.SuccessHandler

import org.jmrtd.AccessKeySpec

/**
 * Mutable, fluent builder. Each with-call returns the same instance, so one builder shared across
 * threads or reused between builds carries its state over.
 */
@Keep
class MRTDReadRequestBuilder(private val context: Context) {
    private var localDocumentDB: LocalDocumentDB? = null
    private var debugEnabled = false
    private var documentType: DocumentType? = null
    private var documentCode: String? = null
    private var dateOfBirth: String? = null
    private var dateOfExpiry: String? = null
    private var issuingCountryCode: String? = null
    private var eDLVersion: String? = null
    private var allowedFIDs: ArrayList<Short>? = null
    private var extendedLengthAPDUPreference =
        ExtendedLengthAPDUPreference.AUTO
    private var accessControlOption = AccessControlOption.AUTO
    private var internalConfiguration: InternalConfiguration? = null
    private var trustedCertStores: Collection<TrustedCertStore> = emptyList()
    private var cscaKeyStoreType: String? = null
    private var isEaccaEnabled: Boolean? = null
    private var isAAEnabled: Boolean? = null
    /**
     * Defaults to true. The reader may resume after the first attempt unless
     * withAllowResumeNFCReading(false) is called.
     */
    private var allowResumeNFCReading = true

    /**
     * Builds the request from a ReadIDSession for which the access-key has already been set to
     * the NFC Session, by e.g. MRTDNFCReader
     *
     * Note that using the access-key from the session store is not the preferred method for
     * setting the access-key. It is recommended to directly use #build(ReadIDSession, AccessKeySpec, ResultCallback) instead.
     *
     * @param readIDSession the session for which to build the request
     * @param resultCallback the callback to which to deliver the result with
     */
    fun build(readIDSession: ReadIDSession, resultCallback: ResultCallback) {
        // With a null key, resolveAccessKey falls back to the key in NfcSessionStore. It throws
        // IllegalArgumentException when none was stored.
        build(readIDSession, null, resultCallback)
    }

    /**
     * Configure AA on/off.
     * @param enabled whether to enable AA or not
     * @return the builder instance
     */
    fun withAAEnabled(enabled: Boolean): MRTDReadRequestBuilder {
        isAAEnabled = enabled
        return this
    }

    /**
     * Configures the access-control option
     * @param accessControlOption the access control option to use
     * @return the builder instance
     */
    fun withAccessControlOption(accessControlOption: AccessControlOption): MRTDReadRequestBuilder {
        this.accessControlOption = accessControlOption
        return this
    }

    /**
     * Configures whether resuming NFC reading from the MRTDNFCReader is allowed after the first
     * reading attempt. Allowed by default.
     *
     * @param allowResumeNFCReading whether resuming NFC reading is allowed
     * @return the builder instance
     */
    fun withAllowResumeNFCReading(allowResumeNFCReading: Boolean): MRTDReadRequestBuilder {
        this.allowResumeNFCReading = allowResumeNFCReading
        return this
    }

    /**
     * Add an allowed FID, e.g. 0x0101, 0x0102.
     * @param allowedFID fid to add
     * @return the builder instance
     */
    fun withAllowedFID(allowedFID: Short): MRTDReadRequestBuilder {
        // The list is created lazily, so allowedFIDs stays null, meaning no restriction, until the
        // first FID is added.
        if (allowedFIDs == null) {
            allowedFIDs = ArrayList()
        }
        allowedFIDs?.add(allowedFID)
        return this
    }

    /**
     * Replace the list of allowed FIDs.
     * @param allowedFIDs list of fids to allow
     * @return the builder instance
     */
    fun withAllowedFIDs(allowedFIDs: List<Short>?): MRTDReadRequestBuilder {
        if (allowedFIDs == null) {
            this.allowedFIDs = null
        } else {
            // Takes a copy, so later changes to the caller's list do not reach the builder. Adding
            // the same FID twice keeps both entries.
            this.allowedFIDs = ArrayList(allowedFIDs)
        }
        return this
    }

    /**
     * Replaces, does not merge with, any stores set before, including one loaded by
     * withCSCAKeyStoreFromRawResource.
     */
    fun withCSCAFromTrustedCertStores(trustedCertStores: Collection<TrustedCertStore>): MRTDReadRequestBuilder {
        this.trustedCertStores = trustedCertStores
        return this
    }

    /**
     * Adds a CSCA keystore from a raw resource. The type of the keystore is `BKS`. This means that the created
     * keystore must be of this type. Loading failures are logged and otherwise ignored.
     *
     * @param resource the resource to load
     * @return the builder instance
     */
    fun withCSCAKeyStoreFromRawResource(@RawRes resource: Int): MRTDReadRequestBuilder {
        try {
            context.resources.openRawResource(resource).use { `is` ->
                val keystore = KeyStore.getInstance("BKS", Util.getBouncyCastleProvider())
                // Loads with an empty password.
                val password: CharArray = "".toCharArray()
                keystore.load(`is`, password)
                try {
                    // Replaces the whole collection. If this step fails, the earlier stores stay,
                    // but cscaKeyStoreType below is still set to BKS.
                    trustedCertStores = listOf(CertUtil.createTrustedCertStore("csca", keystore))
                } catch (gse: GeneralSecurityException) {
                    Log.w("MRTDReadRequestBuilder", "Could not set keystore as trusted certificate store", gse)
                }
                cscaKeyStoreType = keystore.type
            }
        } catch (e: Exception) {
            // Any failure leaves the earlier trustedCertStores and cscaKeyStoreType untouched. The
            // builder keeps going and does not throw.
            Log.w("MRTDReadRequestBuilder", "Exception during CSCA keystore loading, continuing with null keystore.", e)
        }
        return this
    }

    /**
     * Enables debug. Debug is disabled by default.
     * @param enabled whether to enable debugging
     * @return the builder instance
     */
    fun withDebugEnabled(enabled: Boolean): MRTDReadRequestBuilder {
        debugEnabled = enabled
        return this
    }

    /**
     * Configure EACCA on/off.
     * @param enabled whether to enable EACCA or not
     * @return the builder instance
     */
    fun withEACCAEnabled(enabled: Boolean): MRTDReadRequestBuilder {
        isEaccaEnabled = enabled
        return this
    }

    /**
     * Configures the document-type to be a European Driver's License, and sets the MRZ elements.
     *
     * @param documentCode the document code of the Driver's License
     * @param issuingCountryCode The issuing country of the document as it appears on the document
     * @param eDLVersion The version of the eDL document. If unknown set to null
     */
    fun withEDLMRZData(
        documentCode: String?,
        issuingCountryCode: String?,
        eDLVersion: String?
    ): MRTDReadRequestBuilder {
        // Clears the ICAO-only dates, so switching from ICAO data does not leak stale values into
        // the query.
        documentType = DocumentType.EU_EDL
        this.documentCode = documentCode
        this.issuingCountryCode = issuingCountryCode
        dateOfBirth = null
        dateOfExpiry = null
        this.eDLVersion = eDLVersion
        return this
    }

    /**
     * Configure the level of extendedLength preference.
     * @param extendedLengthAPDUPreference Preference setting for extended length APDUs.
     * @return the builder instance
     */
    fun withExtendedLengthAPDUPreference(extendedLengthAPDUPreference: ExtendedLengthAPDUPreference): MRTDReadRequestBuilder {
        this.extendedLengthAPDUPreference = extendedLengthAPDUPreference
        return this
    }

    /**
     * Configures the document-type to be a ICAO MRTD, and sets the MRZ elements.
     *
     * @param documentCode the document number
     * @param issuingCountryCode The issuing country of the document as it appears on the document
     * @param dateOfBirth the date of birth
     * @param dateOfExpiry the date of expiry
     */
    fun withICAOMRZData(
        documentCode: String?,
        issuingCountryCode: String?,
        dateOfBirth: String?,
        dateOfExpiry: String?
    ): MRTDReadRequestBuilder {
        // Clears eDLVersion, for the same reason that withEDLMRZData clears the dates.
        documentType = DocumentType.ICAO_MRTD
        this.documentCode = documentCode
        this.issuingCountryCode = issuingCountryCode
        this.dateOfBirth = dateOfBirth
        this.dateOfExpiry = dateOfExpiry
        eDLVersion = null
        return this
    }

    /**
     * Sets the internal configuration.
     * @param internalConfiguration the internal configuration
     */
    fun withInternalConfiguration(internalConfiguration: InternalConfiguration): MRTDReadRequestBuilder {
        this.internalConfiguration = internalConfiguration
        return this
    }

    /**
     * Sets the local document database from the given input stream; the document metadata is
     * then looked up in this database.
     *
     * @param inputStream the inputStream of the rawResource file
     */
    @Throws(IOException::class)
    internal fun withMetadataDBFromRawResource(inputStream: InputStream): MRTDReadRequestBuilder {
        // A random tag gives each loaded database its own identity, so two builders do not share
        // one tag.
        val tag = UUID.randomUUID().toString()
        localDocumentDB = LocalDocumentDB(inputStream, "", null, tag)
        return this
    }

    /**
     * Builds the request for the given session and access-key. If no access-key is given, the
     * access-key previously set to the NFC Session is used.
     *
     * @param readIDSession the session for which to build the request
     * @param accessKeySpec the access-key to use, or null
     * @param resultCallback the callback to which to deliver the result with
     */
    fun build(
        readIDSession: ReadIDSession,
        accessKeySpec: AccessKeySpec?,
        resultCallback: ResultCallback
    ) {
        // Fails fast with IllegalStateException when no MRZ data was set. This happens before
        // anything is written to NfcSessionStore.
        checkNotNull(documentType) { "Document type has not been configured" }
        // Resolving before the metadata query means a missing key throws synchronously instead of
        // inside the callback.
        val accessKey = resolveAccessKey(readIDSession, accessKeySpec)
        val localDocumentDB = this.localDocumentDB
        val documentRepository = if (localDocumentDB == null) {
            DocumentRepository(context,  readIDSession)
        } else {
            DocumentRepository(context, localDocumentDB, readIDSession)
        }
        // The server flag is applied only when metadata arrives. From then on, the builder's own
        // extendedLengthAPDUPreference is overwritten for later builds too.
        getDocumentMetadata(documentRepository, SuccessHandler { documentInfo -> // Apply the server's extended length setting for this session, if any.
            updateExtendedLengthAPDUPreferenceWithServerFeatureFlag(readIDSession)
            resultCallback.onResult(
                createReadRequest(
                    readIDSession,
                    accessKey,
                    documentInfo
                )
            )
        })
    }

    private fun buildMRTDConfiguration(
        readIDSession: ReadIDSession,
        accessKeySpec: AccessKeySpec,
        documentInfo: DocumentInfo2?
    ): MRTDConfiguration {
        // Reads the builder fields at callback time, not at the time build was called. Changes
        // made to the builder in between are picked up.
        return MRTDConfigurationBuilder()
            .withDocumentType(documentType)
            .withReadIDSession(readIDSession)
            .withAccessKeySpec(accessKeySpec)
            .withAllowedFIDs(allowedFIDs)
            .withExtendedLengthAPDUPreference(extendedLengthAPDUPreference)
            .withAccessControlOption(accessControlOption)
            .withDocumentInfo(documentInfo)
            .withAAEnabled(isAAEnabled)
            .withEACCAEnabled(isEaccaEnabled)
            .withDebugEnabled(debugEnabled)
            .withInternalConfiguration(internalConfiguration)
            .build()
    }

    private fun createReadRequest(
        readIDSession: ReadIDSession,
        accessKeySpec: AccessKeySpec,
        documentInfo: DocumentInfo2?
    ): MRTDReadRequest {
        return MRTDReadRequest(
            readIDSession,
            accessKeySpec,
            accessControlOption,
            extendedLengthAPDUPreference,
            buildMRTDConfiguration(readIDSession, accessKeySpec, documentInfo),
            trustedCertStores,
            cscaKeyStoreType,
            allowResumeNFCReading
        )
    }

    private fun getDocumentMetadata(
        documentRepository: DocumentRepository,
        successHandler: SuccessHandler<DocumentInfo2?>
    ) {
        when (documentType) {
            DocumentType.ICAO_MRTD -> documentRepository.queryIcaoDocument(
                documentCode,
                issuingCountryCode,
                dateOfBirth,
                dateOfExpiry,
                successHandler
            )

            // A non-numeric eDLVersion gives null metadata instead of failing the build. A null
            // version is queried as 0.
            DocumentType.EU_EDL -> try {
                documentRepository.queryEdlDocument(
                    documentCode,
                    issuingCountryCode,
                    eDLVersion?.toInt() ?: 0,
                    successHandler
                )
            } catch (e: NumberFormatException) {
                successHandler.onSuccess(null)
            }

            else -> successHandler.onSuccess(null)
        }
    }

    private fun resolveAccessKey(
        readIDSession: ReadIDSession,
        accessKeySpec: AccessKeySpec?
    ): AccessKeySpec {
        // An explicit key is written to the store, so a later build(session, callback) for the
        // same session can find it again.
        if (accessKeySpec != null) {
            // Store the given accesskey
            NfcSessionStore.setAccessKeySpec(accessKeySpec, readIDSession)
        } else {
            // If the key is not given explicitly, check if it has been set to the store
            val previouslySetKey = NfcSessionStore.getAccessKeySpec(readIDSession)
            requireNotNull(previouslySetKey) { "No access-key was set" }
            return previouslySetKey
        }
        return accessKeySpec
    }

    private fun updateExtendedLengthAPDUPreferenceWithServerFeatureFlag(
        readIDSession: ReadIDSession
    ) {
        val extendedLengthSetting = NfcSessionStore.getExtendedLength(readIDSession)

        // The server's setting, when present, overrides the local setting.
        when (extendedLengthSetting) {
            // true maps to AUTO, not to a forced "enabled" value, so chip support still decides.
            true -> extendedLengthAPDUPreference = ExtendedLengthAPDUPreference.AUTO
            false -> extendedLengthAPDUPreference = ExtendedLengthAPDUPreference.DISABLED
            // When the server sends no setting, the locally configured preference stays as it is.
            null -> {}
        }
    }

    /**
     * Specification of the access control option.
     */
    @Keep
    enum class AccessControlOption {

        /**
         * Use whatever is available.
         */
        AUTO,

        /**
         * Favor BAC whenever available.
         */
        BAC_PREFERRED,

        /**
         * Favor PACE whenever available.
         */
        PACE_PREFERRED,

        /**
         * Use only BAC, even if the eMRTD supports PACE.
         */
        BAC_ONLY,

        /**
         * Use only PACE, even if the eMRTD supports BAC.
         */
        PACE_ONLY
    }

    /**
     * Specification of the way in which to use extendedLengthAPDUs.
     */
    @Keep
    enum class ExtendedLengthAPDUPreference {
        /**
         * Use extended length APDUs where supported.
         */
        AUTO,

        /**
         * Do not use extended Length APDUs when reading the chip.
         */
        DISABLED
    }

    /**
     * readRequest is nullable in the signature, but the build paths shown always deliver a
     * request.
     */
    @Keep
    interface ResultCallback {
        fun onResult(readRequest: MRTDReadRequest?)
    }
}
