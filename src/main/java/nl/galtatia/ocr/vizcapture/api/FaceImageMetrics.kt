package nl.galtatia.ocr.vizcapture.api

import android.graphics.RectF
import android.util.SizeF
import androidx.annotation.Keep

/**
 * Information about the Face Image metrics within a document.
 *
 * The metrics should describe the transformation required to extract the face image from the document,
 * for which the following process should be followed:
 * 1. Rotate the document image, so MRZ is on the right.
 * 2. Scale the document image, so the detected MRZ size and area are as close as possible to the true MRZ size and area as listed on the document.
 * 3. Crop the image to the area, where the Face Image is expected to be found according to the rules described next.
 * 3.1. "orientation" contains OR, which defines the required transformation of the extracted face image.
 * 3.2. "area" contains the position of the Face Image area within the document image, where (0, 0) is in the upper-left corner of the document image.
 *      The actual size of the document image should equal the size specified in DocumentMetrics.
 * 3.3. If "orientation" equals to ROTATED_ANTICLOCKWISE, the area is rotated 90 degrees counter-clockwise, and then cropped.
 * 3.4. If "orientation" equals to ROTATED_CLOCKWISE, the area is rotated 90 degrees clockwise, and then cropped.
 *
 * To achieve accurate results, the MRZ size in the document image has to be as close as possible
 * to the MRZ size reported in MRZSize for the document. Using DocumentMetrics for normalization (as described in FaceImageMetrics)
 * does not guarantee that MRZ size reported in MRZSize will be matched like that, hence additional adjustments of image scale may be necessary.
 *
 * @see DocumentMetrics
 *
 * @param area The area of the face in the document image. A RectF has floating point coordinates.
 * @param size The size of the Face Image.
 * @param orientation The orientation the Face Image should take after extraction.
 *                    If the value equals to ROTATED_CLOCKWISE or ROTATED_ANTICLOCKWISE,
 *                    the image is rotated either 90 degrees clockwise or anti-clockwise,
 *                    after which it is cropped to the given size.
 */
@Keep
class FaceImageMetrics(
    val area: RectF,
    val size: SizeF,
    val orientation: FaceOrientation
) {
    @Keep
    companion object {
        /**
         * Unlike the other presets, this area starts at the origin and is built from corner
         * coordinates, so it is not passed through createRect.
         */
        @JvmField
        val IDENTITY_CARD = FaceImageMetrics(
            RectF(0f, 0f, 85.6f, 54.0f),
            SizeF(35.0f, 45.0f),
            FaceOrientation.UPRIGHT
        )

        @JvmField
        val ICAO_TD1 = FaceImageMetrics(
            createRect(19.5f, 29.5f, 35.0f, 45.0f),
            SizeF(35.0f, 45.0f),
            FaceOrientation.UPRIGHT
        )

        /**
         * The two TD1 options share the same 65 x 50 area and only differ in its centre. The face
         * is rotated clockwise after extraction into a 45.1 x 61.0 image.
         */
        @JvmField
        val ICAO_TD1_OPT1 = FaceImageMetrics(
            createRect(44.40f, 22.55f, 65.0f, 50.0f),
            SizeF(45.1f, 61.0f),
            FaceOrientation.ROTATED_CLOCKWISE
        )

        @JvmField
        val ICAO_TD1_OPT2 = FaceImageMetrics(
            createRect(55.10f, 31.43f, 65.0f, 50.0f),
            SizeF(45.1f, 61.0f),
            FaceOrientation.ROTATED_CLOCKWISE
        )

        @JvmField
        val ICAO_TD2 = FaceImageMetrics(
            createRect(19.5f, 28.3f, 35.0f, 45.0f),
            SizeF(35.0f, 45.0f),
            FaceOrientation.UPRIGHT
        )

        /**
         * Here the area height (56.8) differs from the output height (45.0). In most other presets
         * the area size equals the output size.
         */
        @JvmField
        val ICAO_TD3 = FaceImageMetrics(
            createRect(19.5f, 36.7f, 35.0f, 56.8f),
            SizeF(35.0f, 45.0f),
            FaceOrientation.UPRIGHT
        )

        @JvmField
        val ICAO_MRV_A = FaceImageMetrics(
            createRect(17.5f, 30.0f, 32.0f, 40.0f),
            SizeF(32.0f, 40.0f),
            FaceOrientation.UPRIGHT
        )

        @JvmField
        val ICAO_MRV_B = FaceImageMetrics(
            createRect(17.5f, 30.0f, 30.0f, 40.0f),
            SizeF(30.0f, 40.0f),
            FaceOrientation.UPRIGHT
        )

        /**
         * With centre (18.5, 28) and size 22 x 30, this area spans x 7.5 to 29.5 and y 13 to 43.
         */
        @JvmField
        val EU_EDL = FaceImageMetrics(
            createRect(18.5f, 28f, 22f, 30f),
            SizeF(22f, 30f),
            FaceOrientation.UPRIGHT
        )

        @JvmField
        val CNIS = FaceImageMetrics(
            createRect(19.0f, 34.0f, 30.0f, 40.0f),
            SizeF(30.0f, 40.0f),
            FaceOrientation.UPRIGHT
        )

        /**
         * Builds a rectangle from its centre and size. For example, centre (19.5, 29.5) with size
         * 35 x 45 gives left 2.0, top 7.0, right 37.0, bottom 52.0.
         */
        private fun createRect(
            centerX: Float,
            centerY: Float,
            width: Float,
            height: Float
        ): RectF {
            // Halving before offsetting keeps the rectangle centred; the coordinates may go
            // negative if the centre is closer to an edge than half the size.
            val halfWidth = width / 2
            val halfHeight = height / 2
            return RectF(
                centerX - halfWidth,
                centerY - halfHeight,
                centerX + halfWidth,
                centerY + halfHeight,
            )
        }
    }
}
