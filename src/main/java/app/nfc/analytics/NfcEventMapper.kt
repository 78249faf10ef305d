/*
 * Builds the analytics event sent when an NFC chip read finishes. It turns the session, the data
 * groups read from the chip, the access-control outcome and the read metrics into one nested
 * NfcFinishedEvent. createFinishedEvent is the only entry point; every other method is a private
 * helper it reaches, directly or through another helper. Two flags read from the session's
 * internal state control privacy. One drops raw and personal data-group content. The other drops
 * the raw security object when a personal number is found. Document-specific detail is filled in
 * only for the branch matching the detected document type, ICAO or eDL; the other branch stays
 * null.
 */
package app.nfc.analytics

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.TimeZone

import nl.galtatia.analytics.AnalyticsManager
import nl.galtatia.analytics.models.AccessControlReason
import nl.galtatia.analytics.models.AccessControlVerdict
import nl.galtatia.analytics.models.AnalyticsImage
import nl.galtatia.analytics.models.BacStatus
import nl.galtatia.analytics.models.CredentialType
import nl.galtatia.analytics.models.DgResult
import nl.galtatia.analytics.models.DocumentDataGroupsResult
import nl.galtatia.analytics.models.DocumentEFCom
import nl.galtatia.analytics.models.DocumentEFSod
import nl.galtatia.analytics.models.DocumentEdlDataGroups
import nl.galtatia.analytics.models.DocumentIcaoDataGroups
import nl.galtatia.analytics.models.EdlDocumentDG1
import nl.galtatia.analytics.models.EdlDocumentDG11
import nl.galtatia.analytics.models.EdlDocumentDG12
import nl.galtatia.analytics.models.EdlDocumentDG5
import nl.galtatia.analytics.models.EdlDocumentDG6
import nl.galtatia.analytics.models.FieldInfo
import nl.galtatia.analytics.models.GenderType
import nl.galtatia.analytics.models.IcaoDocumentDG1
import nl.galtatia.analytics.models.IcaoDocumentDG11
import nl.galtatia.analytics.models.IcaoDocumentDG12
import nl.galtatia.analytics.models.IcaoDocumentDG14
import nl.galtatia.analytics.models.IcaoDocumentDG15
import nl.galtatia.analytics.models.IcaoDocumentDG2
import nl.galtatia.analytics.models.IcaoDocumentDG2FaceImagesInner
import nl.galtatia.analytics.models.IcaoDocumentDG7
import nl.galtatia.analytics.models.Metrics
import nl.galtatia.analytics.models.NfcChip
import nl.galtatia.analytics.models.NfcDocument
import nl.galtatia.analytics.models.NfcFinishedData
import nl.galtatia.analytics.models.NfcFinishedDataNfc
import nl.galtatia.analytics.models.NfcFinishedEvent
import nl.galtatia.analytics.models.NfcMetric
import nl.galtatia.analytics.models.NfcOperation
import nl.galtatia.analytics.models.NfcOperationDevice
import nl.galtatia.analytics.models.NfcStatusCodeCountsType
import nl.galtatia.analytics.models.OcrSubstitutions
import nl.galtatia.analytics.models.PaceStatus
import nl.galtatia.analytics.utils.AnalyticsUtils
import nl.galtatia.mrtd.ReaderStatus
import nl.galtatia.mrtd.ReadResult
import nl.galtatia.mrtd.model.AccessControlStatus
import nl.galtatia.mrtd.model.AccessControlStatus.AccessCredentialType
import nl.galtatia.mrtd.model.AccessControlStatus.ReasonCode
import nl.galtatia.mrtd.model.AccessControlStatus.Verdict
import nl.galtatia.mrtd.model.DocumentType
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.mrtd.model.ReadIDSessionInternalStateProxy
import nl.galtatia.nfcjmrtd.MRTDReadRequestBuilder.AccessControlOption
import org.jmrtd.lds.icao.DG7File
import org.jmrtd.lds.icao.DG1File
import org.jmrtd.lds.CBEFFDataGroup
import org.jmrtd.lds.icao.COMFile
import org.jmrtd.lds.icao.DG11File
import org.jmrtd.lds.icao.DG12File
import org.jmrtd.lds.icao.DG14File
import org.jmrtd.lds.icao.DG15File
import org.jmrtd.lds.iso39794.FaceImageDataBlock
import org.jmrtd.lds.iso39794.FaceImageRepresentationBlock
import org.jmrtd.lds.iso19794.FaceInfo
import org.jmrtd.lds.SODFile
import org.jmrtd.lds.PACEInfo
import app.passport.ComFile
import app.passport.Dg11File
import app.passport.Dg12File
import app.passport.Dg1File
import app.passport.BytesSource
import net.sf.scuba.data.Gender
import passport.nfc.TimeSource.TimeStamp

/**
 * Holds no state of its own, so calls are independent of each other. The only nondeterminism is
 * the random pick of an OCR substitution position.
 */
