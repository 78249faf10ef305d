/*
 * Answers two questions about an identity document, for both EDL and ICAO documents: whether its
 * NFC chip is supported, and how to hold it for reading. Each public getter runs a query method
 * and maps the resulting DocumentInfo2 in a companion helper. A query normalises the document code
 * and issuer and checks a per-session "DocumentCache". On a miss it asks the RemoteDocumentDB when
 * that can query, and otherwise the LocalDocumentDB. Results from either source are cached and
 * delivered through the SuccessHandler. Remote failures are logged and delivered as null without
 * caching, so a later call tries again.
 */
package app.document

import android.content.Context
import android.content.res.AssetManager
import android.util.Log
import java.io.IOException
import java.util.Locale
import net.sf.scuba.data.Country
import nl.galtatia.mrtd.model.NFCChipSupport
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.mrtd.model.ReadIDSessionInternalStateProxy
import nl.galtatia.mrtd.util.SuccessHandler
import nl.galtatia.nfcjmrtd.MrtdAnalyticsLogger
import nl.galtatia.nfclocation.DocNfcReadInstruction
import document.LocalDocumentDB

internal class DocumentRepository {
    private val remoteDocumentDB: RemoteDocumentDB
    /**
     * Null only when the first constructor finds that the remote database can query; in that case
     * the local query helpers return null.
     */
    private val localDocumentDB: LocalDocumentDB?
    private val readIdSession: ReadIDSession

    constructor(context: Context, readIdSession: ReadIDSession) {
        this.readIdSession = readIdSession
        val mrtdLogger = MrtdAnalyticsLogger(context, readIdSession)
        remoteDocumentDB = RemoteDocumentDB(readIdSession, mrtdLogger)

        // The bundled metadata asset is opened only when no server lookup is possible; if it
        // cannot be opened, construction fails with IllegalArgumentException.
        localDocumentDB = if (!remoteDocumentDB.canQuery()) {
            try {
                val dbStream = context.assets.open("metadata.enc", AssetManager.ACCESS_BUFFER)
                val version = context.getVerifierVersion()
                LocalDocumentDB(dbStream, version, mrtdLogger, readIdSession.sessionId)
            } catch (e: IOException) {
                throw IllegalArgumentException(
                    "No database available for document info. " +
                        "For Client-Server: pass a valid ClientServerReadIDSession. " +
                        "For Client-Only: make sure you have added galtatia-mrtd-verifier-android to your dependencies."
                )
            }
        } else {
            null
        }
    }

    /**
     * Uses the given local database and builds the remote one with its own analytics logger,
     * without reading any asset.
     */
    constructor(context: Context, localDocumentDB: LocalDocumentDB, readIdSession: ReadIDSession) : this(
        localDocumentDB,
        RemoteDocumentDB(readIdSession, MrtdAnalyticsLogger(context, readIdSession)),
        readIdSession
    )

    /**
     * Takes both databases as given; remoteDocumentDB.canQuery() still decides which of them each
     * query consults.
     */
    constructor(
        localDocumentDB: LocalDocumentDB,
        remoteDocumentDB: RemoteDocumentDB,
        readIdSession: ReadIDSession
    ) {
        this.localDocumentDB = localDocumentDB
        this.remoteDocumentDB = remoteDocumentDB
        this.readIdSession = readIdSession
    }

    fun getEdlChipSupport(
        documentCode: String?,
        issuingCountry: String?,
        daysLeft: Int,
        successHandler: SuccessHandler<NFCChipSupport?>
    ) {
        // Maps the metadata to a chip support value; null metadata or null chip data gives null.
        queryEdlDocument(documentCode, issuingCountry, daysLeft) { metadata ->
            notifyChipSupport(successHandler, this, metadata)
        }
    }

    fun getIcaoChipSupport(
        documentCode: String?,
        issuingCountry: String?,
        part1: String?,
        part2: String?,
        successHandler: SuccessHandler<NFCChipSupport?>
    ) {
        queryIcaoDocument(documentCode, issuingCountry, part1, part2) { metadata ->
            notifyChipSupportResult(successHandler, this, metadata)
        }
    }

    fun getEdlInstruction(
        documentCode: String?,
        issuingCountry: String?,
        daysLeft: Int,
        successHandler: SuccessHandler<DocNfcReadInstruction?>
    ) {
        queryEdlDocument(documentCode, issuingCountry, daysLeft) { metadata ->
            notifyInstruction(successHandler, metadata)
        }
    }

    /**
     * Same lookup as getIcaoChipSupport, but maps the result to a read instruction through
     * notifyInstructionResult.
     */
    fun getIcaoInstruction(
        documentCode: String?,
        issuingCountry: String?,
        part1: String?,
        part2: String?,
        successHandler: SuccessHandler<DocNfcReadInstruction?>
    ) {
        queryIcaoDocument(documentCode, issuingCountry, part1, part2) { metadata ->
            notifyInstructionResult(successHandler, metadata)
        }
    }

