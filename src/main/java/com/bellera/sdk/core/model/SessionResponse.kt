package com.bellera.sdk.core.model

/**
 * Holder for the result of a video recording
 *
 * @param videoFilePath Path where the video is stored
 *
 * @param metadata String containing the Metadata
 */
data class SessionResponse(val videoFilePath: String, val metadata: String)
