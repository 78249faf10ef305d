@file:OptIn(ExperimentalPermissionsApi::class, ExperimentalMaterial3WindowSizeClassApi::class)

package com.bellera.sdk.ui.ui.screens

import android.annotation.SuppressLint
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import com.bellera.sdk.ui.domain.BelleraViewModel
import com.bellera.sdk.ui.internal.BelleraTheme
import com.bellera.sdk.ui.internal.CameraPermissionScreen
import com.bellera.sdk.ui.internal.InstructionsScreen
import com.bellera.sdk.ui.internal.VideoCaptureScreen
import com.bellera.sdk.ui.internal.WindowInformation
import com.bellera.sdk.ui.internal.withLocale
import com.bellera.sdk.ui.model.BelleraPage
import com.bellera.sdk.ui.model.BelleraUiEvent
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState

/**
 * Compose entry point that picks the instructions, camera permission or video capture page from
 * view model state.
 */
@Composable
fun BelleraScreen(modifier: Modifier = Modifier, viewModel: BelleraViewModel) {
    // The same modifier is used for every page.
    BelleraScreen(modifier, modifier, modifier, viewModel)
}

/**
 * Pages are chosen in this order: instructions first, then capture if camera permission is
 * granted, otherwise the permission page. Each page gets its own modifier.
 */
@Composable
fun BelleraScreen(
    @SuppressLint("ModifierParameter") instructionsModifier: Modifier = Modifier,
    cameraPermissionModifier: Modifier = Modifier,
    videoCaptureModifier: Modifier = Modifier,
    viewModel: BelleraViewModel,
) {
    // The host context is read before the provider below replaces LocalContext, so withLocale
    // always starts from the host's context.
    val context = LocalContext.current
    // Without a preferred language the host context is used as-is, so strings follow the device
    // locale.
    val resourceContext = viewModel.config.uiConfig.preferredLanguage
        ?.let { context.withLocale(it) } ?: context

    // Window size class derived from the current window size.
    val configuration = LocalConfiguration.current
    // The Configuration sizes are already in dp, so no density conversion is needed. For example,
    // 411x891dp gives a compact width class and a medium height class.
    val windowSize = DpSize(configuration.screenWidthDp.dp, configuration.screenHeightDp.dp)
    // LocalConfiguration changes on rotation or window resize, so the size class is calculated
    // again then.
    val windowInformation = WindowInformation(windowSize, WindowSizeClass.calculateFromSize(windowSize))
    // A null setting means the system dark-mode flag decides; an explicit value always overrides it.
    val isDarkTheme = viewModel.config.uiConfig.darkTheme ?: isSystemInDarkTheme()

    // Asking for camera permission reports granted or denied through the event channel; the page
    // choice below reads the state this returns.
    val cameraPermissionState = rememberPermissionState(android.Manifest.permission.CAMERA) { granted ->
        viewModel.sendUiEvent(
            if (granted) BelleraUiEvent.CameraPermissionAccepted else BelleraUiEvent.CameraPermissionDenied
        )
    }

    // Screens see the localized context through the local context provider.
    CompositionLocalProvider(LocalContext provides resourceContext) {
        // The theme sits inside the locale provider, so anything it reads from LocalContext
        // already sees the localized context.
        BelleraTheme(windowInformation, isDarkTheme) {
            when {
                // Instructions take priority over everything: while they are shown, permission
                // status is not consulted.
                viewModel.showInstructions2 -> InstructionsScreen(
                    modifier = instructionsModifier,
                    config = viewModel.config.uiConfig,
                    // Hiding the instructions recomposes into the permission or capture branch.
                    onContinue = { viewModel.setShowInstructions(false) },
                    onSeen = {
                        // The page is recorded before the event is sent, so listeners see it
                        // already updated.
                        viewModel.setCurrentPage(BelleraPage.INSTRUCTIONS)
                        viewModel.sendUiEvent(BelleraUiEvent.InstructionsShown)
                    },
                )

                // The permission status is Compose state. Granting the camera permission therefore
                // recomposes from the permission page into the capture page.
                cameraPermissionState.status.isGranted -> VideoCaptureScreen(
                    modifier = videoCaptureModifier,
                    windowInfo = windowInformation,
                    model = viewModel,
                    onBack = {
                        viewModel.setCurrentPage(BelleraPage.VIDEO_CAPTURE)
                        viewModel.sendUiEvent(BelleraUiEvent.CameraPreviewShown)
                    },
                )

                else -> CameraPermissionScreen(
                    modifier = cameraPermissionModifier,
                    config = viewModel.config.uiConfig,
                    permissionState = cameraPermissionState,
                    onLaunch = {
                        viewModel.setCurrentPage(BelleraPage.CAMERA_PERMISSION)
                        viewModel.sendUiEvent(BelleraUiEvent.CameraPermissionShown)
                    },
                    // Sent only as an event; this does not change the current page.
                    onOpenSettings = { viewModel.sendUiEvent(BelleraUiEvent.CameraPermissionRequested) },
                )
            }
        }
    }
}
