/*
 * Holds eight composable lambdas for four variants of the camera permission screen: start,
 * continue, retry and dismiss. Each Screen lambda calls a6_2.c with a modifier from j2_2.f and
 * hands it the matching Content lambda; each Content lambda remembers a click handler in the
 * composer and calls CameraPermissionScreenKt.cameraPermission with it. The lambdas sit in public
 * static fields as results of m3.l_2.b applied to a fixed int key, and every body follows the same
 * pattern: skip when the composer allows, otherwise run between optional trace events.
 */
package com.bellera.sdk.ui.internal;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.Modifier;

import d2.j2_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import w2.a6_2;

public final class CameraPermissionComposables {
    /**
     * Singleton through which callers reach the instance getters; it holds no state of its own, as
     * every field is static.
     */
    public static final CameraPermissionComposables INSTANCE = new CameraPermissionComposables();
    /**
     * The int passed to m3.l_2.b equals the key dismissContent gives traceEventStart; the lambda
     * unboxes the Integer changed and forwards both arguments.
     */
    public static Function2 dismissContentLambda = m3.l_2.b(-564294305, false,
            (Function2) (composer, changed) -> dismissContent((Composer) composer, ((Integer) changed).intValue()));
    /**
     * Its body reads dismissContentLambda when invoked, not here, so it sees whatever that field
     * holds at call time.
     */
    public static Function2 dismissScreenLambda = m3.l_2.b(844715716, false,
            (Function2) (composer, changed) -> dismissScreen((Composer) composer, ((Integer) changed).intValue()));
    public static Function2 continueContentLambda = m3.l_2.b(1070594117, false,
            (Function2) (composer, changed) -> continueContent((Composer) composer, ((Integer) changed).intValue()));
    public static Function2 continueScreenLambda = m3.l_2.b(-130879936, false,
            (Function2) (composer, changed) -> continueScreen((Composer) composer, ((Integer) changed).intValue()));
    public static Function2 retryContentLambda = m3.l_2.b(-1896145843, false,
            (Function2) (composer, changed) -> retryContent((Composer) composer, ((Integer) changed).intValue()));
    public static Function2 retryScreenLambda = m3.l_2.b(68022728, false,
            (Function2) (composer, changed) -> retryScreen((Composer) composer, ((Integer) changed).intValue()));
    public static Function2 startContentLambda = m3.l_2.b(931745281, false,
            (Function2) (composer, changed) -> startContent((Composer) composer, ((Integer) changed).intValue()));
    public static Function2 startScreenLambda = m3.l_2.b(1691428838, false,
            (Function2) (composer, changed) -> startScreen((Composer) composer, ((Integer) changed).intValue()));

    /**
     * Returns Unit.INSTANCE and does nothing else, so a click in the continue variant changes no
     * state; the three handlers below behave the same.
     */
    public static final Unit onContinueClick() {
        return Unit.INSTANCE;
    }

    public static final Unit onStartClick() {
        return Unit.INSTANCE;
    }

    public static final Unit onRetryClick() {
        return Unit.INSTANCE;
    }

    public static final Unit onDismissClick() {
        return Unit.INSTANCE;
    }

    /**
     * Getters read the non-final static fields on each call, so a later reassignment of a field is
     * what they return.
     */
    public final Function2 getContinueScreenLambda() {
        return continueScreenLambda;
    }

    public final Function2 getRetryContentLambda() {
        return retryContentLambda;
    }

    public final Function2 getDismissContentLambda() {
        return dismissContentLambda;
    }

    public final Function2 getContinueContentLambda() {
        return continueContentLambda;
    }

    public final Function2 getStartScreenLambda() {
        return startScreenLambda;
    }

    public final Function2 getRetryScreenLambda() {
        return retryScreenLambda;
    }

    public final Function2 getDismissScreenLambda() {
        return dismissScreenLambda;
    }

    public final Function2 getStartContentLambda() {
        return startContentLambda;
    }

