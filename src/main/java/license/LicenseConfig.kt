package license

/**
 * Licence of the chip-reading SDK. A licensed build carries the licence's expiry date here
 * (yyyy-MM-dd). This build holds no licence key, so there is no valid date: MRTDManager counts
 * that as an expired licence and refuses to read.
 */
object LicenseConfig {
    /**
     * Nullable, so readers must handle null as well as text that is not a date.
     */
    val expiryDate: String? = ""
}
