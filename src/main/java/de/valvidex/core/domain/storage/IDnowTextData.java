/*
 * Serves localized UI strings from one static map that the caller replaces as a whole, and builds
 * document-capture message keys from a collector id. Lookups fall back either to the key's last
 * dot-separated segment or to a default supplied by the caller.
 */
package de.valvidex.core.domain.storage;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public abstract class IDnowTextData {
    /**
     * Holds the map passed to storeTextData itself, not a copy; it may become null, and both
     * lookups check for that.
     */
    private static Map<String, String> mMessages = new HashMap<>();

    public static String getTextFromKey(@NonNull String key) {
        // When no text is found, the last dot segment of the key is returned: "a.b.hint" gives
        // "hint", and a key with no dot is returned whole because lastIndexOf gives -1.
        if (mMessages != null && !mMessages.isEmpty() && mMessages.containsKey(key)) {
            return mMessages.get(key);
        }
        // If the localized string was not found, return the part after the last dot of the key
        return key.substring(key.lastIndexOf(".") + 1);
    }

    @NonNull
    public static String getTextFromKey(@NonNull String key, @NonNull String defaultText) {
        // Unlike the one-argument form, a miss returns the given default instead of a piece of the
        // key.
        if (mMessages != null && !mMessages.isEmpty() && mMessages.containsKey(key)) {
            return mMessages.get(key);
        }
        return defaultText;
    }

    public static void storeTextData(Map<String, String> message) {
        // Replaces the whole table, so keys from an earlier call are no longer found.
        mMessages = message;
    }

    public static String getAdditionDocumentCaptureHint(String collectorId) {
        // For example, collectorId "x" gives "idnow.platform.documentcapture.v2.x.capture.hint",
        // which falls back to "hint" when it is not found.
        return "idnow.platform.documentcapture.v2." + collectorId + ".capture.hint";
    }

    public static String getAdditionDocumentInitial(String collectorId) {
        return "idnow.platform.documentcapture.v2." + collectorId + ".capture.message";
    }

    public static String getAdditionDocumentUserInputHeader(String collectorId) {
        return "idnow.platform.documentcapture.v2." + collectorId + ".userInput.header";
    }

    public static final String[] SUPPORTED_LANGUAGES = {"en", "de", "fr", "it", "es", "pt"};
}
