/*
 * Holds four Compose content lambdas, each built once through l_2.b with its own integer key and a
 * Function2 that unboxes (Composer, Integer) and forwards to a matching content method. Each
 * content method renders InstructionsScreenKt.InstructionsScreen with a callback that is created
 * once and reused on later passes, and whose only work is to return Unit.a. The four getters
 * expose the static fields through the INSTANCE singleton. They return whatever the fields hold at
 * call time, because the fields are not final.
 */
package com.bellera.sdk.ui.internal;

import androidx.compose.runtime.Composer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import m3.l_2;

public final class InstructionsScreenLambdas {
    public static final InstructionsScreenLambdas INSTANCE = new InstructionsScreenLambdas();

    /**
     * The same key 1181617878 goes to l_2.b here and to a_2.o in firstButtonContent. The anonymous
     * Function2 casts its first argument to Composer and unboxes its second argument as Integer,
     * so a wrong type throws ClassCastException and a null second argument throws
     * NullPointerException.
     */
    public static Function2 firstButtonLambda = l_2.b(1181617878, false, new Function2() {
        @Override
        public final Object invoke(Object given0, Object given1) {
            return InstructionsScreenLambdas.firstButtonContent((Composer) given0, ((Integer) given1).intValue());
        }
    });
    /**
     * Has the same shape as firstButtonLambda, with its own key 798465388, which also appears in
     * secondButtonContent's trace call.
     */
    public static Function2 secondButtonLambda = l_2.b(798465388, false, new Function2() {
        @Override
        public final Object invoke(Object given0, Object given1) {
            return InstructionsScreenLambdas.secondButtonContent((Composer) given0, ((Integer) given1).intValue());
        }
    });
    /**
     * Has the same shape as firstButtonLambda, with its own key 139989655, which also appears in
     * thirdButtonContent's trace call.
     */
    public static Function2 thirdButtonLambda = l_2.b(139989655, false, new Function2() {
        @Override
        public final Object invoke(Object given0, Object given1) {
            return InstructionsScreenLambdas.thirdButtonContent((Composer) given0, ((Integer) given1).intValue());
        }
    });
    /**
     * Has the same shape as firstButtonLambda, with the negative key -369686603, which also
     * appears in fourthButtonContent's trace call.
     */
    public static Function2 fourthButtonLambda = l_2.b(-369686603, false, new Function2() {
        @Override
        public final Object invoke(Object given0, Object given1) {
            return InstructionsScreenLambdas.fourthButtonContent((Composer) given0, ((Integer) given1).intValue());
        }
    });

    /**
     * The low two bits of i pick the branch. For i = 2, (i & 3) != 2 is false, and when p returns
     * false the else branch calls composer.L(). For i = 0 or i = 3 the test is true. Unit.a is
     * returned on both paths.
     */
    public static final Unit firstButtonContent(Composer composer, int i) {
        if (composer.p((i & 3) != 2, i & 1)) {
            // The a_2.o and a_2.n calls are both guarded by a_2.k(), so the trace entry and exit
            // are made together or not at all.
            if (androidx.compose.runtime.a_2.k()) {
                androidx.compose.runtime.a_2.o(1181617878, i, -1, "com.bellera.sdk.ui.ui.screens.ComposableSingletons$InstructionsScreenKt.lambda$1181617878.<anonymous> (InstructionsScreen.kt:160)");
            }
            // A new Function0 is built only when composer.D() returns the Composer.a.a() sentinel,
            // and it is then stored with composer.u(). Otherwise the object already returned by
            // D() is reused as the callback.
            Object remembered = composer.D();
            if (remembered == Composer.a.a()) {
                remembered = new Function0() {
                    @Override
                    public final Object invoke() {
                        return InstructionsScreenLambdas.onFirstAction();
                    }
                };
                composer.u(remembered);
            }
            // The callback goes in the third slot, and nulls fill slots 0, 1 and 3. The value 11
            // is binary 1011, which has exactly bits 0, 1 and 3 set.
            InstructionsScreenKt.InstructionsScreen(null, null, (Function0) remembered, null, composer, 384, 11);
            if (androidx.compose.runtime.a_2.k()) {
                androidx.compose.runtime.a_2.n();
            }
        } else {
            composer.L();
        }
        return Unit.a;
    }

