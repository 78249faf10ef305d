/*
 * Shows the camera-permission prompt: an icon, an explanation and one button, centred inside the
 * safe drawing insets. CameraPermissionScreen holds the behaviour. It calls onLaunch once on
 * entry. On each button press it calls onOpenSettings and then either opens the app's system
 * settings page or requests the permission, depending on shouldShowRationale. CameraPermission is
 * the stateless layout that only receives the click handler and an optional corner radius.
 */
@file:OptIn(ExperimentalPermissionsApi::class, ExperimentalMaterial3WindowSizeClassApi::class)

package com.bellera.sdk.ui.internal

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionState
import com.google.accompanist.permissions.PermissionStatus
import com.google.accompanist.permissions.shouldShowRationale
import com.bellera.sdk.ui.R
import com.bellera.sdk.ui.model.UiConfig

/**
 * Set as the test tag on the camera icon so UI tests can find it.
 */
internal const val cameraIconTag = "CameraIcon"

/**
 * config only supplies the button corner radius; a null config or a null radius leaves
 * cornerRadius null.
 */
@Composable
internal fun CameraPermissionScreen(
    modifier: Modifier = Modifier,
    config: UiConfig? = null,
    permissionState: PermissionState,
    onLaunch: () -> Unit,
    onOpenSettings: () -> Unit
) {
    // Read during composition because the click lambda runs later, outside composition, and needs
    // a Context to start the settings activity.
    val context = LocalContext.current
    // Keyed on Unit, so onLaunch runs once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { onLaunch() }
    Surface(modifier = modifier.fillMaxWidth(), color = MaterialTheme.colorScheme.background) {
        // The safe-drawing insets keep the content clear of system bars and display cutouts.
        CameraPermission(
            modifier = Modifier.windowInsetsPadding(WindowInsets.safeDrawing),
            cornerRadius = config?.buttonCornerRadius?.dp,
            onClick = {
                onOpenSettings()
                if (permissionState.status.shouldShowRationale) {
                    // onOpenSettings has already run by this point on every click, whichever
                    // branch follows. A true shouldShowRationale opens this app's details page in
                    // system settings; otherwise the system request dialog is launched.
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                        // The "package" scheme plus this app's package name targets this app's
                        // page rather than a generic list.
                        data = Uri.fromParts("package", context.packageName, null)
                    }
                    context.startActivity(intent)
                } else {
                    permissionState.launchPermissionRequest()
                }
            }
        )
    }
}

@Composable
private fun CameraPermission(
    modifier: Modifier = Modifier,
    cornerRadius: Dp? = null,
    onClick: () -> Unit
) {
    // The vertical centring only shows when the caller's modifier gives the column more height
    // than its content needs.
    Column(
        modifier = modifier.padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A null contentDescription makes screen readers skip the icon, leaving the explanation
        // text to carry the meaning.
        Icon(
            painter = painterResource(R.drawable.bellera_outline_photo_camera_24),
            contentDescription = null,
            modifier = Modifier.size(96.dp).testTag(cameraIconTag),
            tint = MaterialTheme.colorScheme.primary,
        )
        Spacer(Modifier.height(24.dp))
        Text(
            text = stringResource(R.string.bellera_camera_permission_explanation),
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyLarge,
        )
        Spacer(Modifier.height(24.dp))
        LargeButton(
            text = stringResource(R.string.bellera_camera_permission_button),
            onClick = onClick,
            cornerRadius = cornerRadius
        )
    }
}

@Preview
@Composable
private fun InstructionsScreenTabletLandscapePreview() {
    // 1280 x 800 dp gives an Expanded width class and a Medium height class.
    val size = DpSize(1280.dp, 800.dp)
    BelleraTheme(
        windowInformation = WindowInformation(
            size,
            WindowSizeClass.calculateFromSize(
                size
            )
        )
    ) {
        CameraPermissionScreen(
            permissionState = object : PermissionState {
                override val permission: String = ""
                // Denied(false) makes shouldShowRationale false, so a click here takes the
                // launchPermissionRequest branch, which does nothing.
                override val status: PermissionStatus = PermissionStatus.Denied(false)
                override fun launchPermissionRequest() {}
            },
            onLaunch = {},
            onOpenSettings = {}
        )
    }
}

@Preview
@Composable
private fun InstructionsScreenTabletPortraitPreview() {
    // Swapping to 800 x 1280 dp gives a Medium width and an Expanded height.
    val size = DpSize(800.dp, 1280.dp)
    BelleraTheme(
        windowInformation = WindowInformation(
            size,
            WindowSizeClass.calculateFromSize(
                size
            )
        )
    ) {
        CameraPermissionScreen(
            permissionState = object : PermissionState {
                override val permission: String = ""
                override val status: PermissionStatus = PermissionStatus.Denied(false)
                override fun launchPermissionRequest() {}
            },
            onLaunch = {},
            onOpenSettings = {}
        )
    }
}

@Preview
@Composable
private fun CameraPermissionLightPreview() {
    // 411 x 731 dp gives a Compact width and a Medium height.
    val size = DpSize(411.dp, 731.dp)
    BelleraTheme(
        windowInformation = WindowInformation(
            size,
            WindowSizeClass.calculateFromSize(
                size
            )
        )
    ) {
        CameraPermissionScreen(
            permissionState = object : PermissionState {
                override val permission: String = ""
                override val status: PermissionStatus = PermissionStatus.Denied(false)
                override fun launchPermissionRequest() {}
            },
            onLaunch = {},
            onOpenSettings = {}
        )
    }
}

@Preview
@Composable
private fun CameraPermissionDarkPreview() {
    // Same size and permission state as the light preview; only the function name differs.
    val size = DpSize(411.dp, 731.dp)
    BelleraTheme(
        windowInformation = WindowInformation(
            size,
            WindowSizeClass.calculateFromSize(
                size
            )
        )
    ) {
        CameraPermissionScreen(
            permissionState = object : PermissionState {
                override val permission: String = ""
                override val status: PermissionStatus = PermissionStatus.Denied(false)
                override fun launchPermissionRequest() {}
            },
            onLaunch = {},
            onOpenSettings = {}
        )
    }
}
