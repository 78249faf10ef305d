package com.pelmelin.core.configuration;

import androidx.annotation.Keep;

import java.util.Locale;

/**
 * Language as used in the ReadID library and UI.
 *
 *
 */
@Keep
public enum Language {
    /**
     * English language.
     */
    EN,
    /**
     * Dutch language.
     */
    NL,
    /**
     * Spanish language.
     */
    ES,
    /**
     * French language.
     */
    FR;

    /**
     * Get the corresponding locale for the language.
     *
     * @return The locale for the language
     */
    public Locale getLocale() {
        // Each call builds a new Locale from the two-letter language code.
        switch (this) {
            case NL: return new Locale("nl");
            case FR: return new Locale("fr");
            case ES: return new Locale("es");
            // EN and any value without its own case both map to English.
            case EN: // Fallthrough - EN is the default language
            default: return new Locale("en");
        }
    }
}
