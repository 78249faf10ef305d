/*
 * Gson model describing the host app in an analytics payload, with each key fixed by its
 * SerializedName string. Build levels and the publish flag are nullable and default to null. Name,
 * package, version and both multiplatform enums must always be supplied. Keep stops code shrinking
 * from stripping the class, its fields or its nested enums.
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Field names in SerializedName fix the serialized keys, so renaming a property is safe but changing an
 * annotation string changes the wire format.
 */
@Keep
data class App (
    @SerializedName("buildVersion")
    val buildVersion: BuildVersion? = null,
    @SerializedName("customerName")
    val customerName: String,
    @SerializedName("multiplatformFramework")
    val multiplatformFramework: MultiplatformFramework,
    @SerializedName("multiplatformWrapper")
    val multiplatformWrapper: MultiplatformWrapper,
    @SerializedName("packageName")
    val packageName: String,
    @SerializedName("version")
    val version: String,
    @SerializedName("versionIsPublished")
    val versionIsPublished: Boolean? = null,
) {
    /**
     * Gson writes each constant as its annotation string rather than its Kotlin name, and the
     * value property holds the same text for code that needs it.
     */
    @Keep
    enum class MultiplatformFramework(val value: String) {
        @SerializedName("NOT_FOUND")
        NOT_FOUND("NOT_FOUND"),
        @SerializedName("FLUTTER")
        FLUTTER("FLUTTER"),
        @SerializedName("REACT_NATIVE")
        REACT_NATIVE("REACT_NATIVE"),
    }

    /**
     * The constants match MultiplatformFramework one for one, but they are a separate type, so
     * converting between the two needs a mapping, for example by value.
     */
    @Keep
    enum class MultiplatformWrapper(val value: String) {
        @SerializedName("NOT_FOUND")
        NOT_FOUND("NOT_FOUND"),
        @SerializedName("FLUTTER")
        FLUTTER("FLUTTER"),
        @SerializedName("REACT_NATIVE")
        REACT_NATIVE("REACT_NATIVE"),
    }
}
