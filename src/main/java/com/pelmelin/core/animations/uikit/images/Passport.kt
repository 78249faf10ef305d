/*
 * Draws the pages of a stylized TD3 passport as Compose shapes, each sized from one width value.
 * Every public page calls BasicPassportPage, which supplies the rounded surface, the colors and a
 * box for content. The cover and barcode pages are laid out tall and then turned by rotate(90f),
 * so they show in the same landscape frame as the photo and blank pages. Any sizes inside a page
 * are fractions of that page's derived height or width, so the whole drawing scales with the width
 * the caller passes.
 */
package com.pelmelin.core.animations.uikit.images

import androidx.annotation.Keep
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.res.stringResource
import com.pelmelin.core.R
import com.pelmelin.core.LocalUIResources
import com.pelmelin.core.animations.uikit.ReadIDAnimationDefaults
import com.pelmelin.core.animations.uikit.ReadIDBodyText
import com.pelmelin.core.animations.uikit.StylizedTextLine
import com.pelmelin.core.animations.uikit.utils.aspectRatio
import com.pelmelin.core.configuration.UIResources

/**
 * Keep stops code shrinking from removing or renaming these entry points, since they are public
 * and nothing else in this file calls them.
 */
@Keep
@Composable
fun PassportCoverPage(
    modifier: Modifier = Modifier,
    width: Dp,
) {
    // The page is laid out in portrait and then rotated, so its height is the width divided by the
    // landscape ratio; width 100dp gives about 142dp, which shows as 142 wide and 100 tall once
    // rotated.
    val height = width / .704f
    val roundCornerRadius = ReadIDAnimationDefaults.getTD3PassportCornerRadius(width)

    val uiResources = LocalUIResources.current
    // rotate only changes drawing, not layout bounds, so the caller still measures the unrotated
    // width by height box.
    BasicPassportPage(
        modifier = modifier
            .rotate(90f)
            .size(width = width, height = height),
        shape = RoundedCornerShape(
            topEnd = roundCornerRadius,
            bottomEnd = roundCornerRadius
        ),
        color = uiResources.get(UIResources.ReadIDColor.PASSPORT_COLOR),
        contentColor = uiResources.get(UIResources.ReadIDColor.PASSPORT_SYMBOL_COLOR),
        alignment = Alignment.TopCenter
    ) {
        // The globe sits at the top because of TopCenter alignment; with height 142dp it is inset
        // about 14dp and sized about 57dp.
        Icon(
            imageVector = getGlobe(),
            contentDescription = null,
            modifier = Modifier
                .padding(top = height * .1f)
                .size(height * .4f)
        )
        // This column fills the same box as the globe and stacks from the bottom, so the title and
        // symbol sit in the lower part without pushing the globe down.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(bottom = height * .1f),
            verticalArrangement = Arrangement.spacedBy(height * .05f, Alignment.Bottom),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            ReadIDBodyText(
                text = stringResource(R.string.readid_passport),
                isBodyTextOn = true,
                textStyle = TextStyle(
                    fontSize = (height * .075f).value.sp,
                    fontWeight = FontWeight.Bold
                )
            )
            Icon(
                imageVector = getNfcSymbol(),
                contentDescription = null,
                modifier = Modifier
                    .height(height * .1f)
                    .aspectRatio(getNfcSymbol())
            )
        }
    }
}

@Keep
@Composable
fun PassportPhotoPage(
    modifier: Modifier = Modifier,
    width: Dp,
) {
    // Landscape page: width 100dp gives a height of 70.4dp, the inverse of the ratio used by the
    // rotated pages.
    val height = width * .704f
    val roundCornerRadius = ReadIDAnimationDefaults.getTD3PassportCornerRadius(width)

    BasicPassportPage(
        modifier = modifier.size(width = width, height = height),
        shape = RoundedCornerShape(
            bottomStart = roundCornerRadius,
            bottomEnd = roundCornerRadius
        )
    ) {
        // Inside the 10 percent vertical padding, 80 percent of the height is left; the three rows
        // take 10, 45 and 15 percent, so SpaceEvenly spreads the last 10 percent.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = width * .05f, vertical = height * .1f),
            verticalArrangement = Arrangement.SpaceEvenly,
            horizontalAlignment = Alignment.Start
        ) {
            // The two text columns take 25 and 60 percent of the width out of the 90 percent left
            // after horizontal padding, so SpaceEvenly shares 5 percent between them.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(height * .1f),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxHeight()
                        .width(width * .25f),
                    verticalArrangement = Arrangement.SpaceEvenly,
                    horizontalAlignment = Alignment.Start
                ) {
                    val textHeight = height * .015f
                    StylizedTextLine(modifier = Modifier.fillMaxWidth(), heightSize = textHeight)
                    StylizedTextLine(modifier = Modifier.fillMaxWidth(), heightSize = textHeight)
                    StylizedTextLine(modifier = Modifier.fillMaxWidth(), heightSize = textHeight)
                }

                Column(
                    modifier = Modifier
                        .width(width * .6f)
                        .fillMaxHeight(),
                    verticalArrangement = Arrangement.SpaceEvenly,
                    horizontalAlignment = Alignment.Start
                ) {
                    StylizedTextLine(modifier = Modifier.fillMaxWidth(), heightSize = height * .03f)
                    StylizedTextLine(
                        modifier = Modifier.fillMaxWidth(.5f),
                        heightSize = height * .02f
                    )
                }
            }

            // The face image, the 5 percent gap and the 30 percent text column use 60 percent of
            // the width, leaving space to the right.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(height * .45f),
                horizontalArrangement = Arrangement.spacedBy(width * .05f),
                verticalAlignment = Alignment.Top
            ) {
                Icon(
                    imageVector = getDocumentFaceImage(),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxHeight()
                        .width(width * .25f)
                )
                Column(
                    modifier = Modifier
                        .fillMaxHeight()
                        .width(width * .3f),
                    verticalArrangement = Arrangement.spacedBy(height * .06f, Alignment.CenterVertically),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Each pair is two 1.5 percent lines with a 2 percent gap, about 5 percent of
                    // the height; four pairs with three 6 percent gaps take about 38 percent,
                    // which fits the 45 percent row.
                    repeat(4) {
                        PassportPhotoPageStylizedTextLines(height)
                    }
                }
            }

            TravelDocumentMrzText(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(height * .15f),
                width = height,
                format = MrzDocumentFormat.TD3_PASSPORT,
                textStyle = TextStyle(
                    fontSize = (height * .06f).value.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily(Font(R.font.readid_ocr_b))
                )
            )
        }
    }
}

