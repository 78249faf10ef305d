package de.valvidex.core.data.model;

/**
 * FaceTec state shared by the liveness screens: the public key face scans are encrypted with, as
 * sent in the licence of the resources.
 */
public final class FaceTecGlobalStateData {

    /**
     * Written by FaceTecLicenseData.setFacetecLicense. Null before that, or when no licence was
     * given.
     */
    public static String PublicFaceMapEncryptionKey;

    private FaceTecGlobalStateData() {
    }
}
