package com.pelmelin.nfc.viewmodels

import nl.galtatia.mrtd.model.ReadIDSession

/**
 * Looks up, for this session, where the device's NFC antenna sits.
 */
private object DeviceNfcLocationFetcher {
    suspend operator fun NfcViewModel.invoke(session: ReadIDSession) = nfcInfoRepository.getDeviceNFCLocation(session)
}
