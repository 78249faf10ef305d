package com.pelmelin.core.events

import androidx.annotation.Keep

/**
 * Fixed event name; no other state is carried.
 */
@Keep
class VIZScanStarted : ReadIDEvent("viz_scan_started")
