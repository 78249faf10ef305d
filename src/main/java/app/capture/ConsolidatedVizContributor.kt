/*
 * Turns MRZ data from a VIZ OCR capture into candidate values and adds each one to a
 * ConsolidatedIdentityData through its contributeTo* methods. contributeSession is the entry
 * point. It skips sessions without an MRZ type and passes the type and raw MRZ text to
 * contributeMrz. It catches any exception from that call and logs a warning. contributeMrz parses
 * the ICAO travel document and visa formats with jmrtd's MRZInfo and forwards the result to
 * contributeMrzInfo. For the EDL format it adds only a document code. Every value carries the same
 * visual-automatic source.
 */
package app.capture

import android.util.Log
import net.sf.scuba.data.Gender
import java.io.Serializable
import org.jmrtd.lds.icao.MRZInfo
import nl.galtatia.mrtd.model.ConsolidatedIdentityData
import nl.galtatia.mrtd.model.ConsolidatedValue
import nl.galtatia.mrtd.model.ICAODocumentContent
import nl.galtatia.mrtd.model.MRZType
import nl.galtatia.mrtd.model.VIZOCRSession

/**
 * Object with functions that facilitate contributing viz capture values to a [ConsolidatedIdentityData]
 */
object ConsolidatedVizContributor {

    /**
     * The one source tag attached to every value this object contributes.
     */
    private val readIdVizSource = ConsolidatedValue.Source(
        ConsolidatedValue.SourceType.VISUAL_AUTOMATIC,
        "ReadID VIZ OCR"
    )

    /**
     * Non-null values get a fixed confidence of 0.2; null values get 0, which never wins, so they
     * change nothing.
     */
    private fun <T : Serializable> toConsolidatedValue(value: T?): ConsolidatedValue<T?> =
        ConsolidatedValue(value, if (value == null) 0f else 0.2f, readIdVizSource)

    /**
     * Contribute values from an [MRZInfo] to a [ConsolidatedIdentityData] object.
     */
    fun contributeMrzInfo(
        consolidatedIdentityData: ConsolidatedIdentityData,
        mrzInfo: MRZInfo
    ) {
        // MRZ name fields use '<' as filler, so this turns "AB<CD" into "AB CD". A null identifier
        // stays null and is later contributed with confidence 0.
        val primaryIdentifier = mrzInfo.primaryIdentifier?.replace('<', ' ')
        val secondaryIdentifier = mrzInfo.secondaryIdentifier?.replace('<', ' ')

        consolidatedIdentityData.run {
            contributeToDocumentCode(toConsolidatedValue(mrzInfo.documentCode))
            contributeToDocumentNumber(toConsolidatedValue(mrzInfo.documentNumber))
            contributeToDateOfExpiry(toConsolidatedValue(mrzInfo.dateOfExpiry))
            contributeToIssuingCountry(toConsolidatedValue(mrzInfo.issuingState))
            contributeToNationality(toConsolidatedValue(mrzInfo.nationality))
            contributeToPrimaryIdentifier(toConsolidatedValue(primaryIdentifier))
            contributeToSecondaryIdentifier(toConsolidatedValue(secondaryIdentifier))
            // An empty personal number would otherwise be contributed with confidence 0.2, because
            // only null maps to 0. This check skips both null and empty.
            if (!mrzInfo.personalNumber.isNullOrEmpty()) {
                contributeToPersonalNumber(toConsolidatedValue(mrzInfo.personalNumber))
            }
            contributeToDateOfBirth(toConsolidatedValue(mrzInfo.dateOfBirth))
            contributeToGender(toConsolidatedValue(mrzInfo.gender.toIcaoGender()))

            // The full name is contributed only when both parts exist, as primary then secondary
            // joined by one space, e.g. "AB CD" and "EF" give "AB CD EF".
            primaryIdentifier?.let { primary ->
                secondaryIdentifier?.let { secondary ->
                    contributeToNameOfHolder(toConsolidatedValue("$primary $secondary"))
                }
            }
        }
    }

    /**
     * One-to-one mapping from the scuba gender enum to the model enum. A null gender stays null
     * and so contributes with confidence 0.
     */
    private fun Gender?.toIcaoGender(): ICAODocumentContent.Gender? =
        when (this) {
            null -> null
            Gender.MALE -> ICAODocumentContent.Gender.MALE
            Gender.FEMALE -> ICAODocumentContent.Gender.FEMALE
            Gender.UNKNOWN -> ICAODocumentContent.Gender.UNKNOWN
            Gender.UNSPECIFIED -> ICAODocumentContent.Gender.UNSPECIFIED
        }

    /**
     * Contribute values from a [MachineReadableZone] to a [ConsolidatedIdentityData] object.
     */
    fun contributeMrz(
        consolidatedIdentityData: ConsolidatedIdentityData,
        mrzType: MRZType,
        mrz: String
    ) {
        // The five ICAO formats share the jmrtd parser, EDL has its own parser, and any other type
        // is only logged.
        when (mrzType) {
            MRZType.TD1,
            MRZType.TD2,
            MRZType.TD3,
            MRZType.MRV_A,
            MRZType.MRV_B -> {
                // Exceptions thrown while parsing are not caught here. contributeSession catches
                // them.
                val mrzInfo = MRZInfo(mrz)
                contributeMrzInfo(consolidatedIdentityData, mrzInfo)
            }

            MRZType.EDL -> {
                val parsedMrz = Mrz.parse(mrz)
                consolidatedIdentityData.run {
                    // The document code is documentType followed directly by documentSubtype, with
                    // no separator.
                    contributeToDocumentCode(toConsolidatedValue(parsedMrz.documentType + parsedMrz.documentSubtype))
                }
            }

            else -> Log.w("ConsolidatedVIZContributor", "Not contributing MRZ, unsupported type")
        }
    }

    /**
     * Contribute the values of a [VIZOCRSession] to a [ConsolidatedIdentityData] object.
     */
    fun contributeSession(
        consolidatedIdentityData: ConsolidatedIdentityData,
        session: VIZOCRSession?
    ) {
        // This covers both a null session and a null mrzType. Past this check, session is
        // smart-cast to non-null.
        if (session?.mrzType == null) {
            return
        }

        // Any exception from parsing or contributing is logged and dropped, so one bad MRZ does
        // not fail the caller.
        try {
            contributeMrz(consolidatedIdentityData, session.mrzType, session.mrz)
        } catch (e: Exception) {
            Log.w("ConsolidatedVIZContributor", "MRZ could not be parsed, probably not a valid MRZ")
        }
    }
}
