package nl.galtatia.logging.data

import androidx.annotation.Keep
import java.util.UUID

/**
 * The log of one session as it is posted to the log collector and the analytics endpoint. Its
 * identifier is the session id when that is a UUID.
 */
@Keep
class LogMessage {
    var identifier: UUID = UUID.randomUUID()
}
