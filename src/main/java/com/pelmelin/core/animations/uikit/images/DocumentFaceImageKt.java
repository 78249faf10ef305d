/*
 * Builds and returns the 50 by 62 DocumentFaceImage vector. It calls W first, starts a trace event
 * only while tracing is on, and lays out five Size2 paths in order. Each path goes to
 * ImageVector.Builder.d with a SolidColor taken from the one palette token. It then builds the
 * vector, ends the trace and calls Q. Nothing is stored between calls, so every call constructs a
 * new ImageVector from scratch.
 */
package com.pelmelin.core.animations.uikit.images;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.graphics.vector.ImageVector;

import graphics.ColorPalette;
import graphics.SolidColor;
import graphics.StrokeDefaults;

import vector.CertChainBuilder;
import vector.Size2;

import unit.FaceLocation;

public final class DocumentFaceImageKt {
    /**
     * $changed reaches only traceEventStart, so the returned vector never depends on it. W comes
     * first and Q last, with no early return between them, so the two calls stay paired on every
     * normal exit.
     */
    public static final ImageVector getDocumentFaceImage(Composer composer, int $changed) {
        composer.W(180959432);
        // The label string and trace event are only produced while a trace is recording.
        // traceEventEnd below uses the same check, and the key matches the one passed to W.
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(180959432, $changed, -1, "com.pelmelin.core.animations.uikit.images.<get-DocumentFaceImage> (DocumentFaceImage.kt:15)");
        }
        // The viewport is 50 by 62, and the two FaceLocation.of arguments carry the same numbers.
        // Every coordinate in the paths below is read in that 50 x 62 grid.
        ImageVector.Builder $this$ImageVector$default$iv = new ImageVector.Builder("DocumentFaceImage", FaceLocation.of(50.0f), FaceLocation.of(62.0f), 50.0f, 62.0f, 0L, 0, false, 224, null);
        // Read once and shared: each of the five SolidColor objects calls tokens.color(), so one
        // token colours the whole image.
        ColorPalette.Tokens tokens = ColorPalette.palette;
        // First shape, a closed outline that mixes absolute and relative commands. A relative call
        // adds its last pair to the current point, so the first curve ends at (42.5 + 3.4, 0.9 +
        // 0.83) = (45.9, 1.73).
        Size2 $this$pathData$iv = new Size2();
        $this$pathData$iv.moveTo(42.5f, 0.9f);
        $this$pathData$iv.curveToRelative(1.53f, 0.0f, 2.62f, 0.35f, 3.4f, 0.83f);
        $this$pathData$iv.curveToRelative(0.79f, 0.49f, 1.32f, 1.13f, 1.67f, 1.8f);
        $this$pathData$iv.curveToRelative(0.37f, 0.66f, 0.55f, 1.33f, 0.64f, 1.85f);
        $this$pathData$iv.curveToRelative(0.05f, 0.25f, 0.07f, 0.46f, 0.08f, 0.6f);
        $this$pathData$iv.lineToRelative(0.01f, 0.17f);
        // This call is absolute, unlike its neighbours: x becomes 49.67 whatever the previous
        // point was, and y is left unchanged.
        $this$pathData$iv.horizontalLineTo(49.67f);
        $this$pathData$iv.curveToRelative(0.0f, 1.37f, -0.36f, 2.34f, -0.87f, 3.04f);
        $this$pathData$iv.curveToRelative(-0.52f, 0.71f, -1.22f, 1.2f, -1.96f, 1.55f);
        $this$pathData$iv.curveToRelative(-0.74f, 0.34f, -1.49f, 0.51f, -2.07f, 0.6f);
        $this$pathData$iv.curveToRelative(-0.28f, 0.05f, -0.52f, 0.07f, -0.68f, 0.08f);
        $this$pathData$iv.verticalLineTo(6.71f);
        $this$pathData$iv.curveToRelative(-1.53f, 0.0f, -2.62f, -0.34f, -3.4f, -0.82f);
        $this$pathData$iv.curveToRelative(-0.8f, -0.49f, -1.32f, -1.13f, -1.68f, -1.8f);
        // This curveTo is absolute, so its end point (1.0, 56.63) is a viewport position, not an
        // offset from the current point.
        $this$pathData$iv.curveTo(1.27f, 57.82f, 1.1f, 57.15f, 1.0f, 56.63f);
        $this$pathData$iv.lineToRelative(-0.08f, -0.6f);
        $this$pathData$iv.horizontalLineToRelative(6.17f);
        $this$pathData$iv.curveToRelative(0.0f, -1.37f, 0.36f, -2.34f, 0.87f, -3.04f);
        $this$pathData$iv.curveTo(2.3f, 2.42f, 3.0f, 1.94f, 3.73f, 1.59f);
        $this$pathData$iv.curveTo(4.47f, 1.25f, 5.23f, 1.08f, 5.8f, 1.0f);
        $this$pathData$iv.curveToRelative(0.3f, -0.06f, 0.52f, -0.08f, 0.7f, -0.1f);
        $this$pathData$iv.verticalLineToRelative(36.0f);
        $this$pathData$iv.close();
        // Only this call puts the colour in the later colour slot, with null in the earlier one.
        // It also passes 1.8 where the other calls pass 0.0, StrokeDefaults' line cap, and 10.0
        // where the others pass 4.0. The other four paths use the opposite layout.
        ImageVector.Builder.d($this$ImageVector$default$iv, $this$pathData$iv.build(), CertChainBuilder.fillType(), "", null, 1.0f, new SolidColor(tokens.color(), null), 1.0f, 1.8f, StrokeDefaults.instance.lineCap(), CertChainBuilder.lineJoin(), 10.0f, 0.0f, 0.0f, 0.0f, 14336, null);
        // Second shape, passed with 0.7 after its colour. Several runs of offsets here reappear
        // unchanged in the fourth shape. Edit one without the other and the two outlines stop
        // lining up.
        Size2 $this$pathData$iv2 = new Size2();
        $this$pathData$iv2.moveTo(24.2f, 2.4f);
        $this$pathData$iv2.curveToRelative(9.51f, 0.0f, 16.08f, 4.82f, 17.73f, 16.8f);
        $this$pathData$iv2.horizontalLineTo(0.05f);
        $this$pathData$iv2.curveToRelative(-0.32f, 21.68f, 1.46f, 31.18f, 2.87f, 36.0f);
        $this$pathData$iv2.curveToRelative(0.04f, 0.17f, -0.04f, 0.34f, -0.19f, 0.42f);
        $this$pathData$iv2.curveToRelative(-0.92f, -1.5f, -2.05f, -2.68f, -3.66f, -3.11f);
        $this$pathData$iv2.curveToRelative(-5.07f, -2.09f, -9.67f, -2.32f, -10.15f, -11.42f);
        $this$pathData$iv2.curveToRelative(3.3f, -3.17f, 3.9f, -5.62f, 4.45f, -7.96f);
        $this$pathData$iv2.curveToRelative(0.07f, -0.3f, 0.5f, -0.38f, 0.75f, -0.21f);
        $this$pathData$iv2.curveToRelative(0.22f, 0.14f, 0.48f, 0.22f, 0.75f, 0.09f);
        $this$pathData$iv2.curveToRelative(0.62f, -0.32f, 3.73f, -7.62f, 1.16f, -11.38f);
        $this$pathData$iv2.curveToRelative(-0.17f, -0.25f, -0.53f, -0.13f, -0.54f, 0.18f);
        $this$pathData$iv2.lineToRelative(-0.28f, 5.7f);
        $this$pathData$iv2.curveToRelative(0.0f, 0.18f, -0.16f, 0.33f, -0.35f, 0.33f);
        $this$pathData$iv2.verticalLineTo(36.3f);
        $this$pathData$iv2.curveToRelative(-0.2f, 0.0f, -0.37f, -0.17f, -0.36f, -0.37f);
        $this$pathData$iv2.curveToRelative(0.12f, -5.07f, -2.2f, -11.95f, -3.65f, -15.42f);
        $this$pathData$iv2.curveToRelative(-0.12f, -0.28f, -0.52f, -0.29f, -0.69f, -0.04f);
        $this$pathData$iv2.curveToRelative(-1.6f, 2.44f, -5.32f, 4.2f, -7.14f, 4.82f);
        $this$pathData$iv2.lineTo(24.4f, 16.9f);
        $this$pathData$iv2.curveToRelative(-9.07f, 1.42f, -11.4f, 7.45f, -11.47f, 10.63f);
        $this$pathData$iv2.curveToRelative(0.0f, 0.2f, -0.16f, 0.36f, -0.36f, 0.36f);
        $this$pathData$iv2.verticalLineToRelative(-0.31f);
        $this$pathData$iv2.curveToRelative(-0.18f, 0.0f, -0.33f, -0.13f, -0.35f, -0.3f);
        $this$pathData$iv2.lineToRelative(-0.74f, -5.35f);
        $this$pathData$iv2.curveToRelative(-0.05f, -0.37f, -0.54f, -0.41f, -0.62f, -0.05f);
        $this$pathData$iv2.curveToRelative(-1.17f, 4.79f, 0.04f, 8.2f, 1.37f, 10.32f);
        $this$pathData$iv2.lineTo(12.0f, 32.59f);
        $this$pathData$iv2.curveToRelative(0.1f, 0.07f, 0.33f, 0.22f, 0.6f, 0.26f);
        $this$pathData$iv2.curveToRelative(0.3f, 0.04f, 0.78f, 0.16f, 0.86f, 0.45f);
        $this$pathData$iv2.curveToRelative(0.48f, 1.67f, 1.86f, 5.73f, 4.55f, 8.07f);
        $this$pathData$iv2.lineToRelative(0.04f, 0.04f);
        $this$pathData$iv2.curveToRelative(0.26f, 0.16f, 0.52f, 0.32f, 0.78f, 0.46f);
        $this$pathData$iv2.curveToRelative(-0.06f, 2.19f, -0.71f, 4.27f, -3.57f, 6.56f);
        $this$pathData$iv2.curveToRelative(-0.54f, 0.32f, -1.19f, 0.71f, -2.4f, 1.63f);
        $this$pathData$iv2.lineToRelative(-0.35f, 0.25f);
        $this$pathData$iv2.curveToRelative(-0.42f, 0.25f, -0.87f, 0.5f, -1.35f, 0.75f);
        $this$pathData$iv2.curveToRelative(-2.35f, 1.14f, -5.1f, 1.82f, -6.04f, 4.41f);
        $this$pathData$iv2.lineToRelative(-0.28f, 0.4f);
        $this$pathData$iv2.lineToRelative(-0.13f, 0.02f);
        $this$pathData$iv2.verticalLineTo(4.68f);
        $this$pathData$iv2.curveToRelative(-0.25f, 0.0f, -0.42f, -0.25f, -0.35f, -0.48f);
        $this$pathData$iv2.curveToRelative(1.03f, -3.13f, 2.79f, -12.84f, 2.79f, -30.85f);
        $this$pathData$iv2.curveToRelative(0.0f, -19.07f, 9.36f, -22.17f, 17.08f, -22.17f);
        $this$pathData$iv2.close();
        ImageVector.Builder.d($this$ImageVector$default$iv, $this$pathData$iv2.build(), CertChainBuilder.fillType(), "", new SolidColor(tokens.color(), null), 0.7f, null, 1.0f, 0.0f, CertChainBuilder.lineCap(), CertChainBuilder.lineJoin(), 4.0f, 0.0f, 0.0f, 0.0f, 14336, null);
        // Third shape, a small loop whose offsets return exactly to its start. In x, 30.8 + 0.08 -
        // 6.15 - 6.05 + 0.13 + 11.99 = 30.8. In y, 41.14 + 1.21 + 3 - 1.98 - 1.53 - 0.7 = 41.14.
        // So close() adds no visible segment.
        Size2 $this$pathData$iv3 = new Size2();
        $this$pathData$iv3.moveTo(30.8f, 41.14f);
        $this$pathData$iv3.curveToRelative(0.0f, 1.45f, 0.08f, 1.21f, 0.08f, 1.21f);
        // A smooth curve takes only two pairs: following SVG path rules, its first control point
        // mirrors the previous curve's second one. Reordering curves here therefore changes this
        // one's shape.
        $this$pathData$iv3.smoothCurveToRelative(-0.9f, 3.0f, -6.15f, 3.0f);
        $this$pathData$iv3.curveToRelative(-5.26f, 0.0f, -6.05f, -1.98f, -6.05f, -1.98f);
        $this$pathData$iv3.smoothCurveToRelative(0.18f, -0.92f, 0.13f, -1.53f);
        $this$pathData$iv3.curveToRelative(0.59f, 1.93f, 8.81f, 2.94f, 11.99f, -0.7f);
        $this$pathData$iv3.close();
        // This shape and the fourth both pass a small value after the colour (0.2 and 0.1), while
        // the second passes 0.7 and the fifth 1.0.
        ImageVector.Builder.d($this$ImageVector$default$iv, $this$pathData$iv3.build(), CertChainBuilder.fillType(), "", new SolidColor(tokens.color(), null), 0.2f, null, 1.0f, 0.0f, CertChainBuilder.lineCap(), CertChainBuilder.lineJoin(), 4.0f, 0.0f, 0.0f, 0.0f, 14336, null);
        // The fourth shape starts at (35.94, 27.52) and then repeats the second shape's curve
        // offsets. So it follows that outline before closing on its own.
        Size2 $this$pathData$iv4 = new Size2();
        $this$pathData$iv4.moveTo(35.94f, 27.52f);
        $this$pathData$iv4.curveToRelative(0.12f, -5.07f, -2.2f, -11.95f, -3.65f, -15.42f);
        $this$pathData$iv4.curveToRelative(-0.12f, -0.28f, -0.52f, -0.29f, -0.68f, -0.04f);
        $this$pathData$iv4.curveToRelative(-1.56f, 2.35f, -5.06f, 4.07f, -6.94f, 4.75f);
        $this$pathData$iv4.curveToRelative(-0.14f, 0.05f, -0.24f, 0.18f, -0.24f, 0.33f);
        // This line is absolute: x becomes 26.41, and y stays where the previous curve ended.
        $this$pathData$iv4.horizontalLineTo(26.41f);
        $this$pathData$iv4.curveToRelative(3.62f, 0.11f, 5.75f, -1.83f, 5.75f, -1.83f);
        $this$pathData$iv4.curveToRelative(3.86f, -3.46f, 4.5f, -6.06f, 5.07f, -8.54f);
        $this$pathData$iv4.curveToRelative(0.07f, -0.3f, 0.5f, -0.38f, 0.75f, -0.21f);
        $this$pathData$iv4.curveToRelative(0.22f, 0.14f, 0.48f, 0.22f, 0.75f, 0.09f);
        $this$pathData$iv4.curveToRelative(0.62f, -0.32f, 3.73f, -7.62f, 1.16f, -11.38f);
        $this$pathData$iv4.curveToRelative(-0.17f, -0.26f, -0.53f, -0.13f, -0.54f, 0.18f);
        $this$pathData$iv4.lineToRelative(-0.28f, 5.7f);
        $this$pathData$iv4.curveToRelative(0.0f, 0.18f, -0.16f, 0.33f, -0.35f, 0.33f);
        $this$pathData$iv4.verticalLineTo(36.3f);
        $this$pathData$iv4.curveToRelative(-0.2f, 0.0f, -0.37f, -0.17f, -0.36f, -0.37f);
        $this$pathData$iv4.close();
        ImageVector.Builder.d($this$ImageVector$default$iv, $this$pathData$iv4.build(), CertChainBuilder.fillType(), "", new SolidColor(tokens.color(), null), 0.1f, null, 1.0f, 0.0f, CertChainBuilder.lineCap(), CertChainBuilder.lineJoin(), 4.0f, 0.0f, 0.0f, 0.0f, 14336, null);
        // The last shape sits low in the viewport. It starts at (25.67, 58.22), its first curve
        // ends at (40.72, 52.39), and its absolute lineTo reaches (44, 61.33), close to the
        // 62-unit bottom edge.
        Size2 $this$pathData$iv5 = new Size2();
        $this$pathData$iv5.moveTo(25.67f, 58.22f);
        $this$pathData$iv5.curveToRelative(13.3f, 0.0f, 15.05f, -5.83f, 15.05f, -5.83f);
        $this$pathData$iv5.curveToRelative(2.8f, 0.74f, 4.41f, 3.73f, 5.88f, 6.8f);
        $this$pathData$iv5.lineTo(44.0f, 61.33f);
        // The absolute verticalLineTo moves y up to 25.66 while x stays at 44.
        $this$pathData$iv5.verticalLineTo(25.66f);
        $this$pathData$iv5.lineTo(4.61f, 61.08f);
        $this$pathData$iv5.lineToRelative(-2.27f, -1.45f);
        $this$pathData$iv5.curveToRelative(2.85f, -6.21f, 5.43f, -7.24f, 5.43f, -7.24f);
        $this$pathData$iv5.smoothCurveToRelative(4.6f, 5.83f, 17.9f, 5.83f);
        $this$pathData$iv5.close();
        ImageVector.Builder.d($this$ImageVector$default$iv, $this$pathData$iv5.build(), CertChainBuilder.fillType(), "", new SolidColor(tokens.color(), null), 1.0f, null, 1.0f, 0.0f, CertChainBuilder.lineCap(), CertChainBuilder.lineJoin(), 4.0f, 0.0f, 0.0f, 0.0f, 14336, null);
        // The vector is taken only after the last d call. Any new path must be handed to the
        // builder before this line.
        ImageVector result$iv = $this$ImageVector$default$iv.build();
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        // Q runs after traceEventEnd, as the counterpart to W at the top.
        composer.Q();
        return result$iv;
    }
}
