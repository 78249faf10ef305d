package com.pelmelin.core.utils

import android.content.Context
import android.nfc.NfcAdapter
import android.nfc.NfcManager
import androidx.annotation.Keep

@Keep
object NfcUtils {

    /**
     * Returns [NfcAdapter] from [NfcManager], or null if no [NfcManager] or adapter is available.
     */
    @Keep
    fun getNfcAdapter(context: Context): NfcAdapter? {
        // A safe cast gives null instead of throwing when the NFC service is absent.
        return (context.getSystemService(Context.NFC_SERVICE) as? NfcManager)?.defaultAdapter
    }

    /**
     * @return true if the device has NFC capability even if NFC not enabled.
     */
    @Keep
    fun isNfcSupported(context: Context): Boolean {
        // Only checks that an adapter exists; an adapter with NFC switched off still counts.
        return getNfcAdapter(context) != null
    }
}
