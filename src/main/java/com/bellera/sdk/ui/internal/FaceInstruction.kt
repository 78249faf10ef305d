/*
 * Turns each face-detection result into an on-screen instruction made of a string resource and an
 * optional icon. instructionFor maps each FaceDetectionInfo value to exactly one singleton object.
 * Because each instruction is a single object, the layout code can compare instructions with ==.
 */
package com.bellera.sdk.ui.internal

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.bellera.sdk.core.model.FaceDetectionInfo
import com.bellera.sdk.core.model.FaceDetectionInfo.*
import com.bellera.sdk.ui.R

/**
 * textRes is always set; iconRes is null only for the two cases about how many faces are seen.
 */
sealed class FaceInstruction(
    @param:StringRes val textRes: Int,
    @param:DrawableRes val iconRes: Int?,
) {
    object MultipleFacesDetected : FaceInstruction(
        textRes = R.string.bellera_instruction_multiple_faces_detected,
        iconRes = null,
    )
    object NoFaceDetected : FaceInstruction(
        textRes = R.string.bellera_instruction_no_face_detected,
        iconRes = null,
    )
    /**
     * TooClose and TooFar are the only instructions whose alpha the layout lets the caller vary.
     */
    object TooClose : FaceInstruction(
        textRes = R.string.bellera_instruction_get_further_away,
        iconRes = R.drawable.bellera_baseline_zoom_out_map_24,
    )
    object TooFar : FaceInstruction(
        textRes = R.string.bellera_instruction_get_closer,
        iconRes = R.drawable.bellera_baseline_zoom_in_map_24,
    )
    object MoveLeft : FaceInstruction(
        textRes = R.string.bellera_instruction_move_left,
        iconRes = R.drawable.bellera_baseline_arrow_back_24,
    )
    object MoveRight : FaceInstruction (
        textRes = R.string.bellera_instruction_move_right,
        iconRes = R.drawable.bellera_baseline_arrow_forward_24,
    )
    object MoveUp : FaceInstruction(
        textRes = R.string.bellera_instruction_move_up,
        iconRes = R.drawable.bellera_baseline_arrow_upward_24,
    )
    object MoveDown : FaceInstruction(
        textRes = R.string.bellera_instruction_move_down,
        iconRes = R.drawable.bellera_baseline_arrow_downward_24,
    )
    object GoodPosition : FaceInstruction(
        textRes = R.string.bellera_instruction_do_not_move,
        iconRes = R.drawable.bellera_baseline_front_hand_24,
    )

    companion object {
        /**
         * The when has no else branch, so it compiles only while it covers every FaceDetectionInfo
         * value; any new value needs a mapping here.
         */
        fun instructionFor(info: FaceDetectionInfo): FaceInstruction = when (info) {
            TOO_MANY_FACES -> MultipleFacesDetected
            NO_FACES_DETECTED -> NoFaceDetected
            FACE_TOO_CLOSE -> TooClose
            FACE_TOO_FAR -> TooFar
            MOVE_LEFT -> MoveLeft
            MOVE_RIGHT -> MoveRight
            MOVE_UP -> MoveUp
            MOVE_DOWN -> MoveDown
            GOOD_POSITION -> GoodPosition
        }
    }
}
