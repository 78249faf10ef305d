package nl.galtatia.iddoc.connector.api

import nl.galtatia.mrtd.model.ReadIDSession

/**
 * A fun interface, so a Kotlin lambda can serve as the handler.
 */
fun interface CompletionHandler {
    fun requestSucceeded(readIDSession: ReadIDSession)
}
