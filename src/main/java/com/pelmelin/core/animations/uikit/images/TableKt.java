/*
 * Builds, during composition, a 390-unit square vector of a table from four filled paths whose
 * colours come from colour resources: a leg, the leg's side border, the table top and the top's
 * front edge. Paths are added in order to one ImageVector.Builder, so each later path paints over
 * earlier ones where they overlap. Because the colours are resolved through the composer, the
 * image reflects whatever those resources hold when it is built.
 */
package com.pelmelin.core.animations.uikit.images;

import androidx.annotation.Keep;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.graphics.vector.ImageVector;

import c4.SolidFill;

import com.pelmelin.core.R;

import h4.CertChainBuilder;
import h4.Size2;

import r5.FaceLocation;

import z4.SecInfoUtils;

public final class TableKt {

    @Keep
    public static final ImageVector getTable(Composer composer, int changed) {
        composer.W(-1895482477);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1895482477, changed, -1,
                    "com.pelmelin.core.animations.uikit.images.<get-Table> (Table.kt:19)");
        }
        ImageVector.Builder builder = new ImageVector.Builder("com.pelmelin.core.animations.uikit.images.TableNew",
                FaceLocation.toDp(390.0f), FaceLocation.toDp(390.0f), 390.0f, 390.0f, 0L,
                0, false, 224, null);
        // The colour lookup takes the composer, so this must run within composition like the rest
        // of the method.
        SolidFill fill = new SolidFill(SecInfoUtils.colorResource(R.color.readid_table_leg_color, composer, 0), null);
        int strokeCap = CertChainBuilder.getDefaultStrokeCap();
        int strokeJoin = CertChainBuilder.getDefaultStrokeJoin();
        int fillType = CertChainBuilder.getDefaultFillType();
        // Leg face: a quad from x 354.37 to 397 whose top slopes from y 250.87 up to 229 and whose
        // bottom runs from 416.5 down to 444.5.
        Size2 pathBuilder = new Size2();
        pathBuilder.moveTo(354.37f, 444.5f);
        pathBuilder.verticalLineTo(250.87f);
        pathBuilder.lineTo(397.0f, 229.0f);
        pathBuilder.verticalLineToRelative(187.5f);
        pathBuilder.lineToRelative(-42.63f, 28.0f);
        pathBuilder.close();
        ImageVector.Builder.d(builder, pathBuilder.getNodes(), fillType, "", fill, 1.0f, null, 1.0f, 0.0f, strokeCap, strokeJoin, 4.0f, 0.0f, 0.0f,
                0.0f, 14336, null);
        SolidFill fill2 = new SolidFill(SecInfoUtils.colorResource(R.color.readid_table_leg_border_color, composer, 0), null);
        int strokeCap2 = CertChainBuilder.getDefaultStrokeCap();
        int strokeJoin2 = CertChainBuilder.getDefaultStrokeJoin();
        int fillType2 = CertChainBuilder.getDefaultFillType();
        // A narrow strip from x 339.15 to 354.37 along the leg's left edge, sharing the leg's
        // corner at (354.37, 444.5).
        Size2 pathBuilder2 = new Size2();
        pathBuilder2.moveTo(339.15f, 432.0f);
        pathBuilder2.verticalLineTo(231.88f);
        pathBuilder2.lineToRelative(15.22f, 13.0f);
        pathBuilder2.verticalLineTo(444.5f);
        pathBuilder2.lineTo(339.15f, 432.0f);
        pathBuilder2.close();
        ImageVector.Builder.d(builder, pathBuilder2.getNodes(), fillType2, "", fill2, 1.0f, null, 1.0f, 0.0f, strokeCap2, strokeJoin2, 4.0f, 0.0f, 0.0f,
                0.0f, 14336, null);
        SolidFill fill3 = new SolidFill(SecInfoUtils.colorResource(R.color.readid_table_color, composer, 0), null);
        int strokeCap3 = CertChainBuilder.getDefaultStrokeCap();
        int strokeJoin3 = CertChainBuilder.getDefaultStrokeJoin();
        int fillType3 = CertChainBuilder.getDefaultFillType();
        // The top surface has corners at (-554.5, 256.5), (-176, 511), (445.02, 179.15) and
        // (71.86, -44.35). The third comes from the relative step (621.02, -331.85), and several
        // corners lie outside the 0 to 390 viewport.
        Size2 pathBuilder3 = new Size2();
        pathBuilder3.moveTo(-554.5f, 256.5f);
        pathBuilder3.lineTo(-176.0f, 511.0f);
        pathBuilder3.lineToRelative(621.02f, -331.85f);
        pathBuilder3.lineTo(71.86f, -44.35f);
        pathBuilder3.lineTo(-554.5f, 256.5f);
        pathBuilder3.close();
        ImageVector.Builder.d(builder, pathBuilder3.getNodes(), fillType3, "", fill3, 1.0f, null, 1.0f, 0.0f, strokeCap3, strokeJoin3, 4.0f, 0.0f, 0.0f,
                0.0f, 14336, null);
        SolidFill fill4 = new SolidFill(SecInfoUtils.colorResource(R.color.readid_table_border_color, composer, 0), null);
        int strokeCap4 = CertChainBuilder.getDefaultStrokeCap();
        int strokeJoin4 = CertChainBuilder.getDefaultStrokeJoin();
        int fillType4 = CertChainBuilder.getDefaultFillType();
        // Thickness strip under the top's front edge: it shares the line from (-176, 511) to (445,
        // 179.15) and hangs about 24 units below it, reaching (-176, 534.48) and (445, 203.28).
        Size2 pathBuilder4 = new Size2();
        pathBuilder4.moveTo(-176.0f, 534.48f);
        pathBuilder4.lineToRelative(621.0f, -331.2f);
        pathBuilder4.verticalLineToRelative(-24.13f);
        pathBuilder4.lineTo(-176.0f, 511.0f);
        pathBuilder4.verticalLineToRelative(23.48f);
        pathBuilder4.close();
        ImageVector.Builder.d(builder, pathBuilder4.getNodes(), fillType4, "", fill4, 1.0f, null, 1.0f, 0.0f, strokeCap4, strokeJoin4, 4.0f, 0.0f, 0.0f,
                0.0f, 14336, null);
        ImageVector imageVector = builder.build();
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        composer.Q();
        return imageVector;
    }
}
