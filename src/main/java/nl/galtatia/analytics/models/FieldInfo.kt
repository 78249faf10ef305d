package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * ## Class FieldInfo
 *
 * Additional information about the processing of a particular field. Not every field will
 * have all members filled.
 *
 * @property  format=nil (optional)  The format of the raw value of the field.
 * @property  presence=nil (optional)  Indicates whether the field was present on the document.
 * @property  propertySize=nil (optional)  The size of the field's data.
 * @property  unicodeScripts=nil (optional)  For fields with text information, a list of
 * detected Unicode scripts for that field.
 * @property  valid=nil (optional)  Indicates whether the data in this field is valid or not.
 */
@Keep
data class FieldInfo(
    @SerializedName("format") val format: String? = null,
    @SerializedName("presence") val presence: FieldInfo.Presence? = null,
    @SerializedName("size") val propertySize: Int? = null,
    @SerializedName("unicodeScripts") val unicodeScripts: List<String>? = null,
    @SerializedName("valid") val valid: Boolean? = null
) {

    /**
     * ## Class FieldInfo.Presence
     *
     * Indicates whether a field was present on a document.
     *
     * @property  PRESENT  The field was present.
     * @property  NOT_PRESENT  The field was not present.
     * @property  NOT_SUPPORTED  The field is not supported.
     */
    @Keep
    enum class Presence(val value: String) {
        /**
         * The SerializedName strings are what Gson writes and reads for these constants,
         * independent of the value property. Renaming a Kotlin constant keeps the wire form only
         * while its annotation is unchanged. An unknown string from JSON does not match any
         * constant and leaves presence null.
         */
        @SerializedName("PRESENT") PRESENT("PRESENT"),
        /**
         * Every field in FieldInfo is nullable with a null default, so missing keys in JSON leave
         * nulls rather than defaults. Callers must handle null for each member, including
         * presence.
         */
        @SerializedName("NOT_PRESENT") NOT_PRESENT("NOT_PRESENT"),
        @SerializedName("NOT_SUPPORTED") NOT_SUPPORTED("NOT_SUPPORTED");
    }
}
