package nl.galtatia.analytics.models

import androidx.annotation.Keep
import qd.c_2

/**
 * Field names in c_2 fix the serialized keys, so renaming a property is safe but changing an
 * annotation string changes the wire format.
 */
@Keep
data class App (
    @c_2("buildVersion")
    val buildVersion: BuildVersion? = null,
    @c_2("customerName")
    val customerName: String,
    @c_2("multiplatformFramework")
    val multiplatformFramework: MultiplatformFramework,
    @c_2("multiplatformWrapper")
    val multiplatformWrapper: MultiplatformWrapper,
    @c_2("packageName")
    val packageName: String,
    @c_2("version")
    val version: String,
    @c_2("versionIsPublished")
    val versionIsPublished: Boolean? = null,
) {
    /**
     * NOT_FOUND is a real value, not null; the field is required, so callers must pick one even
     * when no framework applies.
     */
    @Keep
    enum class MultiplatformFramework(val value: String) {
        @c_2("NOT_FOUND")
        NOT_FOUND("NOT_FOUND"),
        @c_2("FLUTTER")
        FLUTTER("FLUTTER"),
        @c_2("REACT_NATIVE")
        REACT_NATIVE("REACT_NATIVE"),
    }

    @Keep
    enum class MultiplatformWrapper(val value: String) {
        @c_2("NOT_FOUND")
        NOT_FOUND("NOT_FOUND"),
        @c_2("FLUTTER")
        FLUTTER("FLUTTER"),
        @c_2("REACT_NATIVE")
        REACT_NATIVE("REACT_NATIVE"),
    }
}
