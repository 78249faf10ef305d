package nl.galtatia.logging.data

import analytics.ChipHolder
import analytics.DeviceInfoHolder
import analytics.DocumentMetadataHolder
import analytics.ExceptionLogItemHolder
import analytics.LibHolder
import analytics.VizHolder
import androidx.annotation.Keep
import document.DocumentHolder
import java.util.UUID

/**
 * The log of one session as it is posted to the log collector and the analytics endpoint. Its
 * identifier is the session id when that is a UUID.
 */
@Keep
class LogMessage {
    /**
     * Starts as a random UUID, so a message always has an identifier even before one is assigned;
     * every other part stays null until it is set.
     */
    var identifier: UUID = UUID.randomUUID()
    var app: App? = null
    var lib: LibHolder? = null
    var deviceInfo: DeviceInfoHolder? = null
    var api: analytics.ApiHolder? = null
    var viz: VizHolder? = null
    var nfc: NFC? = null
    var chip: ChipHolder? = null
    var document: DocumentHolder? = null
    var documentMetadata: DocumentMetadataHolder? = null
    var exceptionLogItems: MutableList<ExceptionLogItemHolder>? = null
}
