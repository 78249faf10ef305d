/*
 * Cancels the handler's scenario through a function on IadHandler's companion.
 */
package com.bellera.sdk.core.domain

import com.bellera.sdk.core.internal.IadHandler

class CancelScenarioCoroutine(private val handler: IadHandler) {
  suspend fun runWith() {
    IadHandler.Companion.cancelScenario(handler)
  }
}
