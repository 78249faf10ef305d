/*
 * Builds and returns the 84 by 84 Globe vector, using the same order as the other image getter: W,
 * guarded trace start, paths, build, guarded trace end, Q. The first two paths put the palette
 * colour in the later colour slot: an outer circle with edge lines, and two horizontal arcs. The
 * left and right bands each sit between an addGroup, whose last argument is a clip path, and the
 * matching clearGroup. Every colour comes from the one palette token read at the start.
 */
package com.pelmelin.core.animations.uikit.images;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.graphics.vector.ImageVector;

import graphics.ColorPalette;
import graphics.SolidColor;

import vector.CertChainBuilder;
import vector.Size2;

import unit.FaceLocation;

public final class GlobeKt {
    /**
     * $changed is used only by traceEventStart, and the geometry never depends on it. W and Q
     * bracket the whole body with no early return between them.
     */
    public static final ImageVector getGlobe(Composer composer, int $changed) {
        composer.W(895185746);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(895185746, $changed, -1, "com.pelmelin.core.animations.uikit.images.<get-Globe> (Globe.kt:21)");
        }
        // f feeds both FaceLocation.of calls, and it matches the 84 x 84 viewport given just after
        // them. Change all four numbers together to keep them consistent.
        float f = 84.0f;
        ImageVector.Builder $this$ImageVector$default$iv = new ImageVector.Builder("com.pelmelin.core.animations.uikit.images.Globe", FaceLocation.of(f), FaceLocation.of(f), 84.0f, 84.0f, 0L, 0, false, 224, null);
        ColorPalette.Tokens tokens = ColorPalette.palette;
        Size2 $this$pathData$iv = new Size2();
        // The outer ring is a circle of radius 40 centred at (42, 42). It runs through (82, 42),
        // (42, 82) and (2, 42) before the quadratic returns to (42, 2), leaving a 2-unit margin in
        // the 84 viewport.
        $this$pathData$iv.moveTo(42.0f, 2.0f);
        $this$pathData$iv.curveToRelative(22.1f, 0.0f, 40.0f, 17.9f, 40.0f, 40.0f);
        $this$pathData$iv.lineToRelative(-0.01f, 1.03f);
        $this$pathData$iv.curveTo(81.44f, 64.65f, 63.75f, 82.0f, 42.0f, 82.0f);
        $this$pathData$iv.curveTo(19.9f, 82.0f, 2.0f, 64.1f, 2.0f, 42.0f);
        $this$pathData$iv.quadTo(19.9f, 2.0f, 42.0f, 2.0f);
        $this$pathData$iv.close();
        // Following SVG path rules, close() returns the pen to (42, 2), so this relative move
        // lands at (42, 0.15). The next line runs to (83.7, 0.15).
        $this$pathData$iv.moveToRelative(0.0f, -1.85f);
        $this$pathData$iv.horizontalLineTo(83.7f);
        // A separate open subpath: a vertical segment at x 83.85, from y 42 up to 0.15.
        $this$pathData$iv.moveTo(83.85f, 42.0f);
        $this$pathData$iv.verticalLineTo(0.15f);
        ImageVector.Builder.d($this$ImageVector$default$iv, $this$pathData$iv.build(), CertChainBuilder.fillType(), "", null, 1.0f, new SolidColor(tokens.color(), null), 1.0f, 4.0f, CertChainBuilder.lineCap(), CertChainBuilder.lineJoin(), 10.0f, 0.0f, 0.0f, 0.0f, 14336, null);
        // The upper arc starts at (70.41, 14). The smooth curve ends at (70.41 - 28.55, 14 + 8.56)
        // = (41.86, 22.56), and the absolute curve returns to (12, 14).
        Size2 $this$pathData$iv2 = new Size2();
        $this$pathData$iv2.moveTo(70.41f, 14.0f);
        $this$pathData$iv2.smoothCurveToRelative(-6.15f, 8.56f, -28.55f, 8.56f);
        $this$pathData$iv2.curveTo(19.45f, 22.56f, 12.0f, 14.0f, 12.0f, 14.0f);
        // Moving by (0, 56) from (12, 14) starts the lower arc at (12, 70). It mirrors the upper
        // arc: it rises to y 61.44, 8.56 from its ends, then ends at (12 + 28.56 + 29.85, 70) =
        // (70.41, 70).
        $this$pathData$iv2.moveToRelative(0.0f, 56.0f);
        $this$pathData$iv2.smoothCurveToRelative(6.16f, -8.56f, 28.56f, -8.56f);
        $this$pathData$iv2.curveToRelative(22.41f, 0.0f, 29.85f, 8.56f, 29.85f, 8.56f);
        ImageVector.Builder.d($this$ImageVector$default$iv, $this$pathData$iv2.build(), CertChainBuilder.fillType(), "", null, 1.0f, new SolidColor(tokens.color(), null), 1.0f, 4.0f, CertChainBuilder.lineCap(), CertChainBuilder.lineJoin(), 10.0f, 0.0f, 0.0f, 0.0f, 14336, null);
        Size2 $this$pathData$iv3 = new Size2();
        // Clip for the left band: an open path from (39.97, 0.25) through (19.4, 42) to (19.4 +
        // 20.56, 42 + 41.7) = (39.96, 83.7).
        $this$pathData$iv3.moveTo(39.97f, 0.25f);
        $this$pathData$iv3.quadTo(19.4f, 3.64f, 19.4f, 42.0f);
        $this$pathData$iv3.curveToRelative(0.0f, 38.37f, 20.56f, 41.7f, 20.56f, 41.7f);
        // Rotation 0, pivot (0, 0), scale 1 and translation 0 leave the group untransformed. Its
        // only effect is the clip path passed last.
        $this$ImageVector$default$iv.addGroup("", 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0.0f, $this$pathData$iv3.build());
        Size2 $this$pathData$iv4 = new Size2();
        // The left band starts at the same point as its clip, (39.97, 0.25), so its outer edge
        // follows the clip's curve.
        $this$pathData$iv4.moveTo(39.97f, 0.25f);
        $this$pathData$iv4.lineTo(39.3f, -3.7f);
        $this$pathData$iv4.verticalLineToRelative(-0.03f);
        $this$pathData$iv4.lineToRelative(-0.04f, 0.01f);
        $this$pathData$iv4.lineToRelative(-0.1f, 0.02f);
        $this$pathData$iv4.lineToRelative(-0.29f, 0.06f);
        $this$pathData$iv4.curveToRelative(-0.23f, 0.05f, -0.54f, 0.13f, -0.91f, 0.24f);
        $this$pathData$iv4.curveToRelative(-0.74f, 0.22f, -1.74f, 0.58f, -2.9f, 1.13f);
        $this$pathData$iv4.curveToRelative(-2.35f, 1.12f, -5.35f, 3.03f, -8.31f, 6.28f);
        $this$pathData$iv4.curveTo(20.76f, 10.6f, 15.41f, 22.1f, 15.41f, 42.0f);
        $this$pathData$iv4.verticalLineToRelative(8.0f);
        $this$pathData$iv4.curveToRelative(0.0f, -18.45f, 4.93f, -27.84f, 9.24f, -32.57f);
        $this$pathData$iv4.curveToRelative(2.18f, -2.39f, 4.31f, -3.72f, 5.83f, -4.44f);
        $this$pathData$iv4.curveToRelative(0.76f, -0.36f, 1.37f, -0.57f, 1.75f, -0.68f);
        $this$pathData$iv4.lineToRelative(0.4f, -0.11f);
        $this$pathData$iv4.lineToRelative(0.05f, -0.01f);
        $this$pathData$iv4.verticalLineToRelative(-0.05f);
        $this$pathData$iv4.lineToRelative(-0.66f, -3.94f);
        $this$pathData$iv4.close();
        // The second subpath begins at (19.4, 42), the point where the clip's quadratic reaches
        // the band's widest x.
        $this$pathData$iv4.moveTo(19.4f, 42.0f);
        $this$pathData$iv4.verticalLineToRelative(-4.0f);
        $this$pathData$iv4.curveToRelative(0.0f, 19.91f, 5.35f, 31.4f, 11.32f, 37.93f);
        $this$pathData$iv4.curveToRelative(2.96f, 3.25f, 5.97f, 5.16f, 8.31f, 6.27f);
        $this$pathData$iv4.curveToRelative(1.17f, 0.55f, 2.17f, 0.9f, 2.91f, 1.12f);
        $this$pathData$iv4.lineToRelative(0.91f, 0.24f);
        $this$pathData$iv4.lineToRelative(0.3f, 0.06f);
        $this$pathData$iv4.lineToRelative(0.1f, 0.02f);
        $this$pathData$iv4.verticalLineToRelative(0.06f);
        $this$pathData$iv4.lineToRelative(0.65f, -3.94f);
        $this$pathData$iv4.lineToRelative(0.65f, -3.96f);
        $this$pathData$iv4.verticalLineToRelative(0.01f);
        $this$pathData$iv4.lineToRelative(0.02f, 0.01f);
        $this$pathData$iv4.verticalLineToRelative(0.01f);
        $this$pathData$iv4.verticalLineToRelative(-0.05f);
        $this$pathData$iv4.lineToRelative(-0.4f, -0.11f);
        $this$pathData$iv4.curveToRelative(-0.37f, -0.12f, -0.98f, -0.32f, -1.74f, -0.68f);
        $this$pathData$iv4.curveToRelative(-1.51f, -0.72f, -3.64f, -2.04f, -5.82f, -4.42f);
        $this$pathData$iv4.curveToRelative(-4.3f, -4.72f, -9.23f, -14.09f, -9.23f, -32.54f);
        $this$pathData$iv4.verticalLineToRelative(-4.0f);
        $this$pathData$iv4.close();
        ImageVector.Builder.d($this$ImageVector$default$iv, $this$pathData$iv4.build(), CertChainBuilder.fillType(), "", new SolidColor(tokens.color(), null), 1.0f, null, 1.0f, 0.0f, CertChainBuilder.lineCap(), CertChainBuilder.lineJoin(), 4.0f, 0.0f, 0.0f, 0.0f, 14336, null);
        // This closes the group opened by addGroup above. Without it, the right band would nest
        // inside the left clip.
        $this$ImageVector$default$iv.clearGroup();
        Size2 $this$pathData$iv5 = new Size2();
        // The right clip mirrors the left one about x ≈ 41.95, the midpoint of 39.97 and 43.92. It
        // bulges out to (63.6, 42) and ends at (43.92, 83.75).
        $this$pathData$iv5.moveTo(43.92f, 0.25f);
        $this$pathData$iv5.quadTo(63.6f, 3.64f, 63.6f, 42.0f);
        $this$pathData$iv5.quadTo(43.92f, 83.75f, 43.92f, 83.75f);
        // The same identity transform as the left group; only the clip path differs.
        $this$ImageVector$default$iv.addGroup("", 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0.0f, $this$pathData$iv5.build());
        Size2 $this$pathData$iv6 = new Size2();
        // The right band starts at its clip's first point, (43.92, 0.25), the mirror of the left
        // band's start.
        $this$pathData$iv6.moveTo(43.92f, 0.25f);
        $this$pathData$iv6.lineToRelative(-0.69f, 3.94f);
        $this$pathData$iv6.verticalLineToRelative(-0.04f);
        $this$pathData$iv6.verticalLineToRelative(0.04f);
        $this$pathData$iv6.lineToRelative(0.35f, 0.1f);
        $this$pathData$iv6.curveToRelative(0.36f, 0.11f, 0.93f, 0.32f, 1.64f, 0.67f);
        $this$pathData$iv6.curveToRelative(1.42f, 0.71f, 3.45f, 2.02f, 5.53f, 4.41f);
        $this$pathData$iv6.curveTo(54.87f, 14.1f, 59.6f, 23.51f, 59.6f, 42.0f);
        $this$pathData$iv6.verticalLineToRelative(8.01f);
        $this$pathData$iv6.curveToRelative(0.0f, -19.87f, -5.1f, -31.33f, -10.82f, -37.9f);
        $this$pathData$iv6.curveToRelative(-2.84f, -3.25f, -5.74f, -5.18f, -8.0f, -6.3f);
        $this$pathData$iv6.curveToRelative(-1.13f, -0.57f, -2.1f, -0.93f, -2.82f, -1.15f);
        $this$pathData$iv6.curveToRelative(-0.37f, -0.12f, -0.67f, -0.2f, -0.9f, -0.25f);
        $this$pathData$iv6.lineToRelative(-0.29f, -0.06f);
        $this$pathData$iv6.lineToRelative(-0.1f, -0.02f);
        $this$pathData$iv6.lineToRelative(-0.04f, -0.01f);
        $this$pathData$iv6.verticalLineToRelative(-0.02f);
        $this$pathData$iv6.lineToRelative(-0.7f, 3.94f);
        $this$pathData$iv6.close();
        // The lower subpath starts at (63.6, 42), where the right clip reaches its widest point.
        $this$pathData$iv6.moveTo(63.6f, 42.0f);
        $this$pathData$iv6.verticalLineToRelative(-4.0f);
        $this$pathData$iv6.curveToRelative(0.0f, 18.5f, -4.74f, 27.9f, -8.86f, 32.63f);
        $this$pathData$iv6.curveToRelative(-2.08f, 2.39f, -4.1f, 3.7f, -5.53f, 4.41f);
        $this$pathData$iv6.curveToRelative(-0.71f, 0.36f, -1.28f, 0.56f, -1.64f, 0.67f);
        $this$pathData$iv6.curveToRelative(-0.17f, 0.06f, -0.3f, 0.09f, -0.35f, 0.1f);
        $this$pathData$iv6.lineToRelative(-0.04f, 0.01f);
        $this$pathData$iv6.verticalLineToRelative(0.05f);
        $this$pathData$iv6.horizontalLineToRelative(79.8f);
        $this$pathData$iv6.lineToRelative(0.69f, 3.94f);
        $this$pathData$iv6.lineToRelative(0.69f, 3.95f);
        $this$pathData$iv6.verticalLineToRelative(0.02f);
        $this$pathData$iv6.lineToRelative(0.04f, -0.01f);
        $this$pathData$iv6.lineToRelative(0.1f, -0.02f);
        $this$pathData$iv6.lineToRelative(0.3f, -0.07f);
        $this$pathData$iv6.lineToRelative(0.89f, -0.24f);
        $this$pathData$iv6.curveToRelative(0.72f, -0.23f, 1.69f, -0.59f, 2.82f, -1.15f);
        $this$pathData$iv6.curveToRelative(2.26f, -1.13f, 5.16f, -3.06f, 8.0f, -6.31f);
        $this$pathData$iv6.curveTo(62.49f, 73.34f, 67.6f, 61.87f, 67.6f, 42.0f);
        $this$pathData$iv6.verticalLineToRelative(-4.0f);
        $this$pathData$iv6.close();
        ImageVector.Builder.d($this$ImageVector$default$iv, $this$pathData$iv6.build(), CertChainBuilder.fillType(), "", new SolidColor(tokens.color(), null), 1.0f, null, 1.0f, 0.0f, CertChainBuilder.lineCap(), CertChainBuilder.lineJoin(), 4.0f, 0.0f, 0.0f, 0.0f, 14336, null);
        // This clearGroup balances the second addGroup. Both groups are closed before build()
        // below.
        $this$ImageVector$default$iv.clearGroup();
        // The vector is built only after both groups are cleared and all four paths are passed,
        // and only then is the trace ended.
        ImageVector result$iv = $this$ImageVector$default$iv.build();
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        // Q follows traceEventEnd and pairs with the W call at the top.
        composer.Q();
        return result$iv;
    }
}
