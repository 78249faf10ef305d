package nl.galtatia.mrtd.model

import java.io.Serializable

/**
 * The `VIZ` class is a variable holder for the front and back facing textual
	 * representation of document data.
	 */
class VIZ: Serializable {
	/**
	 * The `VIZCapture` result for a front facing document.
	 *
	 * @return The `VIZCapture` object, or null if the
	 * front is empty
	 */
    /**
	 * Set the front facing information for the read.
	 *
	 * @param newFront The `VIZCapture` object.
	 */
    var front: VIZCapture? = null

	/**
	 * The `VIZCapture` result for a back side document.
	 *
	 * @return The `VIZCapture` object, or null if the
	 * back is empty
	 */
    /**
	 * Set the back side VIZ information for the read.
	 *
	 * @param newBack The `VIZCapture` object.
	 */
    var back: VIZCapture? = null

	/**
	 * The custom `VIZCapture` result.
	 *
	 * @return The custom `VIZCapture` object, or null if none is available.
	 */
    /**
	 * Set the custom `VIZCapture` result.
	 * @param newCustom The custom `VIZCapture` object.
	 */
    var custom: VIZCapture? = null

	companion object {
		/**
		 * This fixes the serialized form; changing it makes data already serialized unreadable.
		 */
		private const val serialVersionUID = 5261342L
	}
}
