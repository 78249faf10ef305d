package lh

/**
 * Switches the host app sets for features the document server may turn on: the redesigned NFC
 * screens and animations are used only when the app allows them.
 */
object FeatureFlags {
    /**
     * Volatile so a value set on one thread is seen by reads on others.
     */
    @Volatile
    @JvmStatic
    var newUxAllowed: Boolean = false

    @JvmStatic
    fun isNewUxAllowed(): Boolean = newUxAllowed
}
