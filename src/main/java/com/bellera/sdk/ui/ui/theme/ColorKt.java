/*
 * Builds a fixed set of base color tones, each packed into a long by ColorFactory.fromArgb, and
 * from them a light palette and a dark palette of role slots such as primary, surface and scrim.
 * The base tones are final. The role slots are mutable statics that start as copies of a tone, or
 * of ColorValue.Companion.contrastColor() for the two onPrimary slots. Getters read the slots and
 * setters replace them. All callers share this one static state, so a setter call changes what
 * every later getter call returns for that slot.
 */
package com.bellera.sdk.ui.ui.theme;

import graphics.ColorFactory;
import graphics.ColorValue;

public final class ColorKt {
    /**
     * The L suffix keeps each literal a long, because these values exceed the int range and would
     * not compile as int literals. Base tones cannot be reassigned, so palette changes go through
     * the role slots.
     */
    public static final long primaryTone = ColorFactory.fromArgb(4282210792L);
    public static final long deepPrimaryTone = ColorFactory.fromArgb(4278851420L);
    public static final long paleSurfaceTone = ColorFactory.fromArgb(4294966270L);
    public static final long secondaryTone = ColorFactory.fromArgb(4294375158L);
    /**
     * tertiaryTone and onDarkTone are built from the same literal, as are lightContainerTone and
     * neutralVariantTone, so each pair starts equal. The light theme uses tertiaryTone for
     * onSurface, and the dark theme uses onDarkTone for surface.
     */
    public static final long tertiaryTone = ColorFactory.fromArgb(4282991951L);
    public static final long darkSurfaceTone = ColorFactory.fromArgb(3439329279L);
    public static final long lightContainerTone = ColorFactory.fromArgb(4293582335L);
    public static final long darkBackgroundTone = ColorFactory.fromArgb(4280352861L);
    public static final long darkContainerTone = ColorFactory.fromArgb(4280097568L);
    public static final long darkOutlineTone = ColorFactory.fromArgb(4280032031L);
    public static final long onDarkTone = ColorFactory.fromArgb(4282991951L);
    public static final long onLightTone = ColorFactory.fromArgb(4291478736L);
    public static final long errorTone = ColorFactory.fromArgb(3422552064L);
    public static final long neutralTone = ColorFactory.fromArgb(4283381643L);
    public static final long neutralVariantTone = ColorFactory.fromArgb(4293582335L);
    public static final long warmTone = ColorFactory.fromArgb(4293320937L);
    /**
     * Role slots must come after the base tones, because Java rejects a static initializer that
     * reads a later static field by simple name. Each slot holds its own copy of the long. Setting
     * this slot leaves deepPrimaryTone and every other slot unchanged.
     */
    public static long bellera_theme_color_light_primary = deepPrimaryTone;
    /**
     * contrastColor() runs here once during class initialization and its result is stored. The
     * dark onPrimary slot gets it from a separate call.
     */
    public static long bellera_theme_color_light_onPrimary = ColorValue.Companion.contrastColor();
    /**
     * Light secondary, dark primary and dark secondary all start from primaryTone. For example,
     * after setBellera_theme_color_dark_primary_8_81llA(x), getBellera_theme_color_dark_primary()
     * returns x while both secondary getters still return primaryTone.
     */
    public static long bellera_theme_color_light_secondary = primaryTone;
    public static long bellera_theme_color_light_primaryContainer = lightContainerTone;
    public static long bellera_theme_color_light_onPrimaryContainer = darkBackgroundTone;
    public static long bellera_theme_color_light_background = paleSurfaceTone;
    public static long bellera_theme_color_light_onBackground = darkContainerTone;
    public static long bellera_theme_color_light_surface = secondaryTone;
    public static long bellera_theme_color_light_onSurface = tertiaryTone;
    /**
     * In each theme, surface and surfaceVariant start from the same tone (secondaryTone in light,
     * onDarkTone in dark), and so do onSurface and onSurfaceVariant. They diverge only once one of
     * them is set.
     */
    public static long bellera_theme_color_light_surfaceVariant = secondaryTone;
    public static long bellera_theme_color_light_onSurfaceVariant = tertiaryTone;
    public static long bellera_theme_color_light_scrim = darkSurfaceTone;
    public static long bellera_theme_color_dark_primary = primaryTone;
    public static long bellera_theme_color_dark_onPrimary = ColorValue.Companion.contrastColor();
    public static long bellera_theme_color_dark_secondary = primaryTone;
    public static long bellera_theme_color_dark_primaryContainer = neutralTone;
    public static long bellera_theme_color_dark_onPrimaryContainer = neutralVariantTone;
    public static long bellera_theme_color_dark_background = darkOutlineTone;
    public static long bellera_theme_color_dark_onBackground = warmTone;
    public static long bellera_theme_color_dark_surface = onDarkTone;
    public static long bellera_theme_color_dark_onSurface = onLightTone;
    public static long bellera_theme_color_dark_surfaceVariant = onDarkTone;
    public static long bellera_theme_color_dark_onSurfaceVariant = onLightTone;
    public static long bellera_theme_color_dark_scrim = errorTone;

