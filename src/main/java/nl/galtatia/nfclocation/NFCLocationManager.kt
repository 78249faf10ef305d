package nl.galtatia.nfclocation

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.annotation.Keep
import app.document.DeviceLocationResolver
import app.document.DocumentRepository
import nl.galtatia.mrtd.model.NFCChipSupport
import nl.galtatia.mrtd.model.ReadIDSession

/**
 * Can supply locations of the NFC chip in a document or device.
 *
 * It will always return a default value or the provided data.
 */
@Keep
class NFCLocationManager internal constructor(
        private val deviceDB: DeviceLocationResolver,
        private val documentDB: DocumentRepository,
        private val handler: Handler) {

    /**
     * Constructs a new [NFCLocationManager].
     *
     * @param readIDSession [ReadIDSession] used by the location databases.
     */
    constructor(context: Context, readIDSession: ReadIDSession) : this(
            DeviceLocationResolver(context, readIDSession),
            DocumentRepository(context, readIDSession),
            Handler(Looper.getMainLooper())
    )

    /**
     * Results are always delivered on the handler's thread, which is the main looper when the
     * secondary constructor is used.
     */
    fun interface ResultCallback<T> {
        fun onResult(result: T)
    }

    /**
     * Returns the [DocNfcReadInstruction] for a given document type. Returns the default
     * instruction if no documentType has been passed on.
     */
    private fun getDefaultDocNfcReadInstruction(documentType: String?) =
        if (documentType != null) {
            // Order matters. A type that contains both "P" and one of the ID letters, such as
            // "IP", is treated as an ID card, and "D" is checked only when no earlier letter
            // matched.
            when {
                // These are substring checks, not equality, so any type string containing one of
                // these letters anywhere matches.
                documentType.contains("I") || documentType.contains("A") || documentType.contains("T") || documentType.contains("X") || documentType.contains("C")->
                    DocNfcReadInstruction(DocNFCLocation.ID_CARD)

                documentType.contains("P") ->
                    DocNfcReadInstruction(DocNFCLocation.PASSPORT_FRONT_MIDDLE)

                documentType.contains("D") -> // driving licence
                    DocNfcReadInstruction(DocNFCLocation.EDL)

                else -> DEFAULT_DOCUMENT_NFC_READ_INSTRUCTION
            }
        } else {
            // A null type and an unmatched type both fall back to the passport front default.
            DEFAULT_DOCUMENT_NFC_READ_INSTRUCTION
        }


    /**
     * Posting instead of calling directly means the callback never runs inside the database
     * callback's thread or stack. It always runs later on the handler's looper.
     */
    private fun <T> invokeCallback(callback: ResultCallback<T>, result: T) {
        handler.post { callback.onResult(result) }
    }

    /**
     * Returns the [DeviceNFCLocation] for the given device. Returns [DeviceNFCLocation.BACK_TOP_MIDDLE]
     * if no location could be reliably determined.
     */
    fun getDeviceNFCLocation(professionalModel: String?, model: String?, callback: ResultCallback<DeviceNFCLocation>) {
        // A null result from the resolver is replaced, so callers always receive a non-null
        // location.
        deviceDB.getDeviceLocation(professionalModel, model) { location: DeviceNFCLocation? ->
            invokeCallback(callback, location ?: DEFAULT_DEVICE_CHIP_LOCATION)
        }
    }

    /**
     * Returns the [NFCChipSupport] for a given document type. Returns [NFCChipSupport.UNKNOWN] if no
     * [NFCChipSupport] value could be reliably determined.
     */
    fun getDocNFCChipSupport(documentType: String?, issuer: String?, templateNumber: String?, templateVersion: String?, callback: ResultCallback<NFCChipSupport>) {
        // A null lookup result becomes UNKNOWN rather than being passed on.
        documentDB.getIcaoChipSupport(documentType, issuer, templateNumber, templateVersion) { chipSupport: NFCChipSupport? ->
            invokeCallback(callback, chipSupport ?: DEFAULT_CHIP_SUPPORT)
        }
    }

    /**
     * Returns the [DocNFCLocation] for a given document type. Falls back to a default location if no
     * value could be reliably determined.
     */
    fun getDocNFCLocation(documentType: String?, issuer: String?, templateNumber: String?, templateVersion: String?, callback: ResultCallback<DocNFCLocation>) {
        // This delegates to the instruction lookup and keeps only its location, dropping the
        // perpendicular flag.
        getDocNfcReadInstruction(documentType, issuer, templateNumber, templateVersion) { result: DocNfcReadInstruction ->
            invokeCallback(callback, result.location)
        }
    }

    /**
     * Returns the [DocNfcReadInstruction] for a given document type.
     *
     * @param documentType Used to determine [DocNFCLocation] in absence of other values.
     * @param callback A [DocNfcReadInstruction] of default values is returned if no
     * value could be reliably determined.
     */
    @Keep
    fun getDocNfcReadInstruction(documentType: String?, issuer: String?, templateNumber: String?, templateVersion: String?, callback: ResultCallback<DocNfcReadInstruction>) {
        // The type-based default is used only when the repository finds no instruction. Issuer and
        // template values play no part in the fallback.
        documentDB.getIcaoInstruction(documentType, issuer, templateNumber, templateVersion) { result: DocNfcReadInstruction? ->
            invokeCallback(callback, result ?: getDefaultDocNfcReadInstruction(documentType))
        }
    }

    /**
     * Returns the [NFCChipSupport] for a given document type. Returns [NFCChipSupport.UNKNOWN] if no
     * [NFCChipSupport] value could be reliably determined.
     */
    fun getDocNFCChipSupport(documentType: String?, jurisdiction: String?, versionNumber: String?, callback: ResultCallback<NFCChipSupport>) {
        // A null or non-numeric version never reaches the repository. For example, "3" queries
        // with 3, while "v3" yields UNKNOWN straight away.
        if (versionNumber != null) {
            val versionNumberInt = versionNumber.toIntOrNull()
            if (versionNumberInt != null) {
                documentDB.getEdlChipSupport(documentType, jurisdiction, versionNumberInt) { chipSupport: NFCChipSupport? ->
                    invokeCallback(callback, chipSupport ?: DEFAULT_CHIP_SUPPORT)
                }
                // This return is needed so the callback fires exactly once. Without it, the
                // default below would also be posted.
                return
            }
        }
        // The default is still posted through the handler, so callers see the same threading in
        // every path.
        invokeCallback(callback, DEFAULT_CHIP_SUPPORT)
    }

    /**
     * Returns the [DocNFCLocation] for a given document type. Returns [DocNFCLocation.EDL] if no
     * [DocNFCLocation] value could be reliably determined.
     */
    fun getDocNFCLocation(documentType: String?, jurisdiction: String?, versionNumber: String?, callback: ResultCallback<DocNFCLocation>) {
        // Same delegation as the ICAO variant. Only the location of the instruction is passed on.
        getDocNfcReadInstruction(documentType, jurisdiction, versionNumber) { result: DocNfcReadInstruction ->
            invokeCallback(callback, result.location)
        }
    }

    /**
     * Returns the [DocNfcReadInstruction] for a given document type.
     *
     * @param versionNumber A number describing a version of the specification. If it is missing or
     * not a number, the default is returned.
     * @param callback A [DocNfcReadInstruction] with [DocNFCLocation.EDL] is returned if no value
     * could be reliably determined.
     */
    @Keep
    fun getDocNfcReadInstruction(documentType: String?, jurisdiction: String?, versionNumber: String?, callback: ResultCallback<DocNfcReadInstruction>) {
        // The version must parse as an Int. Whitespace such as " 3" fails toIntOrNull and takes
        // the EDL default.
        if (versionNumber != null) {
            val versionNumberInt = versionNumber.toIntOrNull()
            if (versionNumberInt != null) {
                documentDB.getEdlInstruction(documentType, jurisdiction, versionNumberInt) { result: DocNfcReadInstruction? ->
                    invokeCallback(callback, result ?: DocNfcReadInstruction(DocNFCLocation.EDL, false))
                }
                // This return keeps the callback from firing a second time with the default.
                return
            }
        }
        // Unlike the ICAO path, the fallback here is always EDL and never depends on the document
        // type.
        invokeCallback(callback, DocNfcReadInstruction(DocNFCLocation.EDL, false))
    }

    /**
     * The constants are exposed as plain static fields for Java callers, and kept by name.
     */
    @Keep
    companion object {
        /**
         * Default value of document NFCLocation.
         */
        @JvmField
        val DEFAULT_DOCUMENT_CHIP_LOCATION = DocNFCLocation.PASSPORT_FRONT_MIDDLE

        /**
         * Default value of document NFC read instruction.
         */
        @JvmField
        val DEFAULT_DOCUMENT_NFC_READ_INSTRUCTION = DocNfcReadInstruction(DEFAULT_DOCUMENT_CHIP_LOCATION)

        /**
         * Default value of device NFCLocation.
         */
        @JvmField
        val DEFAULT_DEVICE_CHIP_LOCATION = DeviceNFCLocation.BACK_TOP_MIDDLE

        /**
         * Default value of chip support.
         */
        @JvmField
        val DEFAULT_CHIP_SUPPORT = NFCChipSupport.UNKNOWN
    }
}
