// Stand-in for the bank-transfer wizard library's theme value types (not served by any registry):
// only the members the app calls.
package com.daltelor.xs2awizard.components.theme.interop

import androidx.annotation.ColorInt

class XS2AColor(@ColorInt val color: Int)

class XS2AShape(val size: Int, val type: ShapeType) {
    enum class ShapeType { ROUNDED, CUT }
}

enum class XS2AAlignmentHorizontal { START, CENTER_HORIZONTALLY, END }
