/*
 * Renders a button whose label is the given text uppercased with Locale.ROOT. Nine parameters are
 * packed into two-bit change slots, and the optional ones are resolved to defaults before
 * everything goes to u_2.d. LargeButtonContent does the work and registers a restart lambda on the
 * scope from restartComposer.k(). That lambda calls LargeButton, which re-enters
 * LargeButtonContent with bit 0 of changed forced on, replaying the values resolved in the
 * previous pass. LargeButtonPreview follows the same restart pattern for a fixed "Continuer"
 * button.
 */
package com.bellera.sdk.ui.internal;

import a3.d4_2;
import a3.h3_2;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import c4.m1_2;

import d2.g2_2;
import d2.j2_2;
import d2.w1_2;

import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import w2.i3_2;
import w2.o_2;
import w2.p_2;
import w2.q7_2;
import w2.q_2;
import w2.u_2;

import y1.y_2;

public final class LargeButtonKt {
    /**
     * Serves as the restart entry point. The force argument is ignored, and only changed | 1 is
     * passed through h3_2.a, while defaults is forwarded unchanged.
     */
    public static final Unit LargeButton(String text, Function0 onClick, Modifier modifier, boolean enabled, q_2 elevation, y_2 border, r5.e_2 cornerRadius, w1_2 contentPadding, b2.l_2 interactionSource, int changed, int defaults, Composer composer, int force) {
        LargeButtonContent(text, onClick, modifier, enabled, elevation, border, cornerRadius, contentPadding, interactionSource, composer, h3_2.a(changed | 1), defaults);
        return Unit.a;
    }

