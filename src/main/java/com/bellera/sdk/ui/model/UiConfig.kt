package com.bellera.sdk.ui.model

/**
 * Look and behaviour of the SDK screens.
 *
 * @property showInstructions Start on the instructions page.
 * @property preferredLanguage BCP 47 tag for the SDK texts; null follows the device locale.
 * @property darkTheme Force the dark (true) or light (false) palette; null follows the system.
 * @property showVideoCaptureButton Show a start button on the capture page; without it the host
 * starts the capture.
 * @property showWideWindowPreviewInputsToTheRight In very wide windows, put the texts and button
 * right of the preview.
 * @property buttonCornerRadius Corner radius of the buttons in dp; null keeps the default.
 */
data class UiConfig @JvmOverloads constructor(
    val showInstructions: Boolean = true,
    val preferredLanguage: String? = null,
    val darkTheme: Boolean? = null,
    val showVideoCaptureButton: Boolean = true,
    val showWideWindowPreviewInputsToTheRight: Boolean = true,
    val buttonCornerRadius: Float? = null,
)
