// Stand-in for the bank-transfer wizard library's form-line base type (not served by any registry):
// the project's form lines (ParagraphLineData, LogoLineData, ...) extend it; the stand-in wizard
// builds its screens from them.
package com.daltelor.xs2awizard.form

import kotlinx.serialization.Serializable

@Serializable
abstract class FormLineData
