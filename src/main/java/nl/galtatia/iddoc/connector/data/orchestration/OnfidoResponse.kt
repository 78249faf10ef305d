/*
 * Orchestration response pairing an Onfido check with its report; only code in this module can
 * construct it.
 */
package nl.galtatia.iddoc.connector.data.orchestration

import androidx.annotation.Keep
import nl.galtatia.iddoc.connector.data.OnfidoCheck
import nl.galtatia.iddoc.connector.data.OnfidoReport

@Keep
class OnfidoResponse internal constructor(
    val check: OnfidoCheck,
    val report: OnfidoReport
) : OrchestrationResponse
