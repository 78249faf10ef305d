/*
 * Backs the manual-entry screens where the user types document details or a CAN, and turns that
 * input into an NFC access key. Each edit goes through updateMrzInput or updateCanInput. These
 * store the raw text, work out per-field error string ids, publish page state and set the button
 * through LiveData. startNfcReading then checks the input for the chosen page again (0 for
 * document data, 1 for CAN) and stores the key and NFC info in ReadIDDataRepository. It then moves
 * on to the NFC fragment. Whether the document counts as a driving licence decides which fields
 * are checked, which labels show and which key type is built.
 */
package com.pelmelin.mrz.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.pelmelin.core.R
import com.pelmelin.core.ServiceLocator
import com.pelmelin.core.configuration.CANNFCAccessKey
import com.pelmelin.core.configuration.DateFormat
import com.pelmelin.core.configuration.DocumentInfo
import com.pelmelin.core.configuration.DocumentType
import com.pelmelin.core.configuration.EDLNFCAccessKey
import com.pelmelin.core.configuration.ICAONFCAccessKey
import com.pelmelin.core.configuration.InternalDocumentType
import com.pelmelin.core.configuration.ManualInputMode
import com.pelmelin.core.configuration.NFCAccessKey
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.events.VIZProcessFinished
import com.pelmelin.core.flows.base.NFCWithAccessControlFlowInterface
import com.pelmelin.core.fragments.BasePagerFragment
import com.pelmelin.core.repositories.FragmentClassRepository
import com.pelmelin.core.repositories.LoggingRepository
import com.pelmelin.core.repositories.NFCInfoRepository
import com.pelmelin.core.repositories.ReadIDDataRepository
import com.pelmelin.core.repositories.ResourcesRepository
import com.pelmelin.core.utils.FormatUtils
import com.pelmelin.core.utils.NavigationRequest
import com.pelmelin.core.utils.ReflectionUtils
import com.pelmelin.core.utils.convertDocNFCLocation
import com.pelmelin.core.viewmodels.NavigableViewModel
import com.pelmelin.mrz.UseCaseFactory
import com.pelmelin.mrz.fragments.ManualInputCANPageFragment
import com.pelmelin.mrz.fragments.ManualInputMrzFragment
import com.pelmelin.mrz.fragments.VizScanFragment
import com.pelmelin.mrz.results.VIZResult
import com.pelmelin.mrz.usecases.MrzDateValidator
import kotlinx.coroutines.launch

/**
 * Dependencies default to ServiceLocator and UseCaseFactory, so other instances can be passed in.
 * All mutable state lives in the private fields below and is exposed only as read-only LiveData.
 */
