/*
 * Serializable base type for NFC access keys, holding only the targeted document type.
 */
package com.pelmelin.core.configuration

import androidx.annotation.Keep
import java.io.Serializable

@Keep
abstract class NFCAccessKey protected constructor(
    val documentType: DocumentType
) : Serializable
