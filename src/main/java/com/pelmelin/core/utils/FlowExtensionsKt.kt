package com.pelmelin.core.utils

import androidx.annotation.Keep
import com.pelmelin.core.flows.base.Flow
import nl.galtatia.iddoc.connector.api.Committable

/**
 * An extension function for Flow to indicate that it is a server-client flow. checks if [Flow.readIDSession] is of type [Committable] or
 * [Flow.accessKey] is not `null` or [Flow.oAuthToken] is not `null`.
 * @return `true` if the flow that the extension function was called on is a server client flow, `false` otherwise.
 */
@Keep
fun Flow.isClientServerSession(): Boolean {
    // A session is treated as client-server if any one of the three is present: a Committable
    // session, an access key or an OAuth token.
    return readIDSession is Committable || accessKey != null || oAuthToken != null
}
