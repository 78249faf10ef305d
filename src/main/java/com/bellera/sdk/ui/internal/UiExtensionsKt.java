/*
 * Provides small context and density helpers. findActivity walks ContextWrapper base contexts
 * until it reaches an Activity. withLocale derives a context from a copied Configuration. The
 * remaining three functions convert values using the Density read through composer.n(s1_2.e()),
 * bracketed by the same a_2 trace pattern used elsewhere.
 */
package com.bellera.sdk.ui.internal;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.platform.s1_2;
import androidx.compose.ui.unit.Density;

import java.util.Locale;

public final class UiExtensionsKt {
    /**
     * Null or any non-wrapper context fails both instanceof checks and yields null. Deep wrapper
     * chains recurse once per level.
     */
    public static final Activity findActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextWrapper) {
            return findActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    /**
     * Returns a new Context that uses the given BCP 47 tag for both resources and layout
     * direction. For example, "ar" yields right-to-left. The Configuration object of the
     * original Resources is copied, and only the copy is modified.
     */
    public static final Context withLocale(Context context, String languageTag) {
        Locale locale = Locale.forLanguageTag(languageTag);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        return context.createConfigurationContext(configuration);
    }

    public static final float dpToPx(float f, Composer composer, int i) {
        if (androidx.compose.runtime.a_2.k()) {
            androidx.compose.runtime.a_2.o(1515120295, i, -1, "com.bellera.sdk.ui.utils.dpToPx (Extensions.kt:28)");
        }
        // The result depends only on f and the Density's C1, so it follows the density of the
        // current composition.
        float px = ((Density) composer.n(s1_2.e())).C1(f);
        if (androidx.compose.runtime.a_2.k()) {
            androidx.compose.runtime.a_2.n();
        }
        return px;
    }

    public static final float pxToDp(int i, Composer composer, int i2) {
        if (androidx.compose.runtime.a_2.k()) {
            androidx.compose.runtime.a_2.o(1215085432, i2, -1, "com.bellera.sdk.ui.utils.pxToDp (Extensions.kt:31)");
        }
        float dp = ((Density) composer.n(s1_2.e())).p1(i);
        if (androidx.compose.runtime.a_2.k()) {
            androidx.compose.runtime.a_2.n();
        }
        return dp;
    }

    public static final long toDpSize(long j, Composer composer, int i) {
        if (androidx.compose.runtime.a_2.k()) {
            androidx.compose.runtime.a_2.o(1953122769, i, -1, "com.bellera.sdk.ui.utils.toDpSize (Extensions.kt:35)");
        }
        Density density = (Density) composer.n(s1_2.e());
        // Width is packed in the high 32 bits, height in the low 32 bits
        long size = r5.f_2.a(density.p1((int) (j >> 32)), density.p1((int) (j & 0xffffffffL)));
        if (androidx.compose.runtime.a_2.k()) {
            androidx.compose.runtime.a_2.n();
        }
        return size;
    }
}