    public static final void LargeButtonContent(String text, Function0 onClick, Modifier modifier, boolean enabled, q_2 elevation, y_2 border, r5.e_2 cornerRadius, w1_2 contentPadding, b2.l_2 interactionSource, Composer composer, int changed, int defaults) {
        // Change flags: for each parameter, whether it changed or falls back to its default
        int dirty = changed;
        // The composer returned by g(343869084) is used for every later call in this method,
        // including the k() that yields the restart scope.
        Composer restartComposer = composer.g(343869084);
        // Slots sit three bits apart, in parameter order: 0x6, 0x30, 0x180, 0xc00, 0x6000,
        // 0x30000, 0x180000, 0xc00000 and 0x6000000. A slot the caller left at zero gets its
        // higher bit when the composer check returns true and its lower bit otherwise. For text,
        // that means 4 when V(text) is true and 2 when it is false.
        if ((changed & 6) == 0) {
            dirty = (restartComposer.V(text) ? 4 : 2) | changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= restartComposer.F(onClick) ? 32 : 16;
        }
        // A defaulted modifier sets both slot bits (0x180) without consulting V. Under the
        // 0x2492493 mask this leaves only 0x80, the same pattern as an unchanged value.
        int modifierDefault = defaults & 4;
        Modifier currentModifier;
        if (modifierDefault != 0) {
            dirty |= 0x180;
            currentModifier = modifier;
        } else if ((changed & 0x180) == 0) {
            currentModifier = modifier;
            dirty |= restartComposer.V(modifier) ? 256 : 128;
        } else {
            currentModifier = modifier;
        }
        int enabledDefault = defaults & 8;
        if (enabledDefault != 0) {
            dirty |= 0xc00;
        } else if ((changed & 0xc00) == 0) {
            dirty |= restartComposer.a(enabled) ? 2048 : 1024;
        }
        q_2 currentElevation;
        // Unlike modifier, a defaulted elevation writes only the lower bit, 8192. The slot bits
        // under 0xe000 are cleared again later, once the default is resolved.
        if ((changed & 0x6000) == 0) {
            int elevationFlag;
            if ((defaults & 0x10) == 0) {
                currentElevation = elevation;
                if (restartComposer.V(elevation)) {
                    elevationFlag = 16384;
                } else {
                    elevationFlag = 8192;
                }
            } else {
                currentElevation = elevation;
                elevationFlag = 8192;
            }
            dirty |= elevationFlag;
        } else {
            currentElevation = elevation;
        }
        int borderDefault = defaults & 0x20;
        y_2 currentBorder;
        if (borderDefault != 0) {
            dirty |= 0x30000;
            currentBorder = border;
        } else if ((0x30000 & changed) == 0) {
            currentBorder = border;
            dirty |= restartComposer.V(border) ? 131072 : 65536;
        } else {
            currentBorder = border;
        }
        int cornerRadiusDefault = defaults & 0x40;
        if (cornerRadiusDefault != 0) {
            dirty |= 0x180000;
        } else if ((0x180000 & changed) == 0) {
            dirty |= restartComposer.V(cornerRadius) ? 1048576 : 524288;
        }
        w1_2 currentPadding;
        // Padding follows the elevation pattern. A default writes 4194304, and once the default
        // resolves, the mask 0xfe3fffff clears bits 0x1c00000.
        if ((0xc00000 & changed) == 0) {
            int paddingFlag;
            if ((defaults & 0x80) == 0) {
                currentPadding = contentPadding;
                if (restartComposer.V(contentPadding)) {
                    paddingFlag = 8388608;
                } else {
                    paddingFlag = 4194304;
                }
            } else {
                currentPadding = contentPadding;
                paddingFlag = 4194304;
            }
            dirty |= paddingFlag;
        } else {
            currentPadding = contentPadding;
        }
        int sourceDefault = defaults & 0x100;
        if (sourceDefault != 0) {
            dirty |= 0x6000000;
        } else if ((changed & 0x6000000) == 0) {
            dirty |= restartComposer.V(interactionSource) ? 67108864 : 33554432;
        }
        r5.e_2 currentCornerRadius;
        b2.l_2 currentSource;
        // 0x2492493 keeps bit 0 plus the lower bit of every slot, and 38347922 equals 0x2492492.
        // The test is false only when every slot shows just its lower bit and bit 0 is clear. In
        // that case the else branch keeps the passed values and calls L().
        if (restartComposer.p((dirty & 0x2492493) != 38347922, dirty & 1)) {
            restartComposer.G();
            // This branch runs when bit 0 of changed is set and P() is false, which is how
            // LargeButton re-enters. Defaults are not recomputed here, so the values captured for
            // the restart are reused, and only the elevation and padding slot bits are cleared.
            if ((changed & 1) != 0 && !restartComposer.P()) {
                restartComposer.L();
                if ((defaults & 0x10) != 0) {
                    dirty &= ~0xe000;
                }
                currentCornerRadius = cornerRadius;
                currentSource = interactionSource;
                dirty = (defaults & 0x80) != 0 ? dirty & 0xfe3fffff : dirty;
            } else {
                // Resolves each defaulted argument: Modifier.a_5, enabled true, elevation from
                // p_2.a.c, null border, null corner radius, p_2.a.d() padding and an interaction
                // source. The source is created with b2.k_2.a() only when D() returns the
                // sentinel.
                if (modifierDefault != 0) {
                    currentModifier = Modifier.a_5;
                }
                if (enabledDefault != 0) {
                    enabled = true;
                }
                if ((defaults & 0x10) != 0) {
                    currentElevation = p_2.a.c(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, restartComposer, p_2.r << 15, 31);
                    dirty &= ~0xe000;
                }
                if (borderDefault != 0) {
                    currentBorder = null;
                } else {
                    currentBorder = border;
                }
                currentCornerRadius = cornerRadiusDefault != 0 ? null : cornerRadius;
                if ((defaults & 0x80) != 0) {
                    currentPadding = p_2.a.d();
                    dirty &= 0xfe3fffff;
                } else {
                    currentPadding = contentPadding;
                }
                if (sourceDefault != 0) {
                    Object remembered = restartComposer.D();
                    if (remembered == Composer.a.a()) {
                        remembered = b2.k_2.a();
                        restartComposer.u(remembered);
                    }
                    currentSource = (b2.l_2) remembered;
                } else {
                    currentSource = interactionSource;
                }
            }
            // Closes the group opened by G() on both branches above, so the two calls stay paired.
            restartComposer.x();
            if (androidx.compose.runtime.a_2.k()) {
                androidx.compose.runtime.a_2.o(343869084, dirty, -1, "com.bellera.sdk.ui.ui.components.LargeButton (LargeButton.kt:31)");
            }
            Modifier buttonModifier = j2_2.h(j2_2.u(currentModifier, 0.0f, r5.e_2.g(400), 1, null), 0.0f, 1, null);
            // A null corner radius, which is also the default, falls back to r5.e_2.g(7).
            h2.h_2 shape = h2.i_2.c(currentCornerRadius != null ? currentCornerRadius.v() : r5.e_2.g(7));
            p_2 buttonDefaults = p_2.a;
            i3_2 theme = i3_2.a;
            int themeKey = i3_2.b;
            // The disabled container color is the theme's I() color passed through m1_2.k with
            // 0.5f. The disabled content color reuses the same s() value as the enabled content
            // color.
            long disabledContainerColor = m1_2.k(theme.a(restartComposer, themeKey).I(), 0.5f, 0.0f, 0.0f, 0.0f, 14, null);
            long disabledContentColor = theme.a(restartComposer, themeKey).s();
            o_2 colors = buttonDefaults.b(theme.a(restartComposer, themeKey).I(), theme.a(restartComposer, themeKey).s(), disabledContainerColor, disabledContentColor, restartComposer, p_2.r << 12, 0);
            // The label lambda captures text, and its key 370951340 matches the trace key in
            // LargeButtonLabel.
            m3.f_2 content = m3.l_2.d(370951340, true, new Function3() {
                @Override
                public final Object invoke(Object given0, Object given1, Object given2) {
                    return LargeButtonKt.LargeButtonLabel(text, (g2_2) given0, (Composer) given1, ((Integer) given2).intValue());
                }
            }, restartComposer, 54);
            // Shifts slots to the position of each argument in the u_2.d call. For example,
            // onClick's bits 0x30 >> 3 land in 0x6, enabled's 0xc00 >> 3 lands in 0x180, and
            // elevation's 0x6000 << 3 lands in 0x30000. Padding and source keep their positions,
            // and the content slot gets the constant 0x30000000.
            int dirtyShr3 = dirty >> 3;
            int dirtyShl3 = dirty << 3;
            u_2.d(onClick, buttonModifier, enabled, shape, colors, currentElevation, currentBorder, currentPadding, currentSource, content, restartComposer,
                    dirtyShr3 & 0x380 | (dirtyShr3 & 0xe | 0x30000000) | 0x70000 & dirtyShl3 | dirtyShl3 & 0x380000 | 0x1c00000 & dirty
                    | dirty & 0xe000000, 0);
            if (androidx.compose.runtime.a_2.k()) {
                androidx.compose.runtime.a_2.n();
            }
        } else {
            // Keeping the incoming values lets the restart lambda below replay them unchanged.
            restartComposer.L();
            currentCornerRadius = cornerRadius;
            currentBorder = border;
            currentPadding = contentPadding;
            currentSource = interactionSource;
        }
        // The restart lambda is registered only when k() returns a non-null scope. It passes the
        // original changed and defaults along with the resolved values.
        d4_2 scope = restartComposer.k();
        if (scope != null) {
            // These copies exist because the current* locals are reassigned above, and an
            // anonymous class can only capture effectively final variables.
            final Modifier finalModifier = currentModifier;
            final boolean finalEnabled = enabled;
            final q_2 finalElevation = currentElevation;
            final y_2 finalBorder = currentBorder;
            final r5.e_2 finalCornerRadius = currentCornerRadius;
            final w1_2 finalPadding = currentPadding;
            final b2.l_2 finalSource = currentSource;
            scope.a(new Function2() {
                @Override
                public final Object invoke(Object given0, Object given1) {
                    return LargeButtonKt.LargeButton(text, onClick, finalModifier, finalEnabled, finalElevation, finalBorder, finalCornerRadius, finalPadding, finalSource, changed, defaults, (Composer) given0, ((Integer) given1).intValue());
                }
            });
        }
    }

