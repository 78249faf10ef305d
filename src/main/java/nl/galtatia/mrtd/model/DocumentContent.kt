/*
 * Holds the data read from one identity document and is shared by each document kind through
 * subclasses that add fields and a copy. Everything is public to read but can be set only within
 * the module, through internal setters and add and clear methods that the builder in this package
 * calls. Image lists and data group numbers stay private and are handed out as read-only views or
 * as fresh copies.
 */
package nl.galtatia.mrtd.model

import java.io.Serializable
import java.util.ArrayList
import java.util.Collections
import java.util.Date
import java.util.LinkedList
import java.util.Objects

/**
 * Each subclass fixes the document type through this protected constructor, and it cannot change
 * afterwards.
 */
abstract class DocumentContent protected constructor(val documentType: DocumentType) : Serializable {

    private var ldsVersion: String? = null
    val LDSVersion: String?
        get() = ldsVersion
    var interpretedIssuingCountry: String? = null
        internal set
    var interpretedDateOfBirth: String? = null
        internal set
    var interpretedDateOfExpiry: String? = null
        internal set
    var interpretedDateOfIssue: String? = null
        internal set
    private var internalDataGroupNumbers: MutableList<Int> = ArrayList()
    var documentNumber: String? = null
        internal set
    var issuingAuthority: String? = null
        internal set
    var dateOfBirth: String? = null
        internal set
    var fullDateOfBirth: Date? = null
        internal set
    var dateOfIssue: String? = null
        internal set
    var dateOfExpiry: String? = null
        internal set
    private var internalNameOfHolder: String? = null
    var primaryIdentifier: String? = null
        internal set
    var secondaryIdentifier: String? = null
        internal set
    var issuingCountry: String? = null
        internal set
    var personalNumber: String? = null
        internal set
    private val internalSignatureImages: MutableList<Image> = LinkedList()
    private val internalFaceImages: MutableList<FaceImage> = LinkedList()

    internal fun addFaceImage(image: FaceImage) {
        internalFaceImages.add(image)
    }

    internal fun addSignatureImage(signatureImage: Image) {
        internalSignatureImages.add(signatureImage)
    }

    internal fun clearFaceImages() {
        internalFaceImages.clear()
    }

    internal fun clearSignatureImages() {
        internalSignatureImages.clear()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        // Requires the exact same runtime class, so instances of two different subclasses never
        // compare equal, even when their fields match.
        if (other == null || javaClass != other.javaClass) return false

        val that = other as DocumentContent

        // Compares the derived nameOfHolder, so an explicit name "DOE, JOHN" equals a name built
        // from primary "DOE" and secondary "JOHN".
        return dateOfBirth == that.dateOfBirth &&
                dateOfExpiry == that.dateOfExpiry &&
                documentNumber == that.documentNumber &&
                fullDateOfBirth == that.fullDateOfBirth &&
                issuingCountry == that.issuingCountry &&
                nameOfHolder == that.nameOfHolder &&
                personalNumber == that.personalNumber &&
                primaryIdentifier == that.primaryIdentifier &&
                secondaryIdentifier == that.secondaryIdentifier
    }

    /**
     * Returns a new ArrayList on every read, so callers cannot alter the stored numbers and do not
     * see later changes.
     */
    val dataGroupNumbers: List<Int>
        get() = ArrayList(internalDataGroupNumbers)

    internal fun setDataGroupNumbers(dataGroupNumbers: List<Int>) {
        internalDataGroupNumbers = ArrayList(dataGroupNumbers)
    }

    internal fun setLdsVersion(ldsVersion: String?) {
        this.ldsVersion = ldsVersion
    }

    /**
     * This is a read-only view, not a copy: faces added or cleared later through the internal
     * methods show up in a list obtained earlier.
     */
    val faceImages: List<FaceImage>
        get() = Collections.unmodifiableList(internalFaceImages)

    // Without an explicit name, the name is built from the primary and secondary identifiers.
    val nameOfHolder: String?
        get() {
            // Derives a name only when no explicit one is set. Primary "DOE" with secondary "JOHN"
            // gives "DOE, JOHN", secondary alone gives "JOHN", and both null falls through to
            // return null.
            if (internalNameOfHolder == null && (primaryIdentifier != null || secondaryIdentifier != null)) {
                val sb = StringBuilder()
                if (primaryIdentifier != null) sb.append(primaryIdentifier)
                if (secondaryIdentifier != null) {
                    if (sb.isNotEmpty()) sb.append(", ")
                    sb.append(secondaryIdentifier)
                }
                return sb.toString()
            }
            return internalNameOfHolder
        }
    internal fun setNameOfHolder(nameOfHolder: String?) {
        internalNameOfHolder = nameOfHolder
    }

    val signatureImages: List<Image>
        get() = Collections.unmodifiableList(internalSignatureImages)

    /**
     * Hashes the same nine fields that equals compares, so equal objects always get equal hashes.
     */
    override fun hashCode(): Int {
        return Objects.hash(
            dateOfBirth,
            dateOfExpiry,
            documentNumber,
            fullDateOfBirth,
            issuingCountry,
            nameOfHolder,
            personalNumber,
            primaryIdentifier,
            secondaryIdentifier
        )
    }

    internal abstract fun copy(): DocumentContent

    override fun toString(): String {
        // Masks the holder's name, identifiers, birth dates and personal number with ***, while
        // printing the expiry dates, document number and countries as they are.
        return ("DocumentContent [nameOfHolder: ***, primaryIdentifier: ***" +
                ", secondaryIdentifier: ***, dateOfBirth: ***, fullDateOfBirth: ***" +
                ", interpretedDateOfBirth: ***, dateOfExpiry: " + dateOfExpiry +
                ", interpretedDateOfExpiry: " + interpretedDateOfExpiry +
                ", documentNumber: " + documentNumber +
                ", personalNumber: ***, issuingCountry: " + issuingCountry +
                ", interpretedIssuingCountry: " + interpretedIssuingCountry + "]")
    }

    companion object {
        /**
         * Serialization version for this class; changing it stops instances serialized under the
         * old value from being read back.
         */
        private const val serialVersionUID = -506331254945120478L
    }
}
