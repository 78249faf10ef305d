/*
 * Fetches the handler's camera recorder through IadHandler's companion and prepares it with the
 * handler's context.
 */
package com.bellera.sdk.core.domain

import com.bellera.sdk.core.internal.IadHandler

class IadScenarioCompleteCoroutine(private val handler: IadHandler) {
  suspend fun runWith() {
    val recorder = IadHandler.Companion.cameraRecorder(handler)
    recorder.prepareCamera(
      context = handler.context
    )
  }
}
