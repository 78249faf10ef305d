/*
 * Turns JSON objects from the connector server into the document model: NFC sessions with
 * access-control and verification results, device, library, app and chip details, ICAO or EDL
 * document content, consolidated identity data, and visual-inspection images. Most public read
 * methods accept a nullable JSONObject, return null for null, and hand each nested object or field
 * to a private helper. Enum values are parsed by exact name, and an unknown name is usually logged
 * under TAG and becomes null or a default. Image locations become URLs against the
 * ConnectorConfiguration base URL, either resolved from a JSON value or built from a session id
 * template. The object keeps no mutable state, so its methods can be called in any order.
 */
package app.nfc.client

import android.util.Base64
import android.util.Log
import org.jmrtd.Util
import java.io.ByteArrayInputStream
import java.io.Serializable
import java.math.BigInteger
import java.net.MalformedURLException
import java.net.URL
import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.util.LinkedList
import java.util.TreeSet
import nl.galtatia.iddoc.connector.api.ConnectorConfiguration
import nl.galtatia.mrtd.model.AccessControlStatus
import nl.galtatia.mrtd.model.ActiveAuthenticationResult
import nl.galtatia.mrtd.model.App
import nl.galtatia.mrtd.model.CAResult
import nl.galtatia.mrtd.model.CaptureMode
import nl.galtatia.mrtd.model.CategoryInfo
import nl.galtatia.mrtd.model.Chip
import nl.galtatia.mrtd.model.ChipType
import nl.galtatia.mrtd.model.ConsolidatedIdentityData
import nl.galtatia.mrtd.model.ConsolidatedValue
import nl.galtatia.mrtd.model.DeviceInfo
import nl.galtatia.mrtd.model.DocumentContent
import nl.galtatia.mrtd.model.DocumentContentBuilder
import nl.galtatia.mrtd.model.DocumentType
import nl.galtatia.mrtd.model.EDLDocumentContent
import nl.galtatia.mrtd.model.EDLDocumentContentBuilder
import nl.galtatia.mrtd.model.FaceImage
import nl.galtatia.mrtd.model.Feature
import nl.galtatia.mrtd.model.Features
import nl.galtatia.mrtd.model.HashMatchResult
import nl.galtatia.mrtd.model.ICAODocumentContent
import nl.galtatia.mrtd.model.ICAODocumentContentBuilder
import nl.galtatia.mrtd.model.Image
import nl.galtatia.mrtd.model.Lib
import nl.galtatia.mrtd.model.MRTDConfiguration
import nl.galtatia.mrtd.model.MRZType
import nl.galtatia.mrtd.model.NFCSession
import nl.galtatia.mrtd.model.QRCodeType
import nl.galtatia.mrtd.model.QualityCriteria
import nl.galtatia.mrtd.model.QualityCriterion
import nl.galtatia.mrtd.model.Rect
import nl.galtatia.mrtd.model.VIZImage
import nl.galtatia.mrtd.model.VIZImages
import nl.galtatia.mrtd.model.VIZOCRSession
import nl.galtatia.mrtd.model.VIZQRCodeSession
import nl.galtatia.mrtd.model.VerificationStatus
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * A Kotlin object, so its methods are called as DocumentFactory.readX without an instance; its
 * only properties are the constant strings at the end.
 */
object DocumentFactory {

    /**
     * Chooses which path template buildVizImagePath fills in; readVizImages passes one value per
     * side, so front, back and custom images each get their own server path.
     */
    internal enum class VizImageType {
        VIZ_IMAGE_FRONT,
        VIZ_IMAGE_BACK,
        VIZ_IMAGE_CUSTOM
    }

    /**
     * Reads up to three VIZ images from vizFront, vizBack and vizCustom. A missing key, or an
     * entry that readVizImage rejects, leaves that side null, but a VIZImages is still returned
     * even when all three are null; only a null json gives null. sessionId is passed down because
     * each image URL is built from it rather than read from the JSON.
     */
    fun readVizImages(connectorConfiguration: ConnectorConfiguration, sessionId: String, json: JSONObject?): VIZImages? {

        if (json == null)
        {
            return null;
        }

        var front: VIZImage? = null;
        var back: VIZImage? = null;
        var custom: VIZImage? = null;

        var vizFrontJson = json.optJSONObject("vizFront");
        if (vizFrontJson != null)
        {
            front = readVizImage(vizFrontJson, connectorConfiguration, sessionId, VizImageType.VIZ_IMAGE_FRONT);
        }

        var vizBackJson = json.optJSONObject("vizBack");
        if (vizBackJson != null)
        {
            back = readVizImage(vizBackJson, connectorConfiguration, sessionId, VizImageType.VIZ_IMAGE_BACK);
        }

        var vizCustomJson = json.optJSONObject("vizCustom");
        if (vizCustomJson != null)
        {
            custom = readVizImage(vizCustomJson, connectorConfiguration, sessionId, VizImageType.VIZ_IMAGE_CUSTOM);
        }

        return VIZImages(front, back, custom);
    }

    /**
     * Builds an NFCSession in which every part is optional: access control and verification status
     * are set to null when their object is absent, an unrecognised documentType leaves the type
     * unset, and features is set only when the array exists.
     */
    fun readNfcSession(json: JSONObject?): NFCSession? {
        if (json == null)
            return null;

        var session = NFCSession();

        val accessControlJson = json.optJSONObject("accessControlStatus");
        // A present accessControlStatus object can still produce null when readAccessControlStatus
        // finds any of its six fields missing or unknown.
        session.setAccessControlStatus(if (accessControlJson != null) readAccessControlStatus(accessControlJson) else null);

        val documentTypeString = optNullableString(json,"documentType");
        if (documentTypeString != null) {
            try {
                // valueOf needs the exact constant name; for an unknown one the catch below logs
                // it and the session keeps no document type.
                val documentType = DocumentType.valueOf(documentTypeString);
                session.setDocumentType(documentType);
            } catch (t: IllegalArgumentException) {
                Log.e(TAG, "Error parsing DocumentType: " + documentTypeString);
            }
        }

        // Features go into a HashSet, so duplicate names collapse and array order is lost;
        // ["A","B","A"] gives the session two entries.
        val featuresArray = json.optJSONArray("features");
        if (featuresArray != null) {
            var arrayList = HashSet<String>();
            for (i in 0 until featuresArray.length()){
                val feature = featuresArray.getString(i);
                arrayList.add(feature);
            }
            session.setFeatures(arrayList)
        }

        // Verification status is null only when its object is absent; a present object always
        // yields all five checks.
        val vsJson = json.optJSONObject("verificationStatus");
        session.setVerificationStatus(if (vsJson != null) readVerificationStatus(vsJson) else null);

        return session;
    }

