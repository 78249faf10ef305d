/*
 * Builds one grid per MRZ format, with an entry per MRZ row and column holding a list of integer
 * ranges, and answers lookups into those grids by page format. Each grid starts with emptyLayout
 * in every cell; the format's field list then overwrites the cells it covers with its own range
 * list. getCharacterList picks the grid by comparing the page metrics' description with the known
 * formats and falls back to emptyLayout for any other format. The grids are built once when the
 * companion initialises, after the constants and field lists above them.
 */
package app.document.capture

import nl.galtatia.ocr.vizcapture.api.MRZSize
import nl.galtatia.ocr.vizcapture.api.PageMetrics

internal abstract class MrzLayouts {
    /**
     * A field covers length consecutive columns of one row from startIndex; FieldSpec(1, 8, 6,
     * ...) covers columns 8 to 13 of row 1.
     */
    private class FieldSpec(val row: Int, private val startIndex: Int, private val length: Int, val characterRange: List<IntRange>) {
        /**
         * Half-open range: columns startIndex through startIndex + length - 1, and a length of 0
         * covers none.
         */
        val positions: IntRange = startIndex until length + startIndex
    }

    // Every cell starts with emptyLayout; each field then overrides the cells it covers.
    private class LayoutGrid(size: MRZSize, fields: List<FieldSpec>) {
        /**
         * Indexed as cells[row][column], sized from the MRZSize rows and columns.
         */
        val cells: List<MutableList<List<IntRange>>>

        init {
            cells = List(size.rows) {
                MutableList(size.columns) {
                    emptyLayout
                }
            }
            // Fields apply in list order, so where two cover the same cell the later one wins; a
            // field reaching past the grid throws IndexOutOfBoundsException while the companion
            // initialises.
            for (it in fields) {
                for (position in it.positions) {
                    // toList gives each cell its own copy of the field's range list.
                    cells[it.row][position] = it.characterRange.toList()
                }
            }
        }
    }

