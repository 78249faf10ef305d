/*
 * A serializable holder for an app's version, customer name and package name, any of which may be
 * null.
 */
package nl.galtatia.mrtd.model

import java.io.Serializable

/**
 * Contains app information.
 */
class App(
    val appVersion: String?,
    val customerName: String?,
    val packageName: String?
) : Serializable {

    companion object {
        private const val serialVersionUID: Long = 1
    }
}