    /**
     * All-or-nothing: BAC, PACE and EACTA are read in that order, and each needs both a verdict
     * and its reason code. The first missing or unknown value makes the whole result null and
     * discards what was already set. Example: valid BAC and PACE values with no EACTAReason key
     * give null. The json!! relies on readNfcSession passing only a non-null object.
     */
    private fun readAccessControlStatus(json: JSONObject?): AccessControlStatus? {

        var verdict: AccessControlStatus.Verdict?;
        var reasonCode: AccessControlStatus.ReasonCode?;

        val accessControlStatus = AccessControlStatus();

        verdict = parseAccessVerdict(json!!, "BAC");
        if (verdict == null)
            return null;

        reasonCode =  parseReasonCode(json, "BACReason")
        if (reasonCode == null)
            return null;

        // Only the verdict and reason come from the JSON; the remaining setter arguments here and
        // in setPACE and setEACTA are passed as null.
        accessControlStatus?.setBAC(verdict!!, reasonCode!!, null, null);


        verdict = parseAccessVerdict(json, "PACE");
        if (verdict == null)
            return null;

        reasonCode = parseReasonCode(json, "PACEReason")
        if (reasonCode == null)
            return null;

        accessControlStatus?.setPACE(verdict!!, reasonCode!!, null, null, null);

        verdict = parseAccessVerdict(json, "EACTA")
        if (verdict == null)
            return null;

        reasonCode = parseReasonCode(json, "EACTAReason")
        if (reasonCode == null)
            return null;

        accessControlStatus.setEACTA(verdict, reasonCode,null);

        return accessControlStatus;
    }

    /**
     * Returns the ReasonCode whose name matches the string under key exactly, including case.
     * Returns null when the key is missing, JSON null, or names no constant, and only that last
     * case is logged.
     */
    private fun parseReasonCode(
        json: JSONObject, key: String
    ): AccessControlStatus.ReasonCode? {
        if (!json.isNull(key)) {
            val reasonCodeString = json.optString(key);
            try {
                return AccessControlStatus.ReasonCode.valueOf(reasonCodeString);
            } catch (t: IllegalArgumentException) {
                Log.e(TAG, "Error parsing AccessControlStatus.ReasonCode: " + reasonCodeString);
            }
        }

        return null;
    }

    /**
     * Same lookup as parseReasonCode, applied to Verdict: a missing key, JSON null or an unknown
     * name gives null, and only the unknown name is logged.
     */
    private fun parseAccessVerdict(
        json: JSONObject, key: String
    ): AccessControlStatus.Verdict? {
        if (!json.isNull(key)) {
            val accessVerdictString = json.optString(key);
            try {
                return AccessControlStatus.Verdict.valueOf(accessVerdictString);
            } catch (t: IllegalArgumentException) {
                Log.e(TAG, "Error parsing AccessControlStatus.Verdict: " + accessVerdictString);
            }
        }

        return null;
    }

    /**
     * Fills the five checks CS, DS, HT, AA and EACCA, each with a verdict and a reason that
     * default to UNKNOWN when absent. Only CS, HT, AA and EACCA receive extra data: the
     * certificate chain, the per-data-group hash results, the AA challenge and response, and the
     * CA key id and OID.
     */
    private fun readVerificationStatus(json: JSONObject): VerificationStatus {
        val certificateChain = readCertificateChain(json)
        val hashResults = readHashResults(json)
        val activeAuthenticationResult = readActiveAuthenticationResult(json)
        val caResult = readCaResult(json)

        val verificationStatus = VerificationStatus()
        verificationStatus.setCS(parseVerificationVerdict(json, "CS"), parseVerificationReason(json, "CSReason"), certificateChain)
        verificationStatus.setDS(parseVerificationVerdict(json, "DS"), parseVerificationReason(json, "DSReason"))
        verificationStatus.setHT(parseVerificationVerdict(json, "HT"), parseVerificationReason(json, "HTReason"), hashResults)
        verificationStatus.setAA(parseVerificationVerdict(json, "AA"), parseVerificationReason(json, "AAReason"), activeAuthenticationResult)
        verificationStatus.setEACCA(parseVerificationVerdict(json, "EACCA"), parseVerificationReason(json, "EACCAReason"), caResult)

        return verificationStatus
    }

    /**
     * Decodes each Base64 entry of certificateChain into an X.509 certificate, in array order. A
     * missing array gives an empty list. A CertificateException ends the loop and is printed, but
     * certificates parsed before it are kept, so a failure at the third entry returns the first
     * two.
     */
    private fun readCertificateChain(json: JSONObject): List<Certificate> {
        val certificates = LinkedList<Certificate>()
        val certificateChainArray = json.optJSONArray("certificateChain")
        if (certificateChainArray != null) {
            try {
                // The provider is JMRTD's Bouncy Castle one and is not the platform default, so the
                // certificates are parsed by that provider.
                val certificateFactory = CertificateFactory.getInstance("X.509", Util.getBouncyCastleProvider())
                for (i in 0 until certificateChainArray.length()) {
                    val encoded = Base64.decode(certificateChainArray.getString(i), Base64.DEFAULT)
                    val certificate = certificateFactory.generateCertificate(ByteArrayInputStream(encoded))
                    certificates.add(certificate)
                }
            } catch (e: CertificateException) {
                e.printStackTrace()
            }
        }

        return certificates
    }

    /**
     * Maps each data-group number to its stored and computed hash, both Base64-decoded with
     * NO_WRAP. Returns null only when hashResults is absent or null, and an empty array gives an
     * empty map. A repeated dataGroup keeps the last entry, and a missing computedHash is stored
     * as null.
     */
    private fun readHashResults(json: JSONObject): Map<Int, HashMatchResult>? {
        val hashResultsArray = getOptionalJsonArray(json, "hashResults") ?: return null
        val hashResults = HashMap<Int, HashMatchResult>(hashResultsArray.length())
        for (i in 0 until hashResultsArray.length()) {
            val hashResultJson = hashResultsArray.getJSONObject(i)
            // -1 marks a missing or non-numeric dataGroup. The dataGroup > 0 check below rejects
            // it, and rejects 0 as well.
            val dataGroup = hashResultJson.optInt("dataGroup", -1)
            val computedHashString = optNullableString(hashResultJson, "computedHash")
            val storedHashString = optNullableString(hashResultJson, "storedHash")
            // Entries without a stored hash or a valid data group number are skipped
            if (storedHashString != null) {
                val computedHash = if (computedHashString == null) null else Base64.decode(computedHashString, Base64.NO_WRAP)
                val storedHash = Base64.decode(storedHashString, Base64.NO_WRAP)
                if (dataGroup > 0) {
                    hashResults[dataGroup] = HashMatchResult(storedHash, computedHash)
                }
            }
        }

        return hashResults
    }

    /**
     * Returns null when AAResult is absent. Otherwise challenge and response are each
     * Base64-decoded, or null when missing, and the first constructor argument is always passed as
     * null.
     */
    private fun readActiveAuthenticationResult(json: JSONObject): ActiveAuthenticationResult? {
        val aaResultJson = json.optJSONObject("AAResult") ?: return null
        val challengeString = optNullableString(aaResultJson, "challenge")
        val responseString = optNullableString(aaResultJson, "response")
        val challenge = if (challengeString == null) null else Base64.decode(challengeString, Base64.NO_WRAP)
        val response = if (responseString == null) null else Base64.decode(responseString, Base64.NO_WRAP)

        return ActiveAuthenticationResult(null, challenge, response)
    }

