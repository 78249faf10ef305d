/*
 * Turns an NFC document read session into result-page rows and into pairs of a Status with a
 * string resource. The list extensions append label rows and quietly skip missing values. The
 * mapping functions turn verdicts, reason codes, gender and driving categories into resource IDs.
 * A result of 0 from reasonMessageId or genderMessageId means there is nothing to show, and
 * addLabelInt drops it. What removeLastSectionHeader and addNoDocumentSection do depends on what
 * has already been appended to the list.
 */
package com.pelmelin.nfc.viewmodels

import com.pelmelin.core.R
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.resultpage.model.ResultPageItem
import com.pelmelin.core.resultpage.model.ResultPageLabelText
import com.pelmelin.core.resultpage.model.ResultPageSectionHeader
import com.pelmelin.core.resultpage.model.ResultPageText
import com.pelmelin.core.resultpage.model.Status
import com.pelmelin.core.utils.FormatUtils
import nl.galtatia.mrtd.model.CategoryInfo
import nl.galtatia.mrtd.model.ICAODocumentContent.Gender
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.mrtd.model.VerificationStatus
import nl.galtatia.mrtd.model.VerificationStatus.ReasonCode
import nl.galtatia.mrtd.model.VerificationStatus.Verdict
import java.util.Date
import com.pelmelin.nfc.R as NfcR

/**
 * Appends a label row whose value is itself a string resource, for use with the message-ID mappers
 * below.
 */
internal fun MutableList<ResultPageItem>.addLabelInt(uiResources: UIResources, labelRes: Int, valueRes: Int) {
    // Zero is the "no value" result of reasonMessageId and genderMessageId, so a null reason code
    // or gender produces no row at all.
    if (valueRes == 0) return
    add(ResultPageLabelText(uiResources, labelRes, valueResId = valueRes))
}

internal fun MutableList<ResultPageItem>.addLabelText(uiResources: UIResources, labelRes: Int, value: String?) {
    // A null or empty string adds no row, so absent document fields leave no blank line on the
    // page.
    if (value.isNullOrEmpty()) return
    add(ResultPageLabelText(uiResources, labelRes, value = value))
}

internal fun MutableList<ResultPageItem>.addNoDocumentSection(uiResources: UIResources) {
    // The placeholder header and message are added only when nothing else has been appended to the
    // list yet.
    if (isEmpty()) {
        add(ResultPageSectionHeader(uiResources, R.string.readid_no_document_information))
        add(ResultPageText(uiResources, R.string.readid_no_document_information_message, R.drawable.readid_row_background_single))
    }
}

internal fun MutableList<ResultPageItem>.removeLastSectionHeader() {
    // The list must not be empty, because last() throws NoSuchElementException on an empty list.
    // Only a single trailing header is removed, so a header with no rows under it is dropped.
    if (last() is ResultPageSectionHeader) {
        removeAt(lastIndex)
    }
}

/**
 * Returns ERROR with the "unknown" text when there is no document content, no expiry date, or an
 * expiry string that FormatUtils cannot parse.
 */
internal fun ReadIDSession.getExpirationResult(): Pair<Status, Int> {
    val expiryDate = documentContent?.interpretedDateOfExpiry ?: return Pair(Status.ERROR, R.string.readid_value_unknown)
    val currentDate = Date()
    val parsedExpiryDate = FormatUtils.formatStringToDate(expiryDate) ?: return Pair(Status.ERROR, R.string.readid_value_unknown)
    // The check is strictly after, so a current time equal to the parsed expiry instant still
    // counts as valid.
    return if (currentDate.after(parsedExpiryDate)) Pair(Status.ERROR, R.string.readid_verification_expiration_status_expired)
    else Pair(Status.SUCCESS, R.string.readid_verification_expiration_status_valid)
}

