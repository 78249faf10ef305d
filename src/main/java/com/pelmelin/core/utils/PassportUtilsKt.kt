/*
 * Builds passport illustrations by tinting vector drawables with colors read from UIResources. The
 * front cover and inner pages stack two tinted layers in a CompositeDrawable, one for the shape
 * and one for its ornaments or content. The data and empty inner pages share one builder and
 * differ only in the content layer.
 */
package com.pelmelin.core.utils

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import androidx.core.content.res.ResourcesCompat
import com.pelmelin.core.R
import com.pelmelin.core.components.CompositeDrawable
import com.pelmelin.core.configuration.UIResources

/**
 * Tints the loaded drawable in place and returns it, with no theme applied; the result is null
 * only when ResourcesCompat yields no drawable.
 */
@Keep
fun Resources.getTintedDrawable(@DrawableRes id: Int, @ColorInt color: Int): Drawable? {
    return ResourcesCompat.getDrawable(this, id, null)?.apply {
        setTint(color)
    }
}

/**
 * Single-layer back cover, so it passes on the nullable result of getTintedDrawable.
 */
@Keep
fun getPassportBackDrawable(context: Context, uiResources: UIResources): Drawable? {
    val passportColor = uiResources.get(context, UIResources.ReadIDColor.PASSPORT_COLOR)
    return context.resources.getTintedDrawable(
        R.drawable.readid_svg_passport_back,
        passportColor
    )
}

/**
 * Always returns a composite, even when a layer comes back null, since addDrawable accepts a
 * nullable drawable.
 */
@Keep
fun getPassportFrontDrawable(context: Context, uiResources: UIResources): Drawable {
    val passportColor = uiResources.get(context, UIResources.ReadIDColor.PASSPORT_COLOR)
    val passportSymbolColor = uiResources.get(context, UIResources.ReadIDColor.PASSPORT_SYMBOL_COLOR)
    return CompositeDrawable().apply {
        addDrawable(context.resources.getTintedDrawable(R.drawable.readid_svg_passport_front_only, passportColor))
        addDrawable(context.resources.getTintedDrawable(R.drawable.readid_svg_passport_front_ornaments, passportSymbolColor))
    }
}

/**
 * drawableId supplies the content layer, tinted with the inner-page content color over the page
 * shape tinted with the inner-page color.
 */
@Keep
fun getPassportInnerCustomPageDrawable(
    context: Context,
    uiResources: UIResources,
    @DrawableRes drawableId: Int
): Drawable {
    val scanningAnimationContainerPageColor = uiResources.get(context, UIResources.ReadIDColor.PASSPORT_INNER_PAGE_COLOR)
    val passportPageContentColor = uiResources.get(context, UIResources.ReadIDColor.PASSPORT_INNER_PAGE_CONTENT_COLOR)
    return CompositeDrawable().apply {
        addDrawable(context.resources.getTintedDrawable(R.drawable.readid_svg_passport_page_only, scanningAnimationContainerPageColor))
        addDrawable(context.resources.getTintedDrawable(drawableId, passportPageContentColor))
    }
}

@Keep
fun getPassportInnerDataPageDrawable(context: Context, uiResources: UIResources): Drawable {
    return getPassportInnerCustomPageDrawable(context, uiResources, R.drawable.readid_svg_passport_data_page_content)
}

@Keep
fun getPassportInnerEmptyPageDrawable(context: Context, uiResources: UIResources): Drawable {
    return getPassportInnerCustomPageDrawable(context, uiResources, R.drawable.readid_svg_passport_page_border)
}