object NfcEventMapper {
    /**
     * Assembles the whole event in one pass. It reads the privacy flags, MRZ text and OCR scores
     * once and reuses them across all data-group builders. nfcData is keyed by data group number,
     * and each value is cast to the file class expected for that group and document type. A value
     * of the wrong class is treated like a missing one, so that group's detail comes out null. A
     * null nfcData makes every per-group result and detail null.
     */
    fun createFinishedEvent(
        eventData: AnalyticsManager.SessionEventData,
        session: ReadIDSession,
        finishedFailure: NfcFinishedDataNfc.Failure?,
        finishedFailureDescription: String?,
        skippedDataGroups: List<Short>?,
        nfcData: Map<Int, Any>?,
        efCom: Any?,
        efSod: Any?,
        accessControlOption: AccessControlOption,
        pushbackCommandUsed: Boolean,
        nfcUsePace: Boolean,
        pushbackCount: Int,
        activeAuthenticationSupported: Boolean?,
        enableSe: Boolean?,
        issuerDeltaTestFraction: Int?,
        paceActivated: Boolean?,
        biometricProbability: Float?,
        electronicIdentityUsed: Boolean?,
        eidFailureCondition: String?,
        nfcStartTime: TimeStamp?,
        nfcEndTime: TimeStamp?,
        nfcVerificationEndTime: TimeStamp?,
        oco11Third: List<Any?>?,
        readResults: Map<MetricType, ReadResult>?
    ): NfcFinishedEvent {
        // When true, every build helper that receives it returns null, so no data-group detail
        // block is produced. Only the per-group result codes, EF.COM and the non-raw EF.SOD fields
        // remain.
        val excludeData = isVizAndDataGroupsExcluded(session)
        val dg1 = (nfcData?.get(1) as? DG1File)
        // DG1 is taken as the ICAO class and DG11 as the eDL class here. For each document type
        // only the matching one can contribute to the decision; the other cast yields null.
        val excludeBsn = isBsnProcessingExcluded(
            session,
            dg1,
            nfcData?.get(11) as? Dg11File
        )
        val nfcSession = session.nfcSession
        // Null when the chip session has not determined a type. In that case the tag lookup also
        // yields null, and both the icao and edl branches below are null.
        val type: NfcDocument.DocumentType? = nfcSession.getDocumentType()?.let { toNfcDocumentType(it) }
        // The list of data groups the document reports holding. When it is null, toDgResult
        // returns null for every group.
        val dataGroupNumbers = session.documentContent?.dataGroupNumbers
        // Read once and shared by the ICAO DG1 comparison and the eDL DG12 comparison.
        val mrz = readMrz(session)
        val vizScores = readVizScores(session)
        // The remaining NfcOperation arguments are passed by position, so their order must match
        // the model's constructor. The duration is filled only when both start and end timestamps
        // exist. End times become lists of zero or one wall-clock value. Null entries of
        // oco11Third are dropped before each is turned into a string. Each metric is looked up by
        // MetricType and is null when readResults lacks that key.
        val accessControlStatus = nfcSession.getAccessControlStatus()?.let { toAccessControlStatus(it) }
        return NfcFinishedEvent(
            base = eventData,
            data = NfcFinishedData(
                nfc = NfcFinishedDataNfc(
                    chip = NfcChip(
                        accessControlStatus = accessControlStatus,
                        extendedLengthSupported = activeAuthenticationSupported
                    ),
                    document = NfcDocument(
                        documentType = type,
                        dgResult = DocumentDataGroupsResult(
                            dg1 = nfcData?.let {
                                // Result codes are computed for ten fixed groups regardless of
                                // document type. The type only changes the tag used when checking
                                // the skipped list.
                                toDgResult(
                                    it,
                                    type,
                                    1,
                                    dataGroupNumbers,
                                    skippedDataGroups
                                )
                            },
                            dg2 = nfcData?.let {
                                toDgResult(
                                    it,
                                    type,
                                    2,
                                    dataGroupNumbers,
                                    skippedDataGroups
                                )
                            },
                            dg5 = nfcData?.let {
                                toDgResult(
                                    it,
                                    type,
                                    5,
                                    dataGroupNumbers,
                                    skippedDataGroups
                                )
                            },
                            dg6 = nfcData?.let {
                                toDgResult(
                                    it,
                                    type,
                                    6,
                                    dataGroupNumbers,
                                    skippedDataGroups
                                )
                            },
                            dg7 = nfcData?.let {
                                toDgResult(
                                    it,
                                    type,
                                    7,
                                    dataGroupNumbers,
                                    skippedDataGroups
                                )
                            },
                            dg11 = nfcData?.let {
                                toDgResult(
                                    it,
                                    type,
                                    11,
                                    dataGroupNumbers,
                                    skippedDataGroups
                                )
                            },
                            dg12 = nfcData?.let {
                                toDgResult(
                                    it,
                                    type,
                                    12,
                                    dataGroupNumbers,
                                    skippedDataGroups
                                )
                            },
                            dg13 = nfcData?.let {
                                toDgResult(
                                    it,
                                    type,
                                    13,
                                    dataGroupNumbers,
                                    skippedDataGroups
                                )
                            },
                            dg14 = nfcData?.let {
                                toDgResult(
                                    it,
                                    type,
                                    14,
                                    dataGroupNumbers,
                                    skippedDataGroups
                                )
                            },
                            dg15 = nfcData?.let {
                                toDgResult(
                                    it,
                                    type,
                                    15,
                                    dataGroupNumbers,
                                    skippedDataGroups
                                )
                            }
                        ),
                        icao = if (type == NfcDocument.DocumentType.ICAO_MRTD) {
                            // Only built for ICAO documents. DG13 detail is always null here, even
                            // though its result code above is still computed.
                            DocumentIcaoDataGroups(
                                dg1 = (nfcData?.get(1) as? DG1File)?.let {
                                    buildIcaoDg1(
                                        it,
                                        mrz,
                                        vizScores,
                                        excludeData
                                    )
                                },
                                dg2 = (nfcData?.get(2) as? CBEFFDataGroup)?.let {
                                    buildIcaoDg2(
                                        it,
                                        excludeData
                                    )
                                },
                                dg7 = (nfcData?.get(7) as? DG7File)?.let {
                                    buildIcaoDg7(
                                        it,
                                        excludeData
                                    )
                                },
                                dg11 = (nfcData?.get(11) as? DG11File)?.let {
                                    buildIcaoDg11(
                                        it,
                                        excludeData
                                    )
                                },
                                dg12 = (nfcData?.get(12) as? DG12File)?.let {
                                    buildIcaoDg12(
                                        it,
                                        excludeData
                                    )
                                },
                                dg13 = null,
                                dg14 = (nfcData?.get(14) as? DG14File)?.let {
                                    buildIcaoDg14(
                                        it,
                                        excludeData
                                    )
                                },
                                dg15 = (nfcData?.get(15) as? DG15File)?.let {
                                    buildIcaoDg15(
                                        it,
                                        excludeData
                                    )
                                },
                                efCom = (efCom as? COMFile)?.let { buildDocumentEfCom(it) },
                                efSod = (efSod as? SODFile)?.let {
                                    // The raw SOD bytes are dropped if either privacy flag is set.
                                    // The digest algorithms and signing certificate are always
                                    // reported.
                                    buildEfSod(
                                        it,
                                        excludeData || excludeBsn
                                    )
                                }
                            )
                        } else {
                            null
                        },
                        edl = if (type == NfcDocument.DocumentType.EU_EDL) {
                            // Only built for eDL documents. It uses the app's own Dg1File,
                            // Dg11File, Dg12File and ComFile classes rather than the library's
                            // ICAO classes, so the casts differ from the ICAO branch.
                            DocumentEdlDataGroups(
                                dg1 = (nfcData?.get(1) as? Dg1File)?.let {
                                    buildEdlDg1(
                                        it,
                                        excludeData
                                    )
                                },
                                dg5 = (nfcData?.get(5) as? BytesSource)?.let {
                                    buildEdlDg5(
                                        it,
                                        excludeData
                                    )
                                },
                                dg6 = (nfcData?.get(6) as? CBEFFDataGroup)?.let {
                                    buildEdlDg6(
                                        it,
                                        excludeData
                                    )
                                },
                                dg11 = (nfcData?.get(11) as? Dg11File)?.let {
                                    buildEdlDg11(
                                        it,
                                        excludeData
                                    )
                                },
                                dg12 = (nfcData?.get(12) as? Dg12File)?.let {
                                    buildEdlDg12(
                                        it,
                                        mrz,
                                        excludeData
                                    )
                                },
                                efCom = (efCom as? ComFile)?.let { buildEdlEfCom(it) },
                                efSod = (efSod as? SODFile)?.let {
                                    buildEfSod(
                                        it,
                                        excludeData || excludeBsn
                                    )
                                }
                            )
                        } else {
                            null
                        }
                    ),
                    operation = NfcOperation(
                        toAccessControlPriority(accessControlOption, nfcUsePace),
                        biometricProbability,
                        electronicIdentityUsed,
                        NfcOperationDevice(enableSe, issuerDeltaTestFraction),
                        pushbackCommandUsed,
                        paceActivated,
                        if (nfcStartTime != null && nfcEndTime != null) nfcEndTime.elapsedSince(
                            nfcStartTime
                        ) else null,
                        Metrics(
                            accessControl = readResults?.get(MetricType.ACCESS_CONTROL)
                                ?.let { toNfcMetric(it) },
                            document = readResults?.get(MetricType.DOCUMENT)?.let { toNfcMetric(it) },
                            ldsBuffering = readResults?.get(MetricType.LDS_BUFFERING)
                                ?.let { toNfcMetric(it) },
                            verification = readResults?.get(MetricType.VERIFICATION)
                                ?.let { toNfcMetric(it) }
                        ),
                        nfcUsePace,
                        pushbackCount,
                        listOfNotNull(nfcEndTime?.wallClockMillis),
                        listOfNotNull(nfcVerificationEndTime?.wallClockMillis),
                        oco11Third?.filterNotNull()?.map { it.toString() }.orEmpty(),
                        eidFailureCondition
                    ),
                    failure = finishedFailure,
                    failureReason = finishedFailureDescription
                )
            )
        )
    }

