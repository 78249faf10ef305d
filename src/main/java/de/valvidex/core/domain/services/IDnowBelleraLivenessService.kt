/*
 * Uploads the recorded Bellera liveness video. onStart stores the state, reads the video file
 * whose path IDnowDataStorageManager holds, and sends its bytes together with the stored metadata
 * through the sender. Afterwards both values are cleared in the storage manager. Completion is
 * tracked before the base class builds the result wrapper.
 */
package de.valvidex.core.domain.services

import de.valvidex.ai.websocket.core.WebSocketResponse
import de.valvidex.ai.websocket.bellera.BelleraLivenessResponse
import de.valvidex.core.data.dto.socket.IDnowResponseWrapper
import de.valvidex.core.data.dto.socket.IDnowStartStateData
import de.valvidex.core.domain.network.IDnowSenderInterface
import de.valvidex.core.domain.storage.IDnowDataStorageManager
import app.idnow.support.InsightsTracker
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream

/**
 * Uploads the recorded Bellera liveness video together with its metadata.
 */
internal class IDnowBelleraLivenessService(sender: IDnowSenderInterface) : IdnowAbstractService<BelleraLivenessResponse>(sender)
{
    public override fun onStart(data: IDnowStartStateData<*>?)
    {
        InsightsTracker.recordEvent2("Bellera Service Upload Started")
        this.currentState = data?.state

        uploadBelleraLiveness()
    }

    public override fun onResult(result: WebSocketResponse<*>): IDnowResponseWrapper<BelleraLivenessResponse>
    {
        InsightsTracker.recordEvent2("Bellera Service Upload Complete")
        return super.onResult(result)
    }

    /**
     * The whole file is read into one array sized from File.length, and the file is deleted after
     * reading. Any exception, including a null path, tracks an event and sends an empty array
     * instead, so the request is sent in every case.
     */
    private fun uploadBelleraLiveness()
    {
        val manager = IDnowDataStorageManager.getInstance()
        var data: ByteArray

        try
        {
            val path = manager.belleraVideoPath
            val file = File(path!!)
            val size = file.length().toInt()
            data = ByteArray(size)

            val buf = BufferedInputStream(FileInputStream(file))
            buf.read(data, 0, data.size)
            buf.close()

            file.delete()
        }
        catch (e: Exception)
        {
            InsightsTracker.recordEvent2("Bellera Service Failed Process Video File")
            data = ByteArray(0)
        }

        sender.sendBelleraLivenessRequest(sender.getNextRequestID(), currentState, data,
                manager.belleraMetadata)

        // Path and metadata are cleared after sending, so a later upload cannot reuse this
        // recording's values.
        manager.belleraVideoPath = null
        manager.belleraMetadata = null
    }
}
