package de.valvidex.core.data.model;

import java.util.Map;

/**
 * The FaceTec licence sent with the resources ("ft_license"): device key identifier, production
 * key text and the public key face scans are encrypted with. An empty key text means the
 * licence is a development one.
 */
public final class FaceTecLicenseData {

    private static String facetecLicenseKey;
    private static String facetecLicenseTxt;

    private FaceTecLicenseData() {
    }

    /**
     * A null map clears all three values, the public key included. A map lacking a key leaves that
     * value null.
     */
    public static synchronized void setFacetecLicense(Map<String, String> license) {
        facetecLicenseKey = license == null ? null : license.get("deviceKeyIdentifier");
        facetecLicenseTxt = license == null ? null : license.get("productionKeyText");
        // Also updates the shared state read by the liveness screens.
        FaceTecGlobalStateData.PublicFaceMapEncryptionKey =
                license == null ? null : license.get("publicFaceScanEncryptionKey");
    }

    public static synchronized String getFacetecLicenseKey() {
        return facetecLicenseKey;
    }

    public static synchronized String getFacetecLicenseTxt() {
        return facetecLicenseTxt;
    }
}
