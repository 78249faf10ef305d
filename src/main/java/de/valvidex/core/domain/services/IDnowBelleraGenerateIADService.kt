/*
 * Sends the Bellera IAD generation request for the state given to onStart and tracks the start and
 * completion events, leaving response parsing to IdnowAbstractService.
 */
package de.valvidex.core.domain.services

import de.valvidex.ai.websocket.core.WebSocketResponse
import de.valvidex.ai.websocket.bellera.BelleraGenerateIadResponse
import de.valvidex.core.data.dto.socket.IDnowResponseWrapper
import de.valvidex.core.data.dto.socket.IDnowStartStateData
import de.valvidex.core.domain.network.IDnowSenderInterface
import app.idnow.support.InsightsTracker

/**
 * Asks the server over the socket to generate the Bellera IAD for the current state.
 */
internal class IDnowBelleraGenerateIADService(sender: IDnowSenderInterface) : IdnowAbstractService<BelleraGenerateIadResponse>(sender)
{
    /**
     * A null start data leaves currentState null, and the request is then sent with that null
     * state.
     */
    public override fun onStart(data: IDnowStartStateData<*>?)
    {
        InsightsTracker.recordEvent2("Bellera Service Generate IAD")
        this.currentState = data?.state

        // Each request takes a fresh ID from the sender.
        sender.generateBelleraIAD(sender.getNextRequestID(), currentState)
    }

    public override fun onResult(result: WebSocketResponse<*>): IDnowResponseWrapper<BelleraGenerateIadResponse>
    {
        InsightsTracker.recordEvent2("Bellera Service Generate IAD Complete")
        // The completion event is recorded before the base class turns the socket response into
        // the wrapper.
        return super.onResult(result)
    }
}
