package nl.galtatia.logging

import androidx.annotation.Keep

/** Metadata API call whose duration and timeout are logged. */
@Keep
enum class APICallSelector { METADATA_GET_DOCUMENT_INFO, METADATA_GET_DEVICE_INFO }
