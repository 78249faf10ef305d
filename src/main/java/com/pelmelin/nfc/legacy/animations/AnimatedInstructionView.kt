/*
 * Keeps an instruction animation hidden until shown and ties visibility to the animation: show
 * starts it and makes the view visible only while it is INVISIBLE, and hide stops it only when it
 * is not INVISIBLE, so repeated calls neither restart nor stop twice.
 */
package com.pelmelin.nfc.legacy.animations

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.pelmelin.core.legacy.animations.InstructionView
import com.pelmelin.nfc.viewmodels.NFCAnimationViewData

abstract class AnimatedInstructionView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    InstructionView<NFCAnimationViewData>(context, attrs, defStyleAttr) {
    init {
        this.visibility = View.INVISIBLE
    }

    fun show() {
        if (this.visibility == View.INVISIBLE) {
            this.start()
            this.visibility = View.VISIBLE
        }
    }

    fun hide() {
        if (this.visibility == View.INVISIBLE) {
            return
        }
        this.stop()
        this.visibility = View.INVISIBLE
    }
}
