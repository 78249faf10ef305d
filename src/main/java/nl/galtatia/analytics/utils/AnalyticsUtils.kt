/*
 * Builds the app, device, field and library descriptions that analytics events carry. getApp reads
 * package info and SDK levels, and getDevice combines Build constants with feature and
 * configuration checks. The two field-info builders turn a possibly null string into presence,
 * length, Unicode script and validity facts. getLib picks the server authentication method from
 * the credentials currently held by AnalyticsConfiguration. The object keeps no fields of its own,
 * so its members can be called in any order.
 */
package nl.galtatia.analytics.utils

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import androidx.annotation.Keep
import androidx.window.layout.FoldingFeature
import app.analytics.device.*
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

@Keep
internal object AnalyticsUtils {

	fun getApp(
		context: Context,
	): App {
		val pm = context.packageManager
		val packageName = context.packageName
		// versionName can be null, so the event falls back to the literal "unknown" instead of
		// failing.
		val version = pm.getPackageInfo(packageName, 0).versionName ?: "unknown"

		return App(
			customerName = pm.getApplicationLabel(context.applicationInfo).toString(),
			packageName = packageName,
			version = version,
			buildVersion = BuildVersion(
				compile = compileSdkVersion(context),
				min = minSdkVersion(context),
				target = targetSdkVersion(context)
			),
			multiplatformFramework = multiplatformFramework(),
			multiplatformWrapper = multiplatformWrapper(),
			versionIsPublished = isInstalledFromPlayStore(context)
		)
	}

	fun getDevice(
		context: Context,
	): Device {

		val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager

		// listOfNotNull keeps only the features whose takeIf condition held. FOLDABLE is added
		// whenever sdkInfo returns any orientation, and at most one of HORIZONTAL or VERTICAL is
		// added next to it.
		val features = listOfNotNull(
			Device.Features.TABLET.takeIf { isTablet(context) },
			Device.Features.PHONE.takeIf { isPhone(context) },
			Device.Features.FOLDABLE.takeIf { sdkInfo() != null },
			Device.Features.FOLDABLE_HORIZONTAL.takeIf { sdkInfo() == FoldingFeature.Orientation.HORIZONTAL },
			Device.Features.FOLDABLE_VERTICAL.takeIf { sdkInfo() == FoldingFeature.Orientation.VERTICAL },
			Device.Features.RENDERSCRIPT.takeIf { with(ReadIDDeviceExtensions) { context.getDeviceSupportsRenderScript() } },
			Device.Features.VULKAN.takeIf { ReadIDDeviceExtensions.deviceSupportsVulkan },
			Device.Features.NFC.takeIf { isNfcAvailable(context) },
		)

		// Both checks can return null, and comparing with == true counts null as not set, so an
		// unknown state adds no entry.
		val configurations = listOfNotNull(
			Device.Configuration.ROTATION_LOCKED.takeIf { isAutoRotateDisabled(context) == true },
			Device.Configuration.NFC_DISABLED.takeIf { isNfcDisabled(context) == true },
		)

		return Device(
			brand = Build.BRAND,
			manufacturer = Build.MANUFACTURER,
			model = Build.MODEL,
			mobileCountryCode = telephonyManager?.networkCountryIso,
			osVersion = Build.VERSION.RELEASE,
			screenResolution = screenDimensions(context),
			platform = "android",
			language = DeviceLanguage(
				identifier = Locale.getDefault().toLanguageTag(),
				textDirection = textDirection(context)
			),
			canReadNfc = isNfcAvailable(context),
			features = features,
			configuration = configurations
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
		// A value of only "<" fillers, such as "<<<<", counts as NOT_PRESENT just like null or "".
		// Without checkForPresence the presence stays null unless overridePresence supplies one.
		val presence = if (checkForPresence) {
			if (value == null || value.isEmpty() || value.matches("^<+\$".toRegex())) FieldInfo.Presence.NOT_PRESENT else FieldInfo.Presence.PRESENT
		} else {
			null
		}
		val length = if (value != null && checkForLength) value.length else null
		// Scripts are computed only when tokenizing a non-null value, so a null value always
		// leaves unicodeScripts null.
		val scripts: List<String>? = if (tokenize && value != null) unicodeScripts(value) else null

		return FieldInfo(
			presence = overridePresence ?: presence,
			propertySize = length,
			unicodeScripts = scripts,
		)
	}

	fun getLib(
		baseUrl: String?,
		features: Map<String, LibFeature>?,
	): Lib {
		// The when covers both credential types plus null, so the method is null when no
		// credentials are configured yet.
		val authMethod = when (AnalyticsConfiguration.accessCredentials) {
			is AccessCredentials.AccessKey -> Lib.ServerAuthenticationMethod.STATIC
			is AccessCredentials.OAuthToken -> Lib.ServerAuthenticationMethod.OAUTH2
			null -> null
		}
		return Lib(
			baseUrl = baseUrl,
			coreLibVersion = "4.123.0",
			features = features,
			serverAuthenticationMethod = authMethod
		)
	}

	/**
	 * Field facts for the NFC finished event: presence (a value of only MRZ fillers counts as
	 * absent), size, Unicode scripts, and validity: allowed characters (letters, digits, space,
	 * filler, hyphen, apostrophe, comma, dot) or, with [checkIfIsBsn], not a Dutch BSN; [mrzInput]
	 * gives the validity directly.
	 */
	@JvmName("fieldInfoOf")
	fun String?.getFieldInfo(
		checkEmpty: Boolean = false,
		checkAllowedCharacters: Boolean = false,
		checkIfIsBsn: Boolean = false,
		nfcFinishedEventMode: Boolean = false,
		presence: FieldInfo.Presence? = null,
		mrzInput: Boolean? = null,
	): FieldInfo {
		// The JVM name differs because this extension's parameter types match the plain
		// getFieldInfo above one for one, which would otherwise clash.
		val value = this
		// Unlike the other builder, presence here is always computed, and a passed presence only
		// replaces it.
		val present = if (value == null || value.isEmpty() || value.matches("^<+\$".toRegex())) FieldInfo.Presence.NOT_PRESENT else FieldInfo.Presence.PRESENT
		// Stays null for a null value, so an allowed-characters check on null reports validity as
		// null rather than false.
		val allowed = value?.all { it.isLetterOrDigit() || it in " <-',." }
		// Trimming comes first, so " 12345678 " counts as a BSN, while "1234567" (7 digits) or
		// "12345678A" does not.
		val bsn = value?.trim()?.let { it.length in 8..9 && it.all(Char::isDigit) }
		// mrzInput wins over every check. Otherwise a BSN match gives false even if the characters
		// are allowed. For example, "123456789" with both checks on is invalid, while "Anne-Marie"
		// with only checkAllowedCharacters is valid.
		val valid = mrzInput ?: when {
			checkIfIsBsn && bsn == true -> false
			checkAllowedCharacters -> allowed
			else -> null
		}
		return FieldInfo(
			presence = presence ?: present,
			propertySize = value?.length,
			unicodeScripts = if ((checkAllowedCharacters || nfcFinishedEventMode) && value != null) unicodeScripts(value) else null,
			valid = valid,
		)
	}

	/**
	 * Kotlin's default Base64 uses the standard alphabet with "=" padding and no line breaks.
	 */
	@OptIn(ExperimentalEncodingApi::class)
	fun ByteArray.toBase64String(): String = Base64.encode(this)
}
