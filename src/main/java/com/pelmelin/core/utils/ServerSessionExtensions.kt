package com.pelmelin.core.utils

import app.nfc.client.ClientServerNFCSession
import app.nfc.client.ConnectorReadIDSession
import nl.galtatia.iddoc.connector.api.Committable
import nl.galtatia.mrtd.model.ReadIDSession

/**
 * Expiry and closing of a session handed out by the document server (ConnectorReadIDSession);
 * a local session never expires and is never closed. The session's active-authentication
 * challenge carries the expiry.
 */
internal val ReadIDSession.isServerSessionExpired: Boolean
    get() = this is ConnectorReadIDSession && (nfcSession as? ClientServerNFCSession)?.isAaChallengeExpired() == true

/** A server session is closed once committed (or committing) or expired. */
internal fun ReadIDSession.isServerSessionClosed(): Boolean =
    this is ConnectorReadIDSession && (commitStatus != Committable.CommitStatus.UNCOMMITTED || isServerSessionExpired)
