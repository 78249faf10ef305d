/*
 * Draws flat, stylized driving licence cards in Compose, with every size derived from one width
 * argument. Each public composable sets the height to 0.631 of the width and wraps its content in
 * drawBasicDrivingLicence, which supplies the rounded surface and colors. The back fills the card
 * with two columns of placeholder bars. Both fronts share drawFrontDrivingLicence, where
 * isGenericFormat removes the flag column and the MRZ strip and lets the title column span the
 * row. Text is drawn as StylizedTextLine bars, except the MRZ strip.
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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pelmelin.core.R
import com.pelmelin.core.animations.uikit.ReadIDAnimationDefaults
import com.pelmelin.core.animations.uikit.StylizedTextLine

/**
 * Back side of the card. For a width of 300 dp the height is 189.3 dp, and every padding, gap and
 * bar thickness below is a fraction of one of these two values.
 */
@Keep
@Composable
fun EUDrivingLicenceBack(
    modifier: Modifier = Modifier,
    width: Dp
) {
    // card height relative to its width
    val height = width * 0.631f

    // The corner radius also comes from width, so the card keeps the same rounding at any size.
    drawBasicDrivingLicence(
        shape = RoundedCornerShape(ReadIDAnimationDefaults.getDrivingLicenceCornerRadius(width)),
        modifier = modifier.size(width, height)
    ) {
        // The horizontal budget adds up exactly: padding 0.05 + column 0.20 + gap 0.10 + column
        // 0.60 + padding 0.05 = 1.00 of the width. Changing one fraction without adjusting another
        // will overflow or leave slack.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 0.05f * width, vertical = 0.10f * height),
            horizontalArrangement = Arrangement.spacedBy(0.10f * width)
        ) {
            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .width(0.20f * width),
                verticalArrangement = Arrangement.SpaceEvenly
            ) {
                // The two thin bars are grouped so they stay close together, and SpaceEvenly
                // spaces the group against the thicker bar below.
                Column(
                    verticalArrangement = Arrangement.spacedBy(0.02f * height)
                ) {
                    StylizedTextLine(
                        modifier = Modifier.fillMaxWidth(),
                        width = 0.02f * height,
                        color = LocalContentColor.current
                    )

                    StylizedTextLine(
                        modifier = Modifier.fillMaxWidth(),
                        width = 0.02f * height,
                        color = LocalContentColor.current
                    )
                }

                // No color is passed here, unlike the bars above.
                StylizedTextLine(
                    modifier = Modifier.fillMaxWidth(),
                    width = 0.03f * height
                )
            }

            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .width(0.60f * width),
                verticalArrangement = Arrangement.SpaceEvenly
            ) {
                // Twelve faint bars at alpha 0.3, spread evenly over the 80% of the height left
                // after the vertical padding.
                repeat(12) {
                    StylizedTextLine(
                        modifier = Modifier.fillMaxWidth(),
                        width = 0.015f * height,
                        color = LocalContentColor.current.copy(alpha = 0.3f)
                    )
                }
            }
        }
    }
}

/**
 * EU front: isGenericFormat = false adds the flag column and the MRZ strip.
 */
@Keep
@Composable
fun EUFrontDrivingLicence(
    modifier: Modifier = Modifier,
    width: Dp
) {
    val height = width * 0.631f

    drawBasicDrivingLicence(
        shape = RoundedCornerShape(ReadIDAnimationDefaults.getDrivingLicenceCornerRadius(width)),
        modifier = modifier.size(width, height)
    ) {
        drawFrontDrivingLicence(
            width = width,
            height = height,
            isGenericFormat = false
        )
    }
}

/**
 * Generic front: isGenericFormat = true, so there is no flag and no MRZ strip.
 */
@Keep
@Composable
fun GenericFrontDrivingLicenceFront(
    modifier: Modifier = Modifier,
    width: Dp
) {
    val height = width * 0.631f

    drawBasicDrivingLicence(
        shape = RoundedCornerShape(ReadIDAnimationDefaults.getDrivingLicenceCornerRadius(width)),
        modifier = modifier.size(width, height)
    ) {
        drawFrontDrivingLicence(
            width = width,
            height = height,
            isGenericFormat = true
        )
    }
}

/**
 * Provides the card body: a Surface with zero elevation and no border, so the card looks flat. Its
 * contentColor becomes LocalContentColor, which the bars read and fade with alpha. The default
 * colors come from color resources. The full-size Box gives content a BoxScope and applies
 * contentAlignment.
 */