    /**
     * Exhaustive mapping, so adding a value to the source enum fails compilation here until it is
     * mapped.
     */
    private fun toNfcDocumentType(type: DocumentType) = when (type) {
        DocumentType.ICAO_MRTD -> NfcDocument.DocumentType.ICAO_MRTD
        DocumentType.EU_EDL -> NfcDocument.DocumentType.EU_EDL
    }

    /**
     * Maps a data group number to its file tag for the given document type.
     */
    private fun toDataGroupTag(type: NfcDocument.DocumentType?, dataGroupNumber: Int): Int? {
        // The same group number maps to different tags per document type; for example, group 2
        // gives 0x75 for ICAO but 0x6b for eDL. Numbers outside each table, and a null type, give
        // null. The tag is compared against skippedDataGroups, which holds tags rather than group
        // numbers.
        return if (type == null) null else when (type) {
            NfcDocument.DocumentType.ICAO_MRTD -> when (dataGroupNumber) {
                1 -> 0x61
                2 -> 0x75
                3 -> 0x63
                4 -> 0x76
                5 -> 0x65
                6 -> 0x66
                7 -> 0x67
                8 -> 0x68
                9 -> 0x69
                10 -> 0x6a
                11 -> 0x6b
                12 -> 0x6c
                13 -> 0x6d
                14 -> 0x6e
                15 -> 0x6f
                16 -> 0x70
                else -> null
            }
            NfcDocument.DocumentType.EU_EDL -> when (dataGroupNumber) {
                1 -> 0x61
                2 -> 0x6b
                3 -> 0x6c
                4 -> 0x65
                5 -> 0x67
                6 -> 0x75
                7 -> 0x63
                8 -> 0x76
                9 -> 0x70
                10 -> 0x3f
                11 -> 0x6d
                12 -> 0x71
                13 -> 0x6f
                14 -> 0x6e
                else -> null
            }
        }
    }

    /**
     * Tries front, then back, then custom, and stops at the first key whose state is non-null. A
     * front value that is present but not an array therefore yields null without consulting back
     * or custom. Elements that are not FloatArray are dropped from the result.
     */
    private fun readVizScores(session: ReadIDSession): Array<FloatArray>? {
        var vizScores: Any? =
            ReadIDSessionInternalStateProxy.getInternalState(session, "AnalyticsVizScoresFront")
        if (vizScores == null) {
            vizScores =
                ReadIDSessionInternalStateProxy.getInternalState(session, "AnalyticsVizScoresBack")
            if (vizScores == null) {
                vizScores = ReadIDSessionInternalStateProxy.getInternalState(
                    session,
                    "AnalyticsVizScoresCustom"
                )
            }
        }

        // The result is used as rows indexed by MRZ character position, each row holding one score
        // per entry of OCR_ALPHABET.
        return (vizScores as? Array<*>)?.mapNotNull { it as? FloatArray }?.toTypedArray()
    }

    /**
     * Uses the front MRZ when present. Otherwise it uses the back image's OCR session, falling
     * back to the custom image's session only when the back image has no session at all. A back
     * session with a null MRZ still yields null without trying custom.
     */
    private fun readMrz(session: ReadIDSession): String? {
        return session.vizImages?.frontVizImage?.vizocrSession?.mrz
            ?: (session.vizImages?.backVizImage?.vizocrSession
                ?: session.vizImages?.customVizImage?.vizocrSession)?.mrz
    }

    /**
     * Only a stored value equal to true enables exclusion; a missing key or any other value leaves
     * data included.
     */
    private fun isVizAndDataGroupsExcluded(session: ReadIDSession): Boolean {
        return ReadIDSessionInternalStateProxy.getInternalState(
            session,
            "AnalyticsExcludeVizAndDataGroupsData"
        ) == true
    }

    /**
     * Returns false at once unless the session flag is exactly true. With the flag set, it returns
     * true if DG1's document number is empty while optionalData1 counts as present. It also
     * returns true if DG11 field 0x80 counts as present. Presence is judged by
     * AnalyticsUtils.getFieldInfo with empty checking on.
     */
    private fun isBsnProcessingExcluded(
        session: ReadIDSession,
        dg1Data: DG1File?,
        dg11Data: Dg11File?
    ): Boolean {
        if (ReadIDSessionInternalStateProxy.getInternalState(
                session,
                "AnalyticsExcludeProcessingBsn"
            ) != true
        ) {
            return false
        }

        val mrzInfo = dg1Data?.mrzInfo
        // Only an empty document number, not a null one, sends the check to optionalData1.
        if (mrzInfo?.documentNumber == "") {
            val personalNumber = mrzInfo?.optionalData1
            if (personalNumber?.let {
                    with(AnalyticsUtils) { it.getFieldInfo(checkEmpty = true) }
                }?.presence === FieldInfo.Presence.PRESENT) {
                return true
            }
        }

        val bsnField = dg11Data?.getField(0x80)
        if (bsnField?.let {
                with(AnalyticsUtils) { it.getFieldInfo(checkEmpty = true) }
            }?.presence === FieldInfo.Presence.PRESENT) {
            return true
        }

        return false
    }