internal class MrzInputViewModel(
    private val readIDDataRepository: ReadIDDataRepository = ServiceLocator.readIDDataRepository,
    private val fragmentClassRepository: FragmentClassRepository = ServiceLocator.fragmentClassRepository,
    private val nfcInfoRepository: NFCInfoRepository = ServiceLocator.nfcInfoRepository,
    private val loggingRepository: LoggingRepository = ServiceLocator.loggingRepository,
    private val resourcesRepository: ResourcesRepository = ServiceLocator.resourcesRepository,

    private val validateDateInputUseCase: MrzDateValidator = UseCaseFactory.createMrzDateValidator()
) : NavigableViewModel() {

    companion object {}

    /**
     * The three *Id fields are string resource ids. canError is 0 when no error shows, otherwise
     * the id of the message to show.
     */
    data class CanPageState(
        val uiResources: UIResources,
        val canLabelTextId: Int,
        val aboutTextId: Int,
        val errorFieldNameId: Int,
        val canError: Int = 0,
    )

    /**
     * isLoading is true while startNfcReading gathers NFC info. isButtonEnabled follows the forced
     * validation of the page last edited.
     */
    data class UiState(
        val isLoading: Boolean = false,
        val isButtonEnabled: Boolean = false,
    )

    /**
     * showMrzFields gets the isDrivingLicence result. Each error is 0 or a string id. dateFormat
     * and x are handed unchanged to the date validator.
     */
    data class MrzPageState(
        val uiResources: UIResources,
        val dateFormat: DateFormat,
        val x: String,
        val showMrzFields: Boolean,
        val mrzError: Int = 0,
        val documentNumberError: Int = 0,
        val dateOfBirthError: Int = 0,
        val dateOfExpiryError: Int = 0,
    )

    /**
     * Holds the text from the last updateCanInput call. It is replaced whole each time, never
     * edited in place.
     */
    private class CardAccessNumberInput(val cardAccessNumber: String = "")

    /**
     * Holds the last updateMrzInput call; all four values are replaced together.
     */
    private class MrzFields(
        val mrz: String = "",
        val documentNumber: String = "",
        val dateOfBirth: String = "",
        val dateOfExpiry: String = ""
    )

    /**
     * Starts with loading off and the button disabled until some input passes validation.
     */
    private val uiStateLiveData = MutableLiveData(UiState())
    /**
     * Stays empty until createDefaultMrzPageState finds a flow. While it is empty, both date
     * checks return false.
     */
    private val mrzPageStateLiveData = MutableLiveData<MrzPageState>()
    private val canPageStateLiveData = MutableLiveData<CanPageState>()


    private var mrzFields = MrzFields()

    private var cardAccessNumberInput = CardAccessNumberInput()

    /**
     * Built once at construction, so later changes to the flow or document type do not change the
     * page list.
     */
    val pages = buildPages()
    val uiStateData: LiveData<UiState> = uiStateLiveData

    val mrzPageStateData: LiveData<MrzPageState> = mrzPageStateLiveData

    val canPageStateData: LiveData<CanPageState> = canPageStateLiveData

    /**
     * Seeds both page states. If flow is null now, getMrzPageState and getCanPageState try again
     * on each later update.
     */
    init {
        createDefaultMrzPageState()
        createDefaultCanPageState()
    }

    /**
     * Returns null and publishes nothing without a flow. Otherwise a driving licence gets
     * document-number labels and any other document gets CAN labels, with no error set.
     */
    private fun createDefaultCanPageState(): CanPageState? {
        val flow = readIDDataRepository.flow ?: return null
        val canLabelTextId: Int
        val aboutTextId: Int
        val errorFieldNameId: Int
        if (isDrivingLicence(readIDDataRepository.internalDocumentType)) {
            canLabelTextId = R.string.readid_document_number
            aboutTextId = R.string.readid_can_document_number_input_description
            errorFieldNameId = R.string.readid_document_number
        } else {
            canLabelTextId = R.string.readid_can_input
            aboutTextId = R.string.readid_can_can_input_description
            errorFieldNameId = R.string.readid_can
        }
        return CanPageState(flow.uiResources, canLabelTextId, aboutTextId, errorFieldNameId).also {
            this.canPageStateLiveData.value = it
        }
    }

    /**
     * The string read from R.string.readid_value_x is stored as x for the date validator.
     */
    private fun createDefaultMrzPageState(): MrzPageState? {
        val flow = readIDDataRepository.flow ?: return null
        val label = resourcesRepository.getString(R.string.readid_value_x)
        val isDrivingLicence = isDrivingLicence(readIDDataRepository.internalDocumentType)
        return MrzPageState(flow.uiResources, flow.dateFormat, label, isDrivingLicence).also {
            this.mrzPageStateLiveData.value = it
        }
    }

    /**
     * Position 0 builds a key from the document-data page and 1 from the CAN page; any other
     * position does nothing.
     */
    fun startNfcReading(position: Int) {
        val accessPair =  when (position) {
            0 -> buildMrzAccessKey()
            1 -> buildCanAccessKey()
            else -> return
        }
        val nfcAccessKey = accessPair.first
        val docInfo = accessPair.second

        // A missing key stops here before any logging or state change, so the loading and button
        // state stay as they were.
        if (nfcAccessKey == null) {
            return
        }

        val documentType = readIDDataRepository.internalDocumentType
        // Passes true for every document type except the two identity card types.
        loggingRepository.logManualKeyUsed((documentType != InternalDocumentType.IDENTITY_CARD_TD1 && documentType != InternalDocumentType.IDENTITY_CARD))
        readIDDataRepository.setNfcAccessData(nfcAccessKey, docInfo)
        // The button stays disabled after loading ends, because only isLoading is reset below; the
        // next input update enables it again.
        setUiState(currentUiState().copy(isLoading = true, isButtonEnabled = false))
        // The key and document info are stored before the coroutine starts. The coroutine runs in
        // viewModelScope, so it stops if the ViewModel is cleared first.
        viewModelScope.launch {
            val session = readIDDataRepository.readIDSession
            val allNfcInfo = nfcInfoRepository.getAllInfo(session, docInfo)
            // Nothing was scanned here, so MRZ data and both capture results are null. The
            // document NFC location is converted with convertDocNFCLocation.
            val result = VIZResult(
                session = session,
                mrzData = null,
                frontCaptureResult = null,
                backCaptureResult = null,
                nfcAccessKey = nfcAccessKey,
                documentInfo = docInfo,
                nfcChipSupport = allNfcInfo.nfcChipSupport,
                documentNFCLocation = allNfcInfo.docNfcReadInstruction.location.convertDocNFCLocation(),
                deviceNFCLocation = allNfcInfo.deviceNFCLocation
            )
            readIDDataRepository.setResult(result)
            readIDDataRepository.manualInputUsed = true
            setUiState(currentUiState().copy(isLoading = false))
            readIDDataRepository.flow?.readIDTracker?.trackEvent(VIZProcessFinished())

            // Navigation only happens if a fragment class is registered for the NFC step.
            // Otherwise loading simply ends and the screen stays.
            fragmentClassRepository.getFragmentClass(ReflectionUtils.NFC.NFC)?.also { fragmentClass ->
                navigateTo(NavigationRequest.NextToFragment(fragmentClass))
            }
        }
    }

    /**
     * Validates with every field forced first. getDocumentType may rewrite the stored type before
     * the branch is chosen.
     */
    private fun buildMrzAccessKey(): Pair<NFCAccessKey?, DocumentInfo?> {
        if (!isMrzValid()) return Pair(null, null)
        val type = getDocumentType()
        return when (type) {
            InternalDocumentType.EU_DRIVING_LICENCE -> {
                val mrz = this.mrzFields.mrz
                val accessKey = EDLNFCAccessKey(mrz)
                // Slices characters 0–1, 2–4 and 5 of the line. This branch is reached only for a
                // driving licence, and isMrzValid then required exactly 30 characters, so these
                // indexes are in range.
                val documentInfo = DocumentInfo(mrz.substring(0, 2), mrz.substring(2, 5), mrz.substring(5, 6))
                Pair(accessKey, documentInfo)
            }

            else -> {
                // Other types get an ICAO key built from the document number and both dates. With
                // no flow there is no date format and no key. DocumentInfo is always null in this
                // branch.
                val dateFormat = readIDDataRepository.flow?.dateFormat ?: return Pair(null, null)
                Pair(createICAONFCAccessKey(dateFormat, type.toDocumentType()), null)
            }
        }
    }

    /**
     * Needs a non-empty CAN made only of A–Z, 0–9 and '<'. DocumentInfo is always null for CAN
     * keys.
     */
    private fun buildCanAccessKey(): Pair<NFCAccessKey?, DocumentInfo?> {
        if (!isCanValid(true)) return Pair(null, null)
        return Pair(CANNFCAccessKey(cardAccessNumberInput.cardAccessNumber, getDocumentType().toDocumentType()), null)
    }

    // Re-validates the current input without forcing errors.
    fun resetInput(position: Int) {
        // No doNotClear flag is passed, so a stored error is replaced only by a new non-zero error
        // and is never cleared here.
        when(position) {
            0 -> updateMrzInput(
                mrz = this.mrzFields.mrz,
                documentNumber = this.mrzFields.documentNumber,
                dateOfBirth = this.mrzFields.dateOfBirth,
                dateOfExpiry = this.mrzFields.dateOfExpiry
            )

            1 -> updateCanInput(this.cardAccessNumberInput.cardAccessNumber)
            else -> return
        }
    }

    /**
     * Both dates are converted to YYMMDD with the flow's date format. The document number is
     * passed as typed.
     */
    private fun createICAONFCAccessKey(dateFormat: DateFormat, documentType: DocumentType): ICAONFCAccessKey? {
        val dateOfBirth = FormatUtils.formatDateToYYMMDD(dateFormat, mrzFields.dateOfBirth)
        val dateOfExpiry = FormatUtils.formatDateToYYMMDD(dateFormat, mrzFields.dateOfExpiry)
        return ICAONFCAccessKey(
            mrzFields.documentNumber,
            dateOfBirth,
            dateOfExpiry,
            documentType
        )
    }

    /**
     * Only reads: if the LiveData is empty, a default UiState is returned without being published.
     */
    private fun currentUiState(): UiState = this.uiStateLiveData.value ?: UiState()

    /**
     * Returns the published state or tries to create it, which also publishes it. It is null only
     * while flow is null.
     */
    private fun getMrzPageState(): MrzPageState? = this.mrzPageStateLiveData.value ?: createDefaultMrzPageState()

    private fun getCanPageState(): CanPageState?  = this.canPageStateLiveData.value ?: createDefaultCanPageState()

    // A generic driving licence is handled as an EU driving licence.
    private fun getDocumentType(): InternalDocumentType {
        var documentType = readIDDataRepository.internalDocumentType
        if (documentType == InternalDocumentType.DRIVING_LICENCE) {
            documentType = InternalDocumentType.EU_DRIVING_LICENCE
            // The mapping is written back to the repository, so later reads see
            // EU_DRIVING_LICENCE.
            readIDDataRepository.internalDocumentType = documentType
        }
        return documentType
    }

    /**
     * Driving licences need a full MRZ line. Other documents need a non-empty document number and
     * two dates the validator accepts with its check flag on.
     */
    private fun isMrzValid(): Boolean {
        if (isDrivingLicence(readIDDataRepository.internalDocumentType)) {
            return isMrzLineValid(true)
        }
        return isDocumentNumberValid(true) && isDateOfBirthValid(true) && isDateOfExpiryValid(true)
    }

    /**
     * Every call replaces the stored CAN. The button always uses forced validation, so an empty
     * CAN keeps it disabled even though no error shows.
     */
    fun updateCanInput(cardAccessNumber: String = "", forceErrorShowing: Boolean = false, doNotClearErrors: Boolean = false ) {
        cardAccessNumberInput = CardAccessNumberInput(cardAccessNumber)
        val canError = getCanError(forceErrorShowing)
        getCanPageState()?.run {
            // A non-zero new error always replaces the shown one; a zero replaces it only when
            // doNotClearErrors is true. Example: "invalid format" is shown, the input becomes
            // valid and doNotClearErrors is false, so the message stays.
            copy(canError = if (canError != 0 || doNotClearErrors) canError else this.canError)
        }?.also {
            postCanPageState(it)
        }
        setUiState(currentUiState().copy(isButtonEnabled = isCanValid(true)))
    }

    /**
     * Each call replaces all four fields. Callers must pass the current values of the fields they
     * are not editing, since omitted ones become empty strings.
     */
    fun updateMrzInput(
        mrz: String = "", forceMrzErrorShowing: Boolean = false, forceMrzLengthCheck: Boolean = false, doNotClearMrzError: Boolean = false,
        documentNumber: String = "", forceDocumentNumberErrorShowing: Boolean = false, doNotClearDocumentNumberError: Boolean = false,
        dateOfBirth: String = "", forceDateOfBirthErrorShowing: Boolean = false, forceDateOfBirthFormatCheck: Boolean = false, doNotClearDateOfBirthError: Boolean = false,
        dateOfExpiry: String = "", forceDateOfExpiryErrorShowing: Boolean = false, forceDateOfExpiryFormatCheck: Boolean = false, doNotClearDateOfExpiryError: Boolean = false,
    ) {
        mrzFields = MrzFields(mrz, documentNumber, dateOfBirth, dateOfExpiry)
        val type = readIDDataRepository.internalDocumentType
        // Driving licences check only the MRZ line and report 0 for the other three fields. Other
        // documents check those three and report 0 for the MRZ line.
        val mrzError = if (isDrivingLicence(type)) getMrzError(forceMrzErrorShowing, forceMrzLengthCheck) else 0
        val documentNumberError = if (isDrivingLicence(type)) 0 else getDocumentNumberError(forceDocumentNumberErrorShowing)
        val dateOfBirthError = if (isDrivingLicence(type)) 0 else getDateOfBirthError(forceDateOfBirthErrorShowing, forceDateOfBirthFormatCheck)
        val dateOfExpiryError = if (isDrivingLicence(type)) 0 else getDateOfExpiryError(forceDateOfExpiryErrorShowing, forceDateOfExpiryFormatCheck)

        // Same merge rule as the CAN page, applied per field with that field's doNotClear flag.
        getMrzPageState()?.run {
            copy(
                mrzError = if (mrzError != 0 || doNotClearMrzError) mrzError else this.mrzError,
                documentNumberError = if (documentNumberError != 0 || doNotClearDocumentNumberError) documentNumberError else this.documentNumberError,
                dateOfBirthError = if (dateOfBirthError != 0 || doNotClearDateOfBirthError) dateOfBirthError else this.dateOfBirthError,
                dateOfExpiryError = if (dateOfExpiryError != 0 || doNotClearDateOfExpiryError) dateOfExpiryError else this.dateOfExpiryError,
            )
        }?.also {
            postMrzPageState(it)
        }
        setUiState(currentUiState().copy(isButtonEnabled = isMrzValid()))
    }

    /**
     * An empty field is flagged only when forced, so a blank field is not marked while typing.
     * Example: "AB<12" passes with forceMrzLengthCheck false but fails with true, because its
     * length is not 30. Any line over 30 characters always fails.
     */
    private fun getMrzError(forceMrzErrorShowing: Boolean, forceMrzLengthCheck: Boolean): Int = when {
        !forceMrzErrorShowing && this.mrzFields.mrz.isEmpty() -> 0
        this.mrzFields.mrz.isEmpty() && forceMrzErrorShowing -> R.string.readid_manual_input_required_error
        !isMrzLineValid(forceMrzLengthCheck) -> R.string.readid_manual_input_invalid_format_error
        else -> 0
    }

    /**
     * The third branch only sees a non-empty number, since both empty cases return earlier, so
     * only the character set decides it there.
     */
    private fun getDocumentNumberError(forceDocumentNumberErrorShowing: Boolean): Int = when {
        !forceDocumentNumberErrorShowing && this.mrzFields.documentNumber.isEmpty() -> 0
        this.mrzFields.documentNumber.isEmpty() && forceDocumentNumberErrorShowing -> R.string.readid_manual_input_required_error
        !isDocumentNumberValid(forceDocumentNumberErrorShowing) -> R.string.readid_manual_input_invalid_format_error
        else -> 0
    }

    /**
     * The required-field flag and the format-check flag are separate: the first only affects empty
     * input, the second is passed on to the validator.
     */
    private fun getDateOfBirthError(forceDateOfBirthErrorShowing: Boolean, forceDateOfBirthFormatCheck: Boolean): Int = when {
        !forceDateOfBirthErrorShowing && this.mrzFields.dateOfBirth.isEmpty() -> 0
        this.mrzFields.dateOfBirth.isEmpty() && forceDateOfBirthErrorShowing -> R.string.readid_manual_input_required_error
        !isDateOfBirthValid(forceDateOfBirthFormatCheck) -> R.string.readid_manual_input_invalid_date_error
        else -> 0
    }

    private fun getDateOfExpiryError(forceDateOfExpiryErrorShowing: Boolean, forceDateOfExpiryFormatCheck: Boolean): Int = when {
        !forceDateOfExpiryErrorShowing && this.mrzFields.dateOfExpiry.isEmpty() -> 0
        this.mrzFields.dateOfExpiry.isEmpty() && forceDateOfExpiryErrorShowing -> R.string.readid_manual_input_required_error
        !isDateOfExpiryValid(forceDateOfExpiryFormatCheck) -> R.string.readid_manual_input_invalid_date_error
        else -> 0
    }

    /**
     * As with the document number, the third branch sees only a non-empty CAN, so its character
     * set alone decides the error.
     */
    private fun getCanError(forceErrorShowing: Boolean): Int = when {
        !forceErrorShowing && cardAccessNumberInput.cardAccessNumber.isEmpty() -> 0
        cardAccessNumberInput.cardAccessNumber.isEmpty() && forceErrorShowing -> R.string.readid_manual_input_required_error
        !isCanValid(forceErrorShowing) -> R.string.readid_manual_input_invalid_format_error
        else -> 0
    }

    /**
     * A null flow, or one that is not NFCWithAccessControlFlowInterface, yields false.
     * manualInputMode is read through the smart cast.
     */
    private fun isCanInputEnabled(): Boolean = with(readIDDataRepository.flow) {
        this is NFCWithAccessControlFlowInterface && (manualInputMode == ManualInputMode.CAN_ONLY || manualInputMode == ManualInputMode.ALL)
    }

    private fun isMrzInputEnabled(): Boolean = with(readIDDataRepository.flow) {
        this is NFCWithAccessControlFlowInterface && (manualInputMode == ManualInputMode.MRZ_ONLY || manualInputMode == ManualInputMode.ALL)
    }

    /**
     * The regex also matches an empty string, so with forceErrorShowing false an empty CAN counts
     * as valid; only true requires content.
     */
    private fun isCanValid(forceErrorShowing: Boolean): Boolean = (forceErrorShowing.not() || cardAccessNumberInput.cardAccessNumber.isNotEmpty()) && cardAccessNumberInput.cardAccessNumber.matches("^[A-Z0-9<]*$".toRegex())

    private fun isDrivingLicence(internalDocumentType: InternalDocumentType): Boolean = internalDocumentType == InternalDocumentType.EU_DRIVING_LICENCE || internalDocumentType == InternalDocumentType.DRIVING_LICENCE

    /**
     * Length over 30 always fails. Exactly 30 is required only when forceLengthCheck is true, so
     * shorter partial lines pass while typing.
     */
    private fun isMrzLineValid(forceLengthCheck: Boolean): Boolean = ((forceLengthCheck.not() || mrzFields.mrz.length == 30) && (mrzFields.mrz.length <= 30)) && mrzFields.mrz.matches("^[A-Z0-9<]*$".toRegex())

    private fun isDocumentNumberValid(forceErrorShowing: Boolean): Boolean = (forceErrorShowing.not() || mrzFields.documentNumber.isNotEmpty()) && mrzFields.documentNumber.matches("^[A-Z0-9<]*$".toRegex())

    /**
     * Returns false while no MRZ page state exists, which keeps isMrzValid false and the button
     * disabled.
     */
    private fun isDateOfBirthValid(forceErrorShowing: Boolean): Boolean {
        val state = mrzPageStateData.value ?: return false
        return validateDateInputUseCase.isValidDate(mrzFields.dateOfBirth, state.dateFormat, state.x, forceErrorShowing)
    }

    private fun isDateOfExpiryValid(forceErrorShowing: Boolean): Boolean {
        val state = mrzPageStateData.value ?: return false
        return validateDateInputUseCase.isValidDate(mrzFields.dateOfExpiry, state.dateFormat, state.x, forceErrorShowing)
    }

    /**
     * A null state is ignored, so the last published state stays in place.
     */
    private fun postMrzPageState(state: MrzPageState?) {
        state?.also { mrzPageStateLiveData.value = it }
    }

    private fun postCanPageState(state: CanPageState?) {
        state?.also { canPageStateLiveData.value = state }
    }

    private fun setUiState(value: UiState) {
        this.uiStateLiveData.value = value
    }

    /**
     * Returns to VizScanFragment instead of simply popping this screen.
     */
    fun navigateBack() {
        navigateTo(NavigationRequest.BackToFragment(VizScanFragment::class.java))
    }

    /**
     * Positions 0 and 1 match the positions startNfcReading and resetInput expect. A page is added
     * only when the flow's manualInputMode allows it, so the list may be empty.
     */
    private fun buildPages(): List<BasePagerFragment.Page> = mutableListOf<BasePagerFragment.Page>().apply {
        val isDrivingLicence = isDrivingLicence(readIDDataRepository.internalDocumentType)

        if (isMrzInputEnabled()) {
            add(
                BasePagerFragment.Page(
                    labelRes = if (isDrivingLicence) R.string.readid_mrz else R.string.readid_document_information,
                    fragmentClass = ManualInputMrzFragment::class.java,
                    position = 0
                )
            )
        }

        if (isCanInputEnabled()) {
            add(
                BasePagerFragment.Page(
                    labelRes = if (isDrivingLicence) R.string.readid_document_number else R.string.readid_can,
                    fragmentClass = ManualInputCANPageFragment::class.java,
                    position = 1
                )
            )
        }
    }
}
