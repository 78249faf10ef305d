/*
 * Decides whether instruction screens should be shown for an animation topic and document type,
 * and records when the user has understood them. The flag is a boolean in the private
 * "high_level_preferences" SharedPreferences file, keyed by the topic's
 * getPreferencesKey(documentType), so storing and checking use the same key. A stored true hides
 * the instructions unless the configuration asks to always show them.
 */
package com.pelmelin.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Keep;

import com.pelmelin.core.configuration.Configuration;
import com.pelmelin.core.configuration.InternalDocumentType;
import com.pelmelin.core.interfaces.AnimationTopic;

@Keep
public class InstructionsUtils {

    private static final String PREFERENCES_NAME = "high_level_preferences";

    /**
     * A null argument or a key that was never stored both read as false, so the instructions are
     * shown.
     */
    private static boolean hasUserUnderstoodInstructions(Context context, AnimationTopic animationTopic, InternalDocumentType documentType) {
        if (context != null && animationTopic != null && documentType != null) {
            return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getBoolean(animationTopic.getPreferencesKey(documentType), false);
        }
        return false;
    }

    public static void storeUserUnderstoodInstructions(Context context, AnimationTopic animationTopic, InternalDocumentType documentType) {
        if (context != null && animationTopic != null && documentType != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
            editor.putBoolean(animationTopic.getPreferencesKey(documentType), true);
            // apply() writes to disk in the background, but the in-memory value changes at once,
            // so a later check through hasUserUnderstoodInstructions already sees true.
            editor.apply();
        }
    }

    public static boolean shouldShowInstructions(Context context, Configuration configuration, AnimationTopic animationTopic, InternalDocumentType documentType) {
        if (context != null && configuration != null && animationTopic != null && documentType != null) {
            // Example: enabled=true, always=false and a stored flag of true give false. With
            // enabled=false the result is false whatever the flag is.
            return configuration.isShowInstructionsEnabled() && (configuration.isShowInstructionsAlwaysEnabled() || !hasUserUnderstoodInstructions(context, animationTopic, documentType));
        }
        return false;
    }
}
