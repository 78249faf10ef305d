package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Gson model of MRZ characteristics. Gson ignores Kotlin nullability and defaults, so the non-null
 * fields can still hold null after deserializing JSON that omits them.
 */
@Keep
data class MRZ(
    /**
     * The date of expiry.
     */
    @SerializedName("dateOfExpiry")
    val dateOfExpiry: String? = null,

    /**
     * The document code.
     */
    @SerializedName("documentCode")
    val documentCode: String? = null,

    /**
     * The type of the document.
     */
    @SerializedName("documentType")
    val documentType: DocumentType? = null,

    /**
     * The document version.
     */
    @SerializedName("documentVersion")
    val documentVersion: String? = null,

    /**
     * The characteristics of the gender field.
     */
    @SerializedName("genderType")
    val genderType: GenderType,

    /**
     * The issuing state or organization code.
     */
    @SerializedName("issuingStateOrOrganization")
    val issuingStateOrOrganization: String? = null,

    /**
     * Whether the issuing state or organization equals the nationality.
     */
    @SerializedName("issuingStateOrOrganizationEqualsNationality")
    val issuingStateOrOrganizationEqualsNationality: Boolean? = null,

    /**
     * The number of MRZ lines.
     */
    @SerializedName("mrzLineCount")
    val mrzLineCount: Int,

    /**
     * The length of the MRZ lines.
     */
    @SerializedName("mrzLineLength")
    val mrzLineLength: Int,

    /**
     * The characteristics of the nationality field.
     */
    @SerializedName("nationalityInfo")
    val nationalityInfo: FieldInfo,

    /**
     * The characteristics of the first optional data field.
     */
    @SerializedName("optionalData1Info")
    val optionalData1Info: FieldInfo,

    /**
     * The characteristics of the second optional data field.
     */
    @SerializedName("optionalData2Info")
    val optionalData2Info: FieldInfo,

    /**
     * The characteristics of the first identifier field.
     */
    @SerializedName("primaryIdentifierInfo")
    val primaryIdentifierInfo: FieldInfo,

    /**
     * The characteristics of the second identifier field.
     */
    @SerializedName("secondaryIdentifierInfo")
    val secondaryIdentifierInfo: FieldInfo,

    /**
     * The year of birth.
     */
    @SerializedName("yearOfBirth")
    val yearOfBirth: String? = null,
) {
    /**
     * The format of the document's MRZ.
     */
    @Keep
    enum class DocumentType(val value: String) {
        /**
         * Each constant's serialized name matches its value string; keep both in step when adding
         * or renaming a format.
         */
        @SerializedName("CUSTOM")
        CUSTOM("CUSTOM"),

        /**
         * Serialized as "EDL"; renaming this constant changes nothing on the wire while the
         * annotation stays.
         */
        @SerializedName("EDL")
        EDL("EDL"),

        @SerializedName("TD1")
        TD1("TD1"),

        @SerializedName("TD2")
        TD2("TD2"),

        /**
         * TD3 is a standard machine-readable travel document size, alongside TD1 and TD2.
         */
        @SerializedName("TD3")
        TD3("TD3"),

        @SerializedName("MRV_A")
        MRV_A("MRV_A"),

        @SerializedName("MRV_B")
        MRV_B("MRV_B"),

        /**
         * An unknown string in JSON deserializes to null here rather than failing.
         */
        @SerializedName("CNIS")
        CNIS("CNIS"),
    }
}