    /**
     * Returns null when CAResult is absent. keyId is Base64-decoded and turned into a BigInteger
     * by JMRTD's Util.os2i, oid is kept as text, and the remaining constructor arguments are null.
     */
    private fun readCaResult(json: JSONObject): CAResult? {
        val caResultJson = json.optJSONObject("CAResult") ?: return null
        val keyIdString = optNullableString(caResultJson, "keyId")
        val oid = optNullableString(caResultJson, "oid")
        val keyId: BigInteger? = if (keyIdString != null) Util.os2i(Base64.decode(keyIdString, Base64.NO_WRAP)) else null

        return CAResult(keyId, null, null, oid, null)
    }

    /**
     * Missing strings stay null, but optBoolean and optInt return false and 0 for a missing flag
     * or length, so absence cannot be told apart from those values.
     */
    fun readDeviceInfo(json: JSONObject?): DeviceInfo? {
        if (json == null)
            return null;

        var deviceInfo = DeviceInfo();
        deviceInfo.brand = optNullableString(json,"brand")
        deviceInfo.extendedLengthApduSupported = json.optBoolean("extendedLengthApduSupported")
        deviceInfo.manufacturer = optNullableString(json,"manufacturer")
        deviceInfo.maxTransceiveLength = json.optInt("maxTransceiveLength")
        deviceInfo.model = optNullableString(json,"model")
        deviceInfo.osVersion = optNullableString(json,"OSVersion")
        deviceInfo.platform = optNullableString(json,"platform")

        return deviceInfo;
    }

    /**
     * Unlike the other readers, url is read with getString, which throws JSONException when the
     * key is missing instead of returning null.
     */
    internal fun readUrl(json: JSONObject?) : ServiceUrl? {

        if (json == null)
            return null;

        var url = json.getString("url");

        return ServiceUrl(url);
    }

    /**
     * Reads the version strings and the nested MRTD configuration from the same object;
     * mrtdConfiguration is null when that nested object is absent.
     */
    fun readLib(json: JSONObject?): Lib? {

        if (json == null)
            return null;

        var lib = Lib();
        lib.coreVersion = optNullableString(json,"coreVersion")
        lib.mobileCountryCode = optNullableString(json,"mobileCountryCode")
        lib.ocrVersion = optNullableString(json,"ocrVersion")
        lib.nfcVersion = optNullableString(json,"nfcVersion")

        lib.mrtdConfiguration = readMrtdConfiguration(json)

        return lib;

    }

    /**
     * Each of the three fields is optional and may be null in the resulting App.
     */
    fun readApp(json: JSONObject?): App? {

        if (json == null)
            return null;

        return App(optNullableString(json,"appVersion"), optNullableString(json, "customerName"), optNullableString(json, "packageName"))
    }


    /**
     * Attempt to read an IDDoc document, either an ICAO document or an EDL document. If the
     * given JSON cannot be parsed into either one of these, an IllegalArgumentException is
     * thrown.
     *
     * @param connectorConfiguration the ConnectorConfiguration
     * @param json the JSON representation of the document
     * @return the parsed document
     */
    fun readDocumentContent(connectorConfiguration: ConnectorConfiguration, json: JSONObject?): DocumentContent? {
        if (json == null) {
            return null
        }

        // @odata.type must equal one of the two constants exactly, so a type that differs in case,
        // namespace or the leading # is rejected before any field is read.
        val rawType = optNullableString(json, "@odata.type")
        val builder: DocumentContentBuilder<*, *>
        if (rawType != null && rawType == ICAO_CONCRETE_TYPE) {
            builder = ICAODocumentContentBuilder()
        } else if (rawType != null && rawType == EDL_CONCRETE_TYPE) {
            builder = EDLDocumentContentBuilder()
        } else {
            throw IllegalArgumentException("JSON data does not contain ICAODocumentContent or EDLDocumentContent")
        }

        // Common fields go through the generic fillDocumentContent. The when gives the compiler
        // the concrete builder type that the self-typed bound T : DocumentContentBuilder<T, *>
        // requires.
        when (builder) {
            is ICAODocumentContentBuilder -> fillDocumentContent(builder, json)
            is EDLDocumentContentBuilder -> fillDocumentContent(builder, json)
        }

        // Face and signature images are added for both document kinds. isNull skips a missing or
        // null array, but getJSONArray still throws JSONException when the value is not an array.
        // An entry whose original URL cannot be resolved is dropped and the read continues.
        if (!json.isNull("faceImages")) {
            val faceImageArray = json.getJSONArray("faceImages")
            for (i in 0 until faceImageArray.length()) {
                readFaceImage(connectorConfiguration, faceImageArray.getJSONObject(i))?.let {
                    builder.withFaceImage(it)
                }
            }
        }

        if (!json.isNull("signatureImages")) {
            val signatureImageArray = json.getJSONArray("signatureImages")
            for (i in 0 until signatureImageArray.length()) {
                readSignatureImage(connectorConfiguration, signatureImageArray.getJSONObject(i))?.let {
                    builder.withSignatureImage(it)
                }
            }
        }

        // ICAO-specific fields are filled here, while EDL-specific fields are filled inside
        // readEdlDocumentContent, which also calls build; either way a builder's extra fields are
        // set before build runs.
        when (builder) {
            is ICAODocumentContentBuilder -> {
                fillIcaoDocumentContent(builder, json);
            }
        }

        return when (builder) {
            is EDLDocumentContentBuilder -> {
                readEdlDocumentContent(builder, json);
            } else -> {
                builder.build();
            }
        }

    }

    /**
     * Needs both an mrz string and an mrzType naming a known MRZType. If either is missing or
     * unknown, the whole OCR session is null rather than a session with partial data.
     */
    private fun readOcrSession(json: JSONObject): VIZOCRSession? {
        val mrz = optNullableString(json, "mrz") ?: return null;

        val mrzTypeString = optNullableString(json, "mrzType")
        if (mrzTypeString != null) {
            val type = parseMrzType(mrzTypeString)
            if (type != null) {
                return VIZOCRSession(type, mrz)
            }
        }

        return null;
    }

    /**
     * Sets the fields shared by ICAO and EDL documents. The self-referential bound lets each with
     * call return T, so the chain keeps the concrete builder type. Missing strings become null,
     * and a missing datagroupNumbers array becomes an empty list.
     */
    private fun <T : DocumentContentBuilder<T, *>> fillDocumentContent(builder: T, json: JSONObject) {
        builder.withDateOfBirth(optNullableString(json, "dateOfBirth"))
            .withDateOfExpiry(optNullableString(json, "dateOfExpiry"))
            .withDateOfIssue(optNullableString(json, "dateOfIssue"))
            .withDocumentNumber(optNullableString(json, "documentNumber"))
            .withFullDateOfBirth(with(JsonUtils) { json.getDate("fullDateOfBirth") })
            .withIssuingAuthority(optNullableString(json, "issuingAuthority"))
            .withIssuingCountry(optNullableString(json, "issuingCountry"))
            .withInterpretedDateOfBirth(optNullableString(json, "interpretedDateOfBirth"))
            .withInterpretedDateOfExpiry(optNullableString(json, "interpretedDateOfExpiry"))
            .withInterpretedDateOfIssue(optNullableString(json, "interpretedDateOfIssue"))
            .withInterpretedIssuingCountry(optNullableString(json, "interpretedIssuingCountry"))
            .withLdsVersion(optNullableString(json, "ldsVersion"))
            .withNameOfHolder(optNullableString(json, "nameOfHolder"))
            .withPersonalNumber(optNullableString(json, "personalNumber"))
            .withPrimaryIdentifier(optNullableString(json, "primaryIdentifier"))
            .withSecondaryIdentifier(optNullableString(json, "secondaryIdentifier"))
            .withDataGroupNumbers(readDataGroupNumbers(json))
    }

