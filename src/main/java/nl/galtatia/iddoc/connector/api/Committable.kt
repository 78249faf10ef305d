package nl.galtatia.iddoc.connector.api

import nl.galtatia.mrtd.util.ErrorHandler

/** A session that is finished by sending it to the document server. */
interface Committable {
    /**
     * The states a commit goes through, declared in order: not sent, being sent, sent.
     */
    enum class CommitStatus {
        UNCOMMITTED,
        COMMITTING,
        COMMITTED,
    }

    val commitStatus: CommitStatus

    /** Sends the session; the handler gets the session as the server returns it. */
    fun commit(completionHandler: CompletionHandler, errorHandler: ErrorHandler)
}
