/*
 * Moves a report's nullable status and result strings through a Parcel, matching OnfidoCheck field
 * for field.
 */
package nl.galtatia.iddoc.connector.data

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
class OnfidoReport(
    val status: String?,
    val result: String?,
) : Parcelable {

    /**
     * The order must match writeToParcel: status first, then result. writeString and readString
     * carry null through unchanged.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(status)
        dest.writeString(result)
    }

    override fun describeContents() = 0

    @Keep
    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<OnfidoReport?> {
            override fun createFromParcel(parcel: Parcel) = OnfidoReport(parcel)
            override fun newArray(size: Int) = arrayOfNulls<OnfidoReport?>(size)
        }
    }
}
