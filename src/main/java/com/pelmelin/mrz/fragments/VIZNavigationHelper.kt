package com.pelmelin.mrz.fragments

import androidx.annotation.Keep
import com.pelmelin.core.fragments.LoadingFragment
import com.pelmelin.core.fragments.ScreenFragment
import com.pelmelin.core.utils.ReflectionUtils

/**
 * Helper for retrieving the fragment classes of the VIZ flow.
 */
@Keep
object VIZNavigationHelper {
    /**
     * Method retrieving fragment classes according to the provided [ReflectionUtils.VIZ] value.
     *
     * @param viz Given [ReflectionUtils.VIZ] value.
     * @return Representation of [ScreenFragment] class that can be used for fragment transactions to display the
     * next fragment in ViZ flow.
     */
    @JvmStatic
    fun getFragmentClass(viz: ReflectionUtils.VIZ): Class<out ScreenFragment> = when (viz) {
        // Every VIZ value is mapped, so the exhaustive when needs no fallback; a new enum value
        // will not compile until it gets a branch.
        ReflectionUtils.VIZ.LOADING -> LoadingFragment::class.java
        ReflectionUtils.VIZ.DOCUMENT_SELECTION -> DocumentSelectionFragment::class.java
        ReflectionUtils.VIZ.VIZ_ANIMATION -> VizAnimationFragment::class.java
        ReflectionUtils.VIZ.VIZ -> VizScanFragment::class.java
        ReflectionUtils.VIZ.VIZ_CONFIRMATION -> VizConfirmationFragment::class.java
        ReflectionUtils.VIZ.VIZ_MANUAL_INPUT -> VIZManualInputFragment::class.java
        ReflectionUtils.VIZ.VIZ_RESULT -> VIZResultFragment::class.java
    }
}
