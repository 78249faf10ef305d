package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * ## Class FinishTransitionedDataFinish
 *
 * Properties of the Finish view, part of [FinishTransitionedData].
 *
 * @property  state  (required)  The state of the Finish view.
 */
@Keep
data class FinishTransitionedDataFinish(
    @SerializedName("state") val state: FinishTransitionedDataFinish.State
) {

    /**
     * The state of the Finish view.
     *
     * @property  BUSY  Processing is in progress.
     * @property  TIMEOUT  Waiting for input timed out.
     * @property  ABORTED_DELETE  The process was aborted and a delete is pending.
     * @property  PENDING_WEBHOOK  Waiting for a webhook.
     * @property  DONE  All processing is done.
     */
    @Keep
    @Suppress ("unused", "EnumEntryName")
    /**
     * Each constant's value property duplicates its SerializedName string; the two are kept
     * identical by hand, so any edit must change both. Gson uses only the annotation, while value
     * serves code that needs the wire string directly.
     */
    enum class State(val value: String) {
        @SerializedName("BUSY") BUSY("BUSY"),
        @SerializedName("TIMEOUT") TIMEOUT("TIMEOUT"),
        @SerializedName("ABORTED_DELETE") ABORTED_DELETE("ABORTED_DELETE"),
        @SerializedName("PENDING_WEBHOOK") PENDING_WEBHOOK("PENDING_WEBHOOK"),
        @SerializedName("DONE") DONE("DONE")
    }
}
