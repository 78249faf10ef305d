package app.nfc.request

/**
 * Body of metadata/document/icao/information: the travel document the reading instructions are for.
 */
internal class IcaoInformationRequest(val documentCode: String, val issuingCountry: String?, val part1: String?, val part2: String?)
