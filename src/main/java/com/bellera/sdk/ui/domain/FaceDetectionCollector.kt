package com.bellera.sdk.ui.domain

import com.bellera.sdk.core.model.FaceDetectionEvent
import com.bellera.sdk.ui.internal.FaceInstruction
import kotlinx.coroutines.flow.FlowCollector

/**
 * The ViewModel starts this collector in its init block and writes only the face instruction
 * state.
 */
internal class FaceDetectionCollector(private val model: BelleraViewModel) : FlowCollector<FaceDetectionEvent> {
    override suspend fun emit(value: FaceDetectionEvent) {
        handleEvent(value)
    }

    /**
     * Every event overwrites the instruction, so a null result from FaceInstruction.instructionFor clears
     * the previous one and none is left stale.
     */
    private fun handleEvent(event: FaceDetectionEvent) {
        val faceInstruction =
            FaceInstruction.instructionFor(event.faceDetectionInfo)

        model.setFaceDetectionInfo(faceInstruction)
    }

}
