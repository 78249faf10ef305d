/*
 * Returns the device's default NFC adapter, or null when the NFC service is unavailable.
 */
package passport.nfc

import android.content.Context
import android.nfc.NfcAdapter
import android.nfc.NfcManager

object NfcAdapterProvider {

    fun Context.getNfcAdapter(): NfcAdapter? {

        val nfcManager = getSystemService(Context.NFC_SERVICE) as? NfcManager

        return nfcManager?.defaultAdapter
    }
}
