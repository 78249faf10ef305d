package com.pelmelin.nfc.utils

import com.pelmelin.core.repositories.ReadIDDataRepository
import com.pelmelin.nfc.results.NFCResult

/**
 * Returns [NFCResult] from this ReadIDDataRepository.
 * See [NFCResult]
 */
 fun ReadIDDataRepository.getNfcResult() = getResult(NFCResult::class.java)
