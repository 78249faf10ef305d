/*
 * Adapts the view model's onNfcEvent into a FlowCollector. Each emitted NFC session state is
 * passed on with the flow and session fixed at construction.
 */
package com.pelmelin.nfc.viewmodels

import com.pelmelin.core.flows.base.Flow
import com.pelmelin.nfc.model.NfcSessionState
import kotlinx.coroutines.flow.FlowCollector
import nl.galtatia.mrtd.model.ReadIDSession

internal class ResultCollector(
    private val viewModel: NFCViewModel,
    private val flow: Flow,
    private val session: ReadIDSession
) : FlowCollector<NfcSessionState> {
    override suspend fun emit(value: NfcSessionState) {
        viewModel.onNfcEvent(value, flow, session)
    }
}
