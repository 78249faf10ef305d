/*
 * Renders the camera capture screen: a loader until the view model reports the camera is ready,
 * then a live preview with a face oval overlay and a column of capture inputs. VideoCaptureScreen
 * picks a side-by-side layout for very wide windows and a stacked layout otherwise, and passes the
 * same view-model values and callbacks to both. Each layout remembers one PreviewView, hands it to
 * the session through onPreviewBind, and draws Overlay over it, sized from the preview resolution.
 * PreviewInputs shows the duration title, the current instruction and an optional start button.
 * The preview functions at the end render these layouts with fixed sample values and no view
 * model.
 */
package com.bellera.sdk.ui.internal

import android.content.Context
import android.util.Size
import androidx.camera.view.PreviewView
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.toComposeRect
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.bellera.sdk.core.utils.PreviewUtilsKt.getFaceAreaInPreview
import com.bellera.sdk.ui.R
import com.bellera.sdk.ui.domain.BelleraViewModel
import com.bellera.sdk.ui.model.UiConfig
import kotlin.math.roundToInt

/**
 * Tag strings attached with testTag so the spinner and the overlay canvas can be found by tag;
 * changing a value changes what any lookup must match.
 */
const val loaderProgressBarTag = "LoaderProgressBar"
const val overlayOvalBarTag = "OverlayOvalBar"

@Composable
fun VideoCaptureScreen(
    modifier: Modifier = Modifier,
    windowInfo: WindowInformation,
    model: BelleraViewModel,
    onBack: () -> Unit = {}
) {
    // Context and lifecycle owner are read here because the LaunchedEffect lambda below is not
    // composable and cannot read composition locals itself.
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current

    // Starts the camera once, then notifies the caller
    LaunchedEffect(Unit) {
        // onBack runs only after startCamera returns; if startCamera throws, the effect ends
        // before onBack is reached.
        model.session.startCamera(context, lifecycleOwner)
        onBack()
    }

    Surface(
        modifier = modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.background
    ) {
        // Readiness is checked first, so the loader shows whatever the window shape. Both layout
        // branches get identical arguments, and inside them cameraReady is already true, so
        // isStartEnabled reduces to "capture not yet started".
        when {
            !model.cameraReady -> CameraLoading()
            windowInfo.isVeryWide ->
                CameraPreviewWideWindow(
                    windowInfo = windowInfo,
                    config = model.config.uiConfig,
                    size = model.previewSize,
                    scaleType = windowInfo.getScaleType(model.config.uiConfig.showWideWindowPreviewInputsToTheRight),
                    showVideoCaptureButton = model.config.uiConfig.showVideoCaptureButton,
                    recordingDurationMs = model.recordingDurationMs,
                    isStartEnabled = model.cameraReady && !model.videoCaptureStarted,
                    progress = model.recordingProgress,
                    faceInfo = model.faceDetectionInfo,
                    onStart = { model.startVideoCapture(context) },
                    onPreviewBind = { previewView ->
                        model.session.bindPreview(previewView)
                    }
                )
            else -> CameraPreviewNarrowWindow(
                    windowInfo = windowInfo,
                    config = model.config.uiConfig,
                    size = model.previewSize,
                    scaleType = windowInfo.getScaleType(model.config.uiConfig.showWideWindowPreviewInputsToTheRight),
                    showVideoCaptureButton = model.config.uiConfig.showVideoCaptureButton,
                    recordingDurationMs = model.recordingDurationMs,
                    isStartEnabled = model.cameraReady && !model.videoCaptureStarted,
                    progress = model.recordingProgress,
                    faceInfo = model.faceDetectionInfo,
                    onStart = { model.startVideoCapture(context) },
                    onPreviewBind = { previewView ->
                        model.session.bindPreview(previewView)
                    }
                )
        }
    }
}

/**
 * A spinner above a loading label, both coloured from MaterialTheme.
 */
@Composable
fun CameraLoading() {
    Column(
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CircularProgressIndicator(
            modifier = Modifier
                .size(48.dp)
                .testTag(loaderProgressBarTag),
            color = MaterialTheme.colorScheme.primary,
            trackColor = MaterialTheme.colorScheme.surfaceVariant
        )
        Spacer(Modifier.height(8.dp))
        Text(
            stringResource(R.string.bellera_loading),
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.titleMedium
        )
    }
}

