/*
 * Resolves screen fragment classes by calling getFragmentClass on the VIZ and NFC navigation
 * helpers through reflection, keyed by the enums declared here, and offers a generic call of a
 * static method by class and method name. Failures to find or access the method are logged under
 * TAG and turn into a null result. An exception thrown inside a called helper method is not
 * swallowed.
 */
package com.pelmelin.core.utils

import androidx.annotation.Keep
import com.pelmelin.core.fragments.ScreenFragment
import com.pelmelin.mrz.fragments.VIZNavigationHelper
import com.pelmelin.nfc.fragments.NFCNavigationHelper
import java.lang.reflect.InvocationTargetException

@Keep
object ReflectionUtils {

    /**
     * Within this object, used only to build log messages; the lookup itself goes through the
     * imported class.
     */
    const val CLASS_NFC_NAVIGATION_HELPER =
        "com.pelmelin.nfc.fragments.NFCNavigationHelper"

    /**
     * Name of the helper method looked up with a single NFC parameter.
     */
    private const val METHOD_NFC_NAVIGATION_HELPER_GET_FRAGMENT_CLASS = "getFragmentClass"

    const val CLASS_VIZ_NAVIGATION_HELPER =
        "com.pelmelin.mrz.fragments.VIZNavigationHelper"

    const val CLASS_VIZ_CAPTURE_VIEW = "nl.galtatia.ocr.vizcapture.api.VIZCaptureView"

    const val METHOD_VIZ_CAPTURE_VIEW_INIT_ENGINE = "initEngine"

    const val CLASS_MRTD_VERIFIER_IMPL = "nl.galtatia.mrtd.verifier.MRTDVerifierImpl"

    const val CLASS_FACE_DETECTION = "com.google.mlkit.vision.face.FaceDetection"

    const val CLASS_BARCODE_SCANNER = "com.google.mlkit.vision.barcode.BarcodeScanner"

    const val CLASS_CLIENT_SERVER_READID_SESSION = "nl.galtatia.iddoc.connector.model.ClientServerReadIDSession"

    private const val METHOD_VIZ_NAVIGATION_HELPER_GET_FRAGMENT_CLASS = "getFragmentClass"

    /**
     * Public because the public inline invokeStaticMethod is expanded at call sites and can only
     * reference public members.
     */
    const val TAG = "ReflectionUtils"

    /**
     * Each constant is the sole argument to the helper's getFragmentClass. Since no constant has a
     * body, viz.javaClass is the enum class itself, which is the parameter type the method lookup
     * needs; giving a constant a body would make javaClass an anonymous subclass and the lookup
     * would fail.
     */
    @Keep
    enum class VIZ {
        LOADING,
        DOCUMENT_SELECTION,
        VIZ_ANIMATION,
        VIZ,
        VIZ_MANUAL_INPUT,
        VIZ_CONFIRMATION,
        VIZ_RESULT
    }

    /**
     * Returns the helper's fragment class for the step, or null after logging if the method can't
     * be found or accessed. A failure inside the helper arrives wrapped in
     * InvocationTargetException and is rethrown as IllegalStateException. The cast is unchecked,
     * so a non-Class return throws ClassCastException to the caller.
     */
    fun getFragmentClass(viz: VIZ): Class<out ScreenFragment>? {
        try {
            var vizNavigationHelperClass: Class<*>? = null
            try {
                @Suppress("UNCHECKED_CAST")
                return VIZNavigationHelper::class.java
                    .getDeclaredMethod(
                        METHOD_VIZ_NAVIGATION_HELPER_GET_FRAGMENT_CLASS,
                        viz.javaClass
                    )
                    .invoke(vizNavigationHelperClass, viz) as Class<out ScreenFragment>?
            } catch (e: ClassNotFoundException) {
                LogUtils.e(
                    TAG,
                    "Could not invoke method " +
                            "\"" + CLASS_VIZ_NAVIGATION_HELPER + "." +
                            METHOD_VIZ_NAVIGATION_HELPER_GET_FRAGMENT_CLASS + "\" " +
                            "by reflection: ${e.message}"
                )
            } catch (e: NoSuchMethodException) {
                LogUtils.e(
                    TAG,
                    "Could not invoke method " +
                            "\"" + CLASS_VIZ_NAVIGATION_HELPER + "." +
                            METHOD_VIZ_NAVIGATION_HELPER_GET_FRAGMENT_CLASS + "\" " +
                            "by reflection: ${e.message}"
                )
            } catch (e: IllegalAccessException) {
                LogUtils.e(
                    TAG,
                    "Could not invoke method " +
                            "\"" + CLASS_VIZ_NAVIGATION_HELPER + "." +
                            METHOD_VIZ_NAVIGATION_HELPER_GET_FRAGMENT_CLASS + "\" " +
                            "by reflection: ${e.message}"
                )
            }
        } catch (e: InvocationTargetException) {
            throw IllegalStateException(e.message)
        }

        return null
    }

