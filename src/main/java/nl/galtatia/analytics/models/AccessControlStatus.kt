/*
 * Gson model that lists credential types, with BAC and PACE statuses that default to null when
 * left out.
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class AccessControlStatus(
    @SerializedName("credentialTypes")
    val credentialTypes: List<CredentialType>,
    @SerializedName("bac")
    val bac: BacStatus? = null,
    @SerializedName("pace")
    val pace: PaceStatus? = null
)
