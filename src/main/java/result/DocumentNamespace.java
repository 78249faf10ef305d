package result;

/**
 * The document namespace a chip is read in: an ICAO 9303 travel document or an EU (ISO 18013)
 * driving licence. It decides the applet, the file identifiers and the data-group parsers.
 */
public enum DocumentNamespace {
    ICAO_MRTD,
    EU_EDL
}
