/*
 * Stores a matrix as a row-major DoubleArray with its row and column counts, and multiply,
 * transpose and inverse return new matrices. scale, translate and mirrorAround each multiply this
 * matrix on the right by a 3x3 homogeneous transform, so in a chain the last call's transform is
 * the first one applied to a column vector. The companion builds instances: wrap keeps the
 * caller's array, while rowVector and columnVector copy theirs. Besides writes to the public data
 * array, setRow is the only way to change an existing matrix.
 */
package app.document.capture

import android.graphics.PointF
import android.renderscript.Matrix3f

/**
 * A row-major matrix backed by a double array, with some matrix computations.
 */
class Matrix3 private constructor(
    private val rows: Int,
    private val columns: Int,
    val data: DoubleArray
) {
    /**
     * Maps (row, column) to a flat offset; with 3 columns, (1, 2) lands at 1 * 3 + 2 = 5.
     */
    private fun index(row: Int, column: Int): Int {
        return row * (this.columns) + column
    }

    private operator fun set(row: Int, column: Int, value: Double) {
        checkBounds(row, column)
        data[index(row, column)] = value
    }

    private operator fun get(row: Int, column: Int): Double {
        checkBounds(row, column)
        return data[index(row, column)]
    }

    /**
     * Only the flat offset is compared with data.size, so this throws only when row * columns +
     * column reaches the array length.
     */
    private fun checkBounds(row: Int, column: Int) {
        if (index(row, column) >= data.size) {
            throw IndexOutOfBoundsException("Tried to get an out of bounds index")
        }
    }

    /**
     * Skips checkBounds, so an offset past the end surfaces as the array's own
     * ArrayIndexOutOfBoundsException.
     */
    fun getValue(row: Int, column: Int): Double {
        return data[index(row, column)]
    }

    /**
     * Right-multiplies by a uniform x and y scale that leaves the homogeneous coordinate at 1;
     * scale(2.0) on the identity gives the diagonal 2, 2, 1.
     */
    fun scale(value: Double): Matrix3 {
        return multiply(
            Matrix3(
                3, 3, doubleArrayOf(
                    value, 0.0, 0.0,
                    0.0, value, 0.0,
                    0.0, 0.0, 1.0,
                )
            )
        )
    }

    /**
     * On the identity, translate(3.0, 4.0) maps the column vector (1, 1, 1) to (4, 5, 1).
     */
    fun translate(dx: Double, dy: Double): Matrix3 {
        return multiply(
            Matrix3(
                3, 3, doubleArrayOf(
                    1.0, 0.0, dx,
                    0.0, 1.0, dy,
                    0.0, 0.0, 1.0
                )
            )
        )
    }

    /**
     * Builds this * T(p) * FLIP_XY * T(-p), which reflects a column vector through p before this
     * matrix applies; for p = (2, 0) the point (3, 0) goes to (1, 0), then (-1, 0), then (1, 0).
     */
    fun mirrorAround(point: PointF): Matrix3 {
        return this.translate(point.x.toDouble(), point.y.toDouble())
            .multiply(FLIP_XY)
            .translate(-point.x.toDouble(), -point.y.toDouble())
    }

    fun multiply(rhs: Matrix3): Matrix3 {
        // Inner dimensions must match: a 3x3 times a 3x1 gives a 3x1, while a 1x3 times a 1x3
        // throws here.
        if (this.columns != rhs.rows) {
            throw IllegalArgumentException("Matrices of these sizes cannot be multiplied")
        }
        val resultMatrix = DoubleArray(this.rows * rhs.columns)
        for (row in 0 until this.rows) {
            for (column in 0 until rhs.columns) {
                var sum = 0.0
                for (term in 0 until rhs.rows) {
                    // Each entry is the dot product of this row with rhs's column; rhs.rows equals
                    // this.columns after the check above.
                    sum += this.data[index(row, term)] * rhs.data[rhs.index(term, column)]
                }
                resultMatrix[row * rhs.columns + column] = sum
            }
        }
        return Matrix3(this.rows, rhs.columns, resultMatrix)
    }

    fun setRow(row: Int, value: DoubleArray) {
        // Rejects a row whose first cell lies past the array, then overwrites that row in place.
        checkBounds(row, 0)
        if (value.size != this.columns) {
            throw IllegalArgumentException("Incorrect number of elements for row")
        }
        System.arraycopy(value, 0, this.data, row * this.columns, value.size)
    }

    // simple matrix inverse for small matrices using Gauss-Jordan method
    fun inverse(): Matrix3? {
        // Row operations run on a copy so this matrix keeps its values; the identity built next
        // receives the same operations and ends as the inverse.
        val tempData = data.copyOf()
        val inverseMatrix = DoubleArray(rows * columns)

        // Initialize inverse matrix as an identity matrix
        for (i in 0 until rows) {
            for (j in 0 until rows) {
                inverseMatrix[index(i, j)] = if (i == j) 1.0 else 0.0
            }
        }

        // For each pivot i, row i is divided by its diagonal entry and column i is cleared from
        // every other row, with both steps repeated on inverseMatrix; for diag(2, 4) the result is
        // diag(0.5, 0.25).
        for (i in 0 until rows) {
            // No pivoting: a zero on the diagonal aborts the inversion
            if (tempData[index(i, i)] == 0.0) {
                return null
            }

            val diagonalElement = 1 / tempData[index(i, i)]
            for (j in 0 until rows) {
                tempData[index(i, j)] *= diagonalElement
                inverseMatrix[index(i, j)] *= diagonalElement
            }

            for (k in 0 until rows) {
                if (i != k) {
                    // The factor is read before row k changes, so subtracting factor times the
                    // normalised row i leaves zero in column i of row k.
                    val factor = tempData[index(k, i)]
                    for (j in 0 until rows) {
                        tempData[index(k, j)] -= factor * tempData[index(i, j)]
                        inverseMatrix[index(k, j)] -= factor * inverseMatrix[index(i, j)]
                    }
                }
            }
        }

        return wrap(rows, columns, inverseMatrix)
    }

    /**
     * Each Matrix3f entry [i, j] receives this matrix's value at row j, column i; Matrix3f[0, 1]
     * gets row 1, column 0.
     */
    fun toMatrix3f(): Matrix3f {
        val matrix = Matrix3f()
        matrix[0, 0] = getValue(0, 0).toFloat()
        matrix[0, 1] = getValue(1, 0).toFloat()
        matrix[0, 2] = getValue(2, 0).toFloat()
        matrix[1, 0] = getValue(0, 1).toFloat()
        matrix[1, 1] = getValue(1, 1).toFloat()
        matrix[1, 2] = getValue(2, 1).toFloat()
        matrix[2, 0] = getValue(0, 2).toFloat()
        matrix[2, 1] = getValue(1, 2).toFloat()
        matrix[2, 2] = getValue(2, 2).toFloat()
        return matrix
    }

    /**
     * Emits column by column, assuming 3 rows: it = 5 reads row 2, column 1.
     */
    fun toFloatArray(): FloatArray {
        return FloatArray(data.size) {
            getValue(it % 3, it / 3).toFloat()
        }
    }

    fun transpose(): Matrix3 {
        val m = zeros(columns, rows)

        for (row in 0 until rows) {
            for (column in 0 until columns) {
                m[column, row] = this[row, column]
            }
        }
        return m
    }

    companion object Factory {
        /**
         * Negates x and y and keeps the homogeneous 1, turning a point 180 degrees about the
         * origin.
         */
        private val FLIP_XY = Matrix3(
            3, 3, doubleArrayOf(
                -1.0, 0.0, 0.0,
                0.0, -1.0, 0.0,
                0.0, 0.0, 1.0
            )
        )

        fun zeros(rows: Int, columns: Int): Matrix3 {
            return Matrix3(rows, columns, DoubleArray(rows * columns))
        }

        /**
         * The array is stored as is, so later writes by the caller or through setRow reach both.
         */
        fun wrap(rows: Int, columns: Int, data: DoubleArray): Matrix3 {
            return Matrix3(rows, columns, data)
        }

        fun rowVector(values: DoubleArray): Matrix3 {
            if (values.size != 3) {
                throw IllegalArgumentException("values should be 3 long")
            }
            return Matrix3(1, 3, values.copyOf(3))
        }

        /**
         * Each argument becomes a column: fromRows(a, b, c) puts a[0], b[0], c[0] in row 0.
         */
        fun fromRows(vararg values: DoubleArray): Matrix3 {
            if (values.size != 3 || values[0].size != 3 || values[1].size != 3 || values[2].size != 3) {
                throw IllegalArgumentException("values should be 3x3 long")
            }
            return Matrix3(
                3, 3,
                doubleArrayOf(
                    values[0][0],
                    values[1][0],
                    values[2][0],
                    values[0][1],
                    values[1][1],
                    values[2][1],
                    values[0][2],
                    values[1][2],
                    values[2][2]
                )
            )
        }

        fun columnVector(values: DoubleArray): Matrix3 {
            if (values.size != 3) {
                throw IllegalArgumentException("values should be 3 long")
            }
            return Matrix3(3, 1, values.copyOf(3))
        }
    }
}