    companion object {
        /**
         * Formats are matched by description string, so metrics with equal descriptions share a
         * grid. row and column are not checked here; values outside the chosen grid throw
         * IndexOutOfBoundsException from the list.
         */
        fun getCharacterList(metrics: PageMetrics, row: Int, column: Int): List<IntRange> =
            when (metrics.description) {
                PageMetrics.ICAO_TD1.description -> TD1.cells[row][column]
                PageMetrics.ICAO_TD2.description -> TD2.cells[row][column]
                PageMetrics.ICAO_TD3.description -> TD3.cells[row][column]
                PageMetrics.ICAO_MRV_A.description -> MRV_A.cells[row][column]
                PageMetrics.ICAO_MRV_B.description -> MRV_B.cells[row][column]
                PageMetrics.EU_EDL.description -> EU_EDL.cells[row][column]
                PageMetrics.CNIS.description -> CNIS.cells[row][column]
                else -> emptyLayout
            }

        private val DIGIT_ROWS_TD1 = listOf(IntRange(27, 36))

        private val ZERO_POSITIONS = listOf(IntRange(0, 0), IntRange(27, 36))
        private val FILLER_ROWS = listOf(IntRange(0, 26))
        private val CHECK_POSITIONS = listOf(IntRange(0, 0), IntRange(6, 6), IntRange(13, 13))

        /**
         * A single range 0..36 that spans every value used by the other range lists.
         */
        private val emptyLayout = listOf(IntRange(0, 36)).toList()

        /**
         * Each entry reads (row, start column, length, ranges).
         */
        private val td1Fields: List<FieldSpec> = listOf(
            FieldSpec(1, 0, 6, ZERO_POSITIONS),
            FieldSpec(1, 8, 6, ZERO_POSITIONS),
            FieldSpec(1, 7, 1, CHECK_POSITIONS),
            FieldSpec(0, 2, 3, FILLER_ROWS),
            FieldSpec(1, 15, 3, FILLER_ROWS),
            FieldSpec(2, 0, 30, FILLER_ROWS),
            FieldSpec(0, 14, 1, ZERO_POSITIONS),
            FieldSpec(1, 6, 1, DIGIT_ROWS_TD1),
            FieldSpec(1, 14, 1, DIGIT_ROWS_TD1),
            FieldSpec(1, 29, 1, DIGIT_ROWS_TD1)
        )

        private val td2Fields: List<FieldSpec> = listOf(
            FieldSpec(1, 13, 6, ZERO_POSITIONS),
            FieldSpec(1, 21, 6, ZERO_POSITIONS),
            FieldSpec(1, 20, 1, CHECK_POSITIONS),
            FieldSpec(0, 2, 3, FILLER_ROWS),
            FieldSpec(1, 10, 3, FILLER_ROWS),
            FieldSpec(0, 5, 31, FILLER_ROWS),
            FieldSpec(1, 9, 1, ZERO_POSITIONS),
            FieldSpec(1, 19, 1, DIGIT_ROWS_TD1),
            FieldSpec(1, 27, 1, DIGIT_ROWS_TD1),
            FieldSpec(1, 35, 1, DIGIT_ROWS_TD1)
        )

        private val td3Fields: List<FieldSpec> = listOf(
            FieldSpec(1, 13, 6, ZERO_POSITIONS),
            FieldSpec(1, 21, 6, ZERO_POSITIONS),
            FieldSpec(1, 20, 1, CHECK_POSITIONS),
            FieldSpec(0, 2, 3, FILLER_ROWS),
            FieldSpec(1, 10, 3, FILLER_ROWS),
            FieldSpec(0, 5, 39, FILLER_ROWS),
            FieldSpec(1, 9, 1, ZERO_POSITIONS),
            FieldSpec(1, 19, 1, DIGIT_ROWS_TD1),
            FieldSpec(1, 27, 1, DIGIT_ROWS_TD1),
            FieldSpec(1, 43, 1, DIGIT_ROWS_TD1)
        )

        /**
         * Same as td3Fields except that no field covers row 1, column 43.
         */
        private val mrvAFields: List<FieldSpec> = listOf(
            FieldSpec(1, 13, 6, ZERO_POSITIONS),
            FieldSpec(1, 21, 6, ZERO_POSITIONS),
            FieldSpec(1, 20, 1, CHECK_POSITIONS),
            FieldSpec(0, 2, 3, FILLER_ROWS),
            FieldSpec(1, 10, 3, FILLER_ROWS),
            FieldSpec(0, 5, 39, FILLER_ROWS),
            FieldSpec(1, 9, 1, ZERO_POSITIONS),
            FieldSpec(1, 19, 1, DIGIT_ROWS_TD1),
            FieldSpec(1, 27, 1, DIGIT_ROWS_TD1)
        )

        /**
         * Same as td2Fields except that no field covers row 1, column 35.
         */
        private val mrvBFields: List<FieldSpec> = listOf(
            FieldSpec(1, 13, 6, ZERO_POSITIONS),
            FieldSpec(1, 21, 6, ZERO_POSITIONS),
            FieldSpec(1, 20, 1, CHECK_POSITIONS),
            FieldSpec(0, 2, 3, FILLER_ROWS),
            FieldSpec(1, 10, 3, FILLER_ROWS),
            FieldSpec(0, 5, 31, FILLER_ROWS),
            FieldSpec(1, 9, 1, ZERO_POSITIONS),
            FieldSpec(1, 19, 1, DIGIT_ROWS_TD1),
            FieldSpec(1, 27, 1, DIGIT_ROWS_TD1)
        )

        /**
         * Only row 0, column 29 differs from emptyLayout in this format.
         */
        private val euEdlFields: List<FieldSpec> = listOf(
            FieldSpec(0, 29, 1, ZERO_POSITIONS),
        )

        /**
         * Assigns row 0 columns 0-29 and 33-35 and row 1 columns 0-3 and 12-35; the rest, such as
         * row 1 columns 4-11, keep emptyLayout.
         */
        private val cnisFields: List<FieldSpec> = listOf(
            FieldSpec(0, 0,   2, FILLER_ROWS),
            FieldSpec(0, 2,   3, FILLER_ROWS),
            FieldSpec(0, 5,   25, FILLER_ROWS),
            FieldSpec(0, 33,   3, ZERO_POSITIONS),
            FieldSpec(1, 0,   4, ZERO_POSITIONS),
            FieldSpec(1, 13, 14, FILLER_ROWS),
            FieldSpec(1, 27,  6, ZERO_POSITIONS),
            FieldSpec(1, 34,  1, CHECK_POSITIONS),
            FieldSpec(1, 12,  1, DIGIT_ROWS_TD1),
            FieldSpec(1, 33,  1, DIGIT_ROWS_TD1),
            FieldSpec(1, 35,  1, DIGIT_ROWS_TD1),
        )

        /**
         * Must stay below emptyLayout and the field lists: companion properties initialise top to
         * bottom, and LayoutGrid reads both, so moving these up would hand it uninitialised
         * values.
         */
        private val TD1 = LayoutGrid(MRZSize.ICAO_TD1, td1Fields)
        private val TD2 = LayoutGrid(MRZSize.ICAO_TD2, td2Fields)
        private val TD3 = LayoutGrid(MRZSize.ICAO_TD3, td3Fields)
        private val MRV_A = LayoutGrid(MRZSize.ICAO_MRV_A, mrvAFields)
        private val MRV_B = LayoutGrid(MRZSize.ICAO_MRV_B, mrvBFields)
        private val EU_EDL = LayoutGrid(MRZSize.EU_EDL, euEdlFields)
        private val CNIS = LayoutGrid(MRZSize.CNIS, cnisFields)
    }
}
