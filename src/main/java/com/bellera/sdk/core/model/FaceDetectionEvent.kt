/*
 * Wraps one FaceDetectionInfo so it can be emitted as a BelleraEvent.
 */
package com.bellera.sdk.core.model

data class FaceDetectionEvent(val faceDetectionInfo: FaceDetectionInfo) : BelleraEvent()