    /**
     * Keys for the NFC helper, under the same rule as VIZ: constants must stay body-less for
     * nfc.javaClass to match the declared parameter type.
     */
    @Keep
    enum class NFC {
        LOADING,
        NFC,
        NFC_LEGACY,
        NFC_RESULT
    }

    /**
     * Mirrors the VIZ lookup against the NFC helper, with the same null-on-lookup-failure and
     * rethrow-on-invocation-failure rules.
     */
    fun getFragmentClass(nfc: NFC): Class<out ScreenFragment>? {
        try {
            var nfcNavigationHelperClass: Class<*>? = null
            try {
                @Suppress("UNCHECKED_CAST")
                return NFCNavigationHelper::class.java
                    .getDeclaredMethod(
                        METHOD_NFC_NAVIGATION_HELPER_GET_FRAGMENT_CLASS,
                        nfc.javaClass
                    )
                    .invoke(nfcNavigationHelperClass, nfc) as Class<out ScreenFragment>?
            } catch (e: ClassNotFoundException) {
                LogUtils.e(
                    TAG,
                    "Could not invoke method " +
                            "\"" + CLASS_NFC_NAVIGATION_HELPER + "." +
                            METHOD_NFC_NAVIGATION_HELPER_GET_FRAGMENT_CLASS + "\" " +
                            "by reflection: ${e.message}"
                )
            } catch (e: NoSuchMethodException) {
                LogUtils.e(
                    TAG,
                    "Could not invoke method " +
                            "\"" + CLASS_NFC_NAVIGATION_HELPER + "." +
                            METHOD_NFC_NAVIGATION_HELPER_GET_FRAGMENT_CLASS + "\" " +
                            "by reflection: ${e.message}"
                )
            } catch (e: IllegalAccessException) {
                LogUtils.e(
                    TAG,
                    "Could not invoke method " +
                            "\"" + CLASS_NFC_NAVIGATION_HELPER + "." +
                            METHOD_NFC_NAVIGATION_HELPER_GET_FRAGMENT_CLASS + "\" " +
                            "by reflection: ${e.message}"
                )
            }
        } catch (e: InvocationTargetException) {
            throw IllegalStateException(e.message)
        }

        return null
    }

    /**
     * Calls the named method with a null receiver, so it must be static, and casts the result with
     * T::class.java, which passes a null result through unchanged. Only the three lookup
     * exceptions are logged and give null; unlike getFragmentClass, an InvocationTargetException
     * is not caught here. argumentTypes and arguments must line up one to one, or invoke throws an
     * uncaught IllegalArgumentException.
     */
    inline fun <reified T> invokeStaticMethod(
        className: String,
        methodName: String,
        argumentTypes: Array<Class<*>>,
        arguments: Array<Any?>
    ): T? {
        try {
            // A result that isn't an instance of T throws ClassCastException here, which is not
            // among the caught exceptions.
            return T::class.java.cast(
                Class.forName(className)
                    .getDeclaredMethod(
                        methodName,
                        *argumentTypes
                    )
                    .invoke(null, *arguments)
            )
        } catch (e: ClassNotFoundException) {
            LogUtils.e(
                TAG,
                "Could not invoke method " +
                        "\"" + className + "." +
                        methodName + "\" " +
                        "by reflection: ${e.message}"
            )
        } catch (e: NoSuchMethodException) {
            LogUtils.e(
                TAG,
                "Could not invoke method " +
                        "\"" + className + "." +
                        methodName + "\" " +
                        "by reflection: ${e.message}"
            )
        } catch (e: IllegalAccessException) {
            LogUtils.e(
                TAG,
                "Could not invoke method " +
                        "\"" + className + "." +
                        methodName + "\" " +
                        "by reflection: ${e.message}"
            )
        }

        return null
    }
}
