/*
 * Reports one checked capture feature: whether it is required, its result, and an optional image.
 */
package com.pelmelin.mrz.results

import android.graphics.Bitmap
import androidx.annotation.Keep

@Keep
class Feature(
        val isRequired: Boolean,
        val result: Result,
        val image: Bitmap?)
{
    @Keep
    enum class Result {
        PASSED,
        FAILED,
        DEGRADED
    }
}
