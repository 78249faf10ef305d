package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * ## Class ExceptionOccurredData
 *
 * Data for an [ExceptionOccurredEvent].
 *
 * @property  exceptions  (required)  List of exceptions that occurred.
 */
@Keep
data class ExceptionOccurredData(
    @SerializedName("exceptions")
    val exceptions: List<Exception>
)
