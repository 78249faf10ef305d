package nl.galtatia.mrtd.model

import java.io.Serializable

/** Position of a feature on the document image, in pixels: top-left corner and size. */
data class Rect(val x: Int, val y: Int, val width: Int, val height: Int) : Serializable
