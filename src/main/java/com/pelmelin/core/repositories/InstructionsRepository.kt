/*
 * Decides whether VIZ and NFC instructions are shown for a document type, and remembers in private
 * shared preferences when the user has understood them. Each type has separate VIZ and NFC keys,
 * so marking one kind leaves the other still shown.
 */
package com.pelmelin.core.repositories

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.Keep
import androidx.core.content.edit
import com.pelmelin.core.configuration.InternalDocumentType
import com.pelmelin.core.flows.base.Flow

@Keep
class InstructionsRepository(context: Context) {

    private val sharedPreferences: SharedPreferences = context.getSharedPreferences(
        "high_level_preferences",
        Context.MODE_PRIVATE
    )

    fun shouldShowNfcInstructions(
        flow: Flow,
        internalDocumentType: InternalDocumentType
    ): Boolean {
        val preferenceKey = internalDocumentType.getNfcPreferencesKey()
        return shouldShowInstructions(flow, preferenceKey)
    }

    fun shouldShowVizInstructions(
        flow: Flow,
        internalDocumentType: InternalDocumentType
    ): Boolean {
        val preferenceKey = internalDocumentType.getVizPreferencesKey()
        return shouldShowInstructions(flow, preferenceKey)
    }

    fun markNfcInstructionsUnderstood(internalDocumentType: InternalDocumentType) {
        val preferenceKey = internalDocumentType.getNfcPreferencesKey()
        storeUserUnderstoodInstructions(preferenceKey)
    }

    fun markVizInstructionsUnderstood(internalDocumentType: InternalDocumentType) {
        val preferenceKey = internalDocumentType.getVizPreferencesKey()
        storeUserUnderstoodInstructions(preferenceKey)
    }

    private fun shouldShowInstructions(
        flow: Flow,
        preferenceKey: String
    ): Boolean {
        // A play count of 0 turns instructions off regardless of any stored state.
        if (flow.instructionsPlayCount == 0) {
            return false
        }

        // Unless the flow limits instructions to first use, they always show; otherwise they show
        // until the key has been marked.
        return when (flow.shouldOnlyShowInstructionsOnFirstUse()) {
            false -> true
            else -> !hasUserUnderstoodInstructions(preferenceKey)
        }
    }

    private fun storeUserUnderstoodInstructions(preferenceKey: String) {
        // edit without commit applies asynchronously, but a read right after already sees the new
        // value in memory.
        sharedPreferences.edit {
            putBoolean(preferenceKey, true)
        }
    }

    /**
     * Keys use the type's toString, so a type printing as X gives preferences_viz_key_X; if that
     * text changes, earlier marks are no longer found.
     */
    private fun InternalDocumentType.getVizPreferencesKey() = "preferences_viz_key_$this"

    private fun InternalDocumentType.getNfcPreferencesKey() = "preferences_nfc_key_$this"

    private fun hasUserUnderstoodInstructions(preferenceKey: String): Boolean {
        // A key never marked reads as false, so instructions count as not understood.
        return sharedPreferences.getBoolean(preferenceKey, false)
    }
}