    /**
     * Sets ICAO-only fields. Place of birth and permanent address become empty lists when their
     * arrays are missing, whereas otherNames is applied only when present, so an absent array
     * leaves the builder's current value untouched. Gender goes through parseGender, so an unknown
     * value is logged and set as null.
     */
    private fun fillIcaoDocumentContent(builder: ICAODocumentContentBuilder, json: JSONObject) {
        builder.withDocumentCode(optNullableString(json, "documentCode"))
            .withGender(parseGender(json, "gender"))
            .withCustodian(optNullableString(json, "custodian"))
            .withNationality(optNullableString(json, "nationality"))
            .withInterpretedNationality(optNullableString(json, "interpretedNationality"))
            .withUnicodeVersion(optNullableString(json, "unicodeVersion"))
            .withMrzString(optNullableString(json, "MRZString"))
            .withMrzPrimaryIdentifier(optNullableString(json, "mrzPrimaryIdentifier"))
            .withMrzSecondaryIdentifier(optNullableString(json, "mrzSecondaryIdentifier"))
            .withOptionalData(optNullableString(json, "optionalData"))
            .withOptionalData2(optNullableString(json, "optionalData2"))
            .withPlaceOfBirth(readStringList(getOptionalJsonArray(json, "placeOfBirthList")) ?: emptyList())
            .withProfession(optNullableString(json, "profession"))
            .withPermanentAddress(readStringList(getOptionalJsonArray(json, "permanentAddress")) ?: emptyList())
            .withTelephone(optNullableString(json, "telephone"))
            .withTitle(optNullableString(json, "title"))
            .let { modifiedBuilder ->
                readStringList(getOptionalJsonArray(json, "otherNames"))?.let { value ->
                    modifiedBuilder.withOtherNames(value)
                } ?: modifiedBuilder
        }
    }

    /**
     * Sets EDL-only fields, adds each parsed category in array order, then builds. This is the
     * only build call on the EDL path, so readDocumentContent returns its result directly.
     */
    private fun readEdlDocumentContent(builder: EDLDocumentContentBuilder, json: JSONObject): EDLDocumentContent? {
        builder.withCountryOfBirth(optNullableString(json, "countryOfBirth"))
            .withFullDateOfIssue(with(JsonUtils) { json.getDate("fullDateOfIssue") })
            .withFullDateOfExpiry(with(JsonUtils) { json.getDate("fullDateOfExpiry") })
            .withNameOfHolderAlt1(optNullableString(json, "nameOfHolderAlt1"))
            .withNameOfHolderAlt2(optNullableString(json, "nameOfHolderAlt2"))
            .withPlaceOfBirth(optNullableString(json, "placeOfBirth"))
            .withPlaceOfBirthAlt(optNullableString(json, "placeOfBirthAlt"))
            .withSaiString(optNullableString(json, "SAIString"))
            .withSaiType(optNullableString(json, "SAIType"))

        for (category in readCategories(json)) {
            builder.withCategory(category)
        }

        return builder.build()
    }


    /**
     * Returns the array under key, or null when the key is missing, JSON null, or holds something
     * other than an array.
     */
    private fun getOptionalJsonArray(json: JSONObject, key: String): JSONArray? {
        return if (json.isNull(key)) {
            null
        } else json.optJSONArray(key)
    }

    /**
     * Converts a JSON array to strings and drops entries for which optString yields null. A null
     * array gives null, so callers can tell an absent array from an empty one.
     */
    private fun readStringList(jsonArray: JSONArray?): List<String>? {
        if (jsonArray == null) {
            return null
        }
        val list = ArrayList<String>()
        for (i in 0 until jsonArray.length()) {
            jsonArray.optString(i, null)?.let {
                list.add(it)
            }
        }
        return list
    }

    /**
     * Builds ConsolidatedIdentityData one field at a time. A field is contributed only when its
     * value, its source type and its source name are all present and the type parses; otherwise
     * that field is skipped and the others continue. Example: documentNumber X1 with both
     * documentNumberSource and documentNumberSourceName set contributes X1, but leaving out the
     * source name skips documentNumber entirely.
     */
    fun readConsolidatedIdentity(consolidatedIdentityDataJson: JSONObject?): ConsolidatedIdentityData? {
        return if (consolidatedIdentityDataJson == null) {
            null
        } else ConsolidatedIdentityData().apply {
            readStringValue(consolidatedIdentityDataJson,
                "documentCode",
                "documentCodeSource",
                "documentCodeSourceName"
            )?.let {
                contributeToDocumentCode(it)
            }
            readStringValue(consolidatedIdentityDataJson, "documentNumber", "documentNumberSource", "documentNumberSourceName")?.let {
                contributeToDocumentNumber(it)
            }

            readStringValue(consolidatedIdentityDataJson,
                "dateOfExpiry",
                "dateOfExpirySource",
                "dateOfExpirySourceName"
            )?.let {
                contributeToDateOfExpiry(it)
            }

            readStringValue(consolidatedIdentityDataJson,
                "issuingCountry",
                "issuingCountrySource",
                "issuingCountrySourceName"
            )?.let {
                contributeToIssuingCountry(it)
            }
            readStringValue(consolidatedIdentityDataJson,
                "primaryIdentifier",
                "primaryIdentifierSource",
                "primaryIdentifierSourceName"
            )?.let {
                contributeToPrimaryIdentifier(it)
            }
            readStringValue(consolidatedIdentityDataJson,
                "secondaryIdentifier",
                "secondaryIdentifierSource",
                "secondaryIdentifierSourceName"
            )?.let {
                contributeToSecondaryIdentifier(it)
            }
            readStringValue(consolidatedIdentityDataJson,
                "nameOfHolder",
                "nameOfHolderSource",
                "nameOfHolderSourceName"
            )?.let {
                contributeToNameOfHolder(it)
            }
            readStringValue(consolidatedIdentityDataJson,
                "personalNumber",
                "personalNumberSource",
                "personalNumberSourceName"
            )?.let {
                contributeToPersonalNumber(it)
            }
            readStringValue(consolidatedIdentityDataJson,
                "placeOfBirth",
                "placeOfBirthSource",
                "placeOfBirthSourceName"
            )?.let {
                contributeToPlaceOfBirth(it)
            }
            readStringValue(consolidatedIdentityDataJson,
                "dateOfBirth",
                "dateOfBirthSource",
                "dateOfBirthSourceName"
            )?.let {
                contributeToDateOfBirth(it)
            }
            readGenderValue(consolidatedIdentityDataJson,
                "gender",
                "genderSource",
                "genderSourceName"
            )?.let {
                contributeToGender(it)
            }
            readStringValue(consolidatedIdentityDataJson,
                "nationality",
                "nationalitySource",
                "nationalitySourceName"
            )?.let {
                contributeToNationality(it)
            }
            // The status fields use their own enum parsers for Status, OptionalStatus,
            // ApprovalStatus and MandatoryStatus; an unknown name is logged and that field is
            // skipped, just like a missing one.
            readStatusValue(consolidatedIdentityDataJson, "chipVerification", "chipVerificationSource",
                "chipVerificationSourceName")?.let {
                contributeToChipVerification(it)
            }
            readOptionalValue(consolidatedIdentityDataJson, "chipCloneDetection", "chipCloneDetectionSource",
                "chipCloneDetectionSourceName")?.let {
                contributeToChipCloneDetection(it)
            }
            readApprovalValue(consolidatedIdentityDataJson, "visualVerification", "visualVerificationSource",
                "visualVerificationSourceName")?.let {
                contributeToVisualVerification(it)
            }
            readMandatoryValue(consolidatedIdentityDataJson, "selfieVerificationStatus", "selfieVerificationStatusSource",
                "selfieVerificationStatusSourceName")?.let {
                contributeToSelfieVerificationStatus(it)
            }
            // selfieVerificationProfile is taken as a free string, unlike the enum-typed status
            // fields just above it.
            readStringValue(consolidatedIdentityDataJson, "selfieVerificationProfile", "selfieVerificationProfileSource",
                "selfieVerificationProfileSourceName")?.let {
                contributeToSelfieVerificationProfile(it)
            }
        }
    }