internal fun VerificationStatus.getChipAuthenticityResult(): Pair<Status, Int> {
    // Checks run in order, so success wins when the two verdicts differ. For example, aa =
    // PRESENT_SUCCEEDED with eacca = PRESENT_FAILED gives SUCCESS.
    val succeeded = aa == Verdict.PRESENT_SUCCEEDED || eacca == Verdict.PRESENT_SUCCEEDED
    val failed = aa == Verdict.PRESENT_FAILED || eacca == Verdict.PRESENT_FAILED
    // Both verdicts must be NOT_PRESENT for the WARNING result. A single NOT_PRESENT falls through
    // to the later branches.
    val notPresent = aa == Verdict.NOT_PRESENT && eacca == Verdict.NOT_PRESENT
    // A null verdict counts as unknown, the same as Verdict.UNKNOWN.
    val unknown = isUnknownVerdict(aa) || isUnknownVerdict(eacca)

    // The last branch covers the remaining combinations. For example, aa = NOT_PRESENT with eacca
    // = PRESENT_NOT_CHECKED matches no earlier flag and gives "not checked".
    return if (succeeded) Pair(Status.SUCCESS, R.string.readid_verification_chip_authenticity_succeeded)
    else if (failed) Pair(Status.ERROR, R.string.readid_verification_chip_authenticity_failed)
    else if (notPresent) Pair(Status.WARNING, R.string.readid_verification_chip_authenticity_not_present)
    else if (unknown) Pair(Status.ERROR, R.string.readid_value_unknown)
    else Pair(Status.ERROR, R.string.readid_verification_chip_authenticity_not_checked)
}

internal fun VerificationStatus.getContentAuthenticityResult(): Pair<Status, Int> {
    // Success needs all three of cs, ds and ht to be PRESENT_SUCCEEDED.
    val verified = cs == Verdict.PRESENT_SUCCEEDED &&
            ds == Verdict.PRESENT_SUCCEEDED &&
            ht == Verdict.PRESENT_SUCCEEDED
    // Any one of the three being failed or not present marks the whole content check as failed.
    val failed = isFailedOrNotPresent(cs) ||
            isFailedOrNotPresent(ds) ||
            isFailedOrNotPresent(ht)

    // Anything else gives ERROR with "unknown". For example, cs and ds succeeded while ht is
    // PRESENT_NOT_CHECKED or null.
    return if (verified) Pair(Status.SUCCESS, R.string.readid_verification_content_authenticity_succeeded)
    else if (failed) Pair(Status.ERROR, R.string.readid_verification_content_authenticity_failed)
    else Pair(Status.ERROR, R.string.readid_value_unknown)
}

internal fun reasonMessageId(retVal: ReasonCode?): Int {
    return when (retVal) {
        // Returns 0 rather than a text, so addLabelInt leaves out the row.
        null -> 0
        ReasonCode.SUCCEEDED -> R.string.readid_verification_reason_succeeded
        ReasonCode.NOT_SUPPORTED -> R.string.readid_verification_reason_not_supported
        ReasonCode.UNEXPECTED_EXCEPTION_FAILURE -> R.string.readid_verification_reason_unexpected_exception_failure
        ReasonCode.UNSUPPORTED_KEY_TYPE_FAILURE -> R.string.readid_verification_reason_unsupported_key_type_failure
        ReasonCode.UNSUPPORTED_SIGNATURE_ALGORITHM_FAILURE -> R.string.readid_verification_reason_unsupported_signature_algorithm_failure
        ReasonCode.UNSUPPORTED_DIGEST_ALGORITHM_FAILURE -> R.string.readid_verification_reason_unsupported_digest_algorithm_failure
        ReasonCode.SIGNATURE_CHECKED -> R.string.readid_verification_reason_signature_checked
        ReasonCode.SIGNATURE_FAILURE -> R.string.readid_verification_reason_signature_failure
        ReasonCode.READ_ERROR_SOD_FAILURE -> R.string.readid_verification_reason_read_error_sod_failure
        ReasonCode.FOUND_A_CHAIN_SUCCEEDED -> R.string.readid_verification_reason_found_a_chain_succeeded
        ReasonCode.COULD_NOT_BUILD_CHAIN_FAILURE -> R.string.readid_verification_reason_could_not_build_chain_failure
        ReasonCode.NO_CSCA_TRUST_ANCHORS_FOUND_FAILURE -> R.string.readid_verification_reason_no_trust_anchors_found_failure
        ReasonCode.ALL_HASHES_MATCH -> R.string.readid_verification_reason_all_hashes_match
        ReasonCode.STORED_HASH_NOT_FOUND_FAILURE -> R.string.readid_verification_reason_stored_hash_not_found_failure
        ReasonCode.HASH_MISMATCH_FAILURE -> R.string.readid_verification_reason_hash_mismatch_failure
        ReasonCode.READ_ERROR_CONFIGURATION_FAILURE -> R.string.readid_verification_reason_read_error_configuration
        ReasonCode.CERTIFICATE_EXPIRED -> R.string.readid_verification_reason_certificate_expired
        ReasonCode.PRESENCE_DETECTED -> R.string.readid_verification_reason_presence_detected
        ReasonCode.NON_MATCH_ALERT -> R.string.readid_verification_reason_non_match_alert
        ReasonCode.NO_VERIFIER -> R.string.readid_verification_reason_no_verifier
        ReasonCode.UNKNOWN -> R.string.readid_verification_reason_unknown
        else -> R.string.readid_verification_reason_unknown
    }
}