    /**
     * Strips leading and trailing whitespace and control characters, then accepts only 8 or 9
     * characters. An 8-character value is left-padded with 0. Digits 1 to 8 are weighted 9 down to
     * 2, and the ninth digit is subtracted. For example, 123456782 gives 9+16+21+24+25+24+21+16 =
     * 156, minus 2 = 154, and 154 % 11 = 0, so it is valid.
     */
    private fun isValidBsn(bsnRaw: String?): Boolean {
        val bsn = bsnRaw?.trim { it <= ' ' } ?: return false
        if (bsn.length !in 8..9) return false
        val full = if (bsn.length == 8) "0$bsn" else bsn
        // Rejects values that do not parse as an Int, so non-numeric input never reaches the digit
        // loop; nine digits always fit in an Int.
        if (full.toIntOrNull() == null) return false
        // 11-test / modulo 11
        var sum = 0
        for (i in 0..7) {
            sum += Character.getNumericValue(full[i]) * (9 - i)
        }
        sum -= Character.getNumericValue(full[8])
        return (sum % 11) == 0
    }

    /**
     * Produces one character per position: 1 where both strings agree and 0 where they differ. For
     * example, "AB<" against "AB1" gives "110". It returns null if either input is null or the
     * lengths differ, so no partial comparison is ever reported.
     */
    private fun compareMrzLines(
        mrz: String?,
        detectedText: String?
    ): String? {
        if (mrz == null || detectedText == null || mrz.length != detectedText.length) {
            return null
        }

        // A single iterator walks detectedText in step with the map over mrz. This is only sound
        // because the equal-length check above guarantees next() never runs past the end.
        val detectedTextIt = detectedText.iterator()
        return mrz.map {
            if (it == detectedTextIt.next()) {
                "1"
            } else {
                "0"
            }
        }.joinToString("")
    }

    /**
     * Picks one random position where the two MRZ strings differ and reports both characters
     * together with their OCR scores.
     */
    private fun buildOcrSubstitutions(
        mrz: String?,
        detectedText: String?,
        compare: String?,
        vizScores: Array<FloatArray>?
    ): OcrSubstitutions? {
        // Here mrz receives the OCR-read text and detectedText the chip text, as passed by
        // buildIcaoDg1. Any of the three required inputs being null yields no substitution.
        if (mrz == null) {
            return null
        }
        if (detectedText == null) {
            return null
        }
        if (vizScores == null) {
            return null
        }

        // Collects every mismatch position from the 1/0 comparison string. A null or all-1 string
        // means no mismatch, so the method falls through to null.
        val zeroIndexes = compare?.mapIndexedNotNull { index, c -> if (c == '0') index else null }

        if (zeroIndexes?.isNotEmpty() == true) {
            // With several mismatches one is chosen at random, so repeated calls on the same input
            // can report different positions.
            val zeroIndex =
                if (zeroIndexes.size == 1) zeroIndexes[0] else zeroIndexes[Random().nextInt(
                    zeroIndexes.size
                )]

            val tr = mrz[zeroIndex]
            val td = detectedText[zeroIndex]

            // Guards against a score table shorter than the MRZ, which would otherwise index past
            // its rows.
            if (vizScores.size <= zeroIndex) {
                return null
            }

            var indexTr = -1
            var indexTd = -1
            val alphabet = OCR_ALPHABET
            // Finds each character's column in the score row. If the alphabet held a character
            // twice, the last occurrence would win.
            for (i in 0 until alphabet.size) {
                if (alphabet[i] == tr) {
                    indexTr = i
                }
                if (alphabet[i] == td) {
                    indexTd = i
                }
            }
            // Both characters must be in the alphabet, and the row must be long enough for the
            // larger index; otherwise no substitution is reported.
            if (indexTr != -1 && indexTd != -1 && vizScores[zeroIndex].size > indexTr.coerceAtLeast(
                    indexTd
                )
            ) {
                // Argument order is the detected character and its score first, then the read
                // character and its score, all taken from the same score row.
                return OcrSubstitutions(
                    td.toString(),
                    vizScores[zeroIndex][indexTd],
                    tr.toString(),
                    vizScores[zeroIndex][indexTr]
                )
            }
        }
        return null
    }

    /**
     * Flattens every FaceInfo sub-record's image infos into one list, skipping null infos.
     * Sub-records of other classes are ignored. The spec version is the fixed string "010" for
     * this format.
     */
    private fun buildDg2Faces(dgData: CBEFFDataGroup): List<IcaoDocumentDG2FaceImagesInner> {
        val faceDataGroups = dgData.subRecords.filterIsInstance<FaceInfo>()
        val faces = mutableListOf<IcaoDocumentDG2FaceImagesInner>()
        faceDataGroups.forEach { faceDg ->
            val faceImages = faceDg.faceImageInfos.orEmpty().filterNotNull().map {
                IcaoDocumentDG2FaceImagesInner(
                    colorSpace = it.colorSpace,
                    height = it.height,
                    mimeType = it.mimeType,
                    recordSize = it.recordLength.toInt(),
                    type = it.faceImageType,
                    width = it.width,
                    spec = IcaoDocumentDG2FaceImagesInner.Spec.ISOSlashIEC_19794Minus5,
                    specVersion = "010"
                )
            }
            faces.addAll(faceImages)
        }
        return faces
    }

    /**
     * Handles the newer face format. specVersion is built from the version block as
     * generation-year, for example generation 1 and year 2019 give "1-2019". It is null when the
     * block is absent.
     */
    private fun buildDg2FacesIso39794(dgData: CBEFFDataGroup): List<IcaoDocumentDG2FaceImagesInner> {
        val faceSubRecords = dgData.subRecords.filterIsInstance<FaceImageDataBlock>()
        val faces = mutableListOf<IcaoDocumentDG2FaceImagesInner>()
        faceSubRecords.forEach { subRecord ->
            val subRecordType = subRecord.versionBlock?.let {
                "${it.generation}-${it.year}"
            }
            // An empty set of present blocks is reported as null rather than an empty list.
            val faceImages = subRecord.representationBlocks.orEmpty().filterNotNull().map { faceBlock ->
                val blocksPresent = buildFaceBlocksPresent(faceBlock).ifEmpty { null }
                IcaoDocumentDG2FaceImagesInner(
                    colorSpace = faceBlock.imageRepresentation2DBlock?.imageInformation2DBlock?.imageColourSpaceCode?.ordinal,
                    height = faceBlock.height,
                    mimeType = faceBlock.mimeType,
                    recordSize = faceBlock.recordLength.toInt(),
                    type = faceBlock.type,
                    width = faceBlock.width,
                    spec = IcaoDocumentDG2FaceImagesInner.Spec.ISOSlashIEC_39794Minus5,
                    specVersion = subRecordType,
                    blocksPresent = blocksPresent
                )
            }
            faces.addAll(faceImages)
        }
        return faces
    }