    /**
     * Reads key as a nullable string and pairs it with its source through buildConsolidatedValue.
     */
    private fun readStringValue(json: JSONObject, key: String, sourceKey: String, sourceNameKey: String): ConsolidatedValue<String?>? {
        val value = optNullableString(json, key)
        return buildConsolidatedValue(json, value, sourceKey, sourceNameKey)
    }

    /**
     * Each typed reader first parses the value with the matching enum parser and then attaches the
     * source; a null parse result makes buildConsolidatedValue return null.
     */
    private fun readGenderValue(json: JSONObject, key: String, sourceKey: String, sourceNameKey: String): ConsolidatedValue<ICAODocumentContent.Gender?>? =
            buildConsolidatedValue(json, parseGender(json, key), sourceKey, sourceNameKey)

    private fun readStatusValue(json: JSONObject, key: String, sourceKey: String, sourceNameKey: String): ConsolidatedValue<ConsolidatedIdentityData.Status?>? =
            buildConsolidatedValue(json, parseStatus(json, key), sourceKey, sourceNameKey)

    private fun readApprovalValue(json: JSONObject, key: String, sourceKey: String, sourceNameKey: String): ConsolidatedValue<ConsolidatedIdentityData.ApprovalStatus?>? =
            buildConsolidatedValue(json, parseApprovalStatus(json, key), sourceKey, sourceNameKey)

    private fun readMandatoryValue(json: JSONObject, key: String, sourceKey: String, sourceNameKey: String): ConsolidatedValue<ConsolidatedIdentityData.MandatoryStatus?>? =
            buildConsolidatedValue(json, parseMandatoryStatus(json, key), sourceKey, sourceNameKey)

    private fun readOptionalValue(json: JSONObject, key: String, sourceKey: String, sourceNameKey: String): ConsolidatedValue<ConsolidatedIdentityData.OptionalStatus?>? =
            buildConsolidatedValue(json, parseOptionalStatus(json, key), sourceKey, sourceNameKey)

    /**
     * Wraps a value with its source and a fixed confidence of 1.0. Returns null when the value,
     * the source type or the source name is missing. Also returns null when the source type names
     * no SourceType constant, and in that case logs the key and the bad string.
     */
    private fun <T : Serializable> buildConsolidatedValue(json: JSONObject, value: T?, sourceKey: String, sourceNameKey: String): ConsolidatedValue<T?>? {
        val sourceTypeString = optNullableString(json, sourceKey)
        val sourceName = optNullableString(json, sourceNameKey)

        return if (value != null && sourceTypeString != null && sourceName != null) {
            try {
                val sourceType = ConsolidatedValue.SourceType.valueOf(sourceTypeString)
                val source = ConsolidatedValue.Source(sourceType, sourceName)
                ConsolidatedValue(value, 1.0f, source)
            } catch (t: IllegalArgumentException) {
                Log.e(TAG, """Error parsing ConsolidatedValue.SourceType ("$sourceKey"): $sourceTypeString""")
                return null
            }
        } else null
    }

    /**
     * Returns the Status named under key, or null for a missing key, JSON null or an unknown name;
     * only the unknown name is logged.
     */
    private fun parseStatus(json: JSONObject, key: String): ConsolidatedIdentityData.Status? {

        if (!json.isNull(key)) {
            val statusString = json.optString(key);
            try {
                return ConsolidatedIdentityData.Status.valueOf(statusString);
            }
            catch (t: IllegalArgumentException) {
                Log.e(TAG, "Error parsing ConsolidatedIdentityData.Status: " + statusString);
            }
        }

        return null;
    }

    /**
     * Same pattern as parseStatus, applied to ApprovalStatus for the visual verification field.
     */
    private fun parseApprovalStatus(json: JSONObject, key: String): ConsolidatedIdentityData.ApprovalStatus? {

        if (!json.isNull(key)) {
            val statusString = json.optString(key);
            try {
                return ConsolidatedIdentityData.ApprovalStatus.valueOf(statusString);
            }
            catch (t: IllegalArgumentException) {
                Log.e(TAG, "Error parsing ConsolidatedIdentityData.ApprovalStatus: " + statusString);
            }
        }

        return null;
    }

    /**
     * Same pattern as parseStatus, applied to MandatoryStatus for the selfie verification field.
     */
    private fun parseMandatoryStatus(json: JSONObject, key: String): ConsolidatedIdentityData.MandatoryStatus? {

        if (!json.isNull(key)) {
            val statusString = json.optString(key);
            try {
                return ConsolidatedIdentityData.MandatoryStatus.valueOf(statusString);
            }
            catch (t: IllegalArgumentException) {
                Log.e(TAG, "Error parsing ConsolidatedIdentityData.MandatoryStatus: " + statusString);
            }
        }

        return null;
    }

    /**
     * Same pattern as parseStatus, applied to OptionalStatus for the chip clone detection field.
     */
    private fun parseOptionalStatus(json: JSONObject, key: String): ConsolidatedIdentityData.OptionalStatus? {

        if (!json.isNull(key)) {
            val statusString = json.optString(key);
            try {
                return ConsolidatedIdentityData.OptionalStatus.valueOf(statusString);
            }
            catch (t: IllegalArgumentException) {
                Log.e(TAG, "Error parsing ConsolidatedIdentityData.OptionalStatus: " + statusString);
            }
        }

        return null;
    }

    /**
     * Gender lookup shared by the ICAO builder and the consolidated gender field; an unknown name
     * is logged and gives null.
     */
    private fun parseGender(json: JSONObject, key: String): ICAODocumentContent.Gender? {
        if (!json.isNull(key)) {
            val genderString = json.optString(key)
            try {
                return ICAODocumentContent.Gender.valueOf(genderString)
            } catch (t: IllegalArgumentException) {
                Log.e(TAG, "Error parsing ICAODocumentContent.Gender: $genderString")
            }
        }

        return null
    }

