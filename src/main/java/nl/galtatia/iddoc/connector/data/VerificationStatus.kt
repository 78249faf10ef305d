/*
 * Makes the model's verification status Parcelable by subclassing it, but stores no state. Writing
 * adds nothing, and reading builds a new instance through the parent's no-argument constructor.
 */
package nl.galtatia.iddoc.connector.data

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
class VerificationStatus(parcel: Parcel) : nl.galtatia.mrtd.model.VerificationStatus(), Parcelable {

    override fun describeContents() = 0

    // Nothing is written; a parcelled status is recreated empty.
    override fun writeToParcel(dest: Parcel, flags: Int) {
    }

    @Keep
    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<nl.galtatia.mrtd.model.VerificationStatus?> {
            // The parcel is handed to the constructor but never read, matching the empty
            // writeToParcel.
            override fun createFromParcel(parcel: Parcel) = VerificationStatus(parcel)
            override fun newArray(size: Int) = arrayOfNulls<nl.galtatia.mrtd.model.VerificationStatus?>(size)
        }
    }
}