    fun queryEdlDocument(
        documentCode: String?,
        issuingCountry: String?,
        daysLeft: Int,
        successHandler: SuccessHandler<DocumentInfo2?>
    ) {
        // A null code ends the query at once with null, and nothing is cached.
        if (documentCode == null) {
            successHandler.onSuccess(null)
            return
        }

        val normalizedDocCode = normalizeDocumentCode(documentCode)
        val normalizedIssuer = normalizeIssuingCountry(issuingCountry)
        // The key is built from the raw arguments, while the lookups use the normalised ones. For
        // example, ("p", "nld", 30) gives the key "p|nld|30", but the query is sent with "P" and
        // the issuer as normalised above.
        val cacheKey = edlCacheKey(documentCode, issuingCountry, daysLeft)

        if (ReadIDSessionInternalStateProxy.hasCachedValue(readIdSession, "DocumentCache", cacheKey)) {
            successHandler.onSuccess(ReadIDSessionInternalStateProxy.getCachedValue(readIdSession, "DocumentCache", cacheKey))
            return
        }

        // The server path caches and replies in cacheEdlFromServer; on error, logEdlError replies
        // null and caches nothing.
        if (remoteDocumentDB.canQuery()) {
            remoteDocumentDB.getEDLDocumentMetadata(normalizedDocCode, normalizedIssuer, daysLeft, { metadata ->
                cacheEdlFromServer(this, cacheKey, successHandler, metadata)
            }, { throwable ->
                logEdlError(successHandler, throwable)
            })
        } else {
            // Local results are cached even when null, unlike server errors.
            val metadata = queryLocalEdl(normalizedDocCode, normalizedIssuer, daysLeft)
            ReadIDSessionInternalStateProxy.cacheValue(readIdSession, "DocumentCache", cacheKey, metadata)
            successHandler.onSuccess(metadata)
        }
    }

    fun queryIcaoDocument(
        documentCode: String?,
        issuingCountry: String?,
        part1: String?,
        part2: String?,
        successHandler: SuccessHandler<DocumentInfo2?>
    ) {
        if (documentCode == null) {
            successHandler.onSuccess(null)
            return
        }

        val normalizedDocCode = normalizeDocumentCode(documentCode)
        val normalizedIssuer = normalizeIssuingCountry(issuingCountry)
        // Nulls show as text in the key, e.g. ("P", "NLD", null, null) gives "P|NLD|null|null".
        val cacheKey = icaoCacheKey(documentCode, issuingCountry, part1, part2)

        if (ReadIDSessionInternalStateProxy.hasCachedValue(readIdSession, "DocumentCache", cacheKey)) {
            successHandler.onSuccess(ReadIDSessionInternalStateProxy.getCachedValue(readIdSession, "DocumentCache", cacheKey))
            return
        }

        if (remoteDocumentDB.canQuery()) {
            remoteDocumentDB.getICAODocumentMetadata(normalizedDocCode, normalizedIssuer, part1, part2, { metadata ->
                cacheDocumentFromServer(this, cacheKey, successHandler, metadata)
            }, { throwable ->
                logIcaoError(successHandler, throwable)
            })
        } else {
            // The argument order differs: here the parts come first, while the database call
            // inside puts code and issuer first.
            val metadata = queryLocalIcao(part1, part2, normalizedDocCode, normalizedIssuer)
            ReadIDSessionInternalStateProxy.cacheValue(readIdSession, "DocumentCache", cacheKey, metadata)
            successHandler.onSuccess(metadata)
        }
    }

    /**
     * Receives the normalised code and issuer from queryEdlDocument, and returns null when no
     * local database was loaded.
     */
    private fun queryLocalEdl(
        documentCode: String?,
        issuingCountry: String?,
        daysLeft: Int
    ): DocumentInfo2? {
        return localDocumentDB?.findEdlDocument(documentCode, issuingCountry, daysLeft)
    }

    private fun queryLocalIcao(
        part1: String?,
        part2: String?,
        normalizedDocCode: String?,
        normalizedIssuer: String?
    ): DocumentInfo2? {
        return localDocumentDB?.findIcaoDocument(normalizedDocCode, normalizedIssuer, part1, part2)
    }

    private fun normalizeDocumentCode(documentCode: String): String {
        val upper = documentCode.uppercase(Locale.getDefault())
        // An invalid code is only logged and is still used. For example, "p<" becomes "P<" and
        // passes, while "x1" becomes "X1" and is logged.
        if (upper.length != 2 || !DOCUMENT_CODE_PATTERN.matches(upper)) {
            Log.w(TAG, "Invalid document code: $documentCode")
        }
        return upper
    }

