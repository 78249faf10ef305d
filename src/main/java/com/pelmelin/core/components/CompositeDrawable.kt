/*
 * Draws a set of child drawables as one, painting each onto the same canvas in the order they were
 * added. The children live in a DrawableState list that is also returned as the constant state, so
 * every drawable created from that state shares one list until mutate() gives an instance its own
 * copy. Bounds, alpha and color filter are pushed to every child. Alpha and intrinsic size are
 * read from the first child only.
 */
package com.pelmelin.core.components

import androidx.core.graphics.drawable.DrawableCompat
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import androidx.annotation.Keep

@Keep
internal class CompositeDrawable private constructor(
    private var state: DrawableState
) : Drawable() {
    /**
     * Set once mutate() has copied the state, so later calls do not copy it again.
     */
    private var mutated = false

    constructor() : this(DrawableState())

    /**
     * Null while the list is empty, which makes the getters below fall back to their defaults.
     */
    private val firstDrawable: Drawable?
        get() = state.getDrawables().firstOrNull()

    fun addDrawable(drawable: Drawable?) {
        if (drawable != null) {
            state.getDrawables().add(drawable)
        }
    }

    override fun draw(canvas: Canvas) {
        state.getDrawables().forEach { it.draw(canvas) }
    }

    private class DrawableState : ConstantState {
        private val drawables = mutableListOf<Drawable>()
        fun getDrawables(): MutableList<Drawable> = drawables

        override fun getChangingConfigurations(): Int = 0

        override fun newDrawable(): Drawable =
            CompositeDrawable(this)

        private fun copyDrawable(drawable: Drawable): Drawable {
            // A child without a constant state cannot be cloned, so the same instance ends up in
            // both lists.
            val state = drawable.constantState ?: return drawable
            return state.newDrawable().apply {
                DrawableCompat.setLayoutDirection(this, DrawableCompat.getLayoutDirection(drawable))
                // The clone takes over the source's bounds, level and layout direction so it draws
                // in the same place and state.
                bounds = drawable.bounds
                setLevel(drawable.level)
            }
        }

        constructor()

        constructor(other: DrawableState) {
            other.drawables.forEach { drawable ->
                drawables.add(copyDrawable(drawable))
            }
        }
    }

    /**
     * With no children this reports fully opaque (0xFF), even though setAlpha has nothing to apply
     * to.
     */
    override fun getAlpha(): Int = firstDrawable?.let { DrawableCompat.getAlpha(it) } ?: 0xFF

    override fun getConstantState(): ConstantState = state

    /**
     * -1 is the Drawable convention for "no intrinsic size", used when there are no children.
     */
    override fun getIntrinsicHeight(): Int = firstDrawable?.intrinsicHeight ?: -1

    override fun getIntrinsicWidth(): Int = firstDrawable?.intrinsicWidth ?: -1

    /**
     * Children may differ in opacity, so no single pixel format is claimed.
     */
    override fun getOpacity(): Int = PixelFormat.UNKNOWN

    override fun mutate(): Drawable = apply {
        // If super.mutate() returned a different object, this instance is left unchanged.
        // Otherwise the list is copied and each copied child is mutated, so changes stop reaching
        // drawables that share the old state.
        if (!mutated && super.mutate() === this) {
            state = DrawableState(state)
            state.getDrawables().forEach { it.mutate() }
            mutated = true
        }
    }

    override fun setAlpha(alpha: Int) {
        state.getDrawables().forEach { it.alpha = alpha }
    }

    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        // The super call keeps this drawable's own bounds in step with what the children receive.
        super.setBounds(left, top, right, bottom)
        state.getDrawables().forEach { it.setBounds(left, top, right, bottom) }
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        state.getDrawables().forEach { it.colorFilter = colorFilter }
    }
}