/**
 * Unlike the reason and gender mappers, a null verdict maps to the "unknown" text instead of 0, so
 * a verdict row is always shown.
 */
internal fun verdictMessageId(retVal: Verdict?): Int {
    return when (retVal) {
        Verdict.PRESENT_SUCCEEDED -> R.string.readid_verification_verdict_success
        Verdict.PRESENT_FAILED -> R.string.readid_verification_verdict_failed
        Verdict.PRESENT_NOT_CHECKED -> R.string.readid_verification_verdict_not_checked
        Verdict.NOT_PRESENT -> R.string.readid_verification_verdict_not_present
        else -> R.string.readid_verification_verdict_unknown
    }
}

internal fun genderMessageId(gender: Gender?): Int {
    return when (gender) {
        // Returns 0 so the caller can skip the gender row when no gender was read.
        null -> 0
        Gender.MALE -> R.string.readid_value_gender_male
        Gender.FEMALE -> R.string.readid_value_gender_female
        Gender.UNSPECIFIED -> R.string.readid_value_unspecified
        else -> R.string.readid_value_unknown
    }
}

internal fun CategoryInfo.drivingCategoryIcon(): Int {
    // Matching ignores case, so "b1" and "B1" pick the same icon. A1 and A2 share one drawable.
    // Unlisted categories return 0, meaning no icon.
    return when (drivingCategory.uppercase()) {
        "A" -> NfcR.drawable.readid_a
        "A1", "A2" -> NfcR.drawable.readid_a1
        "AM" -> NfcR.drawable.readid_am
        "B" -> NfcR.drawable.readid_b
        "B1" -> NfcR.drawable.readid_b1
        "BE" -> NfcR.drawable.readid_be
        "B+" -> NfcR.drawable.readid_bplus
        "C" -> NfcR.drawable.readid_c
        "C1" -> NfcR.drawable.readid_c1
        "CE" -> NfcR.drawable.readid_ce
        "C1E" -> NfcR.drawable.readid_c1e
        "D" -> NfcR.drawable.readid_d
        "D1" -> NfcR.drawable.readid_d1
        "DE" -> NfcR.drawable.readid_de
        "D1E" -> NfcR.drawable.readid_d1e
        "T" -> NfcR.drawable.readid_t
        else -> 0
    }
}

/**
 * Groups NOT_PRESENT with PRESENT_FAILED for the content check. A null verdict is not treated as
 * failed here.
 */
private fun isFailedOrNotPresent(verdict: Verdict?): Boolean {
    return verdict == Verdict.PRESENT_FAILED || verdict == Verdict.NOT_PRESENT
}

private fun isUnknownVerdict(verdict: Verdict?): Boolean {
    return verdict == null || verdict == Verdict.UNKNOWN
}
