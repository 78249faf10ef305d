package nl.galtatia.mrtd.model

import java.io.Serializable
import java.util.Collections
import java.util.HashSet
import java.util.LinkedList

/**
 * Holds the NFC data, features and status of a document read.
 */
public open class NFCSession() : Serializable {
	 /**
    * The `DocumentType` of the document being read
    */
   private var documentType: DocumentType? = null

   /**
    * The `AccessControlStatus` of the read
    */
   private var accessControlStatus: AccessControlStatus? = null

   /**
    * The `VerificationStatus` of the read
    */
   private var verificationStatus: VerificationStatus? = null

   /**
    * The [NFCFile] data read so far.
    */
  	private val internalData: MutableSet<NFCFile> = HashSet<NFCFile>()
	 /**
    * The NFC features supported by the document.
    */
	private val internalFeatures = HashSet<String>()

	/**
	 * Copies another session into a fresh one. A null session leaves every field at its default.
	 * Features go into a new set and each file is copied, so later changes to either session stay
	 * out of the other.
	 */
	protected constructor(session: NFCSession?) : this() {
		if (session != null) {
			documentType = session.documentType
			accessControlStatus = session.accessControlStatus
			verificationStatus = session.verificationStatus
			setFeatures(HashSet(session.getFeatures()))
			setData(session.getData().map { it.copy() })
		}
	}
	/**
	 * Fetches the [DocumentType] of the document being read.
	 *
	 * @return The `DocumentType` of the document
	 */
   fun getDocumentType(): DocumentType? {
       return documentType
   }

   /**
    * Sets the [DocumentType] of the document being read.
    *
    * @param newDocumentType The `DocumentType` of the document
    */
   fun setDocumentType(newDocumentType: DocumentType?) {
       documentType = newDocumentType
   }

   /**
	 * Fetches the [AccessControlStatus] of the read.
	 *
	 * @return The `AccessControlStatus` of the read
	 */
   fun getAccessControlStatus(): AccessControlStatus? {
       return accessControlStatus
   }

   /**
    * Sets the [AccessControlStatus] of the read.
    *
    * @param newAccessState The `AccessControlStatus` of the read
    */
   fun setAccessControlStatus(newAccessState: AccessControlStatus?) {
       accessControlStatus = newAccessState
   }

   /**
	 * Fetches the [VerificationStatus] of the read.
	 *
	 * @return The `VerificationStatus` of the read
	 */
   fun getVerificationStatus(): VerificationStatus? {
       return verificationStatus
   }

   /**
    * Sets the [VerificationStatus] of the read.
    *
    * @param newVerificationStatus The `VerificationStatus` of the read
    */
   fun setVerificationStatus(newVerificationStatus: VerificationStatus?) {
       verificationStatus = newVerificationStatus
   }

   /**
	 * Fetches the NFC data read so far.
	 *
	 * @return An unmodifiable copy of the [NFCFile] data.
	 */
  	fun getData(): MutableList<NFCFile> {
       // The set is copied into a new list, so the result does not follow later reads. Its order
       // comes from HashSet iteration, not from read order.
       return Collections.unmodifiableList(LinkedList(internalData))
   }

   /**
    * Replaces the NFC data. Any data stored before is cleared first.
    *
    * @param value The list of [NFCFile] files.
    */
   fun setData(value: List<NFCFile>) {
       // Clears first and then adds, so if the same collection is passed in, or duplicates are
       // passed, the set holds no duplicates. Duplicates are judged by NFCFile equality.
       internalData.clear()
       internalData.addAll(value)
   }

   /**
	 * Fetches the NFC features supported by the document.
	 *
	 * @return An unmodifiable view of the features.
	 */
   fun getFeatures(): Set<String> {
       return Collections.unmodifiableSet(internalFeatures)
   }

   /**
    * Replaces the NFC features supported by the document.
    *
    * @param value The set of features.
    */
   fun setFeatures(value: Set<String>) {
       internalFeatures.clear()
       internalFeatures.addAll(value)
   }

   /**
    * Lets code in the same module call the protected copy, for example when a saved state is
    * taken.
    */
   internal fun internalCopy(): NFCSession {
       return copy()
   }

   fun onBACFailed() {
   }

   /**
    * Removes the data stored for the given data group.
    *
    * @param dgNumber The data group number whose data failed to read.
    */
   fun onDGFailed(dgNumber: Int) {
       // Removes every file with the data group's FID, not just the first one. dgToFid throws for
       // an unknown DG number or an unset document type, and then nothing is removed.
       val it: MutableIterator<NFCFile> = internalData.iterator()

       // This is worked out once, before the loop, so each file is checked against a single FID
       // value.
       val fid = dgToFid(dgNumber)

       while (it.hasNext()) {
           val next: NFCFile = it.next()
           if (next.fid == fid) {
               // Removal goes through the iterator; removing from internalData directly while
               // looping would throw ConcurrentModificationException.
               it.remove()
           }
       }
   }

   /**
    * Stores the content of a data group after it has been read. This method will typically mean that
    * there are more reads after this, e.g. it is to be expected that the lists will get bigger and
    * bigger during the read process until all required DGs are completed.
    *
    * @param dgNumber The data group number corresponding to the call.
    * @param content  The content of the data group
    */
   fun onDGFinished(dgNumber: Int, content: ByteArray?) {
       // The FID is resolved before the file is added. So if dgToFid throws, for an unknown DG or
       // document type, no partial file is stored.
       val nfcFile = NFCFile()
       nfcFile.fid = dgToFid(dgNumber)
       nfcFile.content = content
       internalData.add(nfcFile)
   }

