/*
 * Lists the wizard's languages, serialised as lower-case codes, and folds unsupported ones to
 * English. fromString parses a name, while conformToSupportedLanguage and isSupported narrow a
 * value to DE or EN.
 */
package com.daltelor.xs2awizard.components

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class XS2AWizardLanguage {
    @SerialName("de")
    DE,

    @SerialName("en")
    EN,

    @Deprecated("Not supported: conformToSupportedLanguage gives EN")
    @SerialName("fr")
    FR,

    @Deprecated("Not supported: conformToSupportedLanguage gives EN")
    @SerialName("it")
    IT,

    @Deprecated("Not supported: conformToSupportedLanguage gives EN")
    @SerialName("es")
    ES;

    fun conformToSupportedLanguage(): XS2AWizardLanguage {
        return if (isSupported(this)) {
            this
        } else {
            EN
        }
    }

    companion object {
        /**
         * valueOf matches enum names, so upper-casing lets "de" match DE. Unknown text such as
         * "nl" returns default instead of throwing. Values like "fr" still return FR, because
         * nothing here conforms them.
         */
        fun fromString(value: String, `default`: XS2AWizardLanguage = EN): XS2AWizardLanguage {
            return try {
                XS2AWizardLanguage.valueOf(value.uppercase())
            } catch (ex: IllegalArgumentException) {
                `default`
            }
        }

        fun isSupported(language: XS2AWizardLanguage): Boolean = when (language) {
            DE, EN -> true
            else -> false
        }
    }
}
