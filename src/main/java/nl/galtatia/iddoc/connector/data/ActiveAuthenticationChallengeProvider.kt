package nl.galtatia.iddoc.connector.data

/** A session whose active authentication challenge comes from the document server. */
interface ActiveAuthenticationChallengeProvider {
    /**
     * Null when the server gave no challenge for this session.
     */
    fun getAAChallenge(): ByteArray?
}
