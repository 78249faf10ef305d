package nl.galtatia.analytics.models

import androidx.annotation.Keep
import json.JsonName

/**
 * ldsVersion and tagList are required; only unicodeVersion may be null.
 */
@Keep
data class DocumentEFCom(
    @JsonName("ldsVersion")
    val ldsVersion: String,
    @JsonName("tagList")
    val tagList: String,
    @JsonName("unicodeVersion")
    val unicodeVersion: String? = null,
)
