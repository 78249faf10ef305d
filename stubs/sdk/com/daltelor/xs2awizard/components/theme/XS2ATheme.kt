// Stand-in for the bank-transfer wizard library's theme (not served by any registry): the
// constructor the app calls; the stand-in wizard paints its screens with it.
package com.daltelor.xs2awizard.components.theme

import com.daltelor.xs2awizard.components.theme.interop.XS2AAlignmentHorizontal
import com.daltelor.xs2awizard.components.theme.interop.XS2AColor
import com.daltelor.xs2awizard.components.theme.interop.XS2AShape
import com.daltelor.xs2awizard.components.theme.styles.ButtonStyle
import com.daltelor.xs2awizard.components.theme.styles.LogoVariation
import com.daltelor.xs2awizard.components.theme.styles.PaddingMarginConfiguration
import com.daltelor.xs2awizard.components.theme.styles.ParagraphStyle
import com.daltelor.xs2awizard.components.theme.styles.SizeConstraint
import com.daltelor.xs2awizard.components.theme.styles.TextFieldType

class XS2ATheme(
    val tintColor: XS2AColor,
    val onTintColor: XS2AColor,
    val errorColor: XS2AColor,
    val backgroundColor: XS2AColor,
    val surfaceColor: XS2AColor,
    val onBackgroundColor: XS2AColor,
    val onSurfaceColor: XS2AColor,
    val textColor: XS2AColor,
    val logoVariation: LogoVariation,
    val inputBackgroundColor: XS2AColor,
    val inputBorderColor: XS2AColor,
    val inputShape: XS2AShape,
    val inputType: TextFieldType,
    val submitButtonStyle: ButtonStyle,
    val backButtonStyle: ButtonStyle,
    val abortButtonStyle: ButtonStyle,
    val restartButtonStyle: ButtonStyle,
    val redirectButtonStyle: ButtonStyle,
    val buttonShape: XS2AShape,
    val buttonSize: SizeConstraint,
    val buttonHorizontalAlignment: XS2AAlignmentHorizontal,
    val errorParagraphStyle: ParagraphStyle,
    val infoParagraphStyle: ParagraphStyle,
    val warningParagraphStyle: ParagraphStyle,
    val paragraphShape: XS2AShape,
    val paragraphPadding: PaddingMarginConfiguration,
    val paragraphMargin: PaddingMarginConfiguration,
    val loadingIndicatorColor: XS2AColor,
    val loadingTextColor: XS2AColor,
)