/**
 * Places the preview and the inputs side by side in a Row: the preview box takes full height with
 * a width set by the camera aspect ratio, and the inputs take the remaining width through
 * weight(1f).
 */
@Composable
fun CameraPreviewWideWindow(
    windowInfo: WindowInformation,
    config: UiConfig? = null,
    size: Size,
    scaleType: PreviewView.ScaleType,
    showVideoCaptureButton: Boolean,
    recordingDurationMs: Int,
    isStartEnabled: Boolean,
    progress: Float = 0f,
    faceInfo: FaceInstruction? = null,
    onStart: () -> Unit,
    onPreviewBind: (PreviewView) -> Unit
) {
    val context = LocalContext.current
    // remember keeps one PreviewView across recompositions, so the view the session was bound to
    // stays the view on screen.
    val previewView = remember { PreviewView(context) }
    // Assigned on every recomposition, so a new scaleType argument reaches the existing view
    // without rebinding it.
    previewView.scaleType = scaleType

    // Keyed on the remembered view, which does not change, so onPreviewBind runs once each time
    // this layout enters composition.
    LaunchedEffect(previewView) {
        onPreviewBind(previewView)
    }

    // Width over height, for example Size(4, 3) gives 1.333, so a 360dp tall box is 480dp wide;
    // both sides must be positive because aspectRatio requires a ratio above zero.
    val aspectRatio = size.width.toFloat() / size.height
    // FIT_END places the preview on the right, so the inputs come first
    val inputsFirst = scaleType == PreviewView.ScaleType.FIT_END

    // The two PreviewInputs calls are identical; only their position before or after the preview
    // changes.
    Row(modifier = Modifier.fillMaxSize()) {
        if (inputsFirst) {
            PreviewInputs(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .padding(24.dp),
                buttonCornerRadius = config?.buttonCornerRadius?.dp,
                windowInfo = windowInfo,
                showVideoCaptureButton = showVideoCaptureButton,
                recordingDurationMs = recordingDurationMs,
                instructionRes = faceInfo?.textRes ?: R.string.bellera_instruction_position_face_oval,
                isStartEnabled = isStartEnabled,
                onStart = onStart
            )
        }
        // Preview and Overlay share this Box, so Overlay's BoxWithConstraints measures the same
        // bounds as the preview and the oval lines up with the image.
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .aspectRatio(aspectRatio)
        ) {
            AndroidView(
                factory = { previewView },
                modifier = Modifier
                    .fillMaxHeight()
                    .aspectRatio(aspectRatio)
            )

            // The scale type is read back from the view, where it was just set from the scaleType
            // argument.
            Overlay(size, previewView.scaleType, progress, faceInfo)
        }
        if (!inputsFirst) {
            PreviewInputs(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .padding(24.dp),
                buttonCornerRadius = config?.buttonCornerRadius?.dp,
                windowInfo = windowInfo,
                showVideoCaptureButton = showVideoCaptureButton,
                recordingDurationMs = recordingDurationMs,
                instructionRes = faceInfo?.textRes ?: R.string.bellera_instruction_position_face_oval,
                isStartEnabled = isStartEnabled,
                onStart = onStart
            )
        }
    }
}

/**
 * The preview fills the window, and Overlay and PreviewInputs are stacked over it in one Box,
 * later children drawn on top; the inputs are padded on the sides and bottom only.
 */
@Composable
fun CameraPreviewNarrowWindow(
    windowInfo: WindowInformation,
    config: UiConfig? = null,
    size: Size,
    scaleType: PreviewView.ScaleType,
    showVideoCaptureButton: Boolean,
    recordingDurationMs: Int,
    isStartEnabled: Boolean,
    progress: Float = 0f,
    faceInfo: FaceInstruction? = null,
    onStart: () -> Unit,
    onPreviewBind: (PreviewView) -> Unit
) {
    val context = LocalContext.current
    val previewView = remember { PreviewView(context) }
    previewView.scaleType = scaleType

    LaunchedEffect(previewView) {
        onPreviewBind(previewView)
    }

    Box(modifier = Modifier.fillMaxSize()) {
        AndroidView(
            factory = { previewView },
            modifier = Modifier
                .fillMaxSize()
        )

        // The overlay is measured against the full-window Box, matching the preview's own bounds.
        Overlay(size, previewView.scaleType, progress, faceInfo)

        PreviewInputs(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 24.dp, end = 24.dp, bottom = 24.dp),
            buttonCornerRadius = config?.buttonCornerRadius?.dp,
            windowInfo = windowInfo,
            showVideoCaptureButton = showVideoCaptureButton,
            recordingDurationMs = recordingDurationMs,
            instructionRes = faceInfo?.textRes ?: R.string.bellera_instruction_position_face_oval,
            isStartEnabled = isStartEnabled,
            onStart = onStart
        )
    }
}

