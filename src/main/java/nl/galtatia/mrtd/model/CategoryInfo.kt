/*
 * Describes one driving category with its issue and expiry dates, each given as a raw string, a
 * Date and a second string form. Only the category and the raw date strings decide equality and
 * the printed form.
 */
package nl.galtatia.mrtd.model

import java.io.Serializable
import java.util.Date
import java.util.Objects

class CategoryInfo(
    val drivingCategory: String,
    val dateOfIssuance: String?,
    val fullDateOfIssuance: Date?,
    val interpretedDateOfIssuance: String?,
    val dateOfExpiry: String?,
    val fullDateOfExpiry: Date?,
    val interpretedDateOfExpiry: String?
) : Serializable {

    /**
     * Because of this, two objects that differ only in their Date values or their other string
     * forms count as equal.
     */
    override fun hashCode(): Int = Objects.hash(dateOfExpiry, dateOfIssuance, drivingCategory)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val that = other as CategoryInfo
        return dateOfExpiry == that.dateOfExpiry
                && dateOfIssuance == that.dateOfIssuance
                && drivingCategory == that.drivingCategory
    }

    /**
     * Null dates are left out. With only category B set, the result is "CategoryInfo
     * [drivingCategory=B, ]".
     */
    override fun toString(): String {
        val builder = StringBuilder()
        builder.append("CategoryInfo [")
        builder.append("drivingCategory=").append(drivingCategory).append(", ")
        if (dateOfIssuance != null) {
            builder.append("dateOfIssuance=").append(dateOfIssuance).append(", ")
        }
        if (dateOfExpiry != null) {
            builder.append("dateOfExpiry=").append(dateOfExpiry)
        }
        builder.append("]")
        return builder.toString()
    }

    companion object {
        private const val serialVersionUID: Long = 1902723249617253003
    }
}
