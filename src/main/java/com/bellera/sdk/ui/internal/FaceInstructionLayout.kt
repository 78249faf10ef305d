/*
 * Computes where an instruction icon of a given width starts and ends inside a face rectangle, and
 * which alpha it uses.
 */
package com.bellera.sdk.ui.internal

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import com.bellera.sdk.ui.internal.FaceInstruction.MoveDown
import com.bellera.sdk.ui.internal.FaceInstruction.MoveLeft
import com.bellera.sdk.ui.internal.FaceInstruction.MoveRight
import com.bellera.sdk.ui.internal.FaceInstruction.MoveUp
import com.bellera.sdk.ui.internal.FaceInstruction.TooClose
import com.bellera.sdk.ui.internal.FaceInstruction.TooFar

// Start and end positions of the instruction icon relative to the face rect, plus its alpha
fun layoutInstruction(
    instruction: FaceInstruction,
    rect: Rect,
    width: Float,
    offsetX: Float = 0f,
    offsetY: Float = 0f,
    alpha: Float = 1f,
): Triple<Offset, Offset, Float> {
    // Horizontal moves start offsetX inside the matching edge. For example, rect 100..300, width
    // 40 and offsetX 10 give startX 110 for MoveLeft and 250 for MoveRight. Every other
    // instruction is centred.
    val startX =
        if (instruction == MoveLeft) rect.left + offsetX
        else if (instruction == MoveRight) rect.right - width - offsetX
        else rect.center.x - (width / 2)
    // The icon travels offsetY inward from that edge; with offsetY 20, MoveLeft ends at 130 and
    // MoveRight at 230.
    val endX =
        if (instruction == MoveLeft) startX + offsetY
        else if (instruction == MoveRight) startX - offsetY
        else startX
    // Vertical moves also use offsetX as the edge inset and offsetY as the travel distance.
    val startY =
        if (instruction == MoveDown) rect.bottom - width - offsetX
        else if (instruction == MoveUp) rect.top + offsetX
        else rect.center.y - (width / 2)
    val endY =
        if (instruction == MoveDown) startY - offsetY
        else if (instruction == MoveUp) startY + offsetY
        else startY
    // Every other instruction is fully opaque.
    return Triple(
        Offset(startX, startY),
        Offset(endX, endY),
        if (instruction == TooClose || instruction == TooFar) alpha
        else 1f
    )
}
