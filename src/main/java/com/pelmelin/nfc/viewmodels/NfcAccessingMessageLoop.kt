/*
 * Counts elapsed seconds in a counter the caller supplies, so the caller can read the tick count.
 * Each tick rebuilds the Reading state from calculateProgress and nextProgressText.
 */
package com.pelmelin.nfc.viewmodels

import com.pelmelin.core.R
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

// Refreshes the chip-access progress once per second; stops as soon as another state is shown.
internal suspend fun NFCViewModel.runAccessingMessageLoop(counter: Ref.IntRef) {
    delay(1000)
    // The loop never returns by itself, so only cancelling its coroutine ends it.
    while (true) {
        counter.element++
        val currentReading = uiStateFlow.value.processState as? NFCViewModel.ProcessState.Reading
        // Only the two chip-accessing texts are refreshed. Any other state, including a state that
        // is not Reading, calls stopProgressUpdates.
        if (currentReading != null &&
            (currentReading.textId == R.string.readid_accessing_nfc_chip ||
                currentReading.textId == R.string.readid_accessing_nfc_chip_hold_still)
        ) {
            updateUiState {
                it.copy(
                    processState = NFCViewModel.ProcessState.Reading(
                        progress = calculateProgress(counter.element),
                        textId = nextProgressText(counter.element, currentReading.textId)
                    )
                )
            }
        } else {
            stopProgressUpdates()
        }
        delay(1000)
    }
}
