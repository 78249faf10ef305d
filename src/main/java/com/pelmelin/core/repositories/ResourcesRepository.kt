/*
 * Resolves string resource IDs to text through the held Context, so callers need no Context
 * themselves.
 */
package com.pelmelin.core.repositories

import android.content.Context
import androidx.annotation.Keep
import androidx.annotation.StringRes

@Keep
class ResourcesRepository(private val context: Context) {

    fun getString(@StringRes stringId: Int): String {
        return context.getString(stringId)
    }

}
