/*
 * Models the SDK's error events, each pairing a message with an Exception; because the hierarchy
 * is sealed, a when over ErrorEvent can cover all four kinds without an else branch.
 */
package com.bellera.sdk.core.model

sealed class ErrorEvent : BelleraEvent() {
    abstract val message: String
    abstract val exception: Exception

    data class CameraInitializationException(
        override val message: String,
        override val exception: Exception
    ) : ErrorEvent()

    data class IadInitializationException(
        override val message: String,
        override val exception: Exception
    ) : ErrorEvent()

    data class RecordingException(
        override val message: String,
        override val exception: Exception
    ) : ErrorEvent()

    data class FaceDetectionException(
        override val message: String,
        override val exception: Exception
    ) : ErrorEvent()
}
