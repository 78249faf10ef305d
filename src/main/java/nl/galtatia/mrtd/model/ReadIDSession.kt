package nl.galtatia.mrtd.model

import java.io.Serializable
import java.util.Date
import java.util.UUID
import androidx.annotation.Keep

/**
 * Holds all data collected during a single document read session.
 */
open class ReadIDSession : Serializable, Cloneable {
   /**
	 * The OPAQUE ID as created by the user of the library.
	 *
	 * @return The OPAQUE ID as created by the user of the library.
	 */
    /**
    * Sets the OPAQUE ID as created by the user of the library.
    *
    * @param newOpaqueId The OPAQUE ID as created by the user of the library. Maximum length is 255 characters.
    * @throws IllegalArgumentException if the OPAQUE ID exceeds 255 characters.
    */
    var opaqueId: String? = null
        set(newOpaqueId) {
            if (newOpaqueId != null) {
                // A null value is allowed. A length of 255 is accepted and 256 throws, and in that
                // case the old value stays.
                if (newOpaqueId.length > 255) {
                    throw IllegalArgumentException("OpaqueId cannot be longer that 255 characters")
                }
            }
            field = newOpaqueId
        }

   /**
	 * The type of the read session as intended by the user of the library.
	 *
	 * @return The session type as an `enum`.
	 */
    /**
    * Sets the session type.
    *
    * @param newSessionType The session type as an `enum`.
    */
    var sessionType: SessionType? = null

   /**
	 * A reference given to this session by the user of the library.
	 *
	 * @return The reference given to this session.
	 */
   var customerApplicationReference: String? = null

   /**
    * A unique ID used to identify the currently connected mobile client.
    *
    * @return The ID of the mobile client.
    */
   var clientId: String? = null

   /**
	 * The unique ID of this session, a random UUID unless restored from a saved state.
	 *
	 * @return The unique ID given to this session.
	 */
    var sessionId: String = UUID.randomUUID().toString()
        protected set

   /**
	 * A time stamp containing information about when the session has been created.
	 *
	 * @return The time stamp indicating the date and time of this read session, or null if no creation information is available.
	 */
    /**
    * A time stamp containing information about when the session has been created. It can only be set once.
    *
    * @param newCreationTime The time stamp indicating the date and time of this read session.
    * @throws IllegalStateException if the creation time has already been set.
    */
    var creationDate: Date?
        get() {
            // A timestamp of 0 means "not set". So a date exactly at the epoch, timestamp 0, reads
            // through storedCreationDate instead.
            return if (creationTimestamp != 0L) {
                Date(creationTimestamp)
            } else {
                storedCreationDate
            }
        }
        set(newCreationTime) {
            // Write-once: any second set throws, even a set to null. Setting null on a fresh
            // session does nothing, so a real date can still be set afterwards.
            if (creationTimestamp != 0L || storedCreationDate != null) {
                throw IllegalStateException("Creation time cannot be changed after the fact")
            }
            if (newCreationTime != null) {
                creationTimestamp = newCreationTime.time
                // A separate Date is kept, so changing the caller's Date later cannot change the
                // stored value.
                storedCreationDate = Date(creationTimestamp)
            }
        }
    private var creationTimestamp: Long = 0
    private var storedCreationDate: Date? = null
   /**
	 * The [NFCSession] information, created on first access.
	 *
	 * @return The `NFCSession` of a read.
	 */
    /**
    * Set the NFC session data.
    *
    * @param value The `NFCSession` of a read.
    */
    @get:JvmName("getNFCSession")
    @set:JvmName("setNFCSession")
    var nfcSession: NFCSession
        get() = internalNfcSession ?: NFCSession().also { internalNfcSession = it }
        set(value) {
            internalNfcSession = value
        }
    private var internalNfcSession: NFCSession? = null

   /**
   * The facial image information of a read.
   *
   * @return The `VIZImages` of a read, or null if not present.
   */
   /**
   * Set  the Face Image data for the read.
   *
   * @param newVIZImages The `VIZImages` data.
   */
    @get:JvmName("getVIZImages")
    @set:JvmName("setVIZImages")
    var vizImages: VIZImages? = null

