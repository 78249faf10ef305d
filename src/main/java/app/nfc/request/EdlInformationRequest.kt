package app.nfc.request

/**
 * Body of metadata/document/edl/information: the driving licence the reading instructions are for.
 */
internal class EdlInformationRequest(val documentCode: String, val issuingCountry: String?, val daysLeft: String)
