/*
 * Reads device, display, install and app facts from a Context, plus the folding state last stored
 * by ActivityTracker. Each internal function at the bottom delegates one-to-one to a private
 * reader, and no results are cached between calls. Several readers return null where a fact cannot
 * be read: the hinge sensor below API 30, the compile SDK below API 31, NFC state without an
 * adapter, and the auto-rotate setting when reading it throws. Framework detection probes class
 * names at runtime, so its result depends on which libraries are on the classpath.
 */
package app.analytics.device

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Point
import android.nfc.NfcManager
import android.os.Build
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.WindowManager
import java.util.TreeSet
import nl.galtatia.analytics.models.App
import nl.galtatia.analytics.models.DeviceLanguage
import nl.galtatia.analytics.models.Dimensions
import androidx.window.layout.FoldingFeature

/**
 * Takes window size in pixels (window bounds on API 30+, real display size before) and divides by
 * density to get dp, truncating. Example: 1080x2400 px at density 2.625 in portrait gives
 * Dimensions(411, 914). In landscape the two values are swapped before returning.
 */
private fun readScreenDimensions(context: Context): Dimensions {
    val portrait = context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    var realW = 0
    var realH = 0
    val density: Float
    val dm = DisplayMetrics()
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        val bounds = wm.currentWindowMetrics.bounds
        realW = bounds.width()
        realH = bounds.height()
        val displayMetrics = context.resources.displayMetrics
        density = displayMetrics.density
        dm.density = displayMetrics.density
    } else {
        val size = Point()
        wm.defaultDisplay.getRealSize(size)
        realW = size.x
        realH = size.y
        wm.defaultDisplay.getRealMetrics(dm)
        density = dm.density
    }

    val w = (realW.toFloat() / density).toInt()
    val h = (realH.toFloat() / density).toInt()
    return if (portrait) Dimensions(w, h) else Dimensions(h, w)
}

private fun readTargetSdkVersion(context: Context): Int = context.applicationInfo.targetSdkVersion

private fun checkHingeAngleSensor(context: Context): Boolean? {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_HINGE_ANGLE)
    } else {
        null
    }
}

/**
 * Any exception from the installer lookup becomes false, so false covers other installers, a null
 * installer and failed lookups alike.
 */
private fun checkInstalledFromPlayStore(context: Context): Boolean = runCatching {
    val installer: String? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        context.packageManager.getInstallSourceInfo(context.packageName).installingPackageName
    } else {
        context.packageManager.getInstallerPackageName(context.packageName)
    }

    // Google Play store app package name.
    installer == "com.android.vending"
}.getOrNull() ?: false

/**
 * Null when there is no NFC service or default adapter; true only when an adapter exists but is
 * switched off.
 */
private fun checkNfcDisabled(context: Context): Boolean? {
    val manager = context.getSystemService(Context.NFC_SERVICE) as? NfcManager
    val adapter = manager?.defaultAdapter
    return adapter?.let { !it.isEnabled }
}

/**
 * Exact complement of checkTablet, so every device under the 600 dp threshold counts as a phone.
 */
private fun checkPhone(context: Context): Boolean = !checkTablet(context)

/**
 * A stored 0 means rotation is locked; if the setting cannot be read, the result is null rather
 * than false.
 */
private fun checkAutoRotateDisabled(context: Context): Boolean? = runCatching {
    Settings.System.getInt(context.contentResolver, Settings.System.ACCELEROMETER_ROTATION) == 0
}.getOrNull()

/**
 * smallestScreenWidthDp does not change with rotation, so the answer stays the same when the
 * device turns.
 */
private fun checkTablet(context: Context): Boolean =
    context.resources.configuration.smallestScreenWidthDp >= 600

private fun readCompileSdkVersion(context: Context): Int? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
    context.applicationInfo.compileSdkVersion
} else {
    null
}

/**
 * Convert input string to list of unicode scripts as string.
 * Return null for empty string or if no defined code points.
 */
private fun readUnicodeScripts(input: String): List<String>? {
    if (input.isEmpty()) return null

    // The TreeSet drops repeated scripts and sorts names, e.g. "Hé1" yields LATIN, LATIN, COMMON,
    // which becomes [COMMON, LATIN].
    val modes: MutableSet<String> = TreeSet()
    var offset = 0
    while (offset < input.length) {
        val codePoint = input.codePointAt(offset)
        if (Character.isDefined(codePoint)) {
            try {
                val unicodeScript = Character.UnicodeScript.of(codePoint).toString()
                modes.add(unicodeScript)
            } catch (e: IllegalArgumentException) {
                Log.w("AnalyticsUtils", "Unable to get unicode script from code point: index $offset of \"$input\"")
                // skip this code point and continue with the remaining characters
            }
        }
        // Advances one UTF-16 unit per step, not one code point.
        offset++
    }
    return modes.toList()
        .takeIf { it.isNotEmpty() }
}

