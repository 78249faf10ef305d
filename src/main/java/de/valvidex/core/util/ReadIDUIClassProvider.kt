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
        // Only Exception is caught, so linkage Errors still propagate.
        null
    }
}
