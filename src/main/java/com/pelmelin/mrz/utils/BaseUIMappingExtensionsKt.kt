/*
 * Converts between the app's page, validation and result types and the vizcapture library's types.
 * Page types map one-to-one onto library page configurations, and they map back by matching the
 * configuration's description string. A library capture result is rebuilt as an app CaptureResult:
 * private helpers convert each nested feature, QR code result and quality criterion, and each
 * helper passes a null input through as null. The face, MRZ and QR code bitmaps come from the
 * caller, not from the library result.
 */
@file:JvmName("BaseUIMappingExtensionsKt")

package com.pelmelin.mrz.utils

import android.graphics.Bitmap

import androidx.annotation.VisibleForTesting

import com.pelmelin.core.configuration.PageType
import com.pelmelin.mrz.results.CaptureMode
import com.pelmelin.mrz.results.CaptureResult
import com.pelmelin.mrz.results.Feature
import com.pelmelin.mrz.results.QRCodeResult
import com.pelmelin.mrz.results.QualityCriterion

import nl.galtatia.ocr.vizcapture.api.MRZValidation
import nl.galtatia.ocr.vizcapture.api.PageCaptureConfiguration
import nl.galtatia.ocr.vizcapture.api.QRCodeValidation

@VisibleForTesting
internal fun PageType.toPageCaptureConfiguration(): PageCaptureConfiguration =
    when (this) {
        PageType.PASSPORT_DATA_PAGE_FRONT -> PageCaptureConfiguration.PASSPORT_DATA_PAGE_FRONT
        PageType.PASSPORT_DATA_PAGE_BACK -> PageCaptureConfiguration.PASSPORT_DATA_PAGE_BACK
        PageType.IDENTITY_CARD_TD1_FRONT -> PageCaptureConfiguration.IDENTITY_CARD_TD1_FRONT
        PageType.IDENTITY_CARD_TD1_BACK -> PageCaptureConfiguration.IDENTITY_CARD_TD1_BACK
        PageType.IDENTITY_CARD_TD2_FRONT -> PageCaptureConfiguration.IDENTITY_CARD_TD2_FRONT
        PageType.IDENTITY_CARD_TD2_BACK -> PageCaptureConfiguration.IDENTITY_CARD_TD2_BACK
        PageType.IDENTITY_CARD_FRONT -> PageCaptureConfiguration.IDENTITY_CARD_FRONT
        PageType.IDENTITY_CARD_BACK -> PageCaptureConfiguration.IDENTITY_CARD_BACK
        PageType.CNIS_FRONT -> PageCaptureConfiguration.CNIS_FRONT
        PageType.CNIS_BACK -> PageCaptureConfiguration.CNIS_BACK
        PageType.EU_DRIVING_LICENCE_FRONT -> PageCaptureConfiguration.EU_DRIVING_LICENCE_FRONT
        PageType.DRIVING_LICENCE_FRONT -> PageCaptureConfiguration.DRIVING_LICENCE_FRONT
        PageType.DRIVING_LICENCE_BACK -> PageCaptureConfiguration.DRIVING_LICENCE_BACK
        PageType.MACHINE_READABLE_VISA_TYPE_A -> PageCaptureConfiguration.MACHINE_READABLE_VISA_TYPE_A
        PageType.MACHINE_READABLE_VISA_TYPE_B -> PageCaptureConfiguration.MACHINE_READABLE_VISA_TYPE_B
    }

@VisibleForTesting
internal fun PageCaptureConfiguration?.toPageType() =
    when (this?.description) {
        null -> null
        PageCaptureConfiguration.PASSPORT_DATA_PAGE_FRONT.description -> PageType.PASSPORT_DATA_PAGE_FRONT
        PageCaptureConfiguration.PASSPORT_DATA_PAGE_BACK.description -> PageType.PASSPORT_DATA_PAGE_BACK
        PageCaptureConfiguration.IDENTITY_CARD_TD1_FRONT.description -> PageType.IDENTITY_CARD_TD1_FRONT
        PageCaptureConfiguration.IDENTITY_CARD_TD1_BACK.description -> PageType.IDENTITY_CARD_TD1_BACK
        PageCaptureConfiguration.IDENTITY_CARD_TD2_FRONT.description -> PageType.IDENTITY_CARD_TD2_FRONT
        PageCaptureConfiguration.IDENTITY_CARD_TD2_BACK.description -> PageType.IDENTITY_CARD_TD2_BACK
        PageCaptureConfiguration.IDENTITY_CARD_FRONT.description -> PageType.IDENTITY_CARD_FRONT
        PageCaptureConfiguration.IDENTITY_CARD_BACK.description -> PageType.IDENTITY_CARD_BACK
        PageCaptureConfiguration.CNIS_FRONT.description -> PageType.CNIS_FRONT
        PageCaptureConfiguration.CNIS_BACK.description -> PageType.CNIS_BACK
        PageCaptureConfiguration.EU_DRIVING_LICENCE_FRONT.description -> PageType.EU_DRIVING_LICENCE_FRONT
        PageCaptureConfiguration.DRIVING_LICENCE_FRONT.description -> PageType.DRIVING_LICENCE_FRONT
        PageCaptureConfiguration.DRIVING_LICENCE_BACK.description -> PageType.DRIVING_LICENCE_BACK
        PageCaptureConfiguration.MACHINE_READABLE_VISA_TYPE_A.description -> PageType.MACHINE_READABLE_VISA_TYPE_A
        PageCaptureConfiguration.MACHINE_READABLE_VISA_TYPE_B.description -> PageType.MACHINE_READABLE_VISA_TYPE_B
        else -> throw IllegalArgumentException("Unknown PageCaptureConfiguration: $this")
    }

