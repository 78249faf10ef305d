package nl.galtatia.ocr.vizcapture.api

import androidx.annotation.Keep

/**
 * Definition of the rows and columns of the MRZ.
 * @param rows number of rows.
 * @param columns number of columns.
 */
@Keep
class MRZSize(
    val rows: Int,
    val columns: Int
) {
    /**
     * Several sizes coincide: TD3 and MRV_A are both 2 x 44, and TD2, MRV_B and CNIS are all 2 x
     * 36. The size alone cannot tell these formats apart.
     */
    @Keep
    companion object {
        /**
         * ID1 passports, ID cards or resident cards.
         */
        @JvmField
        val ICAO_TD1 = MRZSize(3, 30)

        /**
         * ID2 passports, ID cards or resident cards.
         */
        @JvmField
        val ICAO_TD2 = MRZSize(2, 36)

        /**
         * ID3 passports.
         */
        @JvmField
        val ICAO_TD3 = MRZSize(2, 44)

        /**
         * Format A travel documents: two lines of 44 characters.
         */
        @JvmField
        val ICAO_MRV_A = MRZSize(2, 44)

        /**
         * Format B travel documents: two lines of 36 characters.
         */
        @JvmField
        val ICAO_MRV_B = MRZSize(2, 36)

        /**
         * A single MRZ line of 30 characters.
         */
        @JvmField
        val EU_EDL = MRZSize(1, 30)

        @JvmField
        val CNIS = MRZSize(2, 36)
    }
}