    /**
     * Each getter returns the slot's current value, not the base tone. Before any setter call,
     * getBellera_theme_color_dark_background() gives darkOutlineTone; after
     * setBellera_theme_color_dark_background_8_81llA(v) it gives v. The fields are public, so a
     * direct assignment from elsewhere changes what the getters return in the same way.
     */
    public static final long getBellera_theme_color_dark_background() {
        return bellera_theme_color_dark_background;
    }

    public static final long getBellera_theme_color_dark_onBackground() {
        return bellera_theme_color_dark_onBackground;
    }

    /**
     * Returns the value that contrastColor() produced at class initialization, not the result of a
     * fresh call, unless the slot has been set since.
     */
    public static final long getBellera_theme_color_dark_onPrimary() {
        return bellera_theme_color_dark_onPrimary;
    }

    public static final long getBellera_theme_color_dark_onPrimaryContainer() {
        return bellera_theme_color_dark_onPrimaryContainer;
    }

    public static final long getBellera_theme_color_dark_onSurface() {
        return bellera_theme_color_dark_onSurface;
    }

    public static final long getBellera_theme_color_dark_onSurfaceVariant() {
        return bellera_theme_color_dark_onSurfaceVariant;
    }

    public static final long getBellera_theme_color_dark_primary() {
        return bellera_theme_color_dark_primary;
    }

    public static final long getBellera_theme_color_dark_primaryContainer() {
        return bellera_theme_color_dark_primaryContainer;
    }

    public static final long getBellera_theme_color_dark_scrim() {
        return bellera_theme_color_dark_scrim;
    }

    public static final long getBellera_theme_color_dark_secondary() {
        return bellera_theme_color_dark_secondary;
    }

    public static final long getBellera_theme_color_dark_surface() {
        return bellera_theme_color_dark_surface;
    }

    public static final long getBellera_theme_color_dark_surfaceVariant() {
        return bellera_theme_color_dark_surfaceVariant;
    }

    /**
     * The light getters match the dark ones one for one, twelve each, and each reads its own
     * field. The two palettes share no storage, even where they began from the same tone.
     */
    public static final long getBellera_theme_color_light_background() {
        return bellera_theme_color_light_background;
    }

    public static final long getBellera_theme_color_light_onBackground() {
        return bellera_theme_color_light_onBackground;
    }

    public static final long getBellera_theme_color_light_onPrimary() {
        return bellera_theme_color_light_onPrimary;
    }

    public static final long getBellera_theme_color_light_onPrimaryContainer() {
        return bellera_theme_color_light_onPrimaryContainer;
    }

    public static final long getBellera_theme_color_light_onSurface() {
        return bellera_theme_color_light_onSurface;
    }

    public static final long getBellera_theme_color_light_onSurfaceVariant() {
        return bellera_theme_color_light_onSurfaceVariant;
    }

    public static final long getBellera_theme_color_light_primary() {
        return bellera_theme_color_light_primary;
    }

    public static final long getBellera_theme_color_light_primaryContainer() {
        return bellera_theme_color_light_primaryContainer;
    }

    public static final long getBellera_theme_color_light_scrim() {
        return bellera_theme_color_light_scrim;
    }

    public static final long getBellera_theme_color_light_secondary() {
        return bellera_theme_color_light_secondary;
    }

    public static final long getBellera_theme_color_light_surface() {
        return bellera_theme_color_light_surface;
    }

