/*
 * Holds client settings parsed from a versioned JSON document, and only the companion's parse
 * fills them in. parse reads a required "config" object and "version" integer, then runs one block
 * per version threshold; later blocks can overwrite fields set by earlier ones, and analytics is
 * one such field. Fields keep their declared defaults unless a block for the given version sets
 * them. Any JSONException becomes an IllegalArgumentException, and versions below 2 are rejected
 * once the blocks have run. Entries under "features" are mirrored as strings into featureStates.
 */
package app.nfc.client

import lh.FeatureFlags
import nl.galtatia.mrtd.model.SessionType
import org.json.JSONException
import org.json.JSONObject
import java.io.Serializable
import java.security.cert.Certificate

class ClientConfig : Serializable {


    var sessionType: SessionType = SessionType.STANDARD
        private set
    /**
     * Null means no filter; it is only set through assignIcaoDgsFilter, so it never holds an empty
     * set.
     */
    var icaoDgsFilter: Set<*>? = null
        private set
    var isAnalyticsEnabled = false
        private set
    /**
     * Unlike the other fields, this one has a public setter. parse sets it only for version 5 and
     * above, and it stays null when "post_events_url" is missing or JSON null.
     */
    var postEventsUrl: String? = null
    var isExcludeVizAndDataGroupsData = false
        private set
    var isExcludeProcessingBsn = false
        private set
    var transportEncryptionCertificate: Certificate? = null
        private set
    /**
     * Null below version 5. From version 5 it is always a map, empty when "features" is absent.
     * Each value is the final field value as "true" or "false", so a gated feature that is
     * switched off records "false".
     */
    var featureStates: Map<String, String?>? = null
        private set
    /**
     * Stays null unless version is 5 or above, a "features" object exists and "extended_length" is
     * present and not null.
     */
    var isExtendedLength: Boolean? = null
        private set
    var isVulkanEnabled = false
        private set
    var isImprovedSharpnessDetection = false
        private set
    var isNfcUxRedesign = false
        private set
    var isNewAnimations = false
        private set
    /**
     * Both commit flags default to true and are only overwritten for version 3 and above.
     */
    var isOcrCommit = true
        private set
    var isVizCommit = true
        private set

    /**
     * @param value The set of data groups to filter on; null or an empty set clears the filter.
     */
    private fun assignIcaoDgsFilter(value: Set<*>?) {
        // Clearing first means null or empty input leaves no filter; for example, emptySet()
        // results in null rather than an empty set.
        icaoDgsFilter = null
        if (!(value == null || value!!.isEmpty())) {
            icaoDgsFilter = value
        }
    }

