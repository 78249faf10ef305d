/*
 * Maps sensor angles and display rotation to DeviceOrientation values and on to the logging
 * Orientation enum. Both mappings round the angle to a quarter turn and then choose a table based
 * on isDisplayDefaultLandscape. That check compares the current rotation with the current
 * configuration to tell whether the device's natural orientation is landscape. No state is kept,
 * and each call reads the default display again.
 */
package nl.galtatia.analytics.utils

import android.content.Context
import android.content.res.Configuration
import android.view.Display
import android.view.Surface
import androidx.annotation.Keep
import androidx.core.hardware.display.DisplayManagerCompat
import nl.galtatia.analytics.models.DeviceOrientation
import nl.galtatia.logging.data.Orientation

@Keep
object ReadIDOrientationHelper {
	//region methods
	private fun toPhysicalDeviceOrientation(degrees: Int, context: Context): DeviceOrientation {
		// Rounds to the nearest quarter turn: 350 becomes 395 % 360 = 35, and 35 / 90 * 90 = 0.
		// Likewise 100 becomes 90 and 315 becomes 0.
		val rounded = (degrees + 45) % 360 / 90 * 90 // Between 0 and 270 (inclusive)
		
		// On a device that is landscape by nature, angle 0 is a landscape pose, so the whole table
		// shifts by one quarter turn.
		return if (isDisplayDefaultLandscape(context)) {
			when (rounded) {
				0 -> DeviceOrientation.LANDSCAPE_LEFT
				90 -> DeviceOrientation.PORTRAIT
				180 -> DeviceOrientation.LANDSCAPE_RIGHT
				270 -> DeviceOrientation.PORTRAIT_UPSIDE_DOWN
				else -> DeviceOrientation.UNKNOWN
			}
		}
		else {
			when (rounded) {
				0 -> DeviceOrientation.PORTRAIT
				90 -> DeviceOrientation.LANDSCAPE_RIGHT
				180 -> DeviceOrientation.PORTRAIT_UPSIDE_DOWN
				270 -> DeviceOrientation.LANDSCAPE_LEFT
				else -> DeviceOrientation.UNKNOWN
			}
		}
	}

	private fun toScreenDeviceOrientation(degrees: Int, context: Context): DeviceOrientation {
		// Same rounding as the physical mapping, but the 90 and 270 entries map the opposite way
		// round from that table.
		val rounded = (degrees + 45) % 360 / 90 * 90 // Between 0 and 270 (inclusive)

		return if (isDisplayDefaultLandscape(context)) {
			when (rounded) {
				0 -> DeviceOrientation.LANDSCAPE_LEFT
				90 -> DeviceOrientation.PORTRAIT_UPSIDE_DOWN
				180 -> DeviceOrientation.LANDSCAPE_RIGHT
				270 -> DeviceOrientation.PORTRAIT
				else -> DeviceOrientation.UNKNOWN
			}
		}
		else {
			when (rounded) {
				0 -> DeviceOrientation.PORTRAIT
				90 -> DeviceOrientation.LANDSCAPE_LEFT
				180 -> DeviceOrientation.PORTRAIT_UPSIDE_DOWN
				270 -> DeviceOrientation.LANDSCAPE_RIGHT
				else -> DeviceOrientation.UNKNOWN
			}
		}
	}

	fun getPhysicalDeviceOrientation(context: Context, orientationSensorValue: Int?): DeviceOrientation {
		// Null means no sensor reading, and -1 is treated as lying flat face up. Any other value
		// goes through the rounding table.
		return if (orientationSensorValue == null) {
			DeviceOrientation.UNKNOWN
		}
		else if (orientationSensorValue == -1) {
			DeviceOrientation.FACE_UP
		}
		else {
			toPhysicalDeviceOrientation(orientationSensorValue, context)
		}
	}

	@Suppress("DEPRECATION")
	fun getRotationDegrees(display: Display?): Int {
		// A null display or an unexpected rotation constant falls back to 0, which then reads as
		// the natural orientation.
		return when (display?.rotation) {
			Surface.ROTATION_0 -> 0
			Surface.ROTATION_90 -> 90
			Surface.ROTATION_180 -> 180
			Surface.ROTATION_270 -> 270
			else -> 0
		}
	}

	fun getScreenDeviceOrientation(context: Context): DeviceOrientation {
		// If the default display is missing, getRotationDegrees gives 0 and
		// isDisplayDefaultLandscape gives false, so the result is PORTRAIT.
		val display = DisplayManagerCompat.getInstance(context).getDisplay(Display.DEFAULT_DISPLAY)
		return toScreenDeviceOrientation(
			getRotationDegrees(display),
			context
		)
	}

	fun isDisplayDefaultLandscape(context: Context): Boolean {
		val display = DisplayManagerCompat.getInstance(context).getDisplay(Display.DEFAULT_DISPLAY)
		return if (display == null) {
			false
		}
		else {
			// Example: a phone at ROTATION_0 in a portrait configuration gives true != true, which
			// is false. A tablet at ROTATION_0 in a landscape configuration gives true != false,
			// which is true.
			val naturalOrientation = display.rotation == Surface.ROTATION_0 || display.rotation == Surface.ROTATION_180
			naturalOrientation != (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
		}
	}

	fun DeviceOrientation.toOrientation(): Orientation {
		// One-to-one mapping, and the exhaustive when stops compiling if DeviceOrientation gains a
		// value.
		return when (this) {
			DeviceOrientation.UNKNOWN -> Orientation.UNKNOWN
			DeviceOrientation.FACE_UP -> Orientation.FACE_UP
			DeviceOrientation.FACE_DOWN -> Orientation.FACE_DOWN
			DeviceOrientation.PORTRAIT -> Orientation.PORTRAIT
			DeviceOrientation.PORTRAIT_UPSIDE_DOWN -> Orientation.PORTRAIT_UPSIDE_DOWN
			DeviceOrientation.LANDSCAPE_RIGHT -> Orientation.LANDSCAPE_RIGHT
			DeviceOrientation.LANDSCAPE_LEFT -> Orientation.LANDSCAPE_LEFT
		}
	}
	//endregion
}