   /**
	 * The `DocumentMetadata` of a read.
	 *
	 * @return The `DocumentMetadata` of a read, or null if not present.
	 */
    /**
    * Set the `DocumentMetadata` of a read.
     **/
    @Keep
    var documentMetadata: DocumentMetadata? = null

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        // This is a shallow clone: the NFC session, the exceptions list and the internal state map
        // are shared with the original.
        return super.clone()
    }

    /**
     * A saved state of a [ReadIDSession], which can only be restored into the session that saved it.
     */
    class ReadIDSessionState(internal val sammyJankId: String, internal val sessionId: String, internal val opaqueId: String?, session: NFCSession?, content: DocumentContent?, data: ConsolidatedIdentityData?, images: VIZImages?): Serializable {
        internal val nfcSession: NFCSession?
        internal val documentContent: DocumentContent?
        internal val consolidatedIdentityData: ConsolidatedIdentityData?
        internal val vizImages: VIZImages?

        companion object {
            private const val serialVersionUID = -7440686633057394826L
        }

        init {
            // Copies are taken here, so changes to the live session after saving do not alter the
            // saved state.
            this.nfcSession = session?.internalCopy()
            documentContent = content?.copy()
            consolidatedIdentityData = data?.copy()
            vizImages = images?.copy()
        }
    }

    /**
    * Will restore the data in a previously saved state.
    *
    * @param state The saved state to restore.
    * @throws IllegalArgumentException if the state was not saved by this session.
    */
    fun restoreState(state: ReadIDSessionState) {
        // Only a state made by this session's saveState is accepted; a state from another session
        // is rejected.
        if (state.sammyJankId != sammyJankId) {
            throw java.lang.IllegalArgumentException("Invalid memento")
        }

        sessionId = state.sessionId
        opaqueId = state.opaqueId
        // The state is copied again on restore, so the same saved state can be restored more than
        // once without being changed.
        internalNfcSession = state.nfcSession?.internalCopy()
        documentContent = state.documentContent?.copy()
        consolidatedIdentityData = state.consolidatedIdentityData?.copy()
        vizImages = state.vizImages?.copy()
    }

    /**
    * Create a memento of the current ReadIDSession state.
    *
    *
    * @return The created memento.
    */
    fun saveState(): ReadIDSessionState {
        // The id is made on the first save and then reused, so every state saved by this session
        // matches it.
        var id = sammyJankId
        if (id == null) {
            id = UUID.randomUUID().toString()
            sammyJankId = id
        }
        return ReadIDSessionState(id, sessionId, opaqueId, internalNfcSession, documentContent, consolidatedIdentityData, vizImages)
    }

    /**
     * [DeviceInfo] information.
     *
     * @return The `DeviceInfo` of a read session.
     */
    @Keep
    var deviceInfo: DeviceInfo? = null

    /**
    * The [App] information of the read session.
    */
    @Keep
    var app: App? = null

    /**
    * The [Chip] information of the read session.
    */
    @Keep
    var chip: Chip? = null

    /**
    * The [API] information of the read session.
    */
    @Keep
    var api: API? = null

    /**
    * The [NFC] information of the read session.
    */
    @Keep
    @get:JvmName("getNFC")
    @set:JvmName("setNFC")
    var nfc: NFC? = null

    /**
   * The VIZ information of a read, or null if not present.
   */
    @Keep
    var viz: VIZ? = null

    /**
    * The [Lib] information of the read session.
    */
    @Keep
    var lib: Lib? = null

    /**
    *  List of any [ExceptionLogItem]s that occur throughout the read session
    *
    * @return List of [ExceptionLogItem]s.
    */
    @Keep
    val exceptions: MutableList<ExceptionLogItem> = mutableListOf()

    /**
    * The set of ICAO data groups used as a filter.
    *
    */
    var icaoDgsFilter: Set<DGsEnum>? = null

    /**
    * Document expiry date.
    *
    */
    var expiryDate: Date? = null

    /**
    * Identifies the states saved by this session, created on the first save.
    */
    private var sammyJankId: String? = null
   /**
	 * The document content of a read, if available.
	 *
	 * @return The `DocumentContent` instance for the `ReadIDSession`, or null if not present.
	 * @see DocumentContent
	 */
    /**
    * Set the document content of a read.
    *
    * @param content The document content of a read.
    */
    var documentContent: DocumentContent? = null

    /**
   * The combined identity information of a read.
   *
   * @return The `ConsolidatedIdentityData` for the session, or null if not present.
   * @see ConsolidatedIdentityData
   */
    /**
    * Set the combined identity information of a read.
    *
    * @param newConsolidatedData The combined identity information of a read.
    */
    var consolidatedIdentityData: ConsolidatedIdentityData? = null

   /**
	 * Internal state stored with this session, keyed by name.
	 *
	 * @return The internal state of a ReadIDSession
	 */
    internal val internalState: MutableMap<String, Serializable?> = HashMap()

    companion object {
       private const val serialVersionUID = 1L
	}
}
