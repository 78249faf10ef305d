package nl.galtatia.ocr.engine.mrz.icao

/** First characters ICAO 9303 allows for the document code of a TD2 official travel document. */
object SupportedDocumentCodes {
    /**
     * Builds a new read-only set on every call.
     */
    fun codes(): Set<Char> = setOf('A', 'C', 'I')
}
