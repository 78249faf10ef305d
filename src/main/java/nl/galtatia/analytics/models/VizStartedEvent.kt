package nl.galtatia.analytics.models

import androidx.annotation.Keep
import java.util.UUID
import json.JsonName

@Keep
data class VizStartedEvent(
	@JsonName("id") override val id: UUID,
	@JsonName("type") override val type: String,
	@JsonName("version") override val version: Int,
	@JsonName("source") override val source: SessionEvent.Source,
	@JsonName("sourceSequenceNumber") override val sourceSequenceNumber: Int,
	@JsonName("sourceTimestamp") override val sourceTimestamp: Long,
	@JsonName("sessionId") override val sessionId: UUID,
	@JsonName("correlationId") override val correlationId: String? = null,
	@JsonName("data") val data: VizStartedData
) : SessionEvent {
	/**
	 * Copies every SessionEvent field from an existing event and attaches new data, keeping id,
	 * sequence number and timestamp unchanged.
	 */
	constructor(
		base: SessionEvent,
		data: VizStartedData
	) : this(
		id = base.id,
		type = base.type,
		version = base.version,
		source = base.source,
		sourceSequenceNumber = base.sourceSequenceNumber,
		sourceTimestamp = base.sourceTimestamp,
		sessionId = base.sessionId,
		correlationId = base.correlationId,
		data = data
	)
}
