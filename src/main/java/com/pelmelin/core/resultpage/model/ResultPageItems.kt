/*
 * Mutates the rows in place, giving each row with a nonzero background a drawable that matches its
 * position in its run of adjacent nonzero-background rows. An empty list does nothing.
 */
package com.pelmelin.core.resultpage.model

import androidx.annotation.Keep
import com.pelmelin.core.R

@Keep
fun List<ResultPageItem>.setBackgrounds() {
    forEachIndexed { index, item ->
        with(item) {
            // Rows with 0 keep it and split runs. Earlier neighbours have already been rewritten,
            // but they stay nonzero, so each test still holds.
            if (backgroundResource != 0) {
                backgroundResource = when {
                    // Example: backgrounds [A, B, 0, C] become top, bottom, unchanged, single, and
                    // a one-row list gets single.
                    index != 0 && this@setBackgrounds[index - 1].backgroundResource != 0
                            && index != this@setBackgrounds.lastIndex
                            && this@setBackgrounds[index + 1].backgroundResource != 0
                    -> R.drawable.readid_row_background_middle
                    (index == 0 || this@setBackgrounds[index - 1].backgroundResource == 0)
                            && index != this@setBackgrounds.lastIndex
                            && this@setBackgrounds[index + 1].backgroundResource != 0
                    -> R.drawable.readid_row_background_top
                    index != 0
                            && this@setBackgrounds[index - 1].backgroundResource != 0
                            && (index == this@setBackgrounds.lastIndex
                            || this@setBackgrounds[index + 1].backgroundResource == 0)
                    -> R.drawable.readid_row_background_bottom
                    else -> R.drawable.readid_row_background_single
                }

            }
        }
    }
}
