/*
 * Keeps only fixed frame-rate ranges, where lower equals upper bound.
 */
package camera.fps

import android.util.Range

object FpsRangeFilter {

    @JvmStatic
    fun filterFixedRanges(from: Set<Range<Int>>): Set<Range<Int>> {
        return from.filterTo(mutableSetOf()) { it.upper == it.lower }
    }
}
