package com.bellera.sdk.core.model

/**
 * Base class for all events that can be emitted by the SDK.
 */
sealed class BelleraEvent