    /**
     * Named companion, so callers use ClientConfig.parse(json).
     */
    companion object ConfigParser {

        @Throws(JSONException::class)
        private fun readOptionalBoolean(config: JSONObject, key: String): Boolean? {
            // A missing key or JSON null gives null. A present non-boolean value makes getBoolean
            // throw JSONException, which parse turns into IllegalArgumentException.
            return if (config.isNull(key)) {
                null
            } else config.getBoolean(key)
        }

        /**
         * This gate is ANDed with the server value for nfc_ux_redesign and new_animations_ab_test,
         * so the server alone cannot turn them on.
         */
        private fun isFeatureAllowed(): Boolean {
            return FeatureFlags.isNewUxAllowed()
        }

        @Throws(JSONException::class)
        private fun readOptionalString(config: JSONObject, key: String): String? {
            return if (config.isNull(key)) {
                null
            } else config.getString(key)
        }

        fun parse(json: JSONObject): ClientConfig {
            val clientConfig = ClientConfig()

            try {
                // Both keys are required. If either is missing, a JSONException is thrown and
                // reported as an IllegalArgumentException below.
                val configValue = json.getJSONObject("config")
                val version = json.getInt("version")

                if (version >= 2) {
                    try {

                        // optString does not throw for a missing key. Any value that is not an
                        // exact, case-sensitive SessionType constant name makes valueOf throw, and
                        // the catch below falls back to STANDARD.
                        val sessionTypeString = configValue.optString("application_session_type")
                        clientConfig.sessionType = SessionType.valueOf(sessionTypeString)
                    }
                    // Catching IllegalArgumentException for cases where the server returns an unknown value
                    catch (e: IllegalArgumentException) {
                        clientConfig.sessionType = SessionType.STANDARD
                    }

                    // This key is required from version 2. When it is false, icaoDgsFilter keeps
                    // its null default.
                    if (configValue.getBoolean("dgs_filter_enabled")) {
                        val dgsSet = with(JsonUtils) { configValue.parseDgSet("icao_dgs_filter") }
                        clientConfig.assignIcaoDgsFilter(dgsSet)
                    }
                }

                if (version >= 3) {
                    // From version 3, the "viz" and "ocr" objects, each with a boolean "commit",
                    // are mandatory.
                    clientConfig.isVizCommit = configValue.getJSONObject("viz").getBoolean("commit")
                    clientConfig.isOcrCommit = configValue.getJSONObject("ocr").getBoolean("commit")
                }

                // Only version 4 reads the flat analytics flag. Version 5 and above read it from
                // the nested "analytics" object instead.
                if (version == 4) {
                    clientConfig.isAnalyticsEnabled = configValue.getBoolean("analytics_posting_enabled")
                    clientConfig.isExcludeVizAndDataGroupsData = false
                }

                if (version >= 4) {
                    // The certificate is read for every version from 4 upward.
                    clientConfig.transportEncryptionCertificate = with(JsonUtils) { configValue.parseCertificate("transport_encryption_certificate") }
                }

                if (version >= 5) {
                    val analytics = configValue.getJSONObject("analytics")
                    clientConfig.isAnalyticsEnabled = analytics.getBoolean("posting_enabled")
                    clientConfig.postEventsUrl = readOptionalString(
                        analytics,
                        "post_events_url"
                    )
                    clientConfig.isExcludeVizAndDataGroupsData = analytics.getBoolean("exclude_viz_and_data_groups_data")

                    // The map is created and assigned even when "features" is absent, which gives
                    // version 5+ configs a non-null map.
                    val featureStates: MutableMap<String, String> = LinkedHashMap<String, String>()
                    val features = configValue.optJSONObject("features")
                    if (features != null) {
                        clientConfig.isExtendedLength = readOptionalBoolean(
                            features,
                            "extended_length"
                        )


                        val vulkan = features.optJSONObject("vulkan")
                        if (vulkan != null) {
                            // A flag and its featureStates entry are only written when the
                            // sub-object exists and "enabled" is non-null. Otherwise the field
                            // keeps false and no entry is added.
                            readOptionalBoolean(vulkan, "enabled")?.let {
                                clientConfig.isVulkanEnabled = it
                                featureStates["vulkan"] = clientConfig.isVulkanEnabled.toString()
                            }
                        }

                        val improvedSharpnessDetection =
                        features.optJSONObject("improved_sharpness_detection_ab_test")
                        if (improvedSharpnessDetection != null) {
                            readOptionalBoolean(improvedSharpnessDetection, "enabled")?.let {
                                clientConfig.isImprovedSharpnessDetection = it
                                featureStates["improved_sharpness_detection_ab_test"] =
                                    clientConfig.isImprovedSharpnessDetection.toString()
                            }
                        }

                        val nfcUxRedesign = features.optJSONObject("nfc_ux_redesign")
                        if (nfcUxRedesign != null) {
                            readOptionalBoolean(nfcUxRedesign, "enabled")?.let {
                                // For example, enabled true with isNewUxAllowed() false gives
                                // isNfcUxRedesign false, and featureStates["nfc_ux_redesign"]
                                // becomes "false".
                                clientConfig.isNfcUxRedesign = it && isFeatureAllowed()
                                featureStates["nfc_ux_redesign"] = clientConfig.isNfcUxRedesign.toString()
                            }
                        }

                        val newAnimations = features.optJSONObject("new_animations_ab_test")
                        if (newAnimations != null) {
                            readOptionalBoolean(newAnimations, "enabled")?.let {
                                clientConfig.isNewAnimations = it && isFeatureAllowed()
                                featureStates["new_animations_ab_test"] = clientConfig.isNewAnimations.toString()
                            }
                        }
                    }
                    clientConfig.featureStates = featureStates

                    // optBoolean returns false for a missing key instead of throwing.
                    clientConfig.isExcludeProcessingBsn = configValue.optBoolean("exclude_processing_bsn", false)

                }

                // This check runs after the blocks, which are all skipped below version 2. It is
                // an IllegalArgumentException, so it passes through the JSONException catch with
                // its version message intact.
                if (version < 2) {
                    throw IllegalArgumentException("No longer supported config version (" + version + ")!")
                }

            } catch (e: JSONException) {
                // The original JSONException is not attached, so the failing key is not reported.
                throw IllegalArgumentException("Unable to parse client configuration!")
            }

            return clientConfig

        }


    }

}
