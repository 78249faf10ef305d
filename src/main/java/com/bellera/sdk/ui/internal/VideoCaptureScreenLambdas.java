/*
 * Defines two Compose content lambdas, each built through l_2.b with its own key.
 * secondVideoContent draws a6_2.c with a j2_2.f modifier and hands it firstVideoLambda as content.
 * That lambda in turn calls VideoCaptureScreenKt.showCameraLoading. Both content methods use the
 * same (i & 3) != 2 test as the other lambda holders: i = 2 leads to composer.L() instead of
 * drawing.
 */
package com.bellera.sdk.ui.internal;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import d2.j2_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import m3.l_2;

import w2.a6_2;

public final class VideoCaptureScreenLambdas {
    public static final VideoCaptureScreenLambdas INSTANCE = new VideoCaptureScreenLambdas();

    public static Function2 firstVideoLambda = l_2.b(-2119793091, false, new Function2() {
        @Override
        public final Object invoke(Object given0, Object given1) {
            return VideoCaptureScreenLambdas.firstVideoContent((Composer) given0, ((Integer) given1).intValue());
        }
    });
    public static Function2 secondVideoLambda = l_2.b(-215908574, false, new Function2() {
        @Override
        public final Object invoke(Object given0, Object given1) {
            return VideoCaptureScreenLambdas.secondVideoContent((Composer) given0, ((Integer) given1).intValue());
        }
    });

    /**
     * Draws only the loading view, passing 0 as its flags regardless of i.
     */
    public static final Unit firstVideoContent(Composer composer, int i) {
        if (composer.p((i & 3) != 2, i & 1)) {
            if (androidx.compose.runtime.a_2.k()) {
                androidx.compose.runtime.a_2.o(-2119793091, i, -1, "com.bellera.sdk.ui.ui.screens.ComposableSingletons$VideoCaptureScreenKt.lambda$-2119793091.<anonymous> (VideoCaptureScreen.kt:665)");
            }
            VideoCaptureScreenKt.showCameraLoading(composer, 0);
            if (androidx.compose.runtime.a_2.k()) {
                androidx.compose.runtime.a_2.n();
            }
        } else {
            composer.L();
        }
        return Unit.a;
    }

    public static final Unit secondVideoContent(Composer composer, int i) {
        if (composer.p((i & 3) != 2, i & 1)) {
            if (androidx.compose.runtime.a_2.k()) {
                androidx.compose.runtime.a_2.o(-215908574, i, -1, "com.bellera.sdk.ui.ui.screens.ComposableSingletons$VideoCaptureScreenKt.lambda$-215908574.<anonymous> (VideoCaptureScreen.kt:664)");
            }
            // firstVideoLambda is read from the static field on each call, so reassigning it
            // changes what is drawn here. 12582918 is 0xC00006, which fully sets the two-bit slots
            // at bits 1 to 2 and 22 to 23, the positions of the first and eighth arguments.
            a6_2.c(j2_2.f(Modifier.a_5, 0.0f, 1, null), null, 0L, 0L, 0.0f, 0.0f, null, firstVideoLambda, composer, 12582918, 126);
            if (androidx.compose.runtime.a_2.k()) {
                androidx.compose.runtime.a_2.n();
            }
        } else {
            composer.L();
        }
        return Unit.a;
    }

    /**
     * Returns the current static field value, not a captured copy.
     */
    public final Function2 getFirstVideoLambda() {
        return firstVideoLambda;
    }

    public final Function2 getSecondVideoLambda() {
        return secondVideoLambda;
    }
}
