package app.nfc.request

/**
 * Body of metadata/device/nfclocation: the device whose NFC antenna location is asked for.
 */
internal class NfcLocationRequest(val manufacturer: String, val model: String)
