/*
 * Maps VIZ and NFC screen types to fragment classes through ReflectionUtils. The one extra
 * decision is for NFC.NFC, where the stored session chooses between the redesigned screen and the
 * legacy one.
 */
package com.pelmelin.core.repositories

import androidx.annotation.Keep
import com.pelmelin.core.fragments.BaseFragment
import com.pelmelin.core.utils.ReflectionUtils
import com.pelmelin.core.utils.ReflectionUtils.NFC
import com.pelmelin.core.utils.ReflectionUtils.VIZ
import nl.galtatia.mrtd.model.ReadIDSessionInternalStateProxy

@Keep
class FragmentClassRepository(private val readIDDataRepository: ReadIDDataRepository) {
    fun getFragmentClass(type: VIZ): Class<out BaseFragment>? = ReflectionUtils.getFragmentClass(type)

    fun getFragmentClass(type: NFC): Class<out BaseFragment>? = when {
        type != NFC.NFC -> ReflectionUtils.getFragmentClass(type)
        else -> {
            // Without a session there is nothing to decide from, so NFC.NFC yields null.
            when (val readIDSession = readIDDataRepository.readIDSession) {
                null -> null
                else -> {
                    val useNfcUXRedesignSetting = readIDDataRepository.useNfcUXRedesign()
                    val useNfcUXRedesignFeature = (ReadIDSessionInternalStateProxy.getInternalState(
                        readIDSession,
                        "FeatureUseNfcUXRedesign"
                    ) as? Boolean) == true
                    // An explicit setting wins; only a null setting falls back to the session
                    // feature flag, and a missing or non-Boolean flag counts as false.
                    val useNfcUXRedesign = useNfcUXRedesignSetting ?: useNfcUXRedesignFeature
                    ReflectionUtils.getFragmentClass(
                        when {
                            useNfcUXRedesign -> NFC.NFC
                            else -> NFC.NFC_LEGACY
                        }
                    )
                }
            }
        }
    }
}
