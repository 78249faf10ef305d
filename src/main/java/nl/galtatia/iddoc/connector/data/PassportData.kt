/*
 * Holds eleven nullable text fields and a VerificationStatus, and moves them through a Parcel.
 * writeToParcel and the CREATOR walk the fields in one fixed order, strings first and the status
 * last. A field added to one side must go in at the same position on the other.
 */
package nl.galtatia.iddoc.connector.data

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
class PassportData : Parcelable {

    var nameOfHolder: String? = null
    var primaryIdentifier: String? = null
    var secondaryIdentifier: String? = null
    var dateOfBirth: String? = null
    var dateOfExpiry: String? = null
    var issuingCountry: String? = null
    var nationality: String? = null
    var documentNumber: String? = null
    var documentCode: String? = null
    var personalNumber: String? = null
    var gender: String? = null
    /**
     * Typed as this package's Parcelable subclass, whose writeToParcel writes nothing. After a
     * round trip this holds a newly built status, not the original's state.
     */
    var verificationStatus: VerificationStatus? = null

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(nameOfHolder)
        dest.writeString(primaryIdentifier)
        dest.writeString(secondaryIdentifier)
        dest.writeString(dateOfBirth)
        dest.writeString(dateOfExpiry)
        dest.writeString(issuingCountry)
        dest.writeString(nationality)
        dest.writeString(documentNumber)
        dest.writeString(documentCode)
        dest.writeString(personalNumber)
        dest.writeString(gender)
        // Written with its class name so readParcelable can find that class's CREATOR. A null
        // status writes only a null marker.
        dest.writeParcelable(verificationStatus, flags)
    }

    override fun describeContents() = 0

    @Keep
    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<PassportData?> {
            override fun createFromParcel(parcel: Parcel): PassportData? {
                val passportData = PassportData()
                // Reads must follow the write order exactly. For example, if dateOfBirth and
                // dateOfExpiry were read in swapped order, each would silently receive the other's
                // value.
                passportData.nameOfHolder = parcel.readString()
                passportData.primaryIdentifier = parcel.readString()
                passportData.secondaryIdentifier = parcel.readString()
                passportData.dateOfBirth = parcel.readString()
                passportData.dateOfExpiry = parcel.readString()
                passportData.issuingCountry = parcel.readString()
                passportData.nationality = parcel.readString()
                passportData.documentNumber = parcel.readString()
                passportData.documentCode = parcel.readString()
                passportData.personalNumber = parcel.readString()
                passportData.gender = parcel.readString()
                passportData.verificationStatus = parcel.readParcelable(PassportData::class.java.classLoader)
                return passportData
            }

            override fun newArray(size: Int) = arrayOfNulls<PassportData?>(size)
        }
    }
}