    /**
     * Mask 17 covers bits 0 and 4, so i = 16 takes the else branch. Uppercasing with Locale.ROOT
     * makes "Continuer" always become "CONTINUER", whatever the device locale. The text style
     * comes from i3_2.a.e(...).u().
     */
    public static final Unit LargeButtonLabel(String text, g2_2 scope, Composer composer, int i) {
        if (composer.p((i & 17) != 16, i & 1)) {
            if (androidx.compose.runtime.a_2.k()) {
                androidx.compose.runtime.a_2.o(370951340, i, -1, "com.bellera.sdk.ui.ui.components.LargeButton.<anonymous> (LargeButton.kt:52)");
            }
            q7_2.o(text.toUpperCase(Locale.ROOT), null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, i3_2.a.e(composer, i3_2.b).u(), composer, 0, 0, 131070);
            if (androidx.compose.runtime.a_2.k()) {
                androidx.compose.runtime.a_2.n();
            }
        } else {
            composer.L();
        }
        return Unit.a;
    }

    /**
     * Ignores force and sets bit 0 before calling LargeButtonPreview.
     */
    public static final Unit restartLargeButtonPreview(int i, Composer composer, int force) {
        LargeButtonPreview(composer, h3_2.a(i | 1));
        return Unit.a;
    }

    public static final void LargeButtonPreview(Composer composer, int i) {
        Composer restartComposer = composer.g(20399151);
        // Any nonzero i passes i != 0 to p, and only i = 0 passes false.
        if (restartComposer.p(i != 0, i & 1)) {
            if (androidx.compose.runtime.a_2.k()) {
                androidx.compose.runtime.a_2.o(20399151, i, -1, "com.bellera.sdk.ui.ui.components.LargeButtonPreview (LargeButton.kt:61)");
            }
            Object remembered = restartComposer.D();
            if (remembered == Composer.a.a()) {
                remembered = new Function0() {
                    @Override
                    public final Object invoke() {
                        return LargeButtonKt.previewOnClick();
                    }
                };
                restartComposer.u(remembered);
            }
            // 54 is 0x36, which fully sets the text and onClick slots, so V and F are not
            // consulted for them. 508 is 0x1FC, setting defaults bits 4 through 0x100, so all
            // seven optional arguments resolve as defaults. Because of this, the false given for
            // enabled becomes true.
            LargeButtonContent("Continuer", (Function0) remembered, null, false, null, null, null, null, null, restartComposer, 54, 508);
            if (androidx.compose.runtime.a_2.k()) {
                androidx.compose.runtime.a_2.n();
            }
        } else {
            restartComposer.L();
        }
        d4_2 scope = restartComposer.k();
        if (scope != null) {
            scope.a(new Function2() {
                @Override
                public final Object invoke(Object given0, Object given1) {
                    return LargeButtonKt.restartLargeButtonPreview(i, (Composer) given0, ((Integer) given1).intValue());
                }
            });
        }
    }

    /**
     * Has no side effect and is remembered once as the preview's click callback.
     */
    public static final Unit previewOnClick() {
        return Unit.a;
    }
}
