// Stand-in for the bank-transfer wizard library's style types (not served by any registry): only
// the members the app calls.
package com.daltelor.xs2awizard.components.theme.styles

import com.daltelor.xs2awizard.components.theme.interop.XS2AColor

class ButtonStyle(val backgroundColor: XS2AColor, val textColor: XS2AColor)

class ParagraphStyle(val backgroundColor: XS2AColor, val textColor: XS2AColor)

class PaddingMarginConfiguration(val all: Int)

enum class LogoVariation { STANDARD, WHITE, BLACK }

enum class TextFieldType { NORMAL, OUTLINED }

sealed class SizeConstraint {
    object FillMaxWidth : SizeConstraint()
    object WrapContent : SizeConstraint()
}
