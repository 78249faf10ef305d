package app.image

import android.content.ContentResolver
import android.net.Uri
import i9.Options
import m9.ChipDataUtils

internal class ResourceUriKeyer : Keyer<Uri> {

    override fun buildKey(data: Uri, options: Options): String {
        return buildCacheKey(data, options)
    }

    fun buildCacheKey(data: Uri, options: Options): String {
        // Resource URIs get a configuration suffix; every other URI keys on its string form alone.
        return if (data.scheme == ContentResolver.SCHEME_ANDROID_RESOURCE) {
            // 'android.resource' URIs can point to resources for a different configuration.
            // Include a key derived from the configuration so requests for different
            // configurations do not clobber each other in the memory cache.
            val resources = options.context.resources
            "$data-${ChipDataUtils.configurationKey(resources.configuration)}"
        } else {
            data.toString()
        }
    }
}
