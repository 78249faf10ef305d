/*
 * Reads the VIZResult from the repository, either as nullable or as required, where absence throws
 * IllegalStateException.
 */
package com.pelmelin.mrz.utils

import com.pelmelin.core.repositories.ReadIDDataRepository
import com.pelmelin.mrz.results.VIZResult

internal fun ReadIDDataRepository.getVIZResult(): VIZResult? = getResult(VIZResult::class.java)

internal fun ReadIDDataRepository.requireVIZResult(): VIZResult = checkNotNull(getVIZResult()) {
    "VIZ result is not available"
}
