/*
 * Waits for a first pointer event, checks its type and position, then follows that pointer until
 * it moves past a distance threshold, when onTap runs. The node's pressed flag decides which pass
 * is awaited and whether b0_2.a runs. After the tap, the same pointer's changes are consumed until
 * no match remains.
 */
package ui.gesture

import a2.t1_2
import a2.u1_2
import a4.b0_2
import b4.f_2
import o4.b_2
import o4.c0_2
import o4.d0_2
import o4.r0_2
import o4.s_2

internal suspend fun TapGestureNode.invokeWithScope(scope: b_2) {
    val down = t1_2.c(scope, true, s_2.Initial)
    val type = down.o()

    if (!r0_2.i(type, r0_2.b.c()) && !r0_2.i(down.o(), r0_2.b.a())) {
        return
    }

    // Position packs float bits in a Long, x in the high 32 bits and y in the low; size packs two
    // ints alike.
    val downX = Float.intBitsToFloat((down.i() shr 32).toInt())
    val downY = Float.intBitsToFloat((down.i() and 0xFFFFFFFFL).toInt())
    val targetWidth = (scope.c() shr 32).toInt()
    val targetHeight = (scope.c() and 0xFFFFFFFFL).toInt()

    val withinBounds = downX >= 0 && downX < targetWidth &&
            downY >= 0 && downY < targetHeight

    // A pressed node or an in-bounds start waits on the Initial pass; otherwise Main is used.
    val waitPass = if (pressed || withinBounds) {
        s_2.Initial
    } else {
        s_2.Main
    }

    var event = scope.R(waitPass)
    lateinit var change: d0_2

    while (true) {
        // No matching change for the tracked pointer ends the gesture without a tap.
        change = event.c().firstOrNull { input ->
            !input.q() && c0_2.b(input.f(), down.f()) && input.j()
        } ?: return

        if (change.p() - down.p() >= scope.viewConfiguration.c() ||
            u1_2.b(event)
        ) {
            return
        }

        // Moving past the touch slop while still pressed triggers the tap
        if (f_2.k(f_2.p(change.i(), down.i())) > scope.viewConfiguration.d()) {
            break
        }

        event = scope.R(waitPass)
    }

    if (!pressed) {
        b0_2.a(this)
    }

    onTap()

    change.a()

    // Consume the tracked pointer's changes until it is lifted
    while (true) {
        val current = scope.R(s_2.Initial)
        val stillDown = current.c().firstOrNull {
            !it.q() && c0_2.b(it.f(), down.f()) && it.j()
        }
        if (stillDown == null) break

        stillDown.a()
    }
}
