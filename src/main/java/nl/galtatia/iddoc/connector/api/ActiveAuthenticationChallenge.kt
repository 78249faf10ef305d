package nl.galtatia.iddoc.connector.api

/** A server-made challenge for active authentication, bound to a server session. */
interface ActiveAuthenticationChallenge {
    val sessionId: String
    /**
     * The raw challenge bytes are kept with sessionId, so the answer belongs to the same server
     * session.
     */
    val challenge: ByteArray
}
