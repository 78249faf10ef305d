package de.valvidex.core.util

import com.pelmelin.core.ReadIDUI

/**
 * Returns null instead of throwing when ReadIDUI cannot be loaded or initialised.
 */
internal object ReadIDUIClassProvider : () -> Class<ReadIDUI>? {
    override fun invoke(): Class<ReadIDUI>? = try {
        ReadIDUI::class.java.also {
            // touch the singleton instance before handing out the class
            ReadIDUI
        }
    } catch (e: Exception) {
        // Exceptions and linkage Errors (missing class, failed initialiser) both map to null.
        null
    } catch (e: LinkageError) {
        null
    }
}
