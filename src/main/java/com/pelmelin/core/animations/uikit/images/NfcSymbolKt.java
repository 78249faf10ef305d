/*
 * Builds a 21.7 by 12.6 vector image from two filled paths: a disc, and two horizontal bands whose
 * inner edges arch away from it. Both paths use the default fill colour, stroke cap, join and fill
 * type. They are added in order to one ImageVector.Builder before build() returns the image, and
 * composition tracing wraps the work only while a trace runs.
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

public final class NfcSymbolKt {

    public static final ImageVector getNfcSymbol(Composer composer, int changed) {
        composer.W(-1574688824);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1574688824, changed, -1, "com.pelmelin.core.animations.uikit.images.<get-NfcSymbol> (NfcSymbol.kt:12)");
        }
        // The default size passes the viewport numbers through FaceLocation.toDp, so path
        // coordinates map directly onto that size.
        ImageVector.Builder builder = new ImageVector.Builder("com.pelmelin.core.animations.uikit.images.NfcSymbol",
                FaceLocation.toDp((float) 21.7), FaceLocation.toDp((float) 12.6), 21.7f,
                12.6f, 0L, 0, false, 224, null);
        ColorValue.Companion colors = ColorValue.Companion;
        SolidFill fill = new SolidFill(colors.getDefault(), null);
        int strokeCap = CertChainBuilder.getDefaultStrokeCap();
        int strokeJoin = CertChainBuilder.getDefaultStrokeJoin();
        int fillType = CertChainBuilder.getDefaultFillType();
        // Closed disc of radius 2.7 around (10.89, 6.3): the curves pass (13.6, 6.3), (10.89, 3.6)
        // and (8.17, 6.3) before returning to (10.89, 9.0).
        Size2 pathBuilder = new Size2();
        pathBuilder.moveTo(10.89f, 9.0f);
        pathBuilder.curveToRelative(1.5f, 0.0f, 2.71f, -1.2f, 2.71f, -2.7f);
        pathBuilder.curveToRelative(0.0f, -1.49f, -1.21f, -2.7f, -2.71f, -2.7f);
        pathBuilder.reflectiveCurveTo(8.17f, 4.81f, 8.17f, 6.3f);
        pathBuilder.curveTo(8.17f, 7.8f, 9.4f, 9.0f, 10.9f, 9.0f);
        pathBuilder.close();
        ImageVector.Builder.d(builder, pathBuilder.getNodes(), fillType, "", fill, 1.0f, null, 1.0f, 0.0f, strokeCap, strokeJoin, 4.0f, 0.0f,
                0.0f, 0.0f, 14336, null);
        SolidFill fill2 = new SolidFill(colors.getDefault(), null);
        int strokeCap2 = CertChainBuilder.getDefaultStrokeCap();
        int strokeJoin2 = CertChainBuilder.getDefaultStrokeJoin();
        int fillType2 = CertChainBuilder.getDefaultFillType();
        // A top band from y 0 to 5.4 and a bottom band from y 7.2 to 12.6, each notched by an arch
        // that bends away from the disc.
        Size2 pathBuilder2 = new Size2();
        pathBuilder2.moveTo(0.0f, 0.0f);
        pathBuilder2.verticalLineToRelative(5.4f);
        pathBuilder2.horizontalLineToRelative(6.42f);
        // The top arch peaks at (10.85, 1.8), which is 1.8 above the disc's top at 3.6.
        pathBuilder2.curveToRelative(0.2f, -1.02f, 0.76f, -1.93f, 1.57f, -2.59f);
        pathBuilder2.curveToRelative(0.8f, -0.65f, 1.82f, -1.01f, 2.86f, -1.01f);
        pathBuilder2.curveToRelative(1.05f, 0.0f, 2.06f, 0.36f, 2.86f, 1.01f);
        pathBuilder2.curveToRelative(0.81f, 0.66f, 1.37f, 1.57f, 1.58f, 2.59f);
        pathBuilder2.horizontalLineToRelative(6.42f);
        pathBuilder2.verticalLineTo(0.0f);
        pathBuilder2.horizontalLineTo(0.0f);
        pathBuilder2.close();
        // After close() the current point is back at (0, 0), so this relative move lands on the
        // corner (21.7, 12.6).
        pathBuilder2.moveToRelative(21.7f, 12.6f);
        pathBuilder2.verticalLineTo(7.2f);
        pathBuilder2.horizontalLineToRelative(-6.4f);
        // The bottom arch dips to about (10.86, 10.8), which is 1.8 below the disc's bottom at
        // 9.0.
        pathBuilder2.curveToRelative(-0.21f, 1.02f, -0.77f, 1.93f, -1.58f, 2.59f);
        pathBuilder2.curveToRelative(-0.8f, 0.65f, -1.81f, 1.01f, -2.86f, 1.01f);
        pathBuilder2.curveToRelative(-1.04f, 0.0f, -2.05f, -0.36f, -2.86f, -1.01f);
        pathBuilder2.curveToRelative(-0.8f, -0.66f, -1.36f, -1.57f, -1.57f, -2.6f);
        pathBuilder2.horizontalLineTo(0.0f);
        pathBuilder2.verticalLineToRelative(5.4f);
        pathBuilder2.horizontalLineToRelative(21.7f);
        pathBuilder2.close();
        ImageVector.Builder.d(builder, pathBuilder2.getNodes(), fillType2, "", fill2, 1.0f, null, 1.0f, 0.0f, strokeCap2, strokeJoin2, 4.0f, 0.0f,
                0.0f, 0.0f, 14336, null);
        ImageVector imageVector = builder.build();
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        composer.Q();
        return imageVector;
    }
}
