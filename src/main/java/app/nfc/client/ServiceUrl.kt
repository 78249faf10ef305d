/*
 * Holds a service URL string in a serializable wrapper.
 */
package app.nfc.client

import java.io.Serializable

internal class ServiceUrl(private val url: String) : Serializable
