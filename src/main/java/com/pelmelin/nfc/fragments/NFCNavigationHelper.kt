/*
 * Maps each ReflectionUtils.NFC screen value to the fragment class that shows it; the two read
 * screens use classes with the same name from different packages.
 */
package com.pelmelin.nfc.fragments

import androidx.annotation.Keep
import com.pelmelin.core.fragments.LoadingFragment
import com.pelmelin.core.fragments.ScreenFragment
import com.pelmelin.core.utils.ReflectionUtils

@Keep
object NFCNavigationHelper {
    @JvmStatic
    fun getFragmentClass(nfc: ReflectionUtils.NFC): Class<out ScreenFragment> {
        // There is no else branch, so any new NFC value must be mapped here before this compiles.
        return when (nfc) {
            ReflectionUtils.NFC.LOADING -> LoadingFragment::class.java
            ReflectionUtils.NFC.NFC -> NfcReadFragment::class.java
            ReflectionUtils.NFC.NFC_LEGACY -> com.pelmelin.nfc.legacy.fragments.NfcReadFragment::class.java
            ReflectionUtils.NFC.NFC_RESULT -> ResultPagerFragment::class.java
        }
    }
}
