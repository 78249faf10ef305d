/*
 * Builds the ordered list of result-page items shown after an NFC document read and exposes it as
 * LiveData that is filled once, when the view model is created. buildResultItems takes the flow,
 * session and NFC result from the repository and passes them to a chain of MutableList extension
 * builders. These builders append section headers and rows in a fixed order: face image,
 * verification results, personal and document data (full or simple, depending on the NFC flow's
 * configured mode), signature, chip MRZ lines and a closing no-document section. Each data section
 * adds its header first, then its rows, and calls removeLastSectionHeader last. setBackgrounds
 * runs once over the finished list, and helpers at the end of the class filter, deduplicate and
 * sort driving licence categories.
 */
package com.pelmelin.nfc.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pelmelin.core.R
import com.pelmelin.core.ServiceLocator
import com.pelmelin.core.configuration.NFCResultDataMode
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.configuration.UIResources.ReadIDColor
import com.pelmelin.core.flows.base.Flow
import com.pelmelin.core.repositories.ReadIDDataRepository
import com.pelmelin.core.resultpage.model.ResultPageDrivingLicenceCategory
import com.pelmelin.core.resultpage.model.ResultPageImage
import com.pelmelin.core.resultpage.model.ResultPageItem
import com.pelmelin.core.resultpage.model.ResultPageLabelText
import com.pelmelin.core.resultpage.model.ResultPageMrzText
import com.pelmelin.core.resultpage.model.ResultPageSectionHeader
import com.pelmelin.core.resultpage.model.Status
import com.pelmelin.core.resultpage.model.setBackgrounds
import com.pelmelin.core.utils.FormatUtils
import com.pelmelin.nfc.flows.base.NFCFlow
import com.pelmelin.nfc.results.NFCResult
import com.pelmelin.nfc.utils.getDocumentLines
import com.pelmelin.nfc.utils.getNfcResult
import com.pelmelin.nfc.utils.shouldShowAllData
import com.pelmelin.nfc.utils.shouldShowFace
import com.pelmelin.nfc.utils.shouldShowSignature
import com.pelmelin.nfc.utils.shouldShowVerification
import nl.galtatia.mrtd.model.CategoryInfo
import nl.galtatia.mrtd.model.DocumentContent
import nl.galtatia.mrtd.model.EDLDocumentContent
import nl.galtatia.mrtd.model.ICAODocumentContent
import nl.galtatia.mrtd.model.ReadIDSession

/**
 * The repository defaults to the ServiceLocator instance, so callers may pass another
 * ReadIDDataRepository instead.
 */