    /**
     * Each flag is true only when the corresponding block exists. For list-valued blocks, the list
     * must also be non-empty.
     */
    private fun buildFaceBlocksPresent(faceBlock: FaceImageRepresentationBlock): List<IcaoDocumentDG2FaceImagesInner.BlocksPresent> {
        val hasLandmarks = faceBlock.landmarkBlocks?.isNotEmpty() == true
        val hasIdentity = faceBlock.identityMetadataBlock != null
        val hasCaptureDateTime = faceBlock.captureDateTimeBlock != null
        val hasCaptureDevice = faceBlock.captureDeviceBlock != null
        val hasPad = faceBlock.padDataBlocks?.isNotEmpty() == true
        val hasQuality = faceBlock.qualityBlocks?.isNotEmpty() == true
        val header = faceBlock.imageRepresentation2DBlock?.imageInformation2DBlock
        val hasCameraInfo = faceBlock.imageRepresentation2DBlock?.captureDevice2DBlock != null
        val hasLossyTransform = header?.lossyTransformationAttemptsCode != null
        val hasFaceMeasurements = header?.imageFaceMeasurementsBlock != null
        val hasPostAcquisitionProcessing = header?.postAcquisitionProcessingBlock != null
        val hasReferenceColourMapping = header?.referenceColourMappingBlock != null
        // Held constant false, so faceMeasurements is never listed.
        val hasFaceMeasurementsFromUnion = false
        // The when is exhaustive over the enum's entries. A new BlocksPresent entry will not
        // compile until it is given a flag here.
        return IcaoDocumentDG2FaceImagesInner.BlocksPresent.entries.filter { block ->
            when (block) {
                IcaoDocumentDG2FaceImagesInner.BlocksPresent.landmarks -> hasLandmarks
                IcaoDocumentDG2FaceImagesInner.BlocksPresent.identity -> hasIdentity
                IcaoDocumentDG2FaceImagesInner.BlocksPresent.captureDateTime -> hasCaptureDateTime
                IcaoDocumentDG2FaceImagesInner.BlocksPresent.captureDevice -> hasCaptureDevice
                IcaoDocumentDG2FaceImagesInner.BlocksPresent.pad -> hasPad
                IcaoDocumentDG2FaceImagesInner.BlocksPresent.quality -> hasQuality
                IcaoDocumentDG2FaceImagesInner.BlocksPresent.cameraInfo -> hasCameraInfo
                IcaoDocumentDG2FaceImagesInner.BlocksPresent.lossyTransformation -> hasLossyTransform
                IcaoDocumentDG2FaceImagesInner.BlocksPresent.imageFaceMeasurements -> hasFaceMeasurements
                IcaoDocumentDG2FaceImagesInner.BlocksPresent.faceMeasurements -> hasFaceMeasurementsFromUnion
                IcaoDocumentDG2FaceImagesInner.BlocksPresent.postAcquisitionProcessing -> hasPostAcquisitionProcessing
                IcaoDocumentDG2FaceImagesInner.BlocksPresent.referenceColourMapping -> hasReferenceColourMapping
            }
        }
    }

    /**
     * The signing certificate and SOD are both encoded to Base64 via AnalyticsUtils.
     */
    private fun buildEfSod(sod: SODFile, excludeData: Boolean): DocumentEFSod {
        return with(AnalyticsUtils) {
            DocumentEFSod(
                digestAlgorithm = sod.digestAlgorithm,
                digestEncryptionAlgorithm = sod.digestEncryptionAlgorithm,
                docSigningCertificate = sod.docSigningCertificate?.encoded?.toBase64String(),
                ldsVersion = sod.ldsVersion,
                rawData = if (excludeData) null else sod.encoded?.toBase64String()
            )
        }
    }

    /**
     * Tags are joined with commas in their stored order, for example "97,117".
     */
    private fun buildDocumentEfCom(dgData: COMFile): DocumentEFCom {
        return DocumentEFCom(
            ldsVersion = dgData.ldsVersion,
            tagList = dgData.tagList.toList().joinToString(","),
            unicodeVersion = dgData.unicodeVersion
        )
    }

    /**
     * Null tags are dropped before joining. The eDL COM file has no Unicode version, so that field
     * is always null.
     */
    private fun buildEdlEfCom(dgData: ComFile): DocumentEFCom {
        return DocumentEFCom(
            ldsVersion = dgData.version,
            tagList = dgData.tagList.filterNotNull().toList().joinToString(","),
            unicodeVersion = null
        )
    }

    /**
     * Builds ICAO DG1 detail. Newlines are removed from both the chip MRZ and the OCR MRZ first,
     * so only the characters are compared. The bit string and the OCR substitution both derive
     * from that comparison.
     */
    private fun buildIcaoDg1(
        dg1: DG1File,
        mrz: String?,
        vizScores: Array<FloatArray>?,
        excludeData: Boolean
    ): IcaoDocumentDG1? {
        if (excludeData) {
            return null
        }

        val info = dg1.mrzInfo
        val input = info?.toString()?.replace("\n", "")
        val mrzReadRaw = mrz?.replace("\n", "")
        val mrzDetectedRaw = compareMrzLines(input, mrzReadRaw)
        return with(AnalyticsUtils) {
            IcaoDocumentDG1(
                dateOfExpiry = info?.dateOfExpiry,
                documentCode = info?.documentCode,
                genderType = info?.gender.toGenderFromSex(),
                issuingStateOrOrganization = info?.issuingState,
                issuingStateOrOrganizationEqualsNationality = info?.let { it.issuingState == it.nationality },
                mrzBitString = mrzDetectedRaw,
                mrzLength = input?.length,
                nationalityInfo = info?.nationality.getFieldInfo(checkEmpty = true),
                ocrSubstitutions = buildOcrSubstitutions(
                    mrz = mrzReadRaw,
                    detectedText = input,
                    compare = mrzDetectedRaw,
                    vizScores = vizScores
                ),
                optionalData1Info = info?.optionalData1.getFieldInfo(checkEmpty = true),
                optionalData2Info = info?.optionalData2.getFieldInfo(
                    checkEmpty = true,
                    presence = if (info?.optionalData2 == null) FieldInfo.Presence.NOT_SUPPORTED else null
                ),
                primaryIdentifierInfo = info?.primaryIdentifier.getFieldInfo(
                    checkAllowedCharacters = true,
                    checkIfIsBsn = true
                ),
                secondaryIdentifierInfo = info?.secondaryIdentifier.getFieldInfo(
                    checkAllowedCharacters = true,
                    checkIfIsBsn = true
                ),
                yearOfBirth = info?.dateOfBirth?.substring(0, 2)
            )
        }
    }

