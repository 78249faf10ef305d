package nl.galtatia.mrtd.model

import java.io.Serializable

/** Size of a captured image in pixels. */
data class Dimension(val width: Int, val height: Int) : Serializable
