/*
 * Serializable holder for an optional Metadata object, which is null until set.
 */
package nl.galtatia.mrtd.model

import java.io.Serializable
import nl.galtatia.mrtd.model.api.Metadata

class API : Serializable {

  var metadata: Metadata? = null

  companion object {
    private const val serialVersionUID: Long = 599216
  }
}