internal class NFCResultViewModel(
    private val repository: ReadIDDataRepository = ServiceLocator.readIDDataRepository
) : ViewModel() {

    /**
     * Only this class writes the mutable backing field, and observers see the read-only result
     * view of it.
     */
    private val _result = MutableLiveData<List<ResultPageItem>>()
    val result: LiveData<List<ResultPageItem>> = _result

    init {
        // The list is built synchronously at construction and is not rebuilt anywhere in this
        // class. Because LiveData.setValue must run on the main thread, the view model has to be
        // created there.
        _result.value = buildResultItems()
    }

    private fun buildResultItems(): List<ResultPageItem> {
        // With no flow, the page is an empty list and none of the section builders run, not even
        // the no-document section.
        val flow = repository.flow ?: return emptyList()
        // The session and NFC result may be null, and each builder checks for that itself.
        val session = repository.readIDSession
        val nfcResult = repository.getNfcResult()

        return buildList {
            // The order of these calls is the order of sections on screen.
            addFaceImage(flow, nfcResult)
            addVerificationResults(flow, session)

            // A flow that is not an NFCFlow, or a missing configuration or mode, falls to the else
            // branch, so no personal or document data is shown.
            when ((flow as? NFCFlow)
                ?.nfcResultScreenConfiguration
                ?.nfcResultDataMode) {
                // ALL uses the full personal-info and document-info builders and adds the driving
                // licence list. SIMPLE uses the shorter variants.
                NFCResultDataMode.ALL -> addAllSessionData(flow, session)
                NFCResultDataMode.SIMPLE -> addSimpleSessionData(flow, session)
                else -> Unit
            }

            addSignatureImage(flow, nfcResult)
            addMrzLines(flow, session)
            // This step runs for every non-null flow, whatever the session or NFC result holds.
            addNoDocumentSection(flow.uiResources)

            // It is applied last so it sees the final set and order of items, after all builders
            // have added or removed headers.
            setBackgrounds()
        }
    }

    /**
     * Adds the reduced personal section and the reduced document section. It adds nothing when the
     * session or its documentContent is null.
     */
    private fun MutableList<ResultPageItem>.addSimpleSessionData(
        flow: Flow,
        session: ReadIDSession?
    ) {
        session?.documentContent?.let {
            addSimplePersonalInfo(flow, it)
            addDocumentInfoSection(flow, it)
        }
    }

    /**
     * The rows depend on the content type. ICAO content adds title, other names, gender,
     * nationality, place of birth, address, profession, telephone and custodian. EDL content adds
     * place and country of birth. Every content type gets name of holder, first and last name,
     * date of birth and personal number.
     */
    private fun MutableList<ResultPageItem>.addPersonalInfoSection(
        flow: Flow,
        content: DocumentContent
    ) {
        val uiResources = flow.uiResources
        // The header goes in before any row, so the later removeLastSectionHeader call sees the
        // whole section.
        add(ResultPageSectionHeader(uiResources = uiResources, titleResId = R.string.readid_personal_information))

        if (content is ICAODocumentContent) {
            addLabelText(uiResources = uiResources, labelRes = R.string.readid_title, value = content.title)
        }

        addLabelText(
            uiResources = uiResources,
            labelRes = R.string.readid_name_of_holder,
            value = content.nameOfHolder
        )
        // The first name comes from secondaryIdentifier and the last name from primaryIdentifier.
        addLabelText(
            uiResources = uiResources,
            labelRes = R.string.readid_first_name,
            value = content.secondaryIdentifier
        )
        addLabelText(
            uiResources = uiResources,
            labelRes = R.string.readid_last_name,
            value = content.primaryIdentifier
        )

        if (content is ICAODocumentContent) {
            // The list is joined with joinToString's default ", " separator, so an empty list
            // gives an empty string rather than null.
            addLabelText(
                uiResources = uiResources,
                labelRes = R.string.readid_other_names,
                value = content.otherNames.joinToString()
            )
            addLabelInt(
                uiResources = uiResources,
                labelRes = R.string.readid_gender,
                valueRes = genderMessageId(content.gender)
            )
            addLabelText(
                uiResources = uiResources,
                labelRes = R.string.readid_nationality,
                value = content.interpretedNationality
            )
        }

        addLabelText(
            uiResources = uiResources,
            labelRes = R.string.readid_date_of_birth,
            value = FormatUtils.formatDate(flow, content.dateOfBirth)
        )

        if (content is EDLDocumentContent) {
            addLabelText(
                uiResources = uiResources,
                labelRes = R.string.readid_place_of_birth,
                value = content.placeOfBirth
            )
            addLabelText(
                uiResources = uiResources,
                labelRes = R.string.readid_country_of_birth,
                value = content.countryOfBirth
            )
        } else if (content is ICAODocumentContent) {
            // ICAO place of birth is a list joined with ", ", while the EDL branch above passes a
            // single value.
            addLabelText(
                uiResources = uiResources,
                labelRes = R.string.readid_place_of_birth,
                value = content.placeOfBirth.joinToString()
            )
            addLabelText(
                uiResources = uiResources,
                labelRes = R.string.readid_address,
                value = content.permanentAddress.joinToString()
            )
            addLabelText(
                uiResources = uiResources,
                labelRes = R.string.readid_profession,
                value = content.profession
            )
            addLabelText(
                uiResources = uiResources,
                labelRes = R.string.readid_telephone,
                value = content.telephone
            )
            addLabelText(
                uiResources = uiResources,
                labelRes = R.string.readid_custodian,
                value = content.custodian
            )
        }

        // The personal number is masked according to the flow before display. A null number stays
        // null and is not masked.
        addLabelText(
            uiResources = uiResources,
            labelRes = R.string.readid_personal_number,
            value = content.personalNumber?.let { FormatUtils.mask(it, flow) }
        )

        // This is called after all rows are added, so it works on the completed section.
        removeLastSectionHeader()
    }

    /**
     * This shorter version of addPersonalInfoSection leaves out title, name of holder, other names
     * and the ICAO-only address, profession, telephone, custodian and place of birth rows.
     */
    private fun MutableList<ResultPageItem>.addSimplePersonalInfo(flow: Flow, content: DocumentContent) {
        val uiResources = flow.uiResources
        add(ResultPageSectionHeader(uiResources = uiResources, titleResId = R.string.readid_personal_information))

        addLabelText(
            uiResources = uiResources,
            labelRes = R.string.readid_first_name,
            value = content.secondaryIdentifier
        )
        addLabelText(
            uiResources = uiResources,
            labelRes = R.string.readid_last_name,
            value = content.primaryIdentifier
        )

        if (content is ICAODocumentContent) {
            addLabelInt(
                uiResources = uiResources,
                labelRes = R.string.readid_gender,
                valueRes = genderMessageId(content.gender)
            )
            addLabelText(
                uiResources = uiResources,
                labelRes = R.string.readid_nationality,
                value = content.interpretedNationality
            )
        }

        addLabelText(
            uiResources = uiResources,
            labelRes = R.string.readid_date_of_birth,
            value = FormatUtils.formatDate(flow, content.dateOfBirth)
        )

        if (content is EDLDocumentContent) {
            addLabelText(
                uiResources = uiResources,
                labelRes = R.string.readid_place_of_birth,
                value = content.placeOfBirth
            )
            addLabelText(
                uiResources = uiResources,
                labelRes = R.string.readid_country_of_birth,
                value = content.countryOfBirth
            )
        }

        addLabelText(
            uiResources = uiResources,
            labelRes = R.string.readid_personal_number,
            value = content.personalNumber?.let { FormatUtils.mask(it, flow) }
        )

        removeLastSectionHeader()
    }

    /**
     * This document section leaves out the issuing authority and date of issue that
     * addFullDocumentInfo shows. EDL content still gets a joined category summary row.
     */
    private fun MutableList<ResultPageItem>.addDocumentInfoSection(flow: Flow, content: DocumentContent) {
        val uiResources = flow.uiResources
        add(ResultPageSectionHeader(uiResources = uiResources, titleResId = R.string.readid_document_information))

        if (content is ICAODocumentContent) {
            addLabelText(
                uiResources = uiResources,
                labelRes = R.string.readid_document_code,
                value = content.documentCode
            )
        }

        // The document number is masked per flow, in the same way as the personal number.
        addLabelText(
            uiResources = uiResources,
            labelRes = R.string.readid_document_number,
            value = content.documentNumber?.let { FormatUtils.mask(it, flow) }
        )
        addLabelText(
            uiResources = uiResources,
            labelRes = R.string.readid_issuing_country,
            value = content.interpretedIssuingCountry
        )
        addLabelText(
            uiResources = uiResources,
            labelRes = R.string.readid_date_of_expiry,
            value = FormatUtils.formatDate(flow, content.dateOfExpiry)
        )

        if (content is EDLDocumentContent) {
            addLabelText(
                uiResources = uiResources,
                labelRes = R.string.readid_driving_licences,
                value = content.categories.joinCategoryNames()
            )
        }

        removeLastSectionHeader()
    }

    /**
     * In ALL mode, EDL content gets a separate per-category driving licence list after the
     * document section, in addition to the joined summary row.
     */
    private fun MutableList<ResultPageItem>.addAllSessionData(
        flow: Flow,
        session: ReadIDSession?
    ) {
        session?.documentContent?.let {
            addPersonalInfoSection(flow, it)
            addFullDocumentInfo(flow, it)

            if (it is EDLDocumentContent) {
                addDrivingLicences(flow, it.categories)
            }
        }
    }

    /**
     * The section appears only for a non-null session that shouldShowVerification allows and that
     * has a verification status. Otherwise nothing is added, not even the header.
     */
    private fun MutableList<ResultPageItem>.addVerificationResults(
        flow: Flow,
        session: ReadIDSession?
    ) {
        if (session == null || shouldShowVerification(flow, session).not()) return

        val result = session.nfcSession.getVerificationStatus() ?: return
        // Each result pairs a Status with the string resource shown as the row value. Expiration
        // comes from the session, not from nfcSession.
        val (contentAuthenticityStatus, contentAuthenticityTitleRes) = result.getContentAuthenticityResult()
        val (chipAuthenticityStatus, chipAuthenticityTitleRes) = result.getChipAuthenticityResult()
        val (expirationStatus, expirationTitleRes) = session.getExpirationResult()

        // The header and its three rows are always added together, in the order content
        // authenticity, chip authenticity, expiration.
        add(
            ResultPageSectionHeader(
                uiResources = flow.uiResources,
                titleResId = R.string.readid_verification_result
            )
        )
        add(
            ResultPageLabelText(
                uiResources = flow.uiResources,
                labelResId = R.string.readid_verification_content_authenticity,
                valueResId = contentAuthenticityTitleRes,
                valueColor = contentAuthenticityStatus.toColor(),
                status = contentAuthenticityStatus
            )
        )
        add(
            ResultPageLabelText(
                uiResources = flow.uiResources,
                labelResId = R.string.readid_verification_chip_authenticity,
                valueResId = chipAuthenticityTitleRes,
                valueColor = chipAuthenticityStatus.toColor(),
                status = chipAuthenticityStatus
            )
        )
        add(
            ResultPageLabelText(
                uiResources = flow.uiResources,
                labelResId = R.string.readid_verification_expiration_status,
                valueResId = expirationTitleRes,
                valueColor = expirationStatus.toColor(),
                status = expirationStatus
            )
        )
    }

    /**
     * The when is exhaustive over Status, so a new Status value must be mapped here. SUCCESS and
     * NONE get no colour override.
     */
    private fun Status.toColor(): ReadIDColor? = when(this) {
        Status.WARNING -> ReadIDColor.WARNING_COLOR
        Status.ERROR -> ReadIDColor.ERROR_COLOR
        Status.SUCCESS, Status.NONE -> null
    }

    /**
     * This is the full counterpart of addDocumentInfoSection and adds issuing authority and date
     * of issue. For ICAO content it also shows the document code.
     */
    private fun MutableList<ResultPageItem>.addFullDocumentInfo(flow: Flow, content: DocumentContent) {
        val uiResources = flow.uiResources
        add(ResultPageSectionHeader(uiResources = uiResources, titleResId = R.string.readid_document_information))

        if (content is ICAODocumentContent) {
            addLabelText(uiResources = uiResources, labelRes = R.string.readid_document_code, value = content.documentCode)
        }

        addLabelText(uiResources = uiResources, labelRes = R.string.readid_document_number, value = content.documentNumber?.let { FormatUtils.mask(it, flow) })
        addLabelText(uiResources = uiResources, labelRes = R.string.readid_issuing_authority, value = content.issuingAuthority)
        addLabelText(uiResources = uiResources, labelRes = R.string.readid_issuing_country, value = content.interpretedIssuingCountry)
        addLabelText(uiResources = uiResources, labelRes = R.string.readid_date_of_issue, value = FormatUtils.formatDate(flow, content.dateOfIssue))
        addLabelText(uiResources = uiResources, labelRes = R.string.readid_date_of_expiry, value = FormatUtils.formatDate(flow, content.dateOfExpiry))

        if (content is EDLDocumentContent) {
            addLabelText(
                uiResources = uiResources, labelRes = R.string.readid_driving_licences,
                value = content.categories.joinCategoryNames()
            )
        }

        removeLastSectionHeader()
    }

    /**
     * This is a null-safe accessor, so the sequence in joinCategoryNames can map nullable entries.
     */
    private fun CategoryInfo?.drivingCategory() = this?.drivingCategory

    /**
     * The signature header and image are added only when the flow allows a signature and the
     * bitmap is non-null, so no header appears without an image.
     */
    private fun MutableList<ResultPageItem>.addSignatureImage(flow: Flow, nfcResult: NFCResult?) {
        if (nfcResult == null || shouldShowSignature(flow, nfcResult).not()) return

        nfcResult.signatureImage?.let { signatureImageBitmap ->
            add(
                ResultPageSectionHeader(
                    uiResources = flow.uiResources,
                    titleResId = R.string.readid_signature
                )
            )
            // The width dimension comes from the nfc module's R, while the face image uses the
            // core R.
            add(
                ResultPageImage(
                    uiResources = flow.uiResources,
                    bitmap = signatureImageBitmap,
                    widthResId = com.pelmelin.nfc.R.dimen.readid_signature_image_width,
                    contentDescriptionResId = R.string.readid_signature,
                    transitionName = "transition_name_signature_image",
                    screenName = "nfc_signature_image"
                )
            )
        }
    }

    /**
     * Returns "" for a null or empty list. Entries without either validity date are dropped, as
     * are entries with a null category. A category is also dropped when its "E" variant is
     * present, and duplicates are removed. Example: B, BE, C, C, all dated, gives "BE-C". B goes
     * because BE exists, and the second C goes through distinct.
     */
    private fun List<CategoryInfo?>?.joinCategoryNames(): String =
        this?.takeIf(List<CategoryInfo?>::isNotEmpty)
            ?.asSequence()
            ?.filter { it.hasValidityDates() }
            ?.mapNotNull { it.drivingCategory() }
            ?.let { categoryNames ->
                categoryNames
                    .filter { category -> categoryNames.noExtendedCategory(category) }
                    .distinct()
                    .joinToString("-")
            }
            ?: ""

    /**
     * Nothing is added when the session has no document lines or shouldShowAllData refuses.
     * Content that is neither ICAO nor EDL returns from the whole function before the header is
     * added.
     */
    private fun MutableList<ResultPageItem>.addMrzLines(flow: Flow, session: ReadIDSession?) {
        val lines = session.getDocumentLines() ?: return

        if (session == null || shouldShowAllData(flow, session).not()) return

        when (session.documentContent) {
            is ICAODocumentContent -> R.string.readid_mrz_from_chip
            is EDLDocumentContent -> R.string.readid_sai_from_chip
            else -> return
        }.let {
            // The header title depends on the content type: MRZ for ICAO content, SAI for EDL
            // content.
            add(
                ResultPageSectionHeader(
                    uiResources = flow.uiResources,
                    titleResId = it
                )
            )
            // A null line is masked as an empty string, so every entry still gets a row and the
            // line count is kept.
            lines.forEach { line ->
                add(
                    ResultPageMrzText(
                        flow.uiResources,
                        FormatUtils.mask(line ?: "", flow)
                    )
                )
            }
        }
    }

    /**
     * Returns true if the category has at least one of the two necessary values
     * dateOfIssuance & dateOfExpiry so this function filter them out if both are null or empty
     */
    private fun CategoryInfo?.hasValidityDates(): Boolean = this?.dateOfIssuance.isNullOrEmpty().not() || this?.dateOfExpiry.isNullOrEmpty().not()

    /**
     * Returns false when the sequence also contains the extended variant of the category (category + "E").
     */
    private fun Sequence<String>.noExtendedCategory(category: String) = none { it == category + "E" }

    /**
     * Only called in ALL mode with EDL content. A null or empty list adds nothing, not even the
     * header.
     */
    private fun MutableList<ResultPageItem>.addDrivingLicences(flow: Flow, categories: List<CategoryInfo?>?) {
        if (categories.isNullOrEmpty()) return

        val uiResources = flow.uiResources
        add(ResultPageSectionHeader(uiResources = uiResources, titleResId = R.string.readid_driving_licences))

        // Null entries and entries with neither validity date are removed before sorting. Each
        // remaining category becomes one row with its icon, name and formatted dates.
        categories
            .filterNotNull()
            .filter { it.hasValidityDates() }
            .sortedWith(DrivingCategoryComparator())
            .map {
                ResultPageDrivingLicenceCategory(
                    uiResources = flow.uiResources,
                    imageResId = it.drivingCategoryIcon(),
                    name = it.drivingCategory,
                    dateOfIssuance = FormatUtils.formatDate(flow, it.dateOfIssuance),
                    dateOfExpiry = FormatUtils.formatDate(flow, it.dateOfExpiry)
                )
            }
            .let { addAll(it) }
    }

    /**
     * The face header and image are added only when shouldShowFace allows it and faceImage is
     * non-null.
     */
    private fun MutableList<ResultPageItem>.addFaceImage(flow: Flow, nfcResult: NFCResult?) {
        if (nfcResult == null || shouldShowFace(flow, nfcResult).not()) return

        nfcResult.faceImage?.let { faceImageBitmap ->
            add(
                ResultPageSectionHeader(
                    uiResources = flow.uiResources,
                    titleResId = R.string.readid_face_image
                )
            )
            add(
                ResultPageImage(
                    uiResources = flow.uiResources,
                    bitmap = faceImageBitmap,
                    widthResId = R.dimen.readid_face_image_width,
                    contentDescriptionResId = R.string.readid_face_image_description,
                    transitionName = "transition_name_face_image",
                    screenName = "nfc_face_image"
                )
            )
        }
    }

    /**
     * Orders categories by comparing drivingCategory strings lexicographically. With
     * compareValues, null sorts before any non-null value. Example: C, BE, B sorts to B, BE, C.
     */
    private class DrivingCategoryComparator : Comparator<CategoryInfo?> {
        override fun compare(
            category: CategoryInfo?,
            anotherCategory: CategoryInfo?
        ): Int = compareValues(
            category?.drivingCategory,
            anotherCategory?.drivingCategory
        )
    }
}
