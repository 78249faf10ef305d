package de.valvidex.core.data.dto.socket;

import de.valvidex.ai.websocket.OcrResult;

import java.util.List;

/**
 * The fields the server read from the document in the last OCR reply.
 */
public class IDnowOcrResultData {
    /**
     * Public and mutable; null until something assigns it.
     */
    public List<OcrResult> mOcrResults;
}
