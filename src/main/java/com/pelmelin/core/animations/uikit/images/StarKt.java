/*
 * Builds, during composition, a five-pointed star ImageVector from one filled closed path in a
 * 960-unit square viewport. It uses the default fill colour, stroke cap, join and fill type, and
 * traces the work only while tracing is active.
 */
package com.pelmelin.core.animations.uikit.images;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.graphics.vector.ImageVector;

import c4.ColorValue;
import c4.SolidFill;

import h4.CertChainBuilder;
import h4.Size2;

import r5.FaceLocation;

public final class StarKt {

    public static final ImageVector getStar(Composer composer, int changed) {
        composer.W(1451150529);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1451150529, changed, -1, "com.pelmelin.core.animations.uikit.images.<get-Star> (Star.kt:14)");
        }
        // The default size is FaceLocation.toDp(24) on each side while the viewport stays 960, so
        // 40 path units cover one unit of the default size.
        ImageVector.Builder builder = new ImageVector.Builder("com.pelmelin.core.animations.uikit.images.Star",
                FaceLocation.toDp((float) 24), FaceLocation.toDp((float) 24), 960.0f,
                960.0f, 0L, 0, false, 224, null);
        SolidFill fill = new SolidFill(ColorValue.Companion.getDefault(), null);
        int strokeCap = CertChainBuilder.getDefaultStrokeCap();
        int strokeJoin = CertChainBuilder.getDefaultStrokeJoin();
        int fillType = CertChainBuilder.getDefaultFillType();
        // The outline is mirror-symmetric about x = 480: tip at (480, 80), side points at (80,
        // 370) and (880, 370), and feet at (233, 840) and (727, 840), with the inner corner (480,
        // 691) between the feet.
        Size2 pathBuilder = new Size2();
        pathBuilder.moveTo(233.0f, 840.0f);
        pathBuilder.lineToRelative(65.0f, -281.0f);
        pathBuilder.lineTo(80.0f, 370.0f);
        pathBuilder.lineToRelative(288.0f, -25.0f);
        pathBuilder.lineTo(480.0f, 80.0f);
        pathBuilder.lineToRelative(112.0f, 265.0f);
        pathBuilder.lineToRelative(288.0f, 25.0f);
        pathBuilder.lineToRelative(-218.0f, 189.0f);
        pathBuilder.lineToRelative(65.0f, 281.0f);
        pathBuilder.lineToRelative(-247.0f, -149.0f);
        pathBuilder.lineToRelative(-247.0f, 149.0f);
        pathBuilder.close();
        ImageVector.Builder.d(builder, pathBuilder.getNodes(), fillType, "", fill, 1.0f, null, 1.0f, 0.0f, strokeCap, strokeJoin, 4.0f, 0.0f,
                0.0f, 0.0f, 14336, null);
        ImageVector imageVector = builder.build();
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        composer.Q();
        return imageVector;
    }
}