    /**
     * Chooses the face builder by the standard the data group reports. An unrecognised standard
     * makes the whole DG2 detail null, not an empty face list.
     */
    private fun buildIcaoDg2(dg2: CBEFFDataGroup, excludeData: Boolean): IcaoDocumentDG2? {
        if (excludeData) return null

        val faces = when (dg2.faceImageStandard()) {
            FaceImageStandard.ISO_19794 -> buildDg2Faces(dg2)
            FaceImageStandard.ISO_39794 -> buildDg2FacesIso39794(dg2)
            FaceImageStandard.UNKNOWN -> return null
        }
        return IcaoDocumentDG2(faceImages = faces)
    }

    /**
     * The first image field is always null. An empty or fully null image list is reported as null.
     */
    private fun buildIcaoDg7(dg7: DG7File, excludeData: Boolean): IcaoDocumentDG7? {
        if (excludeData) return null

        val signatureImages = dg7.images?.filterNotNull()?.map {
            AnalyticsImage(
                null,
                it.height,
                it.mimeType,
                it.imageLength,
                it.type,
                it.width
            )
        }?.ifEmpty { null }
        return IcaoDocumentDG7(signatureImages = signatureImages)
    }

    /**
     * Male and female both collapse to SPECIFIED, so the actual sex is not reported. Null means
     * the field is absent.
     */
    private fun Gender?.toGenderFromSex() = when (this) {
        Gender.MALE,
        Gender.FEMALE -> GenderType.SPECIFIED

        Gender.UNKNOWN -> GenderType.NONSTANDARD
        Gender.UNSPECIFIED -> GenderType.UNSPECIFIED
        null -> GenderType.NOT_PRESENT
    }

    /**
     * List-valued fields are concatenated without a separator before being assessed. Proof of
     * citizenship is reported only by its byte size, with presence left unset.
     */
    private fun buildIcaoDg11(dgData: DG11File, excludeData: Boolean): IcaoDocumentDG11? {
        if (excludeData) {
            return null
        }

        return with(AnalyticsUtils) {
            IcaoDocumentDG11(
                custodyInformationInfo = dgData.custodyInformation.getFieldInfo(nfcFinishedEventMode = true),
                fullDateOfBirthInfo = dgData.fullDateOfBirth.getFieldInfo(nfcFinishedEventMode = true),
                nameOfHolderInfo = dgData.nameOfHolder.getFieldInfo(nfcFinishedEventMode = true),
                otherNamesInfo = dgData.otherNames?.joinToString("").getFieldInfo(
                    checkAllowedCharacters = true,
                    checkIfIsBsn = true
                ),
                otherValidTdNumbersInfo = dgData.otherValidTDNumbers?.joinToString("").getFieldInfo(checkEmpty = true),
                permanentAddressInfo = dgData.permanentAddress?.joinToString("").getFieldInfo(nfcFinishedEventMode = true),
                personalSummaryInfo = dgData.personalSummary.getFieldInfo(nfcFinishedEventMode = true),
                personalNumberInfo = dgData.personalNumber.getFieldInfo(checkEmpty = true, checkIfIsBsn = true),
                placeOfBirthInfo = dgData.placeOfBirth?.joinToString("").getFieldInfo(checkAllowedCharacters = true),
                professionInfo = dgData.profession.getFieldInfo(checkAllowedCharacters = true),
                proofOfCitizenshipInfo = FieldInfo(propertySize = dgData.proofOfCitizenship?.size),
                telephoneInfo = dgData.telephone.getFieldInfo(checkAllowedCharacters = true, checkIfIsBsn = true),
                titleInfo = dgData.title.getFieldInfo(checkAllowedCharacters = true)
            )
        }
    }

    /**
     * An image counts as present only with at least one byte. An empty array therefore reports
     * NOT_PRESENT with size 0, while a null array reports a null size.
     */
    private fun buildIcaoDg12(dgData: DG12File, excludeData: Boolean): IcaoDocumentDG12? {
        if (excludeData) {
            return null
        }

        return with(AnalyticsUtils) {
            IcaoDocumentDG12(
                dateOfIssue = dgData.dateOfIssue,
                endorsementsObservationsInfo = dgData.endorsementsAndObservations.getFieldInfo(checkEmpty = true),
                imageOfBackInfo = FieldInfo(presence = presenceOf(dgData.imageOfRear), propertySize = dgData.imageOfRear?.size),
                imageOfFrontInfo = FieldInfo(presence = presenceOf(dgData.imageOfFront), propertySize = dgData.imageOfFront?.size),
                issuingAuthority = dgData.issuingAuthority,
                otherPersonDetailsInfo = FieldInfo(presence = dgData.namesOfOtherPersons.presenceOf()),
                personalizationDeviceSerialNumber = dgData.personalizationSystemSerialNumber,
                personalizationTime = dgData.dateAndTimeOfPersonalization,
                tagPresenceList = dgData.tagPresenceList.filterNotNull().toList(),
                taxExitRequirementsInfo = dgData.taxOrExitRequirements.getFieldInfo(checkEmpty = true)
            )
        }
    }

    /**
     * Treats null and zero-length arrays alike as NOT_PRESENT.
     */
    private fun presenceOf(bytes: ByteArray?): FieldInfo.Presence =
        if (bytes != null && bytes.isNotEmpty()) FieldInfo.Presence.PRESENT else FieldInfo.Presence.NOT_PRESENT

    /**
     * Reports the raw encoding in Base64 and the protocol OIDs of any PACE entries among the
     * security infos. A missing list gives an empty list.
     */
    private fun buildIcaoDg14(dgData: DG14File, excludeData: Boolean): IcaoDocumentDG14? {
        if (excludeData) {
            return null
        }
        return with(AnalyticsUtils) {
            IcaoDocumentDG14(
                rawData = dgData.encoded?.toBase64String(),
                supportedPaceAlgorithms = dgData.securityInfos?.filterIsInstance<PACEInfo>()?.mapNotNull { it.protocolOIDString }
                    ?.toList().orEmpty()
            )
        }
    }

    /**
     * typeOfPublicKey is the key's algorithm name from the standard Java Key interface.
     */
    private fun buildIcaoDg15(dgData: DG15File, excludeData: Boolean): IcaoDocumentDG15? {
        if (excludeData) {
            return null
        }
        return with(AnalyticsUtils) {
            IcaoDocumentDG15(
                rawData = dgData.encoded?.toBase64String(),
                typeOfPublicKey = dgData.publicKey?.algorithm
            )
        }
    }

    private fun toNfcReaderStatus(status: ReaderStatus) = when (status) {
        ReaderStatus.INIT -> NfcMetric.ReaderStatus.INIT
        ReaderStatus.READING -> NfcMetric.ReaderStatus.SUCCESS
        ReaderStatus.FAILED_CAN_CONTINUE -> NfcMetric.ReaderStatus.NONFATAL_ERROR
        ReaderStatus.FAILED_FATAL -> NfcMetric.ReaderStatus.FATAL_ERROR
        ReaderStatus.STOP_REQUESTED -> NfcMetric.ReaderStatus.CANCELLED
    }

