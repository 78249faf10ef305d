/*
 * Reads SystemClock.uptimeMillis, which stops during deep sleep, and gives elapsed milliseconds
 * between two readings by subtraction.
 */
package app.document.capture

import android.os.SystemClock

object UptimeClock {

  fun now(): Timestamp {
    return Timestamp(SystemClock.uptimeMillis())
  }

  class Timestamp(private val uptimeMillis: Long) {
    fun elapsedSince(earlierTime: Timestamp): Long {
      return uptimeMillis - earlierTime.uptimeMillis
    }
  }
}