/**
 * Flutter is tested first, so if both marker classes are present the result is FLUTTER.
 */
private fun detectFramework(): App.MultiplatformFramework {
    val isFlutterPresent = isClassPresent("io.flutter.embedding.engine.plugins.FlutterPlugin")
    return when {
        isFlutterPresent -> App.MultiplatformFramework.FLUTTER
        isClassPresent("com.facebook.react.ReactApplication") -> App.MultiplatformFramework.REACT_NATIVE
        else -> App.MultiplatformFramework.NOT_FOUND
    }
}

/**
 * The framework is only probed when the interop adapter class exists; otherwise the result is
 * NOT_FOUND even in a Flutter or React Native app.
 */
private fun detectMultiplatformWrapper(): App.MultiplatformWrapper {
    val isMultiplatformWrapper = isClassPresent("com.pelmelin.interop.ReadIDInteropAdapterKt")
    return if (isMultiplatformWrapper) {
        detectFramework().toWrapper()
    } else {
        App.MultiplatformWrapper.NOT_FOUND
    }
}

/**
 * True whenever a default adapter exists, even if NFC is switched off; isNfcDisabled reports that
 * state separately.
 */
private fun checkNfcAvailable(context: Context): Boolean {
    val manager = context.getSystemService(Context.NFC_SERVICE) as? NfcManager
    val adapter = manager?.defaultAdapter
    return adapter != null
}

/**
 * Returns true if the class is present in the runtime
 * and false otherwise.
 */
private fun isClassPresent(classPath: String): Boolean = try {
    // Class.forName also initializes the class; only ClassNotFoundException is caught, so other
    // errors propagate.
    Class.forName(classPath)
    true
} catch (e: ClassNotFoundException) {
    false
}

/**
 * The when is exhaustive, so adding a framework constant fails to compile until it is mapped here.
 */
private fun App.MultiplatformFramework.toWrapper(): App.MultiplatformWrapper = when (this) {
    App.MultiplatformFramework.NOT_FOUND -> App.MultiplatformWrapper.NOT_FOUND
    App.MultiplatformFramework.FLUTTER -> App.MultiplatformWrapper.FLUTTER
    App.MultiplatformFramework.REACT_NATIVE -> App.MultiplatformWrapper.REACT_NATIVE
}

/**
 * Any layout direction other than LTR is reported as RTL.
 */
private fun readTextDirection(context: Context): DeviceLanguage.TextDirection =
    if (context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_LTR) {
        DeviceLanguage.TextDirection.LTR
    } else {
        DeviceLanguage.TextDirection.RTL
    }

/**
 * Null when no activity has been resumed yet or no folding feature is present; the first match wins.
 */
private fun findSdkInfo(): FoldingFeature.Orientation? = ActivityTracker.current?.displayFeatures?.filterIsInstance<FoldingFeature>()?.firstOrNull()?.orientation

private fun readMinSdkVersion(context: Context): Int = context.applicationInfo.minSdkVersion

/**
 * Like the functions below, this recomputes on every call.
 */
internal fun multiplatformFramework(): App.MultiplatformFramework = detectFramework()

internal fun multiplatformWrapper(): App.MultiplatformWrapper = detectMultiplatformWrapper()

internal fun compileSdkVersion(context: Context): Int? = readCompileSdkVersion(context)

/**
 * Returns the fold orientation from findSdkInfo, not any SDK version data.
 */
internal fun sdkInfo(): FoldingFeature.Orientation? = findSdkInfo()

/**
 * Returns true if a NFC tag reader is available in the device.
 */
internal fun isNfcAvailable(context: Context): Boolean = checkNfcAvailable(context)

internal fun textDirection(context: Context): DeviceLanguage.TextDirection = readTextDirection(context)

internal fun minSdkVersion(context: Context): Int = readMinSdkVersion(context)

internal fun screenDimensions(context: Context): Dimensions = readScreenDimensions(context)

internal fun targetSdkVersion(context: Context): Int = readTargetSdkVersion(context)

internal fun unicodeScripts(input: String): List<String>? = readUnicodeScripts(input)

internal fun hasHingeAngleSensor(context: Context): Boolean? = checkHingeAngleSensor(context)

internal fun isInstalledFromPlayStore(context: Context): Boolean = checkInstalledFromPlayStore(context)

internal fun isNfcDisabled(context: Context): Boolean? = checkNfcDisabled(context)

internal fun isPhone(context: Context): Boolean = checkPhone(context)

internal fun isAutoRotateDisabled(context: Context): Boolean? = checkAutoRotateDisabled(context)

internal fun isTablet(context: Context): Boolean = checkTablet(context)