    /**
     * A signature image needs both a mimeType and a resolvable original; without either it is
     * null, and readDocumentContent drops it. Width and height default to 0 when missing.
     */
    private fun readSignatureImage(connectorConfiguration: ConnectorConfiguration, json: JSONObject): Image? {
        val rawMimeType: String = optNullableString(json, "mimeType") ?: return null
        val imageWidth = json.optInt("width")
        val imageHeight = json.optInt("height")
        val baseUrl = connectorConfiguration.baseURL
        val original = resolveUrl(baseUrl, optNullableString(json, "original"))

        if (original == null) {
            return null
        }

        return UrlImage(
            connectorConfiguration,
            imageWidth,
            imageHeight,
            rawMimeType,
            original
        )
    }

    /**
     * Unlike a signature image, a face image requires only a resolvable original. mimeType falls
     * back to an empty string, colour space to UNSPECIFIED, source to UNKNOWN, and width and
     * height to 0.
     */
    private fun readFaceImage(connectorConfiguration: ConnectorConfiguration, json: JSONObject): FaceImage? {
        val colorSpace = readColorSpace(json)
        val sourceType = readSourceType(json)
        val mimeType = optNullableString(json, "mimeType") ?: ""
        val imageWidth = json.optInt("width")
        val imageHeight = json.optInt("height")
        val baseUrl = connectorConfiguration.baseURL
        val original = resolveUrl(baseUrl, optNullableString(json, "original"))
        if (original == null) {
            return null
        }

        return UrlFaceImage(
            connectorConfiguration,
            imageWidth,
            imageHeight,
            mimeType,
            colorSpace,
            sourceType,
            original
        )
    }

    /** Concat a base URL with a relative value. The value may come in different formats:
     * <ul>
     *   <li>It may be a full URL. In this case return that URL.
     *   <li>It may be a URL starting with a slash. Strip the slash, then concat with the given base URL.
     *   <li>It may be a URL starting with something else. Concat with the given base URL.
     * </ul>
     *
     * @param baseUrl the base URL (of the connector server)
     * @param value the value to include
     * @return the resulting URL
     */
    fun resolveUrl(baseUrl: URL, value: String?): URL? {
        // A null value gives null, and a MalformedURLException is printed and also gives null. The
        // relative branches join plain strings, so the base must end with a slash: with a base
        // path of /api/, both /faces/1 and faces/1 become /api/faces/1.
        return value?.let {
            try {
                when {
                    // Any value that begins with http, https included, is taken as absolute, and
                    // the base URL is ignored.
                    value.startsWith("http") -> {
                        // It is a fully fledged URL :-)
                        URL(value)
                    }
                    value.startsWith("/") -> {
                        // It is a relative URL, but needs stripping off its leading slash
                        URL(baseUrl.toString() + value.substring(1))
                    }
                    else -> {
                        // It is a relative URL, use as-is
                        URL(baseUrl.toString() + value)
                    }
                }
            } catch (e: MalformedURLException) {
                e.printStackTrace()
                null
            }
        }

    }

    /**
     * Defaults to UNKNOWN, and keeps that default when source holds a name that matches no
     * constant, which is logged.
     */
    private fun readSourceType(json: JSONObject): FaceImage.SourceType {
        var sourceType = FaceImage.SourceType.UNKNOWN
        if (!json.isNull("source")) {
            val sourceTypeString = json.optString("source")
            try {
                sourceType = FaceImage.SourceType.valueOf(sourceTypeString)
            } catch (t: IllegalArgumentException) {
                Log.e(TAG, "Error parsing FaceImage.SourceType: $sourceTypeString")
            }
        }

        return sourceType
    }

    /**
     * Defaults to UNSPECIFIED for a missing, null or unknown colorSpace; only the unknown case is
     * logged.
     */
    private fun readColorSpace(json: JSONObject): Image.ImageColorSpace {
        var colorSpace = Image.ImageColorSpace.UNSPECIFIED
        if (!json.isNull("colorSpace")) {
            val colorSpaceString = json.optString("colorSpace")
            try {
                colorSpace = Image.ImageColorSpace.valueOf(colorSpaceString)
            } catch (t: IllegalArgumentException) {
                Log.e(TAG, "Error parsing Image.ImageColorSpace: $colorSpaceString")
            }
        }

        return colorSpace
    }

    /**
     * Returns null for an unknown MRZ type name after logging it, which makes readOcrSession
     * return null.
     */
    private fun parseMrzType(mrzTypeString: String): MRZType? {
        return try {
            MRZType.valueOf(mrzTypeString)
        } catch (t: IllegalArgumentException) {
            Log.e(TAG, "Error parsing MRZType: $mrzTypeString")
            null
        }
    }

    /**
     * Public helper used throughout. isNull is true for both a missing key and JSON null, so both
     * give null. Any other value is returned by optString as text, so a number such as 42 comes
     * back as "42".
     */
    fun optNullableString(json: JSONObject, key: String): String? {
        return if (json.isNull(key)) {
            null
        } else {
            json.optString(key)
        }
    }

    /**
     * Reads datagroupNumbers as ints in array order. An absent or null key gives an empty list,
     * while a non-array value or a non-numeric entry makes getJSONArray or getInt throw
     * JSONException.
     */
    private fun readDataGroupNumbers(json: JSONObject): List<Int> {
        var numbers = LinkedList<Int>()
        if (!json.isNull("datagroupNumbers")) {
            val numbersJson = json.getJSONArray("datagroupNumbers")
            for (i in 0 until numbersJson.length()) {
                numbers.add(numbersJson.getInt(i))
            }
        }

        return numbers
    }

    /**
     * Builds one CategoryInfo per object in categories and skips entries that are not objects.
     * String fields use optString, so missing ones become empty strings rather than null. An entry
     * whose date parsing throws JSONException is logged and skipped, and the other entries are
     * kept.
     */
    private fun readCategories(json: JSONObject): List<CategoryInfo> {
        val categories = mutableListOf<CategoryInfo>()
        val categoriesArray = json.optJSONArray("categories")
        categoriesArray?.let {
            for (i in 0 until it.length()) {
                categoriesArray.optJSONObject(i)?.let { categoryJson ->
                    try {
                        categories.add(
                            CategoryInfo(
                                categoryJson.optString("category"),
                                categoryJson.optString("dateOfIssuance"),
                                with(JsonUtils) { categoryJson.getDate("fullDateOfIssuance") },
                                categoryJson.optString("interpretedDateOfIssuance"),
                                categoryJson.optString("dateOfExpiry"),
                                with(JsonUtils) { categoryJson.getDate("fullDateOfExpiry") },
                                categoryJson.optString("interpretedDateOfExpiry")
                            )
                        )
                    } catch (e: JSONException) {
                        Log.e(TAG, "Unable to parse date String, skip that entry and continue.")
                    }
                }
            }
        }


        return categories
    }

    /**
     * Returns null for an unknown QualityCriterion.Result name after logging it;
     * readQualityCriterion then treats the criterion as unreadable.
     */
    private fun parseQualityResult(qualityResultString: String): QualityCriterion.Result? {
        return try {
            QualityCriterion.Result.valueOf(qualityResultString)
        } catch (t: IllegalArgumentException) {
            Log.e(TAG, "Error parsing QualityCriterion.Result: $qualityResultString")
            null
        }
    }