    /**
     * Content body for the continue variant; dismissContent, retryContent and startContent differ
     * only in trace key and in which handler they remember.
     */
    public static final Unit continueContent(Composer composer, int changed) {
        // Only the low two bits of changed decide skipping: changed = 2 gives 2 & 3 = 2, so the
        // first argument is false and the composer may skip to the group end; changed = 1 or 0
        // makes it true and the body runs, with bit 0 passed as the second argument.
        if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            // Tracing is checked with isTraceInProgress at both ends so traceEventStart and
            // traceEventEnd stay paired; the key matches the one given to m3.l_2.b for this
            // lambda.
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1070594117, changed, -1,
                        "com.bellera.sdk.ui.ui.screens.ComposableSingletons$CameraPermissionScreenKt.lambda$1070594117.<anonymous> (CameraPermissionScreen.kt:149)");
            }
            // On the first composition the slot holds Composer.Companion.getEmpty(), so the method
            // reference is created and stored; later recompositions read back the same instance,
            // keeping the onClick argument to cameraPermission identical between runs.
            Object onClick = composer.rememberedValue();
            if (onClick == Composer.Companion.getEmpty()) {
                onClick = (Function0) CameraPermissionComposables::onContinueClick;
                composer.updateRememberedValue(onClick);
            }
            // Both leading arguments are null, and only the click handler varies across the four
            // Content bodies.
            CameraPermissionScreenKt.cameraPermission(null, null, (Function0) onClick, composer, 384, 3);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            // Reached when the composer allows skipping; skipToGroupEnd keeps the content already
            // composed instead of calling cameraPermission again.
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Screen body for the start variant; continueScreen, retryScreen and dismissScreen differ only
     * in trace key and in the Content lambda passed to a6_2.c.
     */
    public static final Unit startScreen(Composer composer, int changed) {
        if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1691428838, changed, -1,
                        "com.bellera.sdk.ui.ui.screens.ComposableSingletons$CameraPermissionScreenKt.lambda$1691428838.<anonymous> (CameraPermissionScreen.kt:184)");
            }
            // startContentLambda is read from its static field at this point, so it must be
            // assigned before the first composition, which class initialisation ensures.
            a6_2.c(j2_2.f(Modifier.Companion, 0.0f, 1, null),
                    null,
                    0L,
                    0L,
                    0.0f,
                    0.0f,
                    null,
                    startContentLambda,
                    composer, 12582918, 126);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Same skip and trace pattern as startScreen; only retryContentLambda and the trace key
     * change.
     */
    public static final Unit retryScreen(Composer composer, int changed) {
        if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(68022728, changed, -1,
                        "com.bellera.sdk.ui.ui.screens.ComposableSingletons$CameraPermissionScreenKt.lambda$68022728.<anonymous> (CameraPermissionScreen.kt:166)");
            }
            a6_2.c(j2_2.f(Modifier.Companion, 0.0f, 1, null),
                    null,
                    0L,
                    0L,
                    0.0f,
                    0.0f,
                    null,
                    retryContentLambda,
                    composer, 12582918, 126);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * dismissScreenLambda wraps this method under the same key that is traced here.
     */
    public static final Unit dismissScreen(Composer composer, int changed) {
        if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(844715716, changed, -1,
                        "com.bellera.sdk.ui.ui.screens.ComposableSingletons$CameraPermissionScreenKt.lambda$844715716.<anonymous> (CameraPermissionScreen.kt:124)");
            }
            a6_2.c(j2_2.f(Modifier.Companion, 0.0f, 1, null),
                    null,
                    0L,
                    0L,
                    0.0f,
                    0.0f,
                    null,
                    dismissContentLambda,
                    composer, 12582918, 126);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Remembers onStartClick in place of onContinueClick; otherwise identical to continueContent.
     */
    public static final Unit startContent(Composer composer, int changed) {
        if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(931745281, changed, -1,
                        "com.bellera.sdk.ui.ui.screens.ComposableSingletons$CameraPermissionScreenKt.lambda$931745281.<anonymous> (CameraPermissionScreen.kt:185)");
            }
            Object onClick = composer.rememberedValue();
            if (onClick == Composer.Companion.getEmpty()) {
                onClick = (Function0) CameraPermissionComposables::onStartClick;
                composer.updateRememberedValue(onClick);
            }
            CameraPermissionScreenKt.cameraPermission(null, null, (Function0) onClick, composer, 384, 3);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Wraps continueContentLambda in a6_2.c; this method is what getContinueScreenLambda's field
     * invokes.
     */
    public static final Unit continueScreen(Composer composer, int changed) {
        if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-130879936, changed, -1,
                        "com.bellera.sdk.ui.ui.screens.ComposableSingletons$CameraPermissionScreenKt.lambda$-130879936.<anonymous> (CameraPermissionScreen.kt:148)");
            }
            a6_2.c(j2_2.f(Modifier.Companion, 0.0f, 1, null),
                    null,
                    0L,
                    0L,
                    0.0f,
                    0.0f,
                    null,
                    continueContentLambda,
                    composer, 12582918, 126);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            // As in the other bodies, a skip leaves the current content as it is and emits no
            // trace events.
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Retry variant: remembers onRetryClick and is traced under the same key as
     * retryContentLambda.
     */
    public static final Unit retryContent(Composer composer, int changed) {
        if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1896145843, changed, -1,
                        "com.bellera.sdk.ui.ui.screens.ComposableSingletons$CameraPermissionScreenKt.lambda$-1896145843.<anonymous> (CameraPermissionScreen.kt:167)");
            }
            Object onClick = composer.rememberedValue();
            if (onClick == Composer.Companion.getEmpty()) {
                onClick = (Function0) CameraPermissionComposables::onRetryClick;
                composer.updateRememberedValue(onClick);
            }
            CameraPermissionScreenKt.cameraPermission(null, null, (Function0) onClick, composer, 384, 3);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Dismiss variant; its remembered handler is onDismissClick, which like the others only
     * returns Unit.INSTANCE.
     */
    public static final Unit dismissContent(Composer composer, int changed) {
        if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-564294305, changed, -1,
                        "com.bellera.sdk.ui.ui.screens.ComposableSingletons$CameraPermissionScreenKt.lambda$-564294305.<anonymous> (CameraPermissionScreen.kt:125)");
            }
            Object onClick = composer.rememberedValue();
            if (onClick == Composer.Companion.getEmpty()) {
                onClick = (Function0) CameraPermissionComposables::onDismissClick;
                composer.updateRememberedValue(onClick);
            }
            CameraPermissionScreenKt.cameraPermission(null, null, (Function0) onClick, composer, 384, 3);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            // Skipping still returns Unit.INSTANCE, the value every lambda here yields whether or
            // not the body ran.
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
