/*
 * Holds the app's color palette and text sizes as static state. Built-in RGB defaults go into one
 * map when the class loads. processColors copies those defaults into the customer map and then
 * overwrites entries with colors parsed from a server payload. It then derives the dark primary
 * shade and fills unsent derived keys from their base keys. getColor reads only the customer map,
 * so every lookup gives the fallback color until processColors has run once.
 */
package de.valvidex.core.domain.storage;

import android.graphics.Color;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class IDnowStyle {
    /**
     * Returned by getColor in place of a real color, both before processColors has run and for a
     * key that has no entry in the customer map.
     */
    public static final Integer IDNOW_COLOR_DEFAULT = 0xaaaaaa;

    /**
     * Built-in colors are written as 24-bit RGB with no alpha byte; getColor passes them through
     * opaqueColor before returning them.
     */
    private static final Integer IDNOW_COLOR_PRIMARY = 0xff6b40;
    private static final Integer IDNOW_COLOR_SECONDARY = 0xffb43c;
    private static final Integer IDNOW_COLOR_TERTIARY = 0x141e73;
    private static final Integer IDNOW_COLOR_ACCENT = 0x41c3cd;
    private static final Integer IDNOW_COLOR_GRAY_1 = 0x5f5f5f;
    private static final Integer IDNOW_COLOR_GRAY_2 = 0xb9b9b9;
    private static final Integer IDNOW_COLOR_GRAY_3 = 0xebebeb;
    private static final Integer IDNOW_COLOR_TEXT = 0x323232;
    private static final Integer IDNOW_COLOR_TEXT_1 = 0x707070;
    private static final Integer IDNOW_COLOR_WHITE = 0xffffff;
    private static final Integer IDNOW_COLOR_BLACK = 0x000000;

    // Deactivated Button Background color
    private static final Integer IDNOW_BUTTON_BACKGROUND_DISABLE = IDNOW_COLOR_GRAY_2;

    private static final Integer IDNOW_COLOR_PRIMARY_DARK = 0xb4501e;
    private static final Integer IDNOW_COLOR_ERROR = 0xc74747;
    private static final Integer IDNOW_COLOR_WARNING = 0xeb5f28;
    private static final Integer IDNOW_COLOR_INFO = 0x47A7FF;
    private static final Integer IDNOW_COLOR_GREEN = 0x28ebca;
    private static final Integer IDNOW_BUTTON_GREY = 0x878787;
    private static final Integer IDNOW_COLOR_CONFIRMATION = IDNOW_COLOR_GREEN;
    private static final Integer IDNOW_COLOR_CHECKBOX_SELECTED = 0x6FCD0F;
    private static final Integer IDNOW_COLOR_MANUAL_NORMAL = 0xeaeaea;
    private static final Integer IDNOW_COLOR_IDCARD_BORDER_NORMAL = 0xd8d8d8;
    private static final Integer IDNOW_COLOR_WARNING_BACKGROUND = 0xE02020;
    private static final Integer IDNOW_COLOR_SECONDARY_TEXT = 0x737373;
    private static final Integer IDNOW_COLOR_TF_DISTANCE_FAR = 0xd94a4a;
    private static final Integer IDNOW_COLOR_TF_DISTANCE_NEAR = 0xf7b53e;
    private static final Integer IDNOW_COLOR_TF_DISTANCE_OPTIMAL = 0x4EB3B2;
    private static final Integer IDNOW_COLOR_BELLERA_START_INSTRUCTION = IDNOW_COLOR_INFO;
    private static final Integer IDNOW_COLOR_BELLERA_RETRY_INSTRUCTION = IDNOW_COLOR_TF_DISTANCE_NEAR;

    // Translucent black fill outside the frames
    private static final Integer IDNOW_COLOR_OUTERFILL_FRAMES = 0x26000000;

    /**
     * Keeps the RGB channels and scales only the existing alpha, truncating toward zero; for
     * example alpha 255 with relativeAlpha 0.5f gives 127.
     */
    public static int applyAlpha(int color, float relativeAlpha) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb((int) (Color.alpha(color) * relativeAlpha), red, green, blue);
    }

    /**
     * Scales each RGB channel by 0.7 and keeps alpha unchanged; the compound assignment truncates
     * to int, so red 0xff (255) becomes 178.
     */
    public static int idnowDarker(int baseColor) {
        int alfa = Color.alpha(baseColor);
        int red = Color.red(baseColor);
        int green = Color.green(baseColor);
        int blue = Color.blue(baseColor);

        float darker = 0.7f;
        red *= darker;
        green *= darker;
        blue *= darker;

        return Color.argb(alfa, Math.max(red, 0), Math.max(green, 0), Math.max(blue, 0));
    }

    /**
     * Subtracts one from the alpha byte with int wraparound, so a built-in value such as
     * 0x00ff6b40 becomes 0xffff6b40, which is fully opaque.
     */
    private static int opaqueColor(int argb) {
        return argb - 0x01000000;
    }

    /**
     * The rows line up by index with the colors from idnowStateColorEnable: pressed is first and
     * enabled is second.
     */
    public static int[][] idnowButtonState() {
        int[][] state = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_enabled}
        };
        return state;
    }

    /**
     * Index 0 (PRIMARY_DARK) pairs with the pressed state and index 1 (PRIMARY) with the enabled
     * state, so the order must match idnowButtonState.
     */
    public static int[] idnowStateColorEnable() {
        int[] colorEnable = new int[]{getColor(IDnowStyle.IDnowColor.PRIMARY_DARK), getColor(IDnowStyle.IDnowColor.PRIMARY)};
        return colorEnable;
    }

    /**
     * Each constant carries the payload key that processColors matches against the incoming map's
     * keys.
     */
    public enum IDnowColor {
        // Data based color key, returned by the server
        PRIMARY("public.idnow.platform.customColors.primaryColor"),
        SECONDARY("public.idnow.platform.customColors.secondaryColor"),
        TERTIARY("public.idnow.platform.customColors.tertiaryColor"),
        ACCENT(".accent"),
        GRAY_1("public.idnow.platform.customColors.primaryGray"),
        GRAY_2(".grey.2"),
        GRAY_3(".grey.3"),
        TEXT("public.idnow.platform.customColors.textColor"),
        TEXT_1("public.idnow.platform.customColors.textColor1"),
        WHITE(".white"),
        BLACK(".black"),
        GREEN(".green"),
        BUTTON_DISABLE(".button.disable"),
        PRIMARY_DARK(".primary.dark"),
        ERROR(".error"),
        WARRNING(".warning"),
        BUTTON_GREY(".buttonGrey"),
        // Primary colors
        PRIMARY_VARIANT("public.idnow.platform.customColors.primaryVariantColor"),
        PRIMARY_HEADER("public.idnow.platform.customColors.primaryHeaderColor"),
        PRIMARY_BUTTON("public.idnow.platform.customColors.primaryButtonColor"),
        PRIMARY_BUTTON_TEXT("public.idnow.platform.customColors.primaryButtonTextColor"),
        PRIMARY_BUTTON_PRESSED("public.idnow.platform.customColors.primaryButtonPressedColor"),
        OUTLINE_FRAMES("public.idnow.platform.customColors.outlineFramesColor"),
        OUTERFILL_FRAMES("public.idnow.platform.customColors.outerfillFramesColor"),
        PRIMARY_TRACKING("public.idnow.platform.customColors.primaryTrackingColor"),
        PRIMARY_ILLUSTRATIONS("public.idnow.platform.customColors.primaryIllustrationsColor"),
        // Secondary colors
        SECONDARY_BUTTON_OUTLINE("public.idnow.platform.customColors.secondaryButtonOutlineColor"),
        SECONDARY_BUTTON("public.idnow.platform.customColors.secondaryButtonColor"),
        SECONDARY_BUTTON_TEXT("public.idnow.platform.customColors.secondaryButtonTextColor"),
        // Other base colors
        BUTTON_DISABLED("public.idnow.platform.customColors.buttonDisabledColor"),
        CONFIRMATION("public.idnow.platform.customColors.confirmationColor"),
        CHECKBOX_SELECTED("public.idnow.platform.customColors.checkboxSelected"),
        // Define color of the ID card border
        IDCARD_BORDER_NORMAL("public.idnow.platform.customColors.idcard.border.normal"),
        MANUAL_CAPTURE_NOMAL("public.idnow.platform.customColors.capture.normal"),
        USER_FEEDBACK_WARNING_BACKGROUND("public.idnow.platform.customColors.warningbackground"),
        ERROR_TEXT_COLOR("public.idnow.platform.customColors.textColorError"),
        INFO_TEXT_COLOR("public.idnow.platform.customColors.textColorInfo"),
        WARNING_TEXT_COLOR("public.idnow.platform.customColors.textColorWarning"),
        SUCCESS_COLOR("public.idnow.platform.customColors.successColor"),
        TF_DISTANCE_FAR("public.idnow.platform.customColors.TF_Distance_Far"),
        TF_DISTANCE_NEAR("public.idnow.platform.customColors.TF_Distance_Near"),
        TF_DISTANCE_OPTIMAL("public.idnow.platform.customColors.TF_Distance_Optimal"),
        BELLERA_START_INSTRUCTIONS("public.idnow.platform.customColors.bellera.start.instruction.iconColor"),
        BELLERA_RETRY_INSTRUCTIONS("public.idnow.platform.customColors.bellera.retry.instruction.iconColor");

        /**
         * Compared ignoring case, so payload keys that differ only in letter case still resolve to
         * the same constant.
         */
        private String serverKey;

        IDnowColor(String serverKey) {
            this.serverKey = serverKey;
        }

        /**
         * Scans the constants in declaration order and returns the first one whose key matches; an
         * unknown or null value gives null, which processColors treats as a key to skip.
         */
        public static IDnowColor getEnumColor(String value) {
            for (IDnowColor idNowColor : IDnowColor.values()) {
                if (idNowColor.serverKey.equalsIgnoreCase(value)) {
                    return idNowColor;
                }
            }
            return null;
        }
    }

    public enum IDnowFontSize {
        SMALL,
        NORMAL,
        LARGE
    }

    /**
     * Only used while processColors runs: it starts as every constant, loses each one that parsed
     * successfully, and is emptied at the end.
     */
    private static List<IDnowColor> unresolvedColors;
    /**
     * Built-in defaults, filled once in the static block and never written afterwards;
     * PRIMARY_VARIANT has no entry here, so it resolves to the fallback unless the payload
     * supplies it.
     */
    private static HashMap<IDnowColor, Integer> colors = new HashMap<>();

    // This Customer Colors will contain the color from mock/server/defaults
    private static HashMap<IDnowColor, Integer> customerColors;

    /**
     * @param key IDNOW custom color enum
     * @return color from the custom colors that came from the server
     * -or default value for saftey purposes
     */
    public static int getColor(@NonNull IDnowColor key) {
        // If customColor is  not set yet
        if (customerColors == null) return IDNOW_COLOR_DEFAULT;

        // A key absent from the map also yields the fallback; any stored value goes through
        // opaqueColor before it is returned.
        return (customerColors.get(key) != null) ? opaqueColor(customerColors.get(key)) : IDNOW_COLOR_DEFAULT;
    }

    /**
     * Maps a derived key to the base key whose resolved color it should copy when the payload
     * leaves the derived key out.
     */
    private static HashMap<IDnowColor, IDnowColor> defaultColorDictionary = new HashMap<>();
    private static HashMap<IDnowFontSize, Integer> textSizes = new HashMap<>();

    static {
        // Several derived keys reuse base constants here, so they start with the same default as
        // the key they would copy from later.
        colors.put(IDnowColor.PRIMARY, IDNOW_COLOR_PRIMARY);
        colors.put(IDnowColor.SECONDARY, IDNOW_COLOR_SECONDARY);
        colors.put(IDnowColor.TERTIARY, IDNOW_COLOR_TERTIARY);
        colors.put(IDnowColor.ACCENT, IDNOW_COLOR_ACCENT);
        colors.put(IDnowColor.GRAY_1, IDNOW_COLOR_GRAY_1);
        colors.put(IDnowColor.GRAY_2, IDNOW_BUTTON_BACKGROUND_DISABLE);
        colors.put(IDnowColor.GRAY_3, IDNOW_COLOR_GRAY_3);
        colors.put(IDnowColor.TEXT, IDNOW_COLOR_TEXT);
        colors.put(IDnowColor.TEXT_1, IDNOW_COLOR_TEXT_1);
        colors.put(IDnowColor.WHITE, IDNOW_COLOR_WHITE);
        colors.put(IDnowColor.BLACK, IDNOW_COLOR_BLACK);
        colors.put(IDnowColor.GREEN, IDNOW_COLOR_CONFIRMATION);
        colors.put(IDnowColor.PRIMARY_DARK, IDNOW_COLOR_PRIMARY_DARK);
        colors.put(IDnowColor.BUTTON_DISABLE, IDNOW_BUTTON_BACKGROUND_DISABLE);
        colors.put(IDnowColor.WARRNING, IDNOW_COLOR_WARNING);
        colors.put(IDnowColor.ERROR, IDNOW_COLOR_ERROR);
        colors.put(IDnowColor.BUTTON_GREY, IDNOW_BUTTON_GREY);
        // Insert data from existing keys
        colors.put(IDnowColor.PRIMARY_HEADER, IDNOW_COLOR_PRIMARY);
        colors.put(IDnowColor.PRIMARY_BUTTON, IDNOW_COLOR_PRIMARY);
        colors.put(IDnowColor.PRIMARY_BUTTON_TEXT, IDNOW_COLOR_WHITE);
        colors.put(IDnowColor.PRIMARY_BUTTON_PRESSED, IDNOW_COLOR_PRIMARY_DARK);
        colors.put(IDnowColor.OUTLINE_FRAMES, IDNOW_COLOR_PRIMARY);
        colors.put(IDnowColor.OUTERFILL_FRAMES, IDNOW_COLOR_OUTERFILL_FRAMES);
        colors.put(IDnowColor.PRIMARY_TRACKING, IDNOW_COLOR_PRIMARY);
        colors.put(IDnowColor.PRIMARY_ILLUSTRATIONS, IDNOW_COLOR_PRIMARY);
        colors.put(IDnowColor.SECONDARY_BUTTON_OUTLINE, IDNOW_COLOR_GRAY_1);
        colors.put(IDnowColor.SECONDARY_BUTTON, IDNOW_COLOR_WHITE);
        colors.put(IDnowColor.SECONDARY_BUTTON_TEXT, IDNOW_COLOR_SECONDARY_TEXT);
        colors.put(IDnowColor.BUTTON_DISABLED, IDNOW_BUTTON_BACKGROUND_DISABLE);
        colors.put(IDnowColor.CONFIRMATION, IDNOW_COLOR_CONFIRMATION);
        colors.put(IDnowColor.CHECKBOX_SELECTED, IDNOW_COLOR_CHECKBOX_SELECTED);
        colors.put(IDnowColor.MANUAL_CAPTURE_NOMAL, IDNOW_COLOR_MANUAL_NORMAL);
        colors.put(IDnowColor.IDCARD_BORDER_NORMAL, IDNOW_COLOR_IDCARD_BORDER_NORMAL);
        colors.put(IDnowColor.USER_FEEDBACK_WARNING_BACKGROUND, IDNOW_COLOR_WARNING_BACKGROUND);
        colors.put(IDnowColor.ERROR_TEXT_COLOR, IDNOW_COLOR_ERROR);
        colors.put(IDnowColor.INFO_TEXT_COLOR, IDNOW_COLOR_BELLERA_START_INSTRUCTION);
        colors.put(IDnowColor.WARNING_TEXT_COLOR, IDNOW_COLOR_WARNING);
        colors.put(IDnowColor.SUCCESS_COLOR, IDNOW_COLOR_CONFIRMATION);
        colors.put(IDnowColor.TF_DISTANCE_FAR, IDNOW_COLOR_TF_DISTANCE_FAR);
        colors.put(IDnowColor.TF_DISTANCE_NEAR, IDNOW_COLOR_BELLERA_RETRY_INSTRUCTION);
        colors.put(IDnowColor.TF_DISTANCE_OPTIMAL, IDNOW_COLOR_TF_DISTANCE_OPTIMAL);
        colors.put(IDnowColor.BELLERA_START_INSTRUCTIONS, IDNOW_COLOR_BELLERA_START_INSTRUCTION);
        colors.put(IDnowColor.BELLERA_RETRY_INSTRUCTIONS, IDNOW_COLOR_BELLERA_RETRY_INSTRUCTION);

        // Consulted only for keys the payload did not resolve, so a derived color the server sends
        // explicitly is never overwritten by its base.
        defaultColorDictionary.put(IDnowColor.PRIMARY_HEADER, IDnowColor.PRIMARY);
        defaultColorDictionary.put(IDnowColor.PRIMARY_BUTTON, IDnowColor.PRIMARY);
        defaultColorDictionary.put(IDnowColor.PRIMARY_BUTTON_TEXT, IDnowColor.WHITE);
        defaultColorDictionary.put(IDnowColor.PRIMARY_BUTTON_PRESSED, IDnowColor.PRIMARY_DARK);
        defaultColorDictionary.put(IDnowColor.OUTLINE_FRAMES, IDnowColor.PRIMARY);
        // Mapped to itself, so an unsent OUTERFILL_FRAMES keeps whatever value it already holds in
        // the customer map.
        defaultColorDictionary.put(IDnowColor.OUTERFILL_FRAMES, (IDnowColor.OUTERFILL_FRAMES));
        defaultColorDictionary.put(IDnowColor.PRIMARY_TRACKING, IDnowColor.PRIMARY);
        defaultColorDictionary.put(IDnowColor.PRIMARY_ILLUSTRATIONS, IDnowColor.PRIMARY);
        defaultColorDictionary.put(IDnowColor.SECONDARY_BUTTON_OUTLINE, IDnowColor.GRAY_1);
        defaultColorDictionary.put(IDnowColor.SECONDARY_BUTTON_TEXT, IDnowColor.GRAY_1);
        defaultColorDictionary.put(IDnowColor.BUTTON_DISABLED, IDnowColor.BUTTON_DISABLE);

        // Sizes step by 2 from 16 to 20 and are returned as floats by getTextSize.
        textSizes.put(IDnowFontSize.SMALL, 16);
        textSizes.put(IDnowFontSize.NORMAL, 18);
        textSizes.put(IDnowFontSize.LARGE, 20);
    }

    /**
     * @param size font size
     * @return font size for the specified size
     */
    public static float getTextSize(IDnowFontSize size) {
        // The Integer from the map is unboxed, so a size with no entry, including null, throws
        // NullPointerException.
        return textSizes.get(size);
    }

    /**
     * Resets the customer colors to a copy of the default colors
     */
    private static void loadCustomerColors() {
        // Each call builds a fresh map, so colors set by an earlier processColors run are
        // discarded rather than merged.
        customerColors = new HashMap<>();
        customerColors.putAll(colors);
    }

    /**
     * Parse colors and store them in customColors
     *
     * @param serverKeys color values keyed by their server color key
     */
    public static void processColors(Map<String, String> serverKeys) {
        // Must run before any setColor call, because setColor writes into the map created here.
        loadCustomerColors(); // Load the default colors
        // Starts with every constant marked unresolved; only successful parses remove one, so a
        // malformed or null value leaves its key eligible for derivation.
        unresolvedColors = new ArrayList<>(EnumSet.allOf(IDnowColor.class));
        // Loop through payload and assign colors
        for (String key : serverKeys.keySet()) {
            // Payload keys that match no constant return null and are ignored.
            IDnowColor idnowColor = IDnowColor.getEnumColor(key);

            if (idnowColor != null) {
                // Get color from server
                String colorHash = serverKeys.get(key);
                if (colorHash != null) {
                    try {
                        // Trim only the outside of the string
                        setColor(idnowColor, Color.parseColor(colorHash.trim()));
                        // record processed colors so we can assign defaults
                        unresolvedColors.remove(idnowColor);
                    } catch (IllegalArgumentException iae) {
                        // A string Color.parseColor cannot read is skipped, and that key keeps its
                        // default value.
                        iae.printStackTrace();
                    }
                }
            }
        }
        // Calculate primary dark according to the primary color
        setColor(IDnowColor.PRIMARY_DARK, idnowDarker(getColor(IDnowColor.PRIMARY)));

        // At this point server message should be processed and the unresolvedColors contain colors that did not come from the server
        for (IDnowColor unresolvedColor : unresolvedColors) {
            // This loop runs after PRIMARY_DARK is recomputed, so an unsent PRIMARY_BUTTON_PRESSED
            // copies the darkened server primary and not the built-in dark shade. Example: if only
            // PRIMARY arrives, PRIMARY_BUTTON, PRIMARY_HEADER and OUTLINE_FRAMES all take
            // PRIMARY's color.
            if (defaultColorDictionary.containsKey(unresolvedColor)) {
                IDnowColor color = (IDnowColor) defaultColorDictionary.get(unresolvedColor);
                if (color != null) setColor(unresolvedColor, getColor(color));
            }
        }
        // Emptying the list leaves no resolution state behind once the customer map is complete.
        unresolvedColors.clear(); // free up resources
    }

    private static void setColor(@NonNull IDnowColor idnowColor, Integer color) {
        // A null color is dropped silently, so the existing entry stays in place.
        if (color != null) customerColors.put(idnowColor, color);
    }

    public static void setPaintColor(Paint textPaint, int color) {
        // Splits the packed int into its four bytes by masking and shifting, then passes them to
        // the paint in alpha, red, green, blue order.
        textPaint.setARGB((color & 0xff000000) >> 24, (color & 0xff0000) >> 16, (color & 0x00ff00) >> 8,
                (color & 0x0000ff));
    }
}
