package nl.galtatia.mrtd.model

import java.io.Serializable
import java.util.Objects

/**
 * VIZOCRSession contains the VIZ MRZ-specific "OCR" results.
 */
class VIZOCRSession(
    var mrzType: MRZType,
    /**
     * Gets the MRZ.
     *
     * @return MRZ string containing newlines as a separator
     */
    @get:JvmName("getMRZ") val mrz: String
) : Serializable {

    /**
     * @return a deep copy of the object
     */
    internal fun copy(): VIZOCRSession =
        VIZOCRSession(this.mrzType, this.mrz)

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other == null || VIZOCRSession::class.java != other.javaClass) {
            return false
        }
        val that = other as VIZOCRSession
        return mrzType == that.mrzType &&
            mrz == that.mrz
    }

    override fun hashCode(): Int = Objects.hash(mrzType, mrz)

    /**
     * The MRZ is masked so it never appears in logs via toString.
     */
    override fun toString(): String = "VIZOCRSession [mrzType=$mrzType, MRZ=***]"

    companion object {
        /**
         * Changing this value invalidates previously serialized sessions.
         */
        private const val serialVersionUID = -1L

        /**
         * @param mrzType The MRZType.
         * @param mrz     The MRZ string
         * @return a VIZOCRSession for the given MRZ, after checking its length without newlines and surrounding spaces
         */
        @JvmStatic
        fun withMRZ(mrzType: MRZType, mrz: String): VIZOCRSession {
            // Newlines are removed only for the length check; the stored MRZ keeps them.
            val strippedMrz = mrz.replace("\n", "")
            // Phase flag: true while skipping leading whitespace, false once trimming from the
            // end.
            var notChecked = true
            // remove front and back spaces
            var inLoop = 0
            var outLoop = strippedMrz.length - 1
            while (inLoop <= outLoop) {
                // Any char at or below space counts as whitespace, matching String.trim.
                val inHasSpace = strippedMrz[if (notChecked) inLoop else outLoop] <= ' '
                if (notChecked) {
                    if (!inHasSpace) {
                        notChecked = false
                    } else {
                        inLoop++
                    }
                } else {
                    if (!inHasSpace) break
                    outLoop--
                }
            }
            // Checks the trimmed range inLoop..outLoop; an all-whitespace input gives an empty
            // string, e.g. " \n " becomes "".
            if (!mrzType.hasProperLength(strippedMrz.subSequence(inLoop, outLoop + 1).toString())) {
                throw IllegalArgumentException(
                    "MRZ type " + mrzType.name +
                        "Should be " + mrzType.length + " long excluding " + (mrzType.numberOfLines - 1) +
                        " newlines"
                )
            }
            // Returns the original string, newlines and outer spaces included, not the trimmed
            // one.
            return VIZOCRSession(mrzType, mrz)
        }
    }
}