   /**
    * Clears the data first so files from an earlier document cannot stay next to the new one.
    * Features and statuses are kept.
    */
   fun onDocumentStart(documentTypeValue: DocumentType) {
       resetNFCSessionData()
       setDocumentType(documentTypeValue)
   }

   /**
    * Records which features the document supports.
    *
    * @param AA    Whether the NFC supports Active Authentication.
    * @param BAC   Whether the NFC supports Basic Access Control.
    * @param BAP   Whether the NFC supports Basic Application Protocol.
    * @param EAC   Whether the NFC supports Extended Access Control.
    * @param PACE  Whether the NFC supports Password Authenticated Connection Establishment.
    */
   fun onFeaturesDiscovered(
       AA: Boolean,
       BAC: Boolean,
       BAP: Boolean,
       EAC: Boolean,
       PACE: Boolean
   ) {
       // Flags only add features and never remove them, so repeated calls build up a union.
       if (AA) {
           internalFeatures.add("AA")
       }
       if (BAC) {
           internalFeatures.add("BAC")
       }
       if (BAP) {
           internalFeatures.add("BAP")
       }
       if (EAC) {
           internalFeatures.add("EAC")
       }
       if (PACE) {
           internalFeatures.add("PACE")
       }
   }

   /**
    * Called when a read error occurs. In the case of an error, the NFC data is cleared.
    *
    * @param errorOccurred Whether or not there has been an error.
    */
  	fun onReadError(errorOccurred: Boolean) {
       if (errorOccurred) {
           resetNFCSessionData()
       }
   }

   /**
    * Stores the security objects after their reads are completed. The file identifiers depend on
    * the document type; for an unknown document type no file identifier is set.
    *
    * @param ICAOSOD The content stored under FID 0x011D (ICAO MRTD) or 0x001D (EU EDL).
    * @param EDLSOD  The content stored under FID 0x011E (ICAO MRTD) or 0x001E (EU EDL).
    */
   fun onSODFinished(ICAOSOD: ByteArray?, EDLSOD: ByteArray?) {
       val nfcICAOFile = NFCFile()
       // The FID is set only for ICAO_MRTD and EU_EDL. For any other type the file is still
       // stored, just without a FID being set.
       if (documentType == DocumentType.ICAO_MRTD) {
           nfcICAOFile.fid = 285
       } else if (documentType == DocumentType.EU_EDL) {
           nfcICAOFile.fid = 29
       }
       nfcICAOFile.content = ICAOSOD
       internalData.add(nfcICAOFile)

       val nfcEDLFile = NFCFile()
       if (documentType == DocumentType.ICAO_MRTD) {
           nfcEDLFile.fid = 286
       } else if (documentType == DocumentType.EU_EDL) {
           nfcEDLFile.fid = 30
       }
       nfcEDLFile.content = EDLSOD
       internalData.add(nfcEDLFile)
   }

   /**
    * Clears all NFC data read so far.
    */
   protected fun resetNFCSessionData() {
       // Clears only the file data; document type, statuses and features stay.
       internalData.clear()
   }

   /**
    * Open so subclasses can return their own type; the copy is made by the protected copy
    * constructor.
    */
   protected open fun copy(): NFCSession {
       return NFCSession(this)
	}

   /**
	 * Converts a given DG number to the corresponding FID for the current document type.
	 *
	 * @param DG The DG number to convert.
	 *
	 * @return The FID equivalent of the DG number.
	 */
   private fun dgToFid(DG: Int): Short {
      // The document type must be set before any DG can be mapped, for example through
      // onDocumentStart. If it is not, this throws IllegalStateException.
      if (documentType == DocumentType.ICAO_MRTD) {
          // ICAO data groups are stored under 0x0100 plus the DG number
          return when (DG) {
              // For example, DG 1 maps to 0x0101 (257) and DG 16 maps to 0x0110 (272). Any DG
              // outside 1 to 16 throws.
              1 -> 257
              2 -> 258
              3 -> 259
              4 -> 260
              5 -> 261
              6 -> 262
              7 -> 263
              8 -> 264
              9 -> 265
              10 -> 266
              11 -> 267
              12 -> 268
              13 -> 269
              14 -> 270
              15 -> 271
              16 -> 272
              else -> throw java.lang.NumberFormatException("Unknown fid " + Integer.toHexString(DG))
          }
      } else if (documentType == DocumentType.EU_EDL) {
          return when (DG) {
              // For EU_EDL the FID equals the DG number, and only DGs 1 to 14 are accepted.
              1 -> 1
              2 -> 2
              3 -> 3
              4 -> 4
              5 -> 5
              6 -> 6
              7 -> 7
              8 -> 8
              9 -> 9
              10 -> 10
              11 -> 11
              12 -> 12
              13 -> 13
              14 -> 14
              else -> throw java.lang.NumberFormatException("Unknown fid " + Integer.toHexString(DG))
          }
      } else {
          throw IllegalStateException("DocumentType unknown")
      }
  }

	 companion object {
		private const val serialVersionUID = 1L
	}
}