@VisibleForTesting
internal fun com.pelmelin.core.configuration.MRZValidation.toMrzValidation() =
    when (this) {
        // Only NONE changes name (it becomes NO_VALIDATION). The other two constants keep their
        // names in the library enum.
        com.pelmelin.core.configuration.MRZValidation.NONE -> nl.galtatia.ocr.vizcapture.api.MRZValidation.NO_VALIDATION
        com.pelmelin.core.configuration.MRZValidation.FULL -> nl.galtatia.ocr.vizcapture.api.MRZValidation.FULL
        com.pelmelin.core.configuration.MRZValidation.ACCESS_CONTROL -> nl.galtatia.ocr.vizcapture.api.MRZValidation.ACCESS_CONTROL
    }

/**
 * The library's document image is passed straight through. The three bitmaps fill the Feature
 * objects, one each for face, MRZ and QR code.
 */
@VisibleForTesting
internal fun nl.galtatia.ocr.vizcapture.api.CaptureResult.toCaptureResult(
    faceImage: Bitmap?,
    mrzImage: Bitmap?,
    qrCodeImage: Bitmap?
) = CaptureResult(
    documentImage,
    when (this.captureMode) {
        nl.galtatia.mrtd.model.CaptureMode.AUTOMATIC -> CaptureMode.AUTOMATIC
        nl.galtatia.mrtd.model.CaptureMode.AUTOMATIC_DEGRADED -> CaptureMode.AUTOMATIC_DEGRADED
        nl.galtatia.mrtd.model.CaptureMode.MANUAL -> CaptureMode.MANUAL
    },
    pageCaptureConfiguration.toPageType(),
    features?.faceImage.toFeature(faceImage),
    features?.mrz.toFeature(mrzImage),
    features?.qrCode.toFeature(qrCodeImage),
    qRCodeResult.toQRCodeResult(),
    qualityCriteria?.sharpImage.toQualityCriterion(),
    qualityCriteria?.noGlare.toQualityCriterion(),
    qualityCriteria?.noFinger.toQualityCriterion()
)

/**
 * Returns null whenever the library feature is absent, even if a bitmap was given. Otherwise
 * isRequired is copied and the result enum is mapped by name.
 */
private fun nl.galtatia.mrtd.model.Feature?.toFeature(bitmap: Bitmap?): Feature? =
    this?.let { feature ->
        Feature(feature.isRequired, when (feature.result) {
            nl.galtatia.mrtd.model.Feature.Result.DEGRADED -> Feature.Result.DEGRADED
            nl.galtatia.mrtd.model.Feature.Result.FAILED -> Feature.Result.FAILED
            nl.galtatia.mrtd.model.Feature.Result.PASSED -> Feature.Result.PASSED
        }, bitmap)
    }

/**
 * A null library QR code result stays null. Otherwise the decoded value is kept and the validation
 * kind is mapped.
 */
private fun nl.galtatia.ocr.vizcapture.api.QRCodeResult?.toQRCodeResult() =
    this?.let {
        QRCodeResult(
            value,
            when (validation) {
                QRCodeValidation.NO_VALIDATION -> QRCodeResult.QRCodeValidation.NO_VALIDATION
                QRCodeValidation.DUTCH_BSN -> QRCodeResult.QRCodeValidation.DUTCH_BSN
            }
        )
    }

/**
 * Null gives null. Unlike Feature, this result enum also has DISABLED, which is mapped to the
 * app's DISABLED.
 */
private fun nl.galtatia.mrtd.model.QualityCriterion?.toQualityCriterion(): QualityCriterion? =
    this?.let {
        QualityCriterion(isRequired, when (result) {
            nl.galtatia.mrtd.model.QualityCriterion.Result.DEGRADED -> QualityCriterion.Result.DEGRADED
            nl.galtatia.mrtd.model.QualityCriterion.Result.DISABLED -> QualityCriterion.Result.DISABLED
            nl.galtatia.mrtd.model.QualityCriterion.Result.FAILED -> QualityCriterion.Result.FAILED
            nl.galtatia.mrtd.model.QualityCriterion.Result.PASSED -> QualityCriterion.Result.PASSED
        })
    }