@Composable
private fun drawBasicDrivingLicence(
    shape: Shape,
    modifier: Modifier = Modifier,
    color: Color = colorResource(R.color.readid_driving_license_color),
    contentColor: Color = colorResource(R.color.readid_driving_license_content_color),
    contentAlignment: Alignment = Alignment.TopStart,
    content: @Composable BoxScope.() -> Unit
) {
    Surface(
        modifier = modifier,
        shape = shape,
        color = color,
        contentColor = contentColor,
        tonalElevation = 0.dp,
        shadowElevation = 0.dp,
        border = null
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize(),
            contentAlignment = contentAlignment
        ) {
            content()
        }
    }
}

/**
 * Vertical budget for the EU format: padding 0.05×2 + header 0.15 + body 0.55 + MRZ 0.10 + two
 * gaps 0.05×2 = 1.00 of the height. The generic format drops the MRZ strip and one gap, so it uses
 * 0.85 and leaves the rest empty at the bottom.
 */
@Composable
private fun drawFrontDrivingLicence(
    width: Dp,
    height: Dp,
    isGenericFormat: Boolean
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 0.05f * width, vertical = 0.05f * height),
        verticalArrangement = Arrangement.spacedBy(0.05f * height)
    ) {
        // Header width in the EU format: 0.05 + 0.27 + gap 0.05 + 0.58 + 0.05 = 1.00 of the width.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(0.15f * height),
            horizontalArrangement = Arrangement.spacedBy(0.05f * width)
        ) {
            if (!isGenericFormat) {
                Column(
                    modifier = Modifier
                        .fillMaxHeight()
                        .width(0.27f * width),
                    horizontalAlignment = Alignment.End
                ) {
                    // Passes the header row height divided by 0.6666667, which is 1.5 times that
                    // height. For a 189.3 dp card the row is 28.4 dp and the value is 42.6 dp.
                    drawEuFlag((0.15f * height) / 0.6666667f)
                }
            }

            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .run {
                        // Without the flag column, the title column takes the whole header row.
                        if (isGenericFormat) {
                            fillMaxWidth()
                        } else {
                            this.width(0.58f * width)
                        }
                    },
                verticalArrangement = Arrangement.spacedBy(0.04f * height, Alignment.CenterVertically)
            ) {
                StylizedTextLine(
                    modifier = Modifier.fillMaxWidth(),
                    width = 0.03f * height
                )

                StylizedTextLine(
                    modifier = Modifier.fillMaxWidth(0.5f),
                    width = 0.02f * height
                )
            }
        }

        // The face column is 0.27 wide, the same as the flag column above it, so the two line up
        // vertically.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(0.55f * height),
            horizontalArrangement = Arrangement.spacedBy(0.05f * width)
        ) {
            // Icon tints the image with the current content color by default. A null
            // contentDescription marks the image as decorative.
            Icon(
                getDocumentFaceImage(),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxHeight()
                    .width(0.27f * width)
            )

            Column(
                modifier = Modifier
                    .width(0.30f * width)
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.spacedBy(0.10f * height, Alignment.CenterVertically)
            ) {
                // Five rows at about 0.015 of the height each, plus four gaps of 0.10, use 0.475
                // of the height. This fits inside the 0.55 body row.
                repeat(5) {
                    drawEuTextLines(width, height)
                }
            }
        }

        if (!isGenericFormat) {
            // Only the EU format shows the MRZ strip. The font size reuses the dp value of 8% of
            // the height as sp, so a 189.3 dp card gets 15.1 sp text.
            TravelDocumentMrzText(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(0.10f * height),
                width = height,
                documentFormat = MrzDocumentFormat.EU_DL,
                textStyle = TextStyle(
                    fontSize = (0.08f * height).value.sp,
                    fontWeight = FontWeight.Black,
                    fontFamily = FontFamily(Font(R.font.readid_ocr_b)),
                )
            )
        }
    }
}

/**
 * One field row: a short bar 2% of the width at alpha 0.4, then a bar with weight 1 that takes the
 * rest of the row's available width at alpha 0.8.
 */
@Composable
private fun drawEuTextLines(width: Dp, height: Dp) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(0.01f * width)
    ) {
        StylizedTextLine(
            modifier = Modifier.width(0.02f * width),
            width = 0.015f * height,
            color = LocalContentColor.current.copy(alpha = 0.4f),
        )

        StylizedTextLine(
            modifier = Modifier.weight(1f),
            width = 0.015f * height,
            color = LocalContentColor.current.copy(alpha = 0.8f),
        )
    }
}
