/*
 * Models the two kinds of credentials the analytics uploader can attach to its requests.
 */
package nl.galtatia.analytics

import androidx.annotation.Keep

@Keep
sealed class AccessCredentials {
    @Keep
    class AccessKey(
        val accessKey: String,
    ) : AccessCredentials()

    @Keep
    class OAuthToken(
        val oAuthToken: String,
    ) : AccessCredentials()
}
