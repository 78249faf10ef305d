/*
 * Builds passport images as CompositeDrawables whose layers are vector resources, each tinted with
 * a color looked up in UIResources. There are two forms: a closed front with three layers and an
 * open spread with two, each in side-view and vertical versions. DocumentPhoneAnimation uses the
 * side views and VerticalPhoneAnimation the vertical ones. Every call looks up the colors again
 * and returns a new drawable.
 */
package com.pelmelin.nfc.animations

import android.content.Context
import android.graphics.drawable.Drawable
import com.pelmelin.core.components.CompositeDrawable
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.utils.getTintedDrawable
import com.pelmelin.nfc.R

internal object PassportDrawables {

    /**
     * Layers are added in this order: inner pages with the inner page color, then the cover with
     * the passport color, then the ornaments with the symbol color.
     */
    fun passportFrontDrawable(context: Context, uiResources: UIResources): Drawable {
        val passportColor = uiResources.get(context, UIResources.ReadIDColor.PASSPORT_COLOR)
        val passportSymbolColor = uiResources.get(context, UIResources.ReadIDColor.PASSPORT_SYMBOL_COLOR)
        val innerPageColor = uiResources.get(context, UIResources.ReadIDColor.PASSPORT_INNER_PAGE_COLOR)

        return CompositeDrawable().apply {
            addDrawable(context.resources.getTintedDrawable(R.drawable.readid_svg_passport_front_sideview_inside_only, innerPageColor))
            addDrawable(context.resources.getTintedDrawable(R.drawable.readid_svg_passport_front_sideview_outside_only, passportColor))
            addDrawable(context.resources.getTintedDrawable(R.drawable.readid_svg_passport_front_sideview_outside_ornaments, passportSymbolColor))
        }
    }

    /**
     * Uses the same three layers, order and colors as passportFrontDrawable, taken from the
     * vertical resources.
     */
    fun passportVerticalFrontDrawable(context: Context, uiResources: UIResources): Drawable {
        val passportColor = uiResources.get(context, UIResources.ReadIDColor.PASSPORT_COLOR)
        val passportSymbolColor = uiResources.get(context, UIResources.ReadIDColor.PASSPORT_SYMBOL_COLOR)
        val innerPageColor = uiResources.get(context, UIResources.ReadIDColor.PASSPORT_INNER_PAGE_COLOR)

        return CompositeDrawable().apply {
            addDrawable(context.resources.getTintedDrawable(R.drawable.readid_svg_passport_front_sideview_vertical_inside_only, innerPageColor))
            addDrawable(context.resources.getTintedDrawable(R.drawable.readid_svg_passport_front_sideview_vertical_outside_only, passportColor))
            addDrawable(context.resources.getTintedDrawable(R.drawable.readid_svg_passport_front_sideview_vertical_outside_ornaments, passportSymbolColor))
        }
    }

    /**
     * Passes only the two layer resources; buildLayeredDrawable chooses the colors.
     */
    fun passportOpenDrawable(context: Context, uiResources: UIResources): Drawable {
        return buildLayeredDrawable(
            context,
            uiResources,
            R.drawable.readid_svg_passport_open_sideview_background,
            R.drawable.readid_svg_passport_open_sideview_content
        )
    }

    fun passportOpenVerticalDrawable(context: Context, uiResources: UIResources): Drawable {
        return buildLayeredDrawable(
            context,
            uiResources,
            R.drawable.readid_svg_passport_open_sideview_vertical_background,
            R.drawable.readid_svg_passport_open_sideview_vertical_content
        )
    }

    /**
     * drawableBack is tinted with the inner page color and added first. drawableFront is tinted
     * with the inner page content color and added second.
     */
    private fun buildLayeredDrawable(
        context: Context,
        resources: UIResources,
        drawableBack: Int,
        drawableFront: Int
    ): Drawable {
        val innerPageColor = resources.get(context, UIResources.ReadIDColor.PASSPORT_INNER_PAGE_COLOR)
        val innerPageContentColor = resources.get(context, UIResources.ReadIDColor.PASSPORT_INNER_PAGE_CONTENT_COLOR)

        return CompositeDrawable().apply {
            addDrawable(context.resources.getTintedDrawable(drawableBack, innerPageColor))
            addDrawable(context.resources.getTintedDrawable(drawableFront, innerPageContentColor))
        }
    }
}