    /**
     * Has no side effect, so the screen's third-argument callback does nothing when invoked.
     */
    public static final Unit onFirstAction() {
        return Unit.a;
    }

    /**
     * Identical to firstButtonContent apart from its key and the no-op callback it remembers.
     */
    public static final Unit secondButtonContent(Composer composer, int i) {
        if (composer.p((i & 3) != 2, i & 1)) {
            if (androidx.compose.runtime.a_2.k()) {
                androidx.compose.runtime.a_2.o(798465388, i, -1, "com.bellera.sdk.ui.ui.screens.ComposableSingletons$InstructionsScreenKt.lambda$798465388.<anonymous> (InstructionsScreen.kt:177)");
            }
            Object remembered = composer.D();
            if (remembered == Composer.a.a()) {
                remembered = new Function0() {
                    @Override
                    public final Object invoke() {
                        return InstructionsScreenLambdas.onSecondAction();
                    }
                };
                composer.u(remembered);
            }
            InstructionsScreenKt.InstructionsScreen(null, null, (Function0) remembered, null, composer, 384, 11);
            if (androidx.compose.runtime.a_2.k()) {
                androidx.compose.runtime.a_2.n();
            }
        } else {
            composer.L();
        }
        return Unit.a;
    }

    public static final Unit onSecondAction() {
        return Unit.a;
    }

    /**
     * Identical to firstButtonContent apart from its key and the no-op callback it remembers.
     */
    public static final Unit thirdButtonContent(Composer composer, int i) {
        if (composer.p((i & 3) != 2, i & 1)) {
            if (androidx.compose.runtime.a_2.k()) {
                androidx.compose.runtime.a_2.o(139989655, i, -1, "com.bellera.sdk.ui.ui.screens.ComposableSingletons$InstructionsScreenKt.lambda$139989655.<anonymous> (InstructionsScreen.kt:191)");
            }
            Object remembered = composer.D();
            if (remembered == Composer.a.a()) {
                remembered = new Function0() {
                    @Override
                    public final Object invoke() {
                        return InstructionsScreenLambdas.onThirdAction();
                    }
                };
                composer.u(remembered);
            }
            InstructionsScreenKt.InstructionsScreen(null, null, (Function0) remembered, null, composer, 384, 11);
            if (androidx.compose.runtime.a_2.k()) {
                androidx.compose.runtime.a_2.n();
            }
        } else {
            composer.L();
        }
        return Unit.a;
    }

    public static final Unit onThirdAction() {
        return Unit.a;
    }

    /**
     * Identical to firstButtonContent apart from its key and the no-op callback it remembers.
     */
    public static final Unit fourthButtonContent(Composer composer, int i) {
        if (composer.p((i & 3) != 2, i & 1)) {
            if (androidx.compose.runtime.a_2.k()) {
                androidx.compose.runtime.a_2.o(-369686603, i, -1, "com.bellera.sdk.ui.ui.screens.ComposableSingletons$InstructionsScreenKt.lambda$-369686603.<anonymous> (InstructionsScreen.kt:205)");
            }
            Object remembered = composer.D();
            if (remembered == Composer.a.a()) {
                remembered = new Function0() {
                    @Override
                    public final Object invoke() {
                        return InstructionsScreenLambdas.onFourthAction();
                    }
                };
                composer.u(remembered);
            }
            InstructionsScreenKt.InstructionsScreen(null, null, (Function0) remembered, null, composer, 384, 11);
            if (androidx.compose.runtime.a_2.k()) {
                androidx.compose.runtime.a_2.n();
            }
        } else {
            composer.L();
        }
        return Unit.a;
    }

    public static final Unit onFourthAction() {
        return Unit.a;
    }

    /**
     * Each getter reads its static field when called rather than a copy, so a reassignment of the
     * field is visible here.
     */
    public final Function2 getFourthButtonLambda() {
        return fourthButtonLambda;
    }

    public final Function2 getFirstButtonLambda() {
        return firstButtonLambda;
    }

    public final Function2 getThirdButtonLambda() {
        return thirdButtonLambda;
    }

    public final Function2 getSecondButtonLambda() {
        return secondButtonLambda;
    }
}
