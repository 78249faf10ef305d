/*
 * Fetches the device NFC location for a session through the view model's repository.
 */
package com.pelmelin.nfc.viewmodels

import nl.galtatia.mrtd.model.ReadIDSession

internal object DeviceNfcLocationFetcher {
    suspend operator fun NFCViewModel.invoke(session: ReadIDSession) = nfcInfoRepository.getDeviceNFCLocation(session)
}