    public static final long getBellera_theme_color_light_surfaceVariant() {
        return bellera_theme_color_light_surfaceVariant;
    }

    /**
     * Setters store the given long as is, with no range check and no notification. A value a
     * caller read earlier stays as it was; only later getter calls see the new one.
     */
    public static final void setBellera_theme_color_dark_background_8_81llA(long j) {
        bellera_theme_color_dark_background = j;
    }

    public static final void setBellera_theme_color_dark_onBackground_8_81llA(long j) {
        bellera_theme_color_dark_onBackground = j;
    }

    public static final void setBellera_theme_color_dark_onPrimary_8_81llA(long j) {
        bellera_theme_color_dark_onPrimary = j;
    }

    public static final void setBellera_theme_color_dark_onPrimaryContainer_8_81llA(long j) {
        bellera_theme_color_dark_onPrimaryContainer = j;
    }

    public static final void setBellera_theme_color_dark_onSurface_8_81llA(long j) {
        bellera_theme_color_dark_onSurface = j;
    }

    public static final void setBellera_theme_color_dark_onSurfaceVariant_8_81llA(long j) {
        bellera_theme_color_dark_onSurfaceVariant = j;
    }

    public static final void setBellera_theme_color_dark_primary_8_81llA(long j) {
        bellera_theme_color_dark_primary = j;
    }

    public static final void setBellera_theme_color_dark_primaryContainer_8_81llA(long j) {
        bellera_theme_color_dark_primaryContainer = j;
    }

    public static final void setBellera_theme_color_dark_scrim_8_81llA(long j) {
        bellera_theme_color_dark_scrim = j;
    }

    public static final void setBellera_theme_color_dark_secondary_8_81llA(long j) {
        bellera_theme_color_dark_secondary = j;
    }

    public static final void setBellera_theme_color_dark_surface_8_81llA(long j) {
        bellera_theme_color_dark_surface = j;
    }

    public static final void setBellera_theme_color_dark_surfaceVariant_8_81llA(long j) {
        bellera_theme_color_dark_surfaceVariant = j;
    }

    /**
     * Light setters touch only their own light slot. For example,
     * setBellera_theme_color_light_primary_8_81llA leaves getBellera_theme_color_dark_primary()
     * unchanged, even though both are primary roles.
     */
    public static final void setBellera_theme_color_light_background_8_81llA(long j) {
        bellera_theme_color_light_background = j;
    }

    public static final void setBellera_theme_color_light_onBackground_8_81llA(long j) {
        bellera_theme_color_light_onBackground = j;
    }

    public static final void setBellera_theme_color_light_onPrimary_8_81llA(long j) {
        bellera_theme_color_light_onPrimary = j;
    }

    public static final void setBellera_theme_color_light_onPrimaryContainer_8_81llA(long j) {
        bellera_theme_color_light_onPrimaryContainer = j;
    }

    public static final void setBellera_theme_color_light_onSurface_8_81llA(long j) {
        bellera_theme_color_light_onSurface = j;
    }

    public static final void setBellera_theme_color_light_onSurfaceVariant_8_81llA(long j) {
        bellera_theme_color_light_onSurfaceVariant = j;
    }

    public static final void setBellera_theme_color_light_primary_8_81llA(long j) {
        bellera_theme_color_light_primary = j;
    }

    public static final void setBellera_theme_color_light_primaryContainer_8_81llA(long j) {
        bellera_theme_color_light_primaryContainer = j;
    }

    public static final void setBellera_theme_color_light_scrim_8_81llA(long j) {
        bellera_theme_color_light_scrim = j;
    }

    public static final void setBellera_theme_color_light_secondary_8_81llA(long j) {
        bellera_theme_color_light_secondary = j;
    }

    public static final void setBellera_theme_color_light_surface_8_81llA(long j) {
        bellera_theme_color_light_surface = j;
    }

    /**
     * There is no reset method, and each of the 24 setters writes exactly one slot. Restoring a
     * default means writing its base tone back, for example secondaryTone for light
     * surfaceVariant.
     */
    public static final void setBellera_theme_color_light_surfaceVariant_8_81llA(long j) {
        bellera_theme_color_light_surfaceVariant = j;
    }
}