    /**
     * Each Tally page becomes one status-code count. The code is masked to 16 bits, so a negative
     * short such as -1 becomes 65535. Pages of other classes are ignored, and a null page list
     * gives an empty list.
     */
    private fun toNfcMetric(readResult: ReadResult): NfcMetric {
        return NfcMetric(
            apduEventCount = readResult.retryCount,
            bytesReceived = readResult.startTime.toInt(),
            bytesSent = readResult.elapsedMillis.toInt(),
            duration = readResult.sessionId.toInt(),
            maxCommandApduSize = readResult.pageCount,
            maxResponseApduSize = readResult.errorCount,
            statusCodes = readResult.pages?.filterIsInstance<ReadResult.Tally>()?.map {
                NfcStatusCodeCountsType(it.code.toInt() and 0xFFFF, it.count)
            }.orEmpty(),
            readerStatus = readResult.status?.let { toNfcReaderStatus(it) }
        )
    }

    /**
     * Keys into the readResults map. Each key fills the Metrics field of the same name, and an
     * absent key leaves that field null.
     */
    enum class MetricType {
        ACCESS_CONTROL,
        DOCUMENT,
        LDS_BUFFERING,
        VERIFICATION,
    }

    /**
     * Null elements are ignored, so a list holding only nulls counts as NOT_PRESENT.
     */
    private fun List<*>?.presenceOf(): FieldInfo.Presence =
        if (this?.filterNotNull()?.isNotEmpty() == true) FieldInfo.Presence.PRESENT else FieldInfo.Presence.NOT_PRESENT

    private fun toCredentialType(type: AccessCredentialType): CredentialType =
        when (type) {
            AccessCredentialType.NONE -> CredentialType.NONE
            AccessCredentialType.UNKNOWN -> CredentialType.UNKNOWN
            AccessCredentialType.BAC -> CredentialType.BAC
            AccessCredentialType.BAP -> CredentialType.BAP
            AccessCredentialType.CAN -> CredentialType.CAN
        }

    private fun toAccessControlVerdict(verdict: Verdict): AccessControlVerdict =
        when (verdict) {
            Verdict.UNKNOWN -> AccessControlVerdict.UNKNOWN
            Verdict.NOT_PRESENT -> AccessControlVerdict.NOT_PRESENT
            Verdict.PRESENT_NOT_PERFORMED -> AccessControlVerdict.PRESENT_NOT_PERFORMED
            Verdict.PRESENT_FAILED -> AccessControlVerdict.PRESENT_FAILED
            Verdict.PRESENT_SUCCEEDED -> AccessControlVerdict.PRESENT_SUCCEEDED
        }

    private fun toAccessControlReason(code: ReasonCode): AccessControlReason =
        when (code) {
            ReasonCode.UNKNOWN -> AccessControlReason.UNKNOWN
            ReasonCode.SUCCEEDED -> AccessControlReason.SUCCEEDED
            ReasonCode.PRESENCE_DETECTED -> AccessControlReason.PRESENCE_DETECTED
            ReasonCode.NOT_SUPPORTED -> AccessControlReason.NOT_SUPPORTED
            ReasonCode.UNEXPECTED_EXCEPTION_FAILURE -> AccessControlReason.UNEXPECTED_EXCEPTION_FAILURE
            ReasonCode.UNSUPPORTED_KEY_TYPE_FAILURE -> AccessControlReason.UNSUPPORTED_KEY_TYPE_FAILURE
            ReasonCode.READ_ERROR_CONFIG_FAILURE -> AccessControlReason.READ_ERROR_CONFIG_FAILURE
            ReasonCode.USING_ALTERNATIVE_CONTROL -> AccessControlReason.USING_ALTERNATIVE_CONTROL
            ReasonCode.INSUFFICIENT_CREDENTIALS -> AccessControlReason.INSUFFICIENT_CREDENTIALS
        }

    /**
     * Converts the reader's access-control status into the analytics model. The PACE algorithm and
     * domain parameter are null when no PACE info was recorded. Credential types keep their
     * original order, and a null list becomes empty.
     */
    private fun toAccessControlStatus(status: AccessControlStatus): nl.galtatia.analytics.models.AccessControlStatus {
        val accessCredentialsUsed = status.credentialTypesUsed.orEmpty().map(::toCredentialType).toList()

        val bacStatus = BacStatus(
            reason = toAccessControlReason(status.bacReason),
            verdict = toAccessControlVerdict(status.bac)
        )

        val paceStatus = PaceStatus(
            algorithm = status.paceInfo?.protocolOIDString,
            domainParameter = status.paceInfo?.parameterId?.toLong(),
            reason = toAccessControlReason(status.paceReason),
            verdict = toAccessControlVerdict(status.pace)
        )

        return nl.galtatia.analytics.models.AccessControlStatus(
            credentialTypes = accessCredentialsUsed,
            bac = bacStatus,
            pace = paceStatus
        )
    }

    /**
     * @param nfcDocType document type
     * @param dgNumber data group number
     * @param dgNumbers data group numbers from document
     */
    private fun toDgResult(
        nfcData: Map<Int, Any>,
        nfcDocType: NfcDocument.DocumentType?,
        dgNumber: Int,
        dgNumbers: List<Int>?,
        skippedDataGroups: List<Short?>?
    ): DgResult? {
        // Without the document's list of groups, no result can be decided, so the field stays
        // null.
        if (dgNumbers == null) {
            return null
        }

        val dgData = nfcData[dgNumber]
        val dgTag = toDataGroupTag(nfcDocType, dgNumber)?.toShort()
        // Picks a code in this order. A group missing from the list is NOT_PRESENT. A listed group
        // with data is PRESENT_SUCCEEDED. A listed group with no data is decided by the skipped
        // list below.
        return if (dgNumbers.contains(dgNumber)) {
            if (dgData != null) {
                DgResult.PRESENT_SUCCEEDED
            } else {
                // The check is by tag, not group number. When the list is non-null and lacks the
                // tag, the result is PRESENT_NOT_READ. A null list, or a list holding the tag,
                // gives PRESENT_FAILED. A group number with no tag mapping looks up null, which is
                // never contained.
                if (skippedDataGroups != null && !skippedDataGroups.contains(dgTag)) {
                    DgResult.PRESENT_NOT_READ
                } else {
                    DgResult.PRESENT_FAILED
                }
            }
        } else {
            DgResult.NOT_PRESENT
        }
    }