/**
 * Draws the face guide over whatever bounds it is placed in: a scrim outside the oval, a white
 * outline, a progress arc, and an optional animated hint icon.
 */
@Composable
fun Overlay(
    size: Size,
    scaleType: PreviewView.ScaleType,
    progress: Float = 0f,
    faceInfo: FaceInstruction? = null
) {
    // Theme colours are read here because the Canvas draw lambda is not composable and cannot read
    // MaterialTheme.
    val progressColor = MaterialTheme.colorScheme.tertiary
    val scrimColor = MaterialTheme.colorScheme.scrim
    BoxWithConstraints {
        // Constraints are in pixels and go into an integer android.util.Size; the face area comes
        // back as a pixel Rect, which the Canvas uses directly because draw-scope units are
        // pixels.
        val canvasSize = Size(constraints.maxWidth, constraints.maxHeight)
        val area = getFaceAreaInPreview(size, canvasSize, scaleType).toComposeRect()
        // The icon is composed only when the instruction has one, and it is emitted before the
        // Canvas, so the canvas draws above it.
        if (faceInfo?.iconRes != null) {
            AnimatedFacePositionIcon(instruction = faceInfo, area = area)
        }
        Canvas(
            Modifier
                .fillMaxSize()
                .testTag(overlayOvalBarTag)
        ) {
            // The same oval bounds drive the clip, the outline and the arc, so all three stay
            // aligned.
            val path = Path().apply { addOval(area) }
            // Darkens everything outside the face oval
            clipPath(path, clipOp = ClipOp.Difference) {
                // The rectangle covers the full canvas, and the Difference clip removes the oval
                // from it.
                drawRect(
                    color = scrimColor,
                    topLeft = Offset.Zero,
                    size = androidx.compose.ui.geometry.Size(
                        canvasSize.width.toFloat(),
                        canvasSize.height.toFloat()
                    )
                )
            }
            // The outline is stroked first and the arc after it, with the same bounds and width,
            // so the arc covers the white ring where it runs; at progress 0.25 the sweep is 90
            // degrees, from the top of the oval to its right edge.
            drawOval(
                color = Color.White,
                topLeft = area.topLeft,
                size = area.size,
                style = Stroke(width = 4.dp.toPx())
            )
            // Recording progress drawn clockwise from the top of the oval
            drawArc(
                color = progressColor,
                startAngle = -90f,
                sweepAngle = progress * 360,
                useCenter = false,
                topLeft = area.topLeft,
                size = area.size,
                style = Stroke(width = 4.dp.toPx())
            )
        }
    }
}

/**
 * Loops the instruction's icon between two positions while pulsing its scale, all driven by one
 * infinite transition.
 */
@Composable
fun AnimatedFacePositionIcon(instruction: FaceInstruction, area: Rect) {
    // With no icon nothing is composed; this repeats Overlay's check so the function can also be
    // called on its own.
    val iconRes = instruction.iconRes ?: return

    // The icon is a tenth of the oval height, for example 40px for a 400px tall oval.
    val iconSize = (area.bottom - area.top) * 0.1f
    // The result destructures into a start offset, an end offset and a peak scale; the two spacing
    // values are converted to pixels first, so everything here is in pixels.
    val (start, end, maxScale) = layoutInstruction(
        instruction,
        area,
        iconSize,
        dpToPx(8.dp),
        dpToPx(16.dp),
        1.5f
    )
    // All three floats use the same 500ms linear tween with Reverse, so they move in step: start
    // to end and 1 to maxScale over 500ms, then back, a full cycle of 1000ms.
    val transition = rememberInfiniteTransition(label = "iconInfiniteAnimation")
    val horizontalTranslation by transition.animateFloat(
        initialValue = start.x,
        targetValue = end.x,
        animationSpec = infiniteRepeatable(tween(500, easing = LinearEasing), RepeatMode.Reverse),
        label = "iconHorizontalTranslation"
    )
    val verticalTranslation by transition.animateFloat(
        initialValue = start.y,
        targetValue = end.y,
        animationSpec = infiniteRepeatable(tween(500, easing = LinearEasing), RepeatMode.Reverse),
        label = "iconVerticalTranslation"
    )
    val scale by transition.animateFloat(
        initialValue = 1f,
        targetValue = maxScale,
        animationSpec = infiniteRepeatable(tween(500, easing = LinearEasing), RepeatMode.Reverse),
        label = "iconScalingUp"
    )
    // Pixel size and offsets are converted with pxToDp after toInt, which drops fractions, so the
    // icon moves in whole-pixel steps; the offset is applied before the scale.
    Image(
        painter = painterResource(iconRes),
        contentDescription = null,
        modifier = Modifier
            .size(pxToDp(iconSize.toInt()))
            .offset(pxToDp(horizontalTranslation.toInt()), pxToDp(verticalTranslation.toInt()))
            .scale(scale),
        colorFilter = ColorFilter.tint(Color.White)
    )
}

