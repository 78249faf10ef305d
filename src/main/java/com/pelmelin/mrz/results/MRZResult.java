package com.pelmelin.mrz.results;

import android.graphics.Bitmap;

import androidx.annotation.Keep;

import com.pelmelin.core.configuration.DocumentInfo;
import com.pelmelin.core.results.BaseResult;
import com.pelmelin.core.results.NFCAccessKey;
import com.pelmelin.core.results.NFCChipSupport;

import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.ocr.engine.mrz.MRZData;

/**
 * Immutable holder for the outcome of an MRZ scan. Any field may be null as passed in by the
 * package-private constructor.
 */
@Keep
public class MRZResult extends BaseResult {

    private final DocumentInfo documentInfo;
    private final MRZData mrzData;
    private final Bitmap mrzImage;
    private final Bitmap vizImage;
    private final NFCAccessKey nfcAccessKey;
    private final NFCChipSupport nfcChipSupport;

    /**
     * Package-private, so results are created only within this package. Bitmaps and other objects
     * are stored by reference, not copied.
     */
    MRZResult(ReadIDSession session, MRZData mrzData, Bitmap mrzImage, Bitmap vizImage, NFCAccessKey nfcAccessKey, DocumentInfo documentInfo, NFCChipSupport nfcChipSupport) {
        super(session);
        this.mrzData = mrzData;
        this.mrzImage = mrzImage;
        this.vizImage = vizImage;
        this.nfcAccessKey = nfcAccessKey;
        this.documentInfo = documentInfo;
        this.nfcChipSupport = nfcChipSupport;
    }

    /**
     * Returns the document information from the scanned document
     *
     * @return the document information from the scanned document
     */
    public DocumentInfo getDocumentInfo() {
        return documentInfo;
    }

    /**
     * Returns the MRZ data from the scanned document
     *
     * @return the MRZ data from the scanned document
     */
    public MRZData getMRZData() {
        return mrzData;
    }

    /**
     * Returns the image of the MRZ zone
     *
     * @return the image of the MRZ zone
     */
    public Bitmap getMRZImage() {
        return mrzImage;
    }

    /**
     * Returns the NFC chip support of the scanned document
     *
     * @return the NFC chip support
     */
    public NFCChipSupport getNFCChipSupport() {
        return nfcChipSupport;
    }

    /**
     * Returns the NFC access key needed for reading over the NFC connection
     *
     * @return the access key needed for reading over the NFC connection
     */
    public NFCAccessKey getNfcAccessKey() {
        return nfcAccessKey;
    }

    /**
     * Gets the VIZ image of the scanned document.
     *
     * @return the VIZ image of document
     */
    public Bitmap getVIZImage() {
        return vizImage;
    }
}
