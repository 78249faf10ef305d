/*
 * Holds serializable facts about the device, including extended-length APDU support and maximum
 * transceive length; each stays null until set.
 */
package nl.galtatia.mrtd.model

import java.io.Serializable

 class DeviceInfo internal constructor() : Serializable {
  var brand : String? = null
  var extendedLengthApduSupported: Boolean?=null
  var manufacturer:String? = null
  var maxTransceiveLength:Int? = null
  var model:String? = null
  var osVersion: String? = null
  var platform:String? = null
  companion object {
    private const val serialVersionUID: Long = 1L
  }
}