/**
 * Stacks the duration title, the instruction card and the start button, spacing them by window
 * shape.
 */
@Composable
fun PreviewInputs(
    modifier: Modifier = Modifier,
    buttonCornerRadius: Dp? = null,
    windowInfo: WindowInformation,
    showVideoCaptureButton: Boolean,
    recordingDurationMs: Int,
    instructionRes: Int,
    isStartEnabled: Boolean,
    onStart: () -> Unit
) {
    // Rounds to the nearest second, for example 1000ms gives 1 and 1500ms gives 2; the value
    // serves as both the plural quantity and the format argument.
    val durationSeconds = (recordingDurationMs / 1000f).roundToInt()
    // Safe-drawing insets pad the column so its content stays clear of system bars and cutouts.
    Column(
        modifier = modifier.windowInsetsPadding(WindowInsets.safeDrawing),
        verticalArrangement = if (!windowInfo.isNearSquare && !windowInfo.isVeryWide) {
            Arrangement.spacedBy(32.dp)
        } else {
            Arrangement.SpaceBetween
        },
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // In very wide windows the title is a plain Text; otherwise it sits in a 64dp row inside a
        // weighted Row that takes the leftover height, pushing the card and button toward the
        // bottom.
        if (windowInfo.isVeryWide) {
            Text(
                pluralStringResource(R.plurals.bellera_video_capture_title, durationSeconds, durationSeconds),
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.titleMedium
            )
        } else {
            Row(modifier = Modifier.weight(1f)) {
                Row(
                    modifier = Modifier.height(64.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        pluralStringResource(R.plurals.bellera_video_capture_title, durationSeconds, durationSeconds),
                        color = MaterialTheme.colorScheme.onBackground,
                        style = MaterialTheme.typography.titleMedium
                    )
                }
            }
        }
        Card(
            shape = RoundedCornerShape(7.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.secondaryContainer)
        ) {
            Text(
                stringResource(instructionRes),
                modifier = Modifier.padding(8.dp),
                color = MaterialTheme.colorScheme.onSecondaryContainer,
                style = MaterialTheme.typography.bodyMedium
            )
        }
        // Near-square windows get an extra 8dp gap between the card and the button.
        if (windowInfo.isNearSquare) {
            Spacer(Modifier.size(8.dp))
        }
        // With the button hidden, a 32dp spacer takes its place so the column keeps a bottom
        // element.
        if (showVideoCaptureButton) {
            // Enabled follows isStartEnabled, so the button is inactive until the camera is ready
            // and capture has not started.
            LargeButton(
                stringResource(R.string.bellera_start_label),
                onStart,
                enabled = isStartEnabled,
                cornerRadius = buttonCornerRadius
            )
        } else {
            Spacer(Modifier.size(32.dp))
        }
    }
}

/**
 * Builds WindowInformation from a fixed window size and its computed size class and wraps the
 * layout in BelleraTheme; the Size(4, 3) resolution sets the oval's geometry and progress 0.25
 * shows a quarter arc.
 */
@OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
@Preview(showBackground = true, showSystemUi = true)
@Composable
fun CameraPreviewPortraitPhoneLightPreview() {
    val windowSize = DpSize(360.dp, 640.dp)
    val windowInfo = WindowInformation(windowSize, WindowSizeClass.calculateFromSize(windowSize))
    BelleraTheme(windowInfo) {
        Surface(Modifier.fillMaxSize()) {
            // onPreviewBind is a no-op here, so no camera is attached to the PreviewView.
            CameraPreviewNarrowWindow(
                windowInfo = windowInfo,
                size = Size(4, 3),
                scaleType = PreviewView.ScaleType.FILL_CENTER,
                showVideoCaptureButton = true,
                recordingDurationMs = 1000,
                isStartEnabled = true,
                progress = 0.25f,
                onStart = {},
                onPreviewBind = {}
            )
        }
    }
}

/**
 * Same window size and arguments as the light preview, rendered without the background and system
 * UI options.
 */
@OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
@Preview
@Composable
fun CameraPreviewPortraitPhoneDarkPreview() {
    val windowSize = DpSize(360.dp, 640.dp)
    val windowInfo = WindowInformation(windowSize, WindowSizeClass.calculateFromSize(windowSize))
    BelleraTheme(windowInfo) {
        Surface(Modifier.fillMaxSize()) {
            CameraPreviewNarrowWindow(
                windowInfo = windowInfo,
                size = Size(4, 3),
                scaleType = PreviewView.ScaleType.FILL_CENTER,
                showVideoCaptureButton = true,
                recordingDurationMs = 1000,
                isStartEnabled = true,
                progress = 0.25f,
                onStart = {},
                onPreviewBind = {}
            )
        }
    }
}

/**
 * A 640 by 360 landscape window with FIT_START, so inputsFirst is false and the inputs sit to the
 * right of the preview.
 */
@OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
@Preview
@Composable
fun CameraPreviewLandscapePhonePreview() {
    val windowSize = DpSize(640.dp, 360.dp)
    val windowInfo = WindowInformation(windowSize, WindowSizeClass.calculateFromSize(windowSize))
    BelleraTheme(windowInfo) {
        Surface(Modifier.fillMaxSize()) {
            CameraPreviewWideWindow(
                windowInfo = windowInfo,
                size = Size(4, 3),
                scaleType = PreviewView.ScaleType.FIT_START,
                showVideoCaptureButton = true,
                recordingDurationMs = 1000,
                isStartEnabled = true,
                progress = 0.25f,
                onStart = {},
                onPreviewBind = {}
            )
        }
    }
}

/**
 * A 673 by 841 window, taller than wide, rendered with the stacked narrow layout.
 */
@OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
@Preview
@Composable
fun CameraPreviewFoldablePreview() {
    val windowSize = DpSize(673.dp, 841.dp)
    val windowInfo = WindowInformation(windowSize, WindowSizeClass.calculateFromSize(windowSize))
    BelleraTheme(windowInfo) {
        Surface(Modifier.fillMaxSize()) {
            CameraPreviewNarrowWindow(
                windowInfo = windowInfo,
                size = Size(4, 3),
                scaleType = PreviewView.ScaleType.FILL_CENTER,
                showVideoCaptureButton = true,
                recordingDurationMs = 1000,
                isStartEnabled = true,
                progress = 0.25f,
                onStart = {},
                onPreviewBind = {}
            )
        }
    }
}

/**
 * A 1280 by 800 window with the side-by-side layout and FIT_START, so the inputs come after the
 * preview.
 */
@OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
@Preview
@Composable
fun CameraPreviewTabletPreview() {
    val windowSize = DpSize(1280.dp, 800.dp)
    val windowInfo = WindowInformation(windowSize, WindowSizeClass.calculateFromSize(windowSize))
    BelleraTheme(windowInfo) {
        Surface(Modifier.fillMaxSize()) {
            CameraPreviewWideWindow(
                windowInfo = windowInfo,
                size = Size(4, 3),
                scaleType = PreviewView.ScaleType.FIT_START,
                showVideoCaptureButton = true,
                recordingDurationMs = 1000,
                isStartEnabled = true,
                progress = 0.25f,
                onStart = {},
                onPreviewBind = {}
            )
        }
    }
}

/**
 * Shows the loader alone, themed for a 360 by 640 window.
 */
@OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
@Preview
@Composable
fun CameraLoadingPreview() {
    val windowSize = DpSize(360.dp, 640.dp)
    val windowInfo = WindowInformation(windowSize, WindowSizeClass.calculateFromSize(windowSize))
    BelleraTheme(windowInfo) {
        Surface(Modifier.fillMaxSize()) {
            CameraLoading()
        }
    }
}
