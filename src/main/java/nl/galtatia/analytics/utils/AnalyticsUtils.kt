package nl.galtatia.analytics.utils

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import androidx.annotation.Keep
import androidx.window.layout.FoldingFeature
import deviceinfo.*
import java.util.Locale
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi
import nl.galtatia.ReadIDDeviceExtensions
import nl.galtatia.analytics.AccessCredentials
import nl.galtatia.analytics.AnalyticsConfiguration
import nl.galtatia.analytics.models.App
import nl.galtatia.analytics.models.BuildVersion
import nl.galtatia.analytics.models.Device
import nl.galtatia.analytics.models.DeviceLanguage
import nl.galtatia.analytics.models.FieldInfo
import nl.galtatia.analytics.models.Lib
import nl.galtatia.analytics.models.LibFeature
import sdkinfo.DeviceSdkInfo

@Keep
internal object AnalyticsUtils {

	fun getApp(
		context: Context,
	): App {
		val pm = context.packageManager
		val packageName = context.packageName
		// Falls back to "unknown" when the package has no versionName set.
		val version = pm.getPackageInfo(packageName, 0).versionName ?: "unknown"

		return App(
			appIdentifierSdkInRelease = packageName,
			appVersion = version,
			applicationName = pm.getApplicationLabel(context.applicationInfo) as String,
			minimalSDKSupported = BuildVersion(
				major = getMajorVersion(context),
				minor = getMinorVersion(context),
				patch = getPatchVersion(context)
			),
			runtime = getMultiplatformFramework(),
			runtimeVersion = getMultiplatformWrapper(),
			debuggable = context.isDebuggable()
		)
	}

	fun getDevice(
		context: Context,
	): Device {

		val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager

		// takeIf yields null for unmet checks and listOfNotNull drops them, so features holds only
		// detected capabilities, in this fixed order.
		val features = listOfNotNull(
			Device.Features.TABLET.takeIf { context.isTabletSized() },
			Device.Features.PHONE.takeIf { context.hasTelephony() },
			Device.Features.FOLDABLE.takeIf { context.isFoldable() == true },
			Device.Features.FOLDABLE_HORIZONTAL.takeIf { getFoldingHorizontal() == FoldingFeature.Orientation.HORIZONTAL },
			Device.Features.FOLDABLE_VERTICAL.takeIf { getFoldingHorizontal() == FoldingFeature.Orientation.VERTICAL },
			Device.Features.RENDERSCRIPT.takeIf { ReadIDDeviceExtensions.getDeviceSupportsRenderScript(context) },
			Device.Features.VULKAN.takeIf { ReadIDDeviceExtensions.getDeviceSupportsVulkan() },
			Device.Features.NFC.takeIf { context.hasNfc() },
		)

		val configurations = listOfNotNull(
			Device.Configuration.ROTATION_LOCKED.takeIf { context.isRotationLocked() == true },
			Device.Configuration.NFC_DISABLED.takeIf { context.isNfcDisabled() == true },
		)

		return Device(
			manufacturer = Build.BRAND,
			model = Build.MANUFACTURER,
			cellularNetworkCountry = telephonyManager?.networkCountryIso,
			hardwareModel = Build.MODEL,
			osVersion = Build.VERSION.RELEASE,
			screenSize = context.getScreenSize(),
			devicePlatformVersion = DeviceSdkInfo.get(),
			platform = "android",
			deviceLanguage = DeviceLanguage(
				language = Locale.getDefault().language,
				captionDirection = context.getCaptionDirection()
			),
			features = features,
			configurations = configurations
		)
	}

	fun getFieldInfo(
		value: String?,
		checkForPresence: Boolean = false,
		checkForLength: Boolean = false,
		normalize: Boolean = false,
		tokenize: Boolean = false,
		overridePresence: FieldInfo.Presence? = null,
		pickedValue: Boolean? = null,
	): FieldInfo {
		val presence = if (checkForPresence) {
			// A value made only of '<' characters, for example "<<<<", counts as NOT_PRESENT, as
			// does null or empty.
			if (value == null || value.isEmpty() || value.matches("^<+\$".toRegex())) FieldInfo.Presence.NOT_PRESENT else FieldInfo.Presence.PRESENT
		} else {
			null
		}
		// length stays null for a null value even when checkForLength is set.
		val length = if (value != null && checkForLength) value.length else null
		val normalizedValue: String? = if (normalize && value != null) StringNormalizer.removeDiacritics(value) else null
		val tokenizedValue: List<String>? = if (tokenize && value != null) {
			value.tokenize()
		} else {
			null
		}

		return FieldInfo(
			normalized = normalizedValue,
			presence = overridePresence ?: presence,
			length = length,
			tokens = tokenizedValue,
			pickedValue = pickedValue,
		)
	}

	fun getLib(
		version: String,
		features: Map<String, LibFeature>,
	): Lib {
		val authMethod = when (AnalyticsConfiguration.accessCredentials) {
			is AccessCredentials.AccessKey -> Lib.ServerAuthenticationMethod.STATIC
			is AccessCredentials.OAuthToken -> Lib.ServerAuthenticationMethod.OAUTH2
			// No credentials configured yields a null serverAuth rather than a default method.
			null -> null
		}
		return Lib(
			version = "4.123.0",
			vizBuildVersion = version,
			features = features,
			serverAuth = authMethod
		)
	}

	@OptIn(ExperimentalEncodingApi::class)
	fun ByteArray.toBase64String(): String = Base64.encode(this)
}
