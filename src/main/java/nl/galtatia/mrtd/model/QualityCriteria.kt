package nl.galtatia.mrtd.model

import java.io.Serializable
import java.util.Objects

/**
 * Indicates whether the quality of a captured image was good enough.
 */
class QualityCriteria(
    /**
     * Whether there was glare in the frame
     */
    var noGlare: QualityCriterion,
    /**
     * Whether the frame was sharp enough
     */
    var sharpImage: QualityCriterion,
    /**
     * Whether there was a finger on the document
     */
    var noFinger:QualityCriterion

    ) : Serializable {

    /**
     * Makes a new holder that shares the same QualityCriterion instances, which are mutable, so
     * changing a criterion through the copy also changes it in the original.
     */
    internal fun copy(): QualityCriteria {
        return QualityCriteria(noGlare, sharpImage, noFinger)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Uses an exact class match, so a subclass instance never equals this class.
        if (other == null || javaClass != other.javaClass) return false
        other as QualityCriteria
        return noGlare == other.noGlare && sharpImage == other.sharpImage && noFinger == other.noFinger
    }

    override fun hashCode(): Int {
        // Built from the same three fields as equals, so equal objects hash the same.
        return Objects.hash(noGlare, sharpImage, noFinger)
    }

    override fun toString(): String {
        return "QualityCriteria[noGlare=$noGlare, sharpImage=$sharpImage, noFinger=$noFinger]"
    }

    companion object {
        private const val serialVersionUID = 1L
    }
}
