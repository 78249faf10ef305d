/*
 * Keeps the best capture frame seen so far, judged by its preview quality result, and decides when
 * the search can stop. Each offer compares the frame with the current best; the first accepted
 * frame starts a timer, and each later replacement raises the improvement count and records the
 * elapsed time. progress and isDone weigh that count and the time since the first good frame
 * against fixed limits. reset clears the state for a new search.
 */
package app.capture

import android.util.Log
import kotlin.math.max
import kotlin.math.min

class BestFramePicker {
    var bestFrame: CaptureResult? = null
        private set

    var improvementCount: Int? = null
        private set

    var elapsedToBest: Int? = null
        private set

    var frameCount: Int? = null
        private set

    private var startTime: Long = 0
    private var finished = false

    fun offer(frame: CaptureResult): Boolean {
        var offered: Boolean = false

        val newResult = frame.previewResult.qualityResult
        // Frames without a quality result are always skipped.
        if (newResult != null && newResult.isBetterThan(bestFrame?.previewResult?.qualityResult)) {
            if (bestFrame == null) {
                // The first accepted frame's timestamp starts the timer, so elapsedToBest and the
                // timeout are measured from it rather than from the first offered frame.
                startTime = frame.timestamp
                improvementCount = 0
                elapsedToBest = 0
                Log.d("BestFramePicker", "First good frame found: starting timer")
            } else {
                val count: Int? = improvementCount
                improvementCount = if (count != null) count + 1 else 1
                Log.d("BestFramePicker", "Replacing frame with better one, improvement count is: $improvementCount")
                elapsedToBest = (frame.timestamp - startTime).toInt()
            }
            bestFrame = frame

            offered = true
        } else {
            Log.d("BestFramePicker", "Skipping not-so-good frame")
        }

        // Frames are only counted once a good frame has set startTime, so frames offered before it
        // are not counted; the frame that set it is.
        if (startTime != 0L) {
            val count: Int? = frameCount
            frameCount = if (count != null) count + 1 else 1
        }

        return offered
    }

    fun progress(timestamp: Long): Float {
        val improvementCount = this.improvementCount
        return if (bestFrame != null && improvementCount != null) {
            // The larger of the two ratios wins, capped at 1; for example 1500 ms elapsed gives
            // 0.5 and 6 improvements gives 0.4, so progress is 0.5.
            min(1.0f, max(
                (timestamp - startTime).toFloat() / FAILSAFE_TIMEOUT_MILLIS,
                improvementCount.toFloat() / REQUIRED_IMPROVEMENTS))
        } else {
            0f
        }
    }

    fun isDone(timestamp: Long): Boolean {
        val improvementCount = this.improvementCount
        if (bestFrame == null || improvementCount == null) {
            return false
        }

        if (finished) {
            return true
        } else if (timestamp >= startTime + FAILSAFE_TIMEOUT_MILLIS) {
            return true
        }
        return improvementCount >= REQUIRED_IMPROVEMENTS
    }

    fun reset() {
        bestFrame = null
        startTime = 0L

        improvementCount = null
        elapsedToBest = null
        frameCount = null
    }

    companion object {
        private const val FAILSAFE_TIMEOUT_MILLIS: Int = 3000
        private const val REQUIRED_IMPROVEMENTS: Int = 15
    }
}