    /**
     * Defaults to UNKNOWN for a missing or null key. A present name goes straight to valueOf with
     * no catch, so an unknown name throws IllegalArgumentException out through
     * readVerificationStatus and readNfcSession.
     */
    private fun parseVerificationReason(json: JSONObject, key: String): VerificationStatus.ReasonCode {

        var reasonCode = VerificationStatus.ReasonCode.UNKNOWN;

        if (!json.isNull(key)) {
            val reasonCodeString = json.optString(key, "UNKNOWN");
            reasonCode = VerificationStatus.ReasonCode.valueOf(reasonCodeString);
        }

        return reasonCode;
    }

    /**
     * Same as parseVerificationReason, applied to the verdict: UNKNOWN when absent, and an unknown
     * name is not caught.
     */
    private fun parseVerificationVerdict(json: JSONObject, key: String): VerificationStatus.Verdict {

        var verdict = VerificationStatus.Verdict.UNKNOWN;

        if (!json.isNull(key)) {
            val verdictString = json.optString(key, "UNKNOWN")
            verdict = VerificationStatus.Verdict.valueOf(verdictString);
        }

        return verdict;

    }

    /**
     * All three criteria are required. A missing object, or a criterion that fails to read, makes
     * the whole QualityCriteria null; for example, valid noGlare and sharpImage with no noFinger
     * give null.
     */
    private fun readQualityCriteria(json: JSONObject): QualityCriteria? {
        val noGlareJson = json.optJSONObject("noGlare") ?: return null
        val noGlare = readQualityCriterion(noGlareJson) ?: return null
        val sharpImageJson = json.optJSONObject("sharpImage") ?: return null
        val sharpImage = readQualityCriterion(sharpImageJson) ?: return null
        val noFingerJson = json.optJSONObject("noFinger") ?: return null
        val noFinger = readQualityCriterion(noFingerJson) ?: return null

        return QualityCriteria(noGlare, sharpImage, noFinger)
    }

    /**
     * required defaults to false when absent. result is mandatory and must name a known Result;
     * otherwise the criterion is null.
     */
    private fun readQualityCriterion(json: JSONObject): QualityCriterion? {
        val required = json.optBoolean("required")
        val rawResult: String = optNullableString(json, "result") ?: return null
        val result = parseQualityResult(rawResult)

        return result?.let {
            QualityCriterion(required, it)
        }
    }

    /**
     * Needs all four features, and the first missing or unreadable one ends the read with null.
     * They are read as faceImage, mrz, qrCode and document, but passed to Features with document
     * first.
     */
    private fun readFeatures(json: JSONObject): Features? {
        val faceImageJson = json.optJSONObject("faceImage") ?: return null
        val faceImage = readFeature(faceImageJson) ?: return null
        val mrzJson = json.optJSONObject("mrz") ?: return null
        val mrz = readFeature(mrzJson) ?: return null
        val qrCodeJson = json.optJSONObject("qrCode") ?: return null
        val qrCode = readFeature(qrCodeJson) ?: return null
        val documentJson = json.optJSONObject("document") ?: return null
        val document = readFeature(documentJson) ?: return null

        return Features(document, faceImage, mrz, qrCode)
    }

    /**
     * Coordinates are optional and may be null, but result is mandatory. A feature without a known
     * result is null, which in turn makes readFeatures return null.
     */
    private fun readFeature(json: JSONObject): Feature? {
        val required = json.optBoolean("required")
        val coordinatesJson = json.optJSONObject("coordinates")
        val coordinates = if (coordinatesJson != null)
            readRect(coordinatesJson)
        else null
        val rawResult = optNullableString(json, "result") ?: return null
        val result = parseFeatureResult(rawResult) ?: return null

        return Feature(required, coordinates, result)
    }

    /**
     * The !! holds because readFeature passes only a non-null string; an unknown name is logged
     * and gives null.
     */
    private fun parseFeatureResult(resultString: String?): Feature.Result? {
        return try {
            Feature.Result.valueOf(resultString!!)
        } catch (t: IllegalArgumentException) {
            Log.e(TAG, "Error parsing Feature.Result: $resultString")
            null
        }
    }

    /**
     * Uses -1 to mark a missing value for all four fields, so any missing or non-numeric one gives
     * null, and a stored -1 is treated the same way. Example: x 10, y 5, width 100 and no height
     * give null, while zero sizes are accepted.
     */
    private fun readRect(json: JSONObject): Rect? {
        val x = json.optInt("x", -1)
        val y = json.optInt("y", -1)
        val width = json.optInt("width", -1)
        val height = json.optInt("height", -1)
        return if (x == -1 || y == -1 || width == -1 || height == -1)
            null
        else Rect(x, y, width, height)
    }

    /**
     * Only captureMode is mandatory and must parse. Quality criteria, features, image, OCR session
     * and QR session are each null when their object is missing or unreadable. The image URL comes
     * from vizImageType and sessionId, not from the JSON image object.
     */
    private fun readVizImage(json: JSONObject, configuration: ConnectorConfiguration, sessionId: String, vizImageType: VizImageType): VIZImage?{
        val rawCaptureMode = optNullableString(json, "captureMode") ?: return null
        val captureMode = parseCaptureMode(rawCaptureMode) ?: return null

        val qualityJson = json.optJSONObject("qualityCriteria")
        val qualityCriteria = if (qualityJson != null)
            readQualityCriteria(qualityJson)
        else null

        val featuresJson = json.optJSONObject("features")
        val features = if (featuresJson != null)
            readFeatures(featuresJson)
        else null

        val imageJson = json.optJSONObject("image")
        val image = if (imageJson != null)
            readImageWithUrl(imageJson, configuration, vizImageType, sessionId)
        else null

        val ocrSessionJson = json.optJSONObject("ocrSession")
        val ocrSession = if (ocrSessionJson != null)
            readOcrSession(ocrSessionJson)
        else null

        val qrCodeSessionJson = json.optJSONObject("qrCodeSession")
        val qrCodeSession = if (qrCodeSessionJson != null)
            readQrCodeSession(qrCodeSessionJson)
        else null

        // description is optional and is passed as null when absent.
        return VIZImage(
            optNullableString(json, "description"),
            captureMode,
            qualityCriteria,
            features,
            image,
            ocrSession,
            qrCodeSession
        )
    }

    /**
     * Needs qrResult and a qrCodeType naming a known QRCodeType; otherwise the session is null.
     */
    private fun readQrCodeSession(json: JSONObject): VIZQRCodeSession? {
        val qrResult = optNullableString(json, "qrResult") ?: return null
        val qrCodeTypeString: String = optNullableString(json, "qrCodeType") ?: return null
        val qrCodeType = parseQrCodeType(qrCodeTypeString)

        return qrCodeType?.let {
            VIZQRCodeSession(qrCodeType, qrResult)
        }
    }

    /**
     * Returns null for an unknown QR code type name after logging it.
     */
    private fun parseQrCodeType(qrCodeTypeString: String): QRCodeType? {
        return try {
            QRCodeType.valueOf(qrCodeTypeString)
        } catch (t: IllegalArgumentException) {
            Log.e(TAG, "Error parsing QRCodeType: $qrCodeTypeString")
            null
        }
    }

