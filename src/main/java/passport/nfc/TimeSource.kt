/*
 * Pairs an uptime reading with a wall-clock reading. Intervals use only uptime, so changes to the
 * wall clock do not affect them.
 */
package passport.nfc

import android.os.SystemClock

object TimeSource {

    @JvmStatic
    fun now(): TimeStamp = TimeStamp(
        uptimeMillis = SystemClock.uptimeMillis(),
        wallClockMillis = System.currentTimeMillis()
    )

    class TimeStamp(
        private val uptimeMillis: Long,
        val wallClockMillis: Long
    ) {
        // The result is negative if earlierTime was taken after this stamp.
        fun elapsedSince(earlierTime: TimeStamp): Long {
            return uptimeMillis - earlierTime.uptimeMillis
        }
    }
}
