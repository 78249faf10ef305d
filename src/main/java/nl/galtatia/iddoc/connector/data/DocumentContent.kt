/*
 * Wraps one optional PassportData so it can travel in a Parcel. writeToParcel and the CREATOR are
 * the two halves of that round trip.
 */
package nl.galtatia.iddoc.connector.data

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
class DocumentContent : Parcelable {

    var documentContent: PassportData? = null

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(documentContent, flags)
    }

    @Keep
    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<DocumentContent?> {
            override fun createFromParcel(parcel: Parcel): DocumentContent? {
                val documentContent = DocumentContent()
                // writeParcelable stored the class name first, and this class loader resolves it
                // to PassportData's CREATOR. A null written there reads back as null.
                documentContent.documentContent = parcel.readParcelable(DocumentContent::class.java.classLoader)
                return documentContent
            }

            override fun newArray(size: Int): kotlin.Array<DocumentContent?> {
                return arrayOfNulls(size)
            }
        }
    }
}