    /**
     * mimeType is mandatory, and width and height default to 0. The URL is resolved with
     * java.net.URL(URL, String), which replaces the last path segment of a base that lacks a
     * trailing slash: a base of /api/v1 gives /api/Sessions(...), while /api/v1/ gives
     * /api/v1/Sessions(...).
     */
    private fun readImageWithUrl(json: JSONObject, configuration: ConnectorConfiguration, vizImageType: VizImageType, sessionId: String): UrlImage? {
        val rawMimeType = optNullableString(json, "mimeType") ?: return null
        val imageWidth = json.optInt("width")
        val imageHeight = json.optInt("height")
        val baseUrl = configuration.baseURL
        val vizImagePath = buildVizImagePath(vizImageType, sessionId)

        return try {
            val original = URL(baseUrl, vizImagePath)
            UrlImage(
                configuration, imageWidth, imageHeight, rawMimeType,
                original)
        } catch (e: MalformedURLException) {
            Log.e(TAG, "We should not be able to reach this point with a bad base URL", e)
            null
        }
    }

    /**
     * Replaces every occurrence of the placeholder in the chosen template with sessionId exactly
     * as given, with no escaping. Example: sessionId abc with the front type gives
     * Sessions('abc')/vizImages/vizFront/image/image.
     */
    private fun buildVizImagePath(vizImageType: VizImageType, sessionId: String): String {
        val vizImagePath: String = when(vizImageType) {
            VizImageType.VIZ_IMAGE_FRONT -> VIZ_FRONT_TPL.replace(SESSION_ID_PLACEHOLDER, sessionId)
            VizImageType.VIZ_IMAGE_BACK -> VIZ_BACK_TPL.replace(SESSION_ID_PLACEHOLDER, sessionId)
            VizImageType.VIZ_IMAGE_CUSTOM -> VIZ_CUSTOM_TPL.replace(SESSION_ID_PLACEHOLDER, sessionId)
        }

        return vizImagePath;
    }

    /**
     * Unknown capture modes are logged and give null, which makes readVizImage drop the whole
     * image.
     */
    private fun parseCaptureMode(rawCaptureMode: String): CaptureMode? {
        return try {
            CaptureMode.valueOf(rawCaptureMode)
        } catch (t: IllegalArgumentException) {
            Log.e(TAG, "Error parsing CaptureMode: $rawCaptureMode")
            null
        }
    }

    /**
     * chipRead defaults to false when absent. chipTypes is set only when the array exists. The
     * TreeSet orders types by enum declaration order and drops duplicates, and unknown names are
     * logged and skipped, so [X, bad, X] for a known X gives one entry.
     */
    fun readChip(json: JSONObject?): Chip? {

        if (json == null)
            return null;

        var chip = Chip();

        val chipTypesArray = json.optJSONArray("chipTypes");


        if (chipTypesArray != null) {
            var chipTypes: MutableSet<ChipType> = TreeSet()
            for (i in 0 until chipTypesArray.length()) {
                try {
                    val s = chipTypesArray.optString(i)
                    if (s != null) {
                        chipTypes.add(ChipType.valueOf(s))
                    }
                } catch (ile: IllegalArgumentException) {
                    Log.e(TAG, "Unable to parse ChipType String, skip that entry and continue.")
                }
            }
            chip.chipTypes = chipTypes
        }

        chip.chipRead = json.optBoolean("chipRead")
        return chip;
    }

    /**
     * Returns null when lib has no mrtdConfiguration object. allowedFids entries are read with
     * optInt, so a non-numeric entry becomes 0, and toShort keeps only the low 16 bits, turning
     * 65537 into 1. Missing flags become false, missing numbers 0, and an unknown documentType is
     * logged and left unset.
     */
    private fun readMrtdConfiguration(lib: JSONObject) : MRTDConfiguration? {
        val mrtdConfigurationJson = lib.optJSONObject("mrtdConfiguration") ?: return null;

        val mrtdConfiguration = MRTDConfiguration()
        mrtdConfigurationJson.optJSONArray("allowedFids")
            ?.let {
                // cast is necessary to prevent trying to use unboxed int to Short method!
                mrtdConfiguration.allowedFIDs = (0 until it.length()).map { idx -> it.optInt(idx).toShort() }
            }
        mrtdConfiguration.aaEnabled = lib.optBoolean("AAEnabled")
        mrtdConfiguration.bacByDefaultEnabled = lib.optBoolean("BACByDefaultEnabled")
        mrtdConfiguration.clientServerBaseUrl = optNullableString(lib,"clientServerBaseURL")

        mrtdConfiguration.clientServerHttpRetries = lib.optInt("clientServerHttpRetries")
        mrtdConfiguration.clientServerHttpWaitPeriod = lib.optInt("clientServerHttpWaitPeriod")
        mrtdConfiguration.cscaKeyStoreTypeName = optNullableString(lib,"CSCAKeyStoreTypeName")
        mrtdConfiguration.debugModeEnabled = lib.optBoolean("debugModeEnabled")
        mrtdConfiguration.extendedLengthAPDUEnabled = lib.optBoolean("extendedLengthAPDUEnabled")
        mrtdConfiguration.dscsEnabled = lib.optBoolean("DSCSEnabled")
        mrtdConfiguration.eaccaEnabled = lib.optBoolean("EACCAEnabled")
        val documentTypeString = optNullableString(lib, "documentType")
        if (documentTypeString != null) {
            try {
                mrtdConfiguration.documentType = DocumentType.valueOf(documentTypeString)
            } catch (ile: IllegalArgumentException) {
                Log.e(TAG, "Unable to parse String to DocumentType!")
            }
        }
        mrtdConfiguration.extendedLengthMaxBufferBlockSize = lib.optInt("extendedLengthMaxBufferBlockSize")
        mrtdConfiguration.nfcReaderModePresenceCheckDelay = lib.optInt("NFCReaderModePresenceCheckDelay")
        mrtdConfiguration.paceEnabled = lib.optBoolean("PACEEnabled")
        mrtdConfiguration.nfcMinimalIsoDepTimeout = lib.optInt("NFCMinimalIsoDepTimeout")

        return mrtdConfiguration
    }

    /**
     * Log tag used for every parse error this object reports.
     */
    private val TAG = "DocumentFactory"
    private val EDL_CONCRETE_TYPE = "#nl.galtatia.mrtd.model.EDLDocumentContent"
    private const val ICAO_CONCRETE_TYPE = "#nl.galtatia.mrtd.model.ICAODocumentContent"
    /**
     * Token that buildVizImagePath replaces with the session id; it must match the text inside
     * each template below.
     */
    private const val SESSION_ID_PLACEHOLDER = "%sessionId%"
    /**
     * Front image path relative to the connector base URL; the back and custom templates have the
     * same shape and differ only in the side segment.
     */
    private const val VIZ_FRONT_TPL = "Sessions('%sessionId%')/vizImages/vizFront/image/image"
    private const val VIZ_BACK_TPL = "Sessions('%sessionId%')/vizImages/vizBack/image/image"
    private const val VIZ_CUSTOM_TPL = "Sessions('%sessionId%')/vizImages/vizCustom/image/image"

}
