/*
 * Asks the repository for document NFC read instructions, pairing the session with the stored
 * document info.
 */
package com.pelmelin.nfc.viewmodels

import nl.galtatia.mrtd.model.ReadIDSession

internal object DocNfcReadInstructionFetcher {
    suspend operator fun NFCViewModel.invoke(session: ReadIDSession) = nfcInfoRepository.getDocNfcReadInstruction(session, readIDDataRepository.documentInfo)
}
