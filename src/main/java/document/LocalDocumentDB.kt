package document

import app.document.DocumentInfo2
import java.io.IOException
import java.io.InputStream
import nl.galtatia.nfcjmrtd.MrtdAnalyticsLogger

/**
 * The client-only document metadata database. It is shipped as an encrypted asset that this build
 * does not contain or decode, so opening one is refused; document metadata comes from the
 * document service (RemoteDocumentDB).
 */
internal class LocalDocumentDB(
    inputStream: InputStream,
    version: String,
    logger: MrtdAnalyticsLogger?,
    sessionId: String?,
) {
    init {
        // Closed before throwing, since the caller never gets an object through which to close it.
        inputStream.close()
        throw IOException("The encrypted document metadata database is not supported in this build")
    }

    /**
     * Never reached, as construction always throws; null means no document was found.
     */
    fun findEdlDocument(documentCode: String?, issuingCountry: String?, daysLeft: Int): DocumentInfo2? = null

    fun findIcaoDocument(documentCode: String?, issuingCountry: String?, part1: String?, part2: String?): DocumentInfo2? = null
}