@Keep
@Composable
fun PassportBlankPage(
    modifier: Modifier = Modifier,
    width: Dp
) {
    // With no content, the blank page is only the rounded surface, the same size and corner shape
    // as the photo page.
    val roundCornerRadius = ReadIDAnimationDefaults.getTD3PassportCornerRadius(width)
    BasicPassportPage(
        modifier = modifier.size(
            width = width,
            height = width * .704f
        ),
        shape = RoundedCornerShape(
            bottomStart = roundCornerRadius,
            bottomEnd = roundCornerRadius
        )
    )
}

/**
 * Like the cover page, this page is laid out tall and rotated, so the rounded top-end and
 * bottom-end corners show along the bottom edge.
 */
@Keep
@Composable
fun PassportBarcodePage(
    modifier: Modifier = Modifier,
    width: Dp
) {
    val height = width / .704f
    val roundCornerRadius = ReadIDAnimationDefaults.getTD3PassportCornerRadius(width)
    BasicPassportPage(
        modifier = modifier
            .rotate(90f)
            .size(width = width, height = height),
        shape = RoundedCornerShape(
            topEnd = roundCornerRadius,
            bottomEnd = roundCornerRadius
        ),
        alignment = Alignment.BottomCenter
    ) {
        // BottomCenter alignment plus bottom padding of 7.5 percent of the height keeps the
        // barcode off the page edge.
        Icon(
            imageVector = getBarcode(),
            contentDescription = null,
            modifier = Modifier
                .padding(bottom = height * .075f)
                .height(height * .12f)
                .aspectRatio(getBarcode())
        )
    }
}

/**
 * Default colors are read from LocalUIResources when the caller does not pass its own, so only the
 * cover needs to override them.
 */
@Composable
private fun BasicPassportPage(
    modifier: Modifier = Modifier,
    shape: Shape,
    color: Color = LocalUIResources.current.get(UIResources.ReadIDColor.PASSPORT_INNER_PAGE_COLOR),
    contentColor: Color = LocalUIResources.current.get(UIResources.ReadIDColor.PASSPORT_INNER_PAGE_CONTENT_COLOR),
    alignment: Alignment = Alignment.TopStart,
    content: @Composable BoxScope.() -> Unit = {},
) {
    // Surface clips to the given shape and sets LocalContentColor from contentColor, which the
    // icons use for their tint and which the text line helper reads.
    Surface(
        modifier = modifier,
        shape = shape,
        color = color,
        contentColor = contentColor
    ) {
        // The box fills the surface so the alignment refers to the whole page rather than to the
        // content's own size.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = alignment
        ) {
            content()
        }
    }
}

/**
 * Draws one label and value pair; the sizes are fractions of the number passed in, which here is
 * the page height.
 */
@Composable
private fun PassportPhotoPageStylizedTextLines(
    width: Dp
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(width * .02f),
        horizontalAlignment = Alignment.Start
    ) {
        // The shorter, fainter line at 40 percent alpha sets it apart from the full-width line
        // below it at 80 percent alpha, both derived from the surface's content color.
        StylizedTextLine(
            modifier = Modifier.fillMaxWidth(.5f),
            heightSize = width * .015f,
            color = LocalContentColor.current.copy(alpha = .4f)
        )
        StylizedTextLine(
            modifier = Modifier.fillMaxWidth(),
            heightSize = width * .015f,
            color = LocalContentColor.current.copy(alpha = .8f)
        )
    }
}
