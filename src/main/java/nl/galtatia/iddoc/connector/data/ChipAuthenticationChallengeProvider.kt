package nl.galtatia.iddoc.connector.data

import nl.galtatia.iddoc.connector.api.ChipAuthenticationChallenge

/** A session whose blinded chip authentication parameters come from the document server. */
interface ChipAuthenticationChallengeProvider {
    /** Starts fetching the parameters for this DG14 without waiting. */
    fun requestCAChallenge(dg14Contents: ByteArray)

    /** The parameters for this DG14, waiting for the request started before; null when there are none. */
    fun getCAChallenge(dg14Contents: ByteArray): ChipAuthenticationChallenge?
}
