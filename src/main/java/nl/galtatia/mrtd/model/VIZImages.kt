/*
 * Groups the optional front, back and custom VIZ images of a document. copy calls VIZImage.copy
 * for each slot that is present and keeps empty slots null. Equality and hashing cover all three
 * slots.
 */
package nl.galtatia.mrtd.model

import java.io.Serializable
import java.util.Objects

/**
 * Collection of VIZ images
 */
class VIZImages(
    var frontVizImage: VIZImage? = null,
    var backVizImage: VIZImage? = null,
    var customVizImage: VIZImage? = null
) : Serializable {

    internal fun copy(): VIZImages =
        VIZImages(
            frontVizImage = this.frontVizImage?.copy(),
            backVizImage = this.backVizImage?.copy(),
            customVizImage = this.customVizImage?.copy()
        )

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // An exact class match is required, so a subclass instance compares unequal even when it
        // holds identical images.
        if (other == null || VIZImages::class.java != other.javaClass) {
            return false
        }
        val image = other as VIZImages
        return frontVizImage == image.frontVizImage &&
            backVizImage == image.backVizImage &&
            customVizImage == image.customVizImage
    }

    /**
     * Hashes the same three slots that equals compares; a null slot contributes zero.
     */
    override fun hashCode(): Int = Objects.hash(frontVizImage, backVizImage, customVizImage)

    override fun toString(): String = "VIZImages{, frontVizImage=$frontVizImage, backVizImage=$backVizImage, customVizImage=$customVizImage}"

    companion object {
        private const val serialVersionUID = 1L
    }
}
