/*
 * Reads the verifier version string resource, found by name at runtime.
 */
package app.document

import android.content.Context

internal fun Context.getVerifierVersion(): String {
    val identifier = resources.getIdentifier(
        "readid_verifier_version",
        "string",
        packageName,
    )
    return getString(identifier)
}
