/*
 * Pointer node that forwards input to a delegate running invokeWithScope, keeps the pressed flag
 * that handler reads, and takes touch bounds from TouchBoundsProvider.
 */
package ui.gesture

import a4.a0_2
import a4.e0_2
import a4.i_2
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import o4.a1_2
import o4.q_2
import o4.s_2
import o4.y0_2
import u4.k_2
import u4.m_2
import u4.x1_2

open class TapGestureNode(
    var onTap: () -> Unit
) : m_2(), x1_2, i_2, a0_2 {
    internal var pressed: Boolean = false
    private val delegate: a1_2 = I2(y0_2.a(PointerInputEventHandler {
        a2.a0_2.d(this) {
            invokeWithScope(this)
        }
    }))

    override fun A1(
        pointerEvent: q_2,
        pass: s_2,
        bounds: Long
    ) {
        return delegate.A1(
            pointerEvent,
            pass,
            bounds
        )
    }

    override fun e2(pointerEvent: e0_2) {
        // Updated on each such event, so the next handler run sees the latest state.
        pressed = pointerEvent.a()
    }

    override fun P0(): Long = TouchBoundsProvider.instance().expansionFor(k_2.m(this))

    override fun l1() {
        delegate.l1()
    }
}
