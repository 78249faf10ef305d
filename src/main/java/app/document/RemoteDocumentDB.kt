/*
 * Fetches document metadata from the server through the session, when the session is a
 * MetadataRetriever, and turns each response into a DocumentInfo2. Both query methods parse the
 * returned bytes with DocumentParser and record a DocumentQuery of the inputs. They then pass
 * everything to buildMetadata, which sends an analytics event and logs through the optional logger
 * before the result reaches the success handler.
 */
package app.document

import java.io.ByteArrayInputStream
import java.io.IOException
import nl.galtatia.iddoc.connector.api.MetadataRetriever
import nl.galtatia.mrtd.model.DocumentMetadata
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.mrtd.util.ErrorHandler
import nl.galtatia.mrtd.util.SuccessHandler
import nl.galtatia.nfcjmrtd.MrtdAnalyticsLogger
import analytics.AnalyticsEvents

internal class RemoteDocumentDB(
    private val session: ReadIDSession,
    private val tlsFactory: MrtdAnalyticsLogger?,
) {

    /**
     * Callers must check this first: both query methods fail with IllegalStateException when it is
     * false.
     */
    fun canQuery(): Boolean = session is MetadataRetriever

    fun getEDLDocumentMetadata(
        documentCode: String,
        issuingCountry: String?,
        daysLeft: Int,
        successHandler: SuccessHandler<DocumentInfo2>,
        errorHandler: ErrorHandler
    ) {
        check(canQuery()) { "Only call getEDLDocumentMetadata() when canQuery() returns true!" }

        val metadataRetriever = session as MetadataRetriever
        // The retriever takes days left as text, and the same string is recorded in the query.
        val daysLeftStr = daysLeft.toString()
        metadataRetriever.getEDLDocumentInfo(documentCode, issuingCountry, daysLeftStr, { responseBytes ->
            try {
                val parser = DocumentParser(ByteArrayInputStream(responseBytes))
                val chipData = parser.parseEdl(documentCode, issuingCountry, daysLeft)
                val query = DocumentQuery(
                    documentCode = documentCode,
                    issuingCountry = issuingCountry,
                    part1 = null,
                    part2 = null,
                    daysLeft = daysLeftStr
                )
                successHandler.onSuccess(buildMetadata(parser, query, chipData))
            } catch (e: IOException) {
                errorHandler.onError(e)
            }
        }, errorHandler)
    }

    fun getICAODocumentMetadata(
        documentCode: String,
        issuingCountry: String?,
        part1: String?,
        part2: String?,
        successHandler: SuccessHandler<DocumentInfo2>,
        errorHandler: ErrorHandler
    ) {
        check(canQuery()) { "Only call getICAODocumentMetadata() when canQuery() returns true!" }

        val metadataRetriever = session as MetadataRetriever
        metadataRetriever.getICAODocumentInfo(documentCode, issuingCountry, part1, part2, { responseBytes ->
            try {
                val parser = DocumentParser(ByteArrayInputStream(responseBytes))
                val chipData = parser.parseIcao(documentCode, issuingCountry, part1, part2)
                // ICAO queries record both parts and leave daysLeft null, the reverse of the EDL
                // query.
                val query = DocumentQuery(
                    documentCode = documentCode,
                    issuingCountry = issuingCountry,
                    part1 = part1,
                    part2 = part2,
                    daysLeft = null
                )
                successHandler.onSuccess(buildMetadata(parser, query, chipData))
            } catch (e: IOException) {
                errorHandler.onError(e)
            }
        }, errorHandler)
    }

    /**
     * Every result is marked as coming from the server and carries the parser's timestamp.
     */
    private fun buildMetadata(
        parser: DocumentParser,
        query: DocumentQuery,
        chipData: DocumentChipData?
    ): DocumentInfo2 {
        val source = DocumentMetadata.Source.SERVER
        val metadata = DocumentInfo2(source, parser.timestamp, chipData)

        AnalyticsEvents.sendMetadataRetrieved(
            session.sessionId,
            source,
            parser.timestamp,
            query,
            chipData
        )

        // A null tlsFactory skips both the log call and the send; the analytics event above is
        // sent either way.
        tlsFactory?.let {
            it.logDocumentMetadata(query, metadata)
            it.sendLogs()
        }

        return metadata
    }
}
