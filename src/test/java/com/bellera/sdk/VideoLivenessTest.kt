package com.bellera.sdk

import android.graphics.Rect
import android.util.Size
import androidx.activity.ComponentActivity
import com.bellera.sdk.core.internal.FaceLocation
import com.bellera.sdk.core.model.FaceDetectionInfo
import com.bellera.sdk.ui.internal.withLocale
import com.google.mlkit.vision.face.Face
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Where the capture page tells the user to move, from the face found in a frame. */
@RunWith(RobolectricTestRunner::class)
class VideoLivenessTest {

    @Test
    fun facePositionRules() {
        val frame = Size(640, 480) // oval guide: centre 320,218 and 320 px high
        fun at(left: Int, top: Int, size: Int) = FaceLocation.locate(listOf(Face(Rect(left, top, left + size * 3 / 4, top + size), emptyList())), frame)
        assertEquals(FaceDetectionInfo.NO_FACES_DETECTED, FaceLocation.locate(emptyList(), frame))
        assertEquals(FaceDetectionInfo.GOOD_POSITION, at(212, 74, 288))
        assertEquals(FaceDetectionInfo.FACE_TOO_FAR, at(280, 170, 100))
        assertEquals(FaceDetectionInfo.FACE_TOO_CLOSE, at(100, 0, 470))
        // The preview is mirrored: a face at the frame's left shows on the screen's right.
        assertEquals(FaceDetectionInfo.MOVE_LEFT, at(20, 74, 288))
        assertEquals(FaceDetectionInfo.MOVE_UP, at(212, 180, 288))
    }

    @Test
    fun preferredLanguageLeavesTheHostScreenInItsOwnLocale() {
        val host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val before = host.resources.configuration.locales[0]
        assertEquals("ar", host.withLocale("ar").resources.configuration.locales[0].language)
        assertEquals(before, host.resources.configuration.locales[0])
    }
}
