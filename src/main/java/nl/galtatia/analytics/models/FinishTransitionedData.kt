package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * ## Class FinishTransitionedData
 *
 * Data for a [FinishTransitionedEvent].
 *
 * @property  finish  (required)  Properties of the Finish view.
 */
@Keep
data class FinishTransitionedData(
    @SerializedName("finish") val finish: FinishTransitionedDataFinish
)
