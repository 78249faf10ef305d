/*
 * Holds fifteen text styles in three size groups, compact, medium and expanded. Each group has the
 * same five roles: headlineMedium, titleSmall, bodySmall, bodyMedium and labelMedium. Every style
 * is built once at class load with a font size in sp, a weight from FontWeight.b and the same
 * n_2.b.b() value, with the remaining arguments passed as 0 or null. The styles live in public
 * mutable statics that getters return and setters replace. A setter call therefore changes what
 * every later getter call returns for that role.
 */
package com.bellera.sdk.ui.ui.theme;

import androidx.compose.ui.text.TextStyle;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.text.font.n_2;
import unit.TextUnits;

public final class TypeKt {
    /**
     * Compact sizes are 24, 18, 14, 16 and 14 sp for headline, title, body small, body medium and
     * label. Headline and title use FontWeight.b.a(), the two body styles use FontWeight.b.d(),
     * and label uses FontWeight.b.c(). Every group keeps this weight pattern.
     */
    public static TextStyle compactHeadlineMedium = new TextStyle(0L, TextUnits.sp(24), FontWeight.b.a(), null, null, n_2.b.b(), null, 0L, null, null, null, 0L, null, null, null, 0, 0, 0L, null, null, null, 0, 0, null, 16777177, null);
    public static TextStyle compactTitleSmall = new TextStyle(0L, TextUnits.sp(18), FontWeight.b.a(), null, null, n_2.b.b(), null, 0L, null, null, null, 0L, null, null, null, 0, 0, 0L, null, null, null, 0, 0, null, 16777177, null);
    public static TextStyle compactBodySmall = new TextStyle(0L, TextUnits.sp(14), FontWeight.b.d(), null, null, n_2.b.b(), null, 0L, null, null, null, 0L, null, null, null, 0, 0, 0L, null, null, null, 0, 0, null, 16777177, null);
    public static TextStyle compactBodyMedium = new TextStyle(0L, TextUnits.sp(16), FontWeight.b.d(), null, null, n_2.b.b(), null, 0L, null, null, null, 0L, null, null, null, 0, 0, 0L, null, null, null, 0, 0, null, 16777177, null);
    public static TextStyle compactLabelMedium = new TextStyle(0L, TextUnits.sp(14), FontWeight.b.c(), null, null, n_2.b.b(), null, 0L, null, null, null, 0L, null, null, null, 0, 0, 0L, null, null, null, 0, 0, null, 16777177, null);
    /**
     * Medium adds 4 sp to each compact size except label, which gains 2: headline 24 to 28, title
     * 18 to 22, body small 14 to 18, body medium 16 to 20, label 14 to 16.
     */
    public static TextStyle mediumHeadlineMedium = new TextStyle(0L, TextUnits.sp(28), FontWeight.b.a(), null, null, n_2.b.b(), null, 0L, null, null, null, 0L, null, null, null, 0, 0, 0L, null, null, null, 0, 0, null, 16777177, null);
    public static TextStyle mediumTitleSmall = new TextStyle(0L, TextUnits.sp(22), FontWeight.b.a(), null, null, n_2.b.b(), null, 0L, null, null, null, 0L, null, null, null, 0, 0, 0L, null, null, null, 0, 0, null, 16777177, null);
    public static TextStyle mediumBodySmall = new TextStyle(0L, TextUnits.sp(18), FontWeight.b.d(), null, null, n_2.b.b(), null, 0L, null, null, null, 0L, null, null, null, 0, 0, 0L, null, null, null, 0, 0, null, 16777177, null);
    public static TextStyle mediumBodyMedium = new TextStyle(0L, TextUnits.sp(20), FontWeight.b.d(), null, null, n_2.b.b(), null, 0L, null, null, null, 0L, null, null, null, 0, 0, 0L, null, null, null, 0, 0, null, 16777177, null);
    public static TextStyle mediumLabelMedium = new TextStyle(0L, TextUnits.sp(16), FontWeight.b.c(), null, null, n_2.b.b(), null, 0L, null, null, null, 0L, null, null, null, 0, 0, 0L, null, null, null, 0, 0, null, 16777177, null);
    /**
     * Expanded adds 4, 2, 4, 4 and 2 sp to the medium sizes. Expanded titleSmall at 24 sp with
     * FontWeight.b.a() is built from the same arguments as compactHeadlineMedium. Expanded
     * bodyMedium is also 24 sp but takes the body weight.
     */
    public static TextStyle expandedHeadlineMedium = new TextStyle(0L, TextUnits.sp(32), FontWeight.b.a(), null, null, n_2.b.b(), null, 0L, null, null, null, 0L, null, null, null, 0, 0, 0L, null, null, null, 0, 0, null, 16777177, null);
    public static TextStyle expandedTitleSmall = new TextStyle(0L, TextUnits.sp(24), FontWeight.b.a(), null, null, n_2.b.b(), null, 0L, null, null, null, 0L, null, null, null, 0, 0, 0L, null, null, null, 0, 0, null, 16777177, null);
    public static TextStyle expandedBodySmall = new TextStyle(0L, TextUnits.sp(22), FontWeight.b.d(), null, null, n_2.b.b(), null, 0L, null, null, null, 0L, null, null, null, 0, 0, 0L, null, null, null, 0, 0, null, 16777177, null);
    public static TextStyle expandedBodyMedium = new TextStyle(0L, TextUnits.sp(24), FontWeight.b.d(), null, null, n_2.b.b(), null, 0L, null, null, null, 0L, null, null, null, 0, 0, 0L, null, null, null, 0, 0, null, 16777177, null);
    public static TextStyle expandedLabelMedium = new TextStyle(0L, TextUnits.sp(18), FontWeight.b.c(), null, null, n_2.b.b(), null, 0L, null, null, null, 0L, null, null, null, 0, 0, 0L, null, null, null, 0, 0, null, 16777177, null);

