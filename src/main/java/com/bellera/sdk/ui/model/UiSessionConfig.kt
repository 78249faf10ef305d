package com.bellera.sdk.ui.model

import com.bellera.sdk.core.model.IadConfig
import com.bellera.sdk.core.model.RecordingConfig

/**
 * Configuration of a session run through the SDK screens: the core recording and IAD settings
 * plus the screens' own.
 */
data class UiSessionConfig @JvmOverloads constructor(
    val recordingConfig: RecordingConfig = RecordingConfig(),
    val iadConfig: IadConfig = IadConfig(),
    val uiConfig: UiConfig = UiConfig(),
)
