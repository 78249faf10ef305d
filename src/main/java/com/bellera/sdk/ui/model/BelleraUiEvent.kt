package com.bellera.sdk.ui.model

/**
 * What the user saw or decided on the SDK screens, sent through BelleraViewModel.uiEvents.
 */
sealed class BelleraUiEvent {
    /**
     * Each event is a singleton object, so the events carry no data and listeners can compare them
     * by identity.
     */
    object InstructionsShown : BelleraUiEvent()
    object CameraPermissionShown : BelleraUiEvent()
    object CameraPermissionRequested : BelleraUiEvent()
    object CameraPermissionAccepted : BelleraUiEvent()
    object CameraPermissionDenied : BelleraUiEvent()
    object CameraPreviewShown : BelleraUiEvent()
}