    /**
     * Returns the stored reference, so two calls with no setter call between them give the same
     * object. Compose TextStyle is immutable, so a caller cannot alter the shared style through
     * it.
     */
    public static final TextStyle getBellera_theme_type_compact_bodyMedium() {
        return compactBodyMedium;
    }

    public static final TextStyle getBellera_theme_type_compact_bodySmall() {
        return compactBodySmall;
    }

    public static final TextStyle getBellera_theme_type_compact_headlineMedium() {
        return compactHeadlineMedium;
    }

    public static final TextStyle getBellera_theme_type_compact_labelMedium() {
        return compactLabelMedium;
    }

    public static final TextStyle getBellera_theme_type_compact_titleSmall() {
        return compactTitleSmall;
    }

    /**
     * Getters are split by size group, and none falls back to another group. Code that switches
     * groups must call the matching getter for each role it uses.
     */
    public static final TextStyle getBellera_theme_type_expanded_bodyMedium() {
        return expandedBodyMedium;
    }

    public static final TextStyle getBellera_theme_type_expanded_bodySmall() {
        return expandedBodySmall;
    }

    public static final TextStyle getBellera_theme_type_expanded_headlineMedium() {
        return expandedHeadlineMedium;
    }

    public static final TextStyle getBellera_theme_type_expanded_labelMedium() {
        return expandedLabelMedium;
    }

    public static final TextStyle getBellera_theme_type_expanded_titleSmall() {
        return expandedTitleSmall;
    }

    public static final TextStyle getBellera_theme_type_medium_bodyMedium() {
        return mediumBodyMedium;
    }

    public static final TextStyle getBellera_theme_type_medium_bodySmall() {
        return mediumBodySmall;
    }

    public static final TextStyle getBellera_theme_type_medium_headlineMedium() {
        return mediumHeadlineMedium;
    }

    public static final TextStyle getBellera_theme_type_medium_labelMedium() {
        return mediumLabelMedium;
    }

    public static final TextStyle getBellera_theme_type_medium_titleSmall() {
        return mediumTitleSmall;
    }

    /**
     * Setters store the given reference without a null check. Passing null makes the matching
     * getter return null, and results callers obtained earlier keep the old style. To change one
     * attribute, build a new TextStyle, for example with copy on the current value, and pass it
     * here.
     */
    public static final void setBellera_theme_type_compact_bodyMedium(TextStyle textStyle) {
        compactBodyMedium = textStyle;
    }

    public static final void setBellera_theme_type_compact_bodySmall(TextStyle textStyle) {
        compactBodySmall = textStyle;
    }

    public static final void setBellera_theme_type_compact_headlineMedium(TextStyle textStyle) {
        compactHeadlineMedium = textStyle;
    }

    public static final void setBellera_theme_type_compact_labelMedium(TextStyle textStyle) {
        compactLabelMedium = textStyle;
    }

    public static final void setBellera_theme_type_compact_titleSmall(TextStyle textStyle) {
        compactTitleSmall = textStyle;
    }

    public static final void setBellera_theme_type_expanded_bodyMedium(TextStyle textStyle) {
        expandedBodyMedium = textStyle;
    }

    public static final void setBellera_theme_type_expanded_bodySmall(TextStyle textStyle) {
        expandedBodySmall = textStyle;
    }

    public static final void setBellera_theme_type_expanded_headlineMedium(TextStyle textStyle) {
        expandedHeadlineMedium = textStyle;
    }

    public static final void setBellera_theme_type_expanded_labelMedium(TextStyle textStyle) {
        expandedLabelMedium = textStyle;
    }

    public static final void setBellera_theme_type_expanded_titleSmall(TextStyle textStyle) {
        expandedTitleSmall = textStyle;
    }

    /**
     * Each of the fifteen styles has its own field. Setting a medium style leaves the compact and
     * expanded styles of the same role unchanged.
     */
    public static final void setBellera_theme_type_medium_bodyMedium(TextStyle textStyle) {
        mediumBodyMedium = textStyle;
    }

    public static final void setBellera_theme_type_medium_bodySmall(TextStyle textStyle) {
        mediumBodySmall = textStyle;
    }

    public static final void setBellera_theme_type_medium_headlineMedium(TextStyle textStyle) {
        mediumHeadlineMedium = textStyle;
    }

    public static final void setBellera_theme_type_medium_labelMedium(TextStyle textStyle) {
        mediumLabelMedium = textStyle;
    }

    /**
     * There is no reset method. Restoring a default means passing a style built like the
     * initializer; for medium titleSmall that is 22 sp, FontWeight.b.a() and n_2.b.b().
     */
    public static final void setBellera_theme_type_medium_titleSmall(TextStyle textStyle) {
        mediumTitleSmall = textStyle;
    }
}
