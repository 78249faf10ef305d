package com.pelmelin.core.configuration

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Value object used to describe an access key for EU driving licence NFC chip reading based on MRZ
 *
 * @param MRZ Document's MRZ
 */
@Keep
class EDLNFCAccessKey(val MRZ: String) : NFCAccessKey(DocumentType.EU_DRIVING_LICENCE), Serializable
