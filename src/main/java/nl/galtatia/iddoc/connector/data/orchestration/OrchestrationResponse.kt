package nl.galtatia.iddoc.connector.data.orchestration

import androidx.annotation.Keep

/** The response an [OrchestrationResult] carries. */
@Keep
interface OrchestrationResponse
