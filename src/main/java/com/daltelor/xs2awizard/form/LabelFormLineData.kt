package com.daltelor.xs2awizard.form

import kotlinx.serialization.Serializable

/**
 * A line of [FormLineData] that holds a label.
 */
@Serializable
abstract class LabelFormLineData : FormLineData() {
    /**
     * Non-nullable, so every subclass must provide a label value.
     */
    abstract val label: String
}
