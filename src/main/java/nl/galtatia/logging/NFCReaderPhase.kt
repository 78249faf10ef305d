package nl.galtatia.logging

import androidx.annotation.Keep

/** Phase of the chip read that status words and metrics are logged for. */
@Keep
enum class NFCReaderPhase { ACCESS_CONTROL, DOCUMENT, LDS_BUFFERING, VERIFICATION }
