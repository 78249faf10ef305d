/*
 * Holds serializable chip read results: whether read, chip types, and extended-length APDU
 * support.
 */
package nl.galtatia.mrtd.model

import java.io.Serializable

class Chip : Serializable {
  var chipRead: Boolean? = null
  var chipTypes: Set<ChipType>? = null
  var extendedLengthAPDUSupported: Boolean? = null

  companion object {
    private const val serialVersionUID: Long = 1L
  }
}
