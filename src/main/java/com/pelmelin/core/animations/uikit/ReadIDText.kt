/*
 * Renders text for the ReadID UI, with every path ending in a Material Text call. Both body
 * overloads can uppercase the text, using the BUTTON_ALL_CAPS flag from LocalUIResources by
 * default, and use ReadIDTextDefaults.textStyle() unless a style is given. The title variant
 * builds its style from the title color, size dimension and font, then hands off to the String
 * body overload.
 */
package com.pelmelin.core.animations.uikit

import androidx.annotation.Keep
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.toUpperCase
import androidx.compose.ui.unit.sp
import com.pelmelin.core.R
import com.pelmelin.core.LocalUIResources
import com.pelmelin.core.configuration.UIResources

/**
 * Uppercasing an AnnotatedString keeps its span styles on the same ranges, so styled parts of the
 * text survive the case change.
 */
@Keep
@Composable
fun ReadIDBodyText(
    text: AnnotatedString,
    modifier: Modifier = Modifier,
    shouldMakeWholeStringUppercase: Boolean = LocalUIResources.current.get(UIResources.ReadIDBoolean.BUTTON_ALL_CAPS),
    style: TextStyle = ReadIDTextDefaults.textStyle()
) {
    Text(
        text = if (shouldMakeWholeStringUppercase) text.toUpperCase() else text,
        modifier = modifier,
        style = style
    )
}

/**
 * No caps flag is passed on, so titles are also uppercased whenever BUTTON_ALL_CAPS is true.
 */
@Keep
@Composable
fun ReadIDTitleText(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle = TextStyle(
        color = LocalUIResources.current.get(UIResources.ReadIDColor.TITLE_COLOR),
        fontSize = dimensionResource(R.dimen.readid_text_size_title).value.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = FontFamily(
            Font(R.font.readid_title_font)
        )
    )
) {
    // Marks the title as a heading for accessibility services.
    ReadIDBodyText(
        text = text,
        modifier = modifier.semantics(mergeDescendants = false) {
            // Because mergeDescendants is false, only this node is marked as a heading, and it
            // does not take in its children's semantics.
            heading()
        },
        style = style
    )
}

/**
 * Kotlin's uppercase() ignores the device locale, so "title" always becomes "TITLE".
 */
@Keep
@Composable
fun ReadIDBodyText(
    text: String,
    modifier: Modifier = Modifier,
    shouldMakeWholeStringUppercase: Boolean = LocalUIResources.current.get(UIResources.ReadIDBoolean.BUTTON_ALL_CAPS),
    style: TextStyle = ReadIDTextDefaults.textStyle()
) {
    Text(
        text = if (shouldMakeWholeStringUppercase) text.uppercase() else text,
        modifier = modifier,
        style = style
    )
}
