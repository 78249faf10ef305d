package nl.galtatia.iddoc.connector.api

import java.math.BigInteger

/** Server-made parameters for blinded EAC chip authentication. */
interface ChipAuthenticationChallenge {
    /**
     * Nullable and passed on as given; the other three values are always present.
     */
    val keyId: BigInteger?
    val oid: String
    val ephemeralPublicKey: ByteArray
    val challenge: ByteArray
}