    /**
     * BAC_ONLY and PACE_ONLY force a single method. Every other option reports both, ordered by
     * nfcUsePace: PACE first when it is true, BAC first otherwise.
     */
    private fun toAccessControlPriority(
        accessControlOption: AccessControlOption,
        nfcUsePace: Boolean
    ) =
        when (accessControlOption) {
            AccessControlOption.BAC_ONLY -> NfcOperation.AccessControlPriority.BAC
            AccessControlOption.PACE_ONLY -> NfcOperation.AccessControlPriority.PACE
            else -> if (nfcUsePace) {
                NfcOperation.AccessControlPriority.PACE_BAC
            } else {
                NfcOperation.AccessControlPriority.BAC_PACE
            }
        }

    /**
     * Dates are parsed strictly as day, month, four-digit year in UTC, for example "31122030" is
     * 31 December 2030 at midnight UTC. Unparseable dates become null timestamps. The chip
     * identifier is always null.
     */
    private fun buildEdlDg1(dgData: Dg1File, excludeData: Boolean): EdlDocumentDG1? {
        if (excludeData) return null

        return with(AnalyticsUtils) {
            EdlDocumentDG1(
                chipIdentifier = null,
                countryCode = dgData.mrzData?.issuingCountry,
                dateOfExpiryTimestamp = dgData.mrzData?.dateOfExpiry?.let { parseDate(it, "ddMMyyyy")?.timeInMillis },
                dateOfIssueTimestamp = dgData.mrzData?.dateOfIssue?.let { parseDate(it, "ddMMyyyy")?.timeInMillis },
                documentNumberInfo = dgData.mrzData?.documentNumber.getFieldInfo(checkEmpty = true),
                givenNamesInfo = dgData.mrzData?.givenNames.getFieldInfo(checkEmpty = true),
                issuer = dgData.mrzData?.issuingAuthority,
                lastNameInfo = dgData.mrzData?.lastName.getFieldInfo(checkEmpty = true),
                yearOfBirth = dgData.mrzData?.dateOfBirth?.let { getYear(it) }
            )
        }
    }

    /**
     * A missing byte array is reported as size 0 rather than null.
     */
    private fun buildEdlDg5(dgData: BytesSource, excludeData: Boolean): EdlDocumentDG5? {
        if (excludeData) return null

        return EdlDocumentDG5(
            imageSize = dgData.bytes?.size ?: 0,
            mimeType = dgData.mimeType
        )
    }

    private fun buildEdlDg6(dgData: CBEFFDataGroup, excludeData: Boolean): EdlDocumentDG6? {
        if (excludeData) return null

        return EdlDocumentDG6(faceImages = buildEdlDg6Images(dgData))
    }

    /**
     * Same traversal as the ICAO face builder, but it produces AnalyticsImage and carries the face
     * info's own colour space.
     */
    private fun buildEdlDg6Images(dgData: CBEFFDataGroup): List<AnalyticsImage> {
        val faceDataGroups = dgData.subRecords.filterIsInstance<FaceInfo>()
        val images = mutableListOf<AnalyticsImage>()
        faceDataGroups.forEach { faceDg ->
            val faceImages = faceDg.faceImageInfos.orEmpty().filterNotNull().map {
                AnalyticsImage(
                    it.colorSpace,
                    it.height,
                    it.mimeType,
                    it.recordLength.toInt(),
                    it.faceImageType,
                    it.width
                )
            }
            images.addAll(faceImages)
        }
        return images
    }

    /**
     * Fields are looked up by tag and cast to String. A non-string value would throw a
     * ClassCastException. The personal-number field is both assessed for presence and checked by
     * isValidBsn, whose result is passed as mrzInput.
     */
    private fun buildEdlDg11(dgData: Dg11File, excludeData: Boolean): EdlDocumentDG11? {
        if (excludeData) return null

        return with(AnalyticsUtils) {
            EdlDocumentDG11(
                bsnInfo = (dgData.fields[0x80] as String?).getFieldInfo(
                    checkEmpty = true,
                    mrzInput = isValidBsn((dgData.fields[0x80] as String?))
                ),
                placeOfBirthInfo = (dgData.fields[0x81] as String?).getFieldInfo(checkEmpty = true),
                genderType = parseGender((dgData.fields[0x82] as String?)),
                lastNameGbaInfo = (dgData.fields[0x84] as String?).getFieldInfo(checkEmpty = true),
                firstNameGbaInfo = (dgData.fields[0x85] as String?).getFieldInfo(checkEmpty = true),
                firstNameIcaoInfo = (dgData.fields[0x86] as String?).getFieldInfo(checkEmpty = true),
                nationalityInfo = (dgData.fields[0x87] as String?).getFieldInfo(checkEmpty = true)
            )
        }
    }

    /**
     * Takes the text after the last ": " in the description, for example "X: ABC" gives "ABC", and
     * compares it with the OCR MRZ. Unlike ICAO DG1, newlines in the OCR text are not removed
     * first, so a multi-line MRZ will differ in length and yield null.
     */
    private fun buildEdlDg12(
        dgData: Dg12File,
        mrzData: String?,
        excludeData: Boolean
    ): EdlDocumentDG12? {
        if (excludeData) return null

        val input = dgData.description?.split(": ")?.last()
        val mrzDetectedRaw = compareMrzLines(input, mrzData)
        return EdlDocumentDG12(saiBitString = mrzDetectedRaw)
    }

    /**
     * The value is upper-cased before matching. A missing field gives NOT_PRESENT, and any value
     * matching no branch gives NONSTANDARD.
     */
    private fun parseGender(str: String?): GenderType {
        return when (str?.uppercase()) {
            null -> GenderType.NOT_PRESENT
            "", "" -> GenderType.SPECIFIED
            "" -> GenderType.UNSPECIFIED
            else -> GenderType.NONSTANDARD
        }
    }

    /**
     * Both the formatter and the calendar use UTC and strict parsing, so an impossible date such
     * as "32012020" fails and returns null instead of rolling over.
     */
    private fun parseDate(dateStr: String, dateFormat: String): Calendar? {
        val timeZone = TimeZone.getTimeZone("UTC")
        val df = SimpleDateFormat(dateFormat, Locale.ROOT)
        df.timeZone = timeZone
        df.isLenient = false
        try {
            val calendar: Calendar = Calendar.getInstance(timeZone)
            // Setting the calendar to non-(or-leniently)interpreting mode
            calendar.isLenient = false
            // SimpleDateFormat.parse throws ParseException rather than returning null on bad
            // input, and the catch below turns that into a null result.
            val date: Date = df.parse(dateStr)!!
            calendar.time = date
            return calendar
        } catch (e: ParseException) {
            return null
        }
    }

    /**
     * @return the 4-digit year from the date
     */
    private fun getYear(date: Date): Int {
        // The year is read in UTC to match parseDate. Reading it in the device's zone could shift
        // a date near midnight on 1 January into the neighbouring year.
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        calendar.time = date
        return calendar[Calendar.YEAR]
    }
}