    private fun normalizeIssuingCountry(issuingCountry: String?): String? {
        // Null stays null and is passed to the databases as such.
        if (issuingCountry == null) {
            return null
        }
        val upper = issuingCountry.uppercase(Locale.getDefault())
        // A wrong length is logged and the code is returned uppercased; e.g. "nl" yields "NL".
        if (upper.length != 3) {
            Log.w(TAG, "Invalid issuing country alpha 3 code length: $issuingCountry")
        } else {
            try {
                // A recognised code is returned in the form Country gives back, e.g. "nld" is
                // looked up as "NLD". An unrecognised code falls through to the uppercased input
                // after a warning.
                return Country.getInstance(upper).toAlpha3Code()
            } catch (ignored: IllegalArgumentException) {
                Log.w(TAG, "Unknown issuing country alpha 3 code: $issuingCountry")
            }
        }
        return upper
    }

    private fun edlCacheKey(documentCode: String?, issuingCountry: String?, daysLeft: Int): String {
        return "$documentCode|$issuingCountry|$daysLeft"
    }

    private fun icaoCacheKey(
        documentCode: String,
        issuingCountry: String?,
        part1: String?,
        part2: String?
    ): String {
        return "$documentCode|$issuingCountry|$part1|$part2"
    }

    private fun toChipSupport(documentData: DocumentInfo2?): NFCChipSupport? {
        // Any null along the chain, or a state outside the four listed, yields null.
        return when (documentData?.documentData?.chipSupport) {
            ChipSupportState.SUPPORTED -> NFCChipSupport.SUPPORTED
            ChipSupportState.NO_CHIP -> NFCChipSupport.NO_NFC_CHIP
            ChipSupportState.UNSUPPORTED -> NFCChipSupport.UNSUPPORTED
            ChipSupportState.UNKNOWN -> NFCChipSupport.UNKNOWN
            else -> null
        }
    }

    companion object {
        private const val TAG = "DocumentDB"
        /**
         * Tested with matches, so the whole two-character code must fit: a first letter from the
         * set, then a digit, a capital letter or '<'.
         */
        private val DOCUMENT_CODE_PATTERN = Regex("^[ACDIPV][0-9A-Z<]")

        private fun notifyChipSupport(
            successHandler: SuccessHandler<NFCChipSupport?>,
            repository: DocumentRepository,
            documentData: DocumentInfo2?
        ) {
            successHandler.onSuccess(repository.toChipSupport(documentData))
        }

        /**
         * Works for any nullable handler type; server errors from queryEdlDocument are reported as
         * a null success, not as an error.
         */
        private fun <T> logEdlError(successHandler: SuccessHandler<T?>, throwable: Throwable) {
            Log.w(TAG, "Failed to get EDL document info from server, returning null", throwable)
            successHandler.onSuccess(null)
        }

        /**
         * Writes the ICAO server result into the session cache before replying, so a repeat query
         * with the same key is answered from the cache.
         */
        private fun cacheDocumentFromServer(
            repository: DocumentRepository,
            cacheKey: String,
            successHandler: SuccessHandler<DocumentInfo2?>,
            documentData: DocumentInfo2?
        ) {
            ReadIDSessionInternalStateProxy.cacheValue(repository.readIdSession, "DocumentCache", cacheKey, documentData)
            successHandler.onSuccess(documentData)
        }

        private fun notifyInstruction(
            successHandler: SuccessHandler<DocNfcReadInstruction?>,
            documentData: DocumentInfo2?
        ) {
            // A missing DocumentInfo2 or missing chip data gives null; otherwise the read
            // instruction is derived from the last instruction mask.
            successHandler.onSuccess(documentData?.documentData?.fromDocumentInfo())
        }

        /**
         * Same as logEdlError, with an ICAO message.
         */
        private fun <T> logIcaoError(successHandler: SuccessHandler<T?>, throwable: Throwable) {
            Log.w(TAG, "Failed to get ICAO document info from server, returning null", throwable)
            successHandler.onSuccess(null)
        }

        /**
         * Same caching as cacheDocumentFromServer, for EDL results.
         */
        private fun cacheEdlFromServer(
            repository: DocumentRepository,
            cacheKey: String,
            successHandler: SuccessHandler<DocumentInfo2?>,
            documentData: DocumentInfo2?
        ) {
            ReadIDSessionInternalStateProxy.cacheValue(repository.readIdSession, "DocumentCache", cacheKey, documentData)
            successHandler.onSuccess(documentData)
        }

        /**
         * Same mapping as notifyChipSupport, used by the ICAO getter.
         */
        private fun notifyChipSupportResult(
            successHandler: SuccessHandler<NFCChipSupport?>,
            repository: DocumentRepository,
            documentData: DocumentInfo2?
        ) {
            successHandler.onSuccess(repository.toChipSupport(documentData))
        }

        private fun notifyInstructionResult(
            successHandler: SuccessHandler<DocNfcReadInstruction?>,
            documentData: DocumentInfo2?
        ) {
            successHandler.onSuccess(documentData?.documentData?.fromDocumentInfo())
        }
    }
}
