/*
 * Draws simplified placeholder pictures of identity cards, front and back, in CNIS, TD1 and TD2
 * layouts. Each public composable derives the card height from the one width it is given using a
 * fixed ratio. It gets a corner radius from ReadIDAnimationDefaults and wraps its layout in the
 * private BasicIdentityCard, which supplies the Surface, shape and default colors. Inside, text is
 * drawn as StylizedTextLine bars, mostly through the private helpers that stack a faint short bar
 * over a stronger longer one. Every size is a fraction of card width or height, so the whole
 * drawing scales with that single width.
 */
package com.pelmelin.core.animations.uikit.images

import androidx.annotation.Keep
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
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
import com.pelmelin.core.animations.uikit.utils.aspectRatio

/**
 * CNIS back: three bands stacked top to bottom. An empty 7% strip, a 55% band in the standard id
 * color holding three bar pairs, and a white 35% band. The bands add up to 97% of the height; the
 * Column's vertical padding of 1.5% at top and bottom takes the remaining 3%.
 */
@Keep
@Composable
fun CNISBackIdentityCard(cWidth: Dp, modifier: Modifier = Modifier) {
    // Height is width times 0.7047619; for example 210.dp wide gives about 148.dp tall.
    val cHeight = cWidth * 0.7047619f
    // The same radius rounds the card outline and the bottom corners of the white band, so that
    // band's lower edge follows the card outline.
    val cornerRadius = ReadIDAnimationDefaults.getTD2IdentityCardCornerRadius(cWidth)

    BasicIdentityCard(
        shape = RoundedCornerShape(cornerRadius),
        modifier = modifier
            .size(cWidth, cHeight),
        color = colorResource(R.color.readid_cnis_id_color),
    ) {
        Column(
            modifier = Modifier
                .padding(
                    horizontal = cWidth * 0.01f,
                    vertical = cHeight * 0.015f
                ),
            verticalArrangement = Arrangement.Center,
        ) {
            // An empty Box used only as a spacer, leaving the top 7% in the CNIS card color.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(cHeight * 0.07f)
            )
            // The background is applied before the horizontal padding, so the color spans the full
            // width while the bars are inset by 7.5% of the width on each side. spacedBy with
            // CenterVertically centers the three pairs in the band, with gaps of 6% of the card
            // height.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(cHeight * 0.55f)
                    .background(colorResource(R.color.readid_id_color))
                    .padding(horizontal = cWidth * 0.075f),
                verticalArrangement = Arrangement.spacedBy(cHeight * 0.06f, Alignment.CenterVertically),
            ) {
                // Each call receives the card height, and the helper scales bar thickness and gap
                // from it.
                CNISBackStylizedTextLines(cHeight)
                CNISBackStylizedTextLines(cHeight)
                CNISBackStylizedTextLines(cHeight)
            }
            // The top corners are zero so this band meets the colored band with a straight edge.
            // Only the bottom corners follow the card radius.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(cHeight * 0.35f)
                    .background(
                        Color.White,
                        RoundedCornerShape(
                            topStart = 0.dp,
                            topEnd = 0.dp,
                            bottomEnd = cornerRadius,
                            bottomStart = cornerRadius
                        )
                    )
            )
        }
    }
}

/**
 * CNIS front: the same three-band frame as the back. Here the middle band holds a face icon beside
 * bar pairs, and the bottom band shows MRZ text in the OCR-B font.
 */
@Keep
@Composable
fun CNISFrontIdentityCard(cWidth: Dp, modifier: Modifier = Modifier) {
    // This uses the same ratio as the CNIS back, so a front and a back drawn at the same width are
    // the same size.
    val cHeight = cWidth * 0.7047619f

    BasicIdentityCard(
        shape = RoundedCornerShape(ReadIDAnimationDefaults.getTD2IdentityCardCornerRadius(cWidth)),
        modifier = modifier
            .size(cWidth, cHeight),
        color = colorResource(R.color.readid_cnis_id_color),
    ) {
        Column(
            modifier = Modifier
                .padding(
                    horizontal = cWidth * 0.01f,
                    vertical = cHeight * 0.015f
                ),
        ) {
            Box(
                modifier = Modifier.height(cHeight * 0.07f)
            )
            // Across the width: 7.5% padding, a 25% icon, a 7.5% gap and a 30% column. That totals
            // 72.5% with the trailing padding unused, so the Row leaves the right part of the band
            // empty.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(cHeight * 0.55f)
                    .background(colorResource(R.color.readid_id_color))
                    .padding(horizontal = cWidth * 0.075f, vertical = cHeight * 0.05f),
                horizontalArrangement = Arrangement.spacedBy(cWidth * 0.075f),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The width is fixed at a quarter of the card width. The aspectRatio modifier
                // receives the same face painter as the icon.
                Icon(
                    painter = getDocumentFaceImage(),
                    contentDescription = null,
                    modifier = Modifier
                        .width(cWidth * 0.25f)
                        .aspectRatio(getDocumentFaceImage()),
                )
                Column(
                    modifier = Modifier.width(cWidth * 0.3f),
                    verticalArrangement = Arrangement.spacedBy(cHeight * 0.06f),
                ) {
                    CNISFrontStylizedTextLines(cHeight)
                    CNISFrontStylizedTextLines(cHeight)
                    CNISFrontStylizedTextLines(cHeight)
                }
            }
            // This is the same radius used for the card shape above. It rounds the bottom corners
            // of the MRZ band to match the outline.
            val cornerRadius = ReadIDAnimationDefaults.getTD2IdentityCardCornerRadius(cWidth)
            // The white background, rounded bottom corners and 35% height make this the lowest
            // band. fontSize receives the whole card height, while the drawn type size comes from
            // textStyle. That size reuses the numeric dp value as sp: a 148.dp height times 0.08
            // gives 11.84.sp.
            TravelDocumentMrzText(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(cHeight * 0.35f)
                    .background(
                        Color.White,
                        RoundedCornerShape(
                            topStart = 0.dp,
                            topEnd = 0.dp,
                            bottomEnd = cornerRadius,
                            bottomStart = cornerRadius
                        )
                    )
                    .padding(horizontal = cWidth * 0.075f),
                fontSize = cHeight,
                documentFormat = MrzDocumentFormat.TD2_IDENTITY_CARD,
                textStyle = TextStyle(
                    fontSize = (cHeight * 0.08f).value.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily(Font(R.font.readid_ocr_b))
                ),
            )
        }
    }
}

/**
 * Rendering of the TD1 back identity card.
 *
 * @param modifier Modifier for styling the card.
 * @param cardWidth The TD1 identity card width.
 */
@Keep
@Composable
fun TD1BackIdentityCard(modifier: Modifier = Modifier, cardWidth: Dp) {
    // The TD1 ratio differs from TD2: 300.dp wide gives about 189.dp tall.
    val cardHeight = cardWidth * 0.6306075f
    // TD1 cards take their radius from a separate TD1 function, not the TD2 one used by the CNIS
    // and TD2 cards.
    val borderRadius = ReadIDAnimationDefaults.getTD1IdentityCardCornerRadius(cardWidth)

    BasicIdentityCard(
        shape = RoundedCornerShape(borderRadius),
        modifier = modifier
            .size(cardWidth, cardHeight)
    ) {
        // The padding is 5% of the width on the sides and 10% of the height at top and bottom. The
        // top row (40%) and the MRZ (30%) plus the padding (20%) fill 90% of the height.
        // SpaceBetween places the leftover 10% between the row and the MRZ.
        Column(
            modifier = Modifier.fillMaxSize().padding(horizontal = cardWidth * 0.05f, vertical = cardHeight * 0.1f),
            verticalArrangement = Arrangement.SpaceBetween,
        ) {
            // A 30% column of bar pairs sits at the left and a 40% column of short bars at the
            // right. SpaceBetween puts the 20% of spare inner width between them.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(cardHeight * 0.4f),
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                // fillMaxHeight together with SpaceBetween spreads the three pairs over the full
                // 40% row height instead of stacking them at the top.
                Column(
                    modifier = Modifier
                        .fillMaxHeight()
                        .width(cardWidth * 0.3f),
                    verticalArrangement = Arrangement.SpaceBetween,
                ) {
                    TD1StylizedTextLines(cardHeight)
                    TD1StylizedTextLines(cardHeight)
                    TD1StylizedTextLines(cardHeight)
                }

                Column(
                    modifier = Modifier
                        .width(cardWidth * 0.4f),
                    verticalArrangement = Arrangement.spacedBy(cardHeight * 0.04f),
                ) {
                    // Bars are 20% of the card width inside a 40% column, so they cover half of it
                    // from the start edge. They are thin, at 1.5% of the height.
                    val lineWidth = cardWidth * 0.2f
                    val lineHeight = cardHeight * 0.015f

                    StylizedTextLine(
                        modifier = Modifier.width(lineWidth),
                        textHeight = lineHeight,
                    )

                    StylizedTextLine(
                        modifier = Modifier.width(lineWidth),
                        textHeight = lineHeight,
                    )
                }
            }

            // Of the three MRZ calls, only this one passes verticalArrangement, here SpaceBetween.
            // It also selects the TD1 format.
            TravelDocumentMrzText(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(cardHeight * 0.3f),
                fontSize = cardHeight,
                verticalArrangement = Arrangement.SpaceBetween,
                documentFormat = MrzDocumentFormat.TD1_IDENTITY_CARD,
                textStyle = TextStyle(
                    fontSize = (cardHeight * 0.08f).value.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily(Font(R.font.readid_ocr_b))
                ),
            )
        }
    }
}

/**
 * Rendering of the TD1 front identity card.
 *
 * @param modifier Modifier for styling the card.
 * @param cardWidth The TD1 identity card width.
 */
@Keep
@Composable
fun TD1FrontIdentityCard(modifier: Modifier = Modifier, cardWidth: Dp) {
    // This uses the same ratio as the TD1 back, so front and back match in size at equal width.
    val cardHeight = cardWidth * 0.6306075f
    val borderRadius = ReadIDAnimationDefaults.getTD1IdentityCardCornerRadius(cardWidth)

    BasicIdentityCard(
        shape = RoundedCornerShape(borderRadius),
        modifier = modifier
            .size(cardWidth, cardHeight)
    ) {
        // The rows take 10%, 50% and 10% of the height and the padding takes 20%. SpaceBetween
        // splits the remaining 10% into two 5% gaps.
        Column(
            modifier = Modifier.fillMaxSize().padding(horizontal = cardWidth * 0.05f, vertical = cardHeight * 0.1f),
            verticalArrangement = Arrangement.SpaceBetween,
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(cardHeight * 0.1f),
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                // A 25% group. The bar column takes weight(1f), which is whatever remains after
                // the 2.5% spacer and the NFC icon. The icon fills the row height, with its width
                // left to the aspectRatio modifier.
                Row(
                    modifier = Modifier
                        .fillMaxHeight()
                        .width(cardWidth * 0.25f),
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    Column(
                        modifier = Modifier
                            .fillMaxHeight()
                            .weight(1f),
                        verticalArrangement = Arrangement.SpaceBetween,
                    ) {
                        val lineHeight = cardHeight * 0.015f

                        StylizedTextLine(
                            modifier = Modifier.fillMaxWidth(),
                            textHeight = lineHeight,
                        )
                        StylizedTextLine(
                            modifier = Modifier.fillMaxWidth(),
                            textHeight = lineHeight,
                        )
                        StylizedTextLine(
                            modifier = Modifier.fillMaxWidth(),
                            textHeight = lineHeight,
                        )
                    }

                    // Keeps the bars from touching the NFC icon.
                    Spacer(
                        modifier = Modifier.width(cardWidth * 0.025f)
                    )

                    Icon(
                        painter = getNfcSymbol(),
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxHeight()
                            .aspectRatio(getNfcSymbol()),
                    )
                }

                // A 60% group: a full-width bar 3% of the height thick above a half-width bar 2%
                // thick. SpaceBetween pins them to the top and bottom of the 10% row.
                Column(
                    modifier = Modifier
                        .fillMaxHeight()
                        .width(cardWidth * 0.6f),
                    verticalArrangement = Arrangement.SpaceBetween,
                ) {
                    StylizedTextLine(
                        modifier = Modifier.fillMaxWidth(),
                        textHeight = cardHeight * 0.03f,
                    )

                    StylizedTextLine(
                        modifier = Modifier.fillMaxWidth(0.5f),
                        textHeight = cardHeight * 0.02f,
                    )
                }
            }

            // Across the width: a 25% photo, a 30% column of four pairs and a 25% column. These
            // total 80% of a 90% inner width, so SpaceBetween leaves two gaps of 5% of the card
            // width.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(cardHeight * 0.5f),
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Icon(
                    painter = getDocumentFaceImage(),
                    contentDescription = null,
                    modifier = Modifier
                        .width(cardWidth * 0.25f)
                        .aspectRatio(getDocumentFaceImage()),
                )

                Column(
                    modifier = Modifier
                        .fillMaxHeight()
                        .width(cardWidth * 0.3f),
                    verticalArrangement = Arrangement.SpaceBetween,
                ) {
                    TD1StylizedTextLines(cardHeight)
                    TD1StylizedTextLines(cardHeight)
                    TD1StylizedTextLines(cardHeight)
                    TD1StylizedTextLines(cardHeight)
                }

                // One bar pair at the top and a small face icon pushed to the bottom by
                // SpaceBetween.
                Column(
                    modifier = Modifier
                        .fillMaxHeight()
                        .width(cardWidth * 0.25f),
                    verticalArrangement = Arrangement.SpaceBetween,
                ) {
                    TD1StylizedTextLines(cardHeight)

                    // This icon is 10% of the card width and tinted at 40% of the content color's
                    // alpha. Unlike the main photo, it has no aspectRatio modifier.
                    Icon(
                        painter = getDocumentFaceImage(),
                        contentDescription = null,
                        modifier = Modifier.width(cardWidth * 0.1f),
                        tint = LocalContentColor.current.copy(alpha = 0.4f),
                    )
                }
            }

            // Bottom row: an outlined empty box at the left and one short centered bar at the
            // right.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(cardHeight * 0.1f),
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Column(
                    modifier = Modifier
                        .width(cardWidth * 0.25f)
                        .fillMaxHeight(),
                ) {
                    // Only the outline is drawn. Its thickness is 0.4% of the card width (1.2.dp
                    // at 300.dp), while the 4.dp corner radius stays fixed instead of scaling.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .border(
                                cardWidth * 0.004f,
                                colorResource(R.color.readid_id_content_color),
                                RoundedCornerShape(4.dp)
                            )
                    )
                }

                Column(
                    modifier = Modifier
                        .width(cardWidth * 0.6f)
                        .fillMaxHeight(),
                    verticalArrangement = Arrangement.Center,
                ) {
                    // A single bar 15% of the card width, drawn at 80% alpha like the value bars
                    // the helpers produce.
                    StylizedTextLine(
                        modifier = Modifier.width(cardWidth * 0.15f),
                        textHeight = cardHeight * 0.03f,
                        color = LocalContentColor.current.copy(alpha = 0.8f),
                    )
                }
            }
        }
    }
}

/**
 * Rendering of the TD2 back identity card.
 *
 * @param modifier Modifier for styling the card.
 * @param cardWidth Width for card.
 */
@Keep
@Composable
fun TD2BackIdentityCard(modifier: Modifier = Modifier, cardWidth: Dp) {
    // Same ratio as the CNIS cards: 210.dp wide gives about 148.dp tall.
    val cardHeight = cardWidth * 0.7047619f
    val borderRadius = ReadIDAnimationDefaults.getTD2IdentityCardCornerRadius(cardWidth)

    BasicIdentityCard(
        shape = RoundedCornerShape(borderRadius),
        modifier = modifier
            .size(cardWidth, cardHeight)
    ) {
        // The back has no MRZ band: just two identical columns of three pairs, centered
        // vertically. The padding (16% each side) and the columns (30% each) total 92% of the
        // width. SpaceBetween puts the remaining 8% between the columns.
        Row(
            modifier = Modifier.fillMaxSize().padding(horizontal = cardWidth * 0.16f),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Shared by both columns so their gaps and widths stay identical.
            val linesGap = cardHeight * 0.06f
            val columnWidth = cardWidth * 0.3f

            Column(
                modifier = Modifier
                    .width(columnWidth),
                verticalArrangement = Arrangement.spacedBy(linesGap),
            ) {
                TD2StylizedTextLines(cardHeight)
                TD2StylizedTextLines(cardHeight)
                TD2StylizedTextLines(cardHeight)
            }

            Column(
                modifier = Modifier
                    .width(columnWidth),
                verticalArrangement = Arrangement.spacedBy(linesGap),
            ) {
                TD2StylizedTextLines(cardHeight)
                TD2StylizedTextLines(cardHeight)
                TD2StylizedTextLines(cardHeight)
            }
        }
    }
}

/**
 * Rendering of the TD2 front identity card.
 *
 * @param modifier Modifier for styling the card.
 * @param cardWidth Card width.
 */
@Keep
@Composable
fun TD2FrontIdentityCard(modifier: Modifier = Modifier, cardWidth: Dp) {
    val cardHeight = cardWidth * 0.7047619f
    val borderRadius = ReadIDAnimationDefaults.getTD2IdentityCardCornerRadius(cardWidth)

    BasicIdentityCard(
        shape = RoundedCornerShape(borderRadius),
        modifier = modifier
            .size(cardWidth, cardHeight)
    ) {
        // Header 10%, middle 40% and MRZ 20% of the height plus 20% padding fill 90%. SpaceBetween
        // splits the remaining 10% into two 5% gaps.
        Column(
            modifier = Modifier.fillMaxSize().padding(horizontal = cardWidth * 0.075f, vertical = cardHeight * 0.1f),
            verticalArrangement = Arrangement.SpaceBetween,
        ) {
            // Top

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(cardHeight * 0.1f),
                verticalArrangement = Arrangement.SpaceBetween,
            ) {
                // A full-width bar 3% of the height thick, then a 30% bar 2% thick. SpaceBetween
                // pins them to the edges of the 10% header.
                StylizedTextLine(
                    modifier = Modifier.fillMaxWidth(),
                    textHeight = cardHeight * 0.03f,
                )

                StylizedTextLine(
                    modifier = Modifier.fillMaxWidth(0.3f),
                    textHeight = cardHeight * 0.02f,
                )
            }

            // Three items, each 25% of the card width, take 75% of the 85% inner width.
            // SpaceBetween leaves two 5% gaps between them.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(cardHeight * 0.4f),
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                // Sizes the face image and both description columns, so the three stay equal.
                val imageWidth = cardWidth * 0.25f
                // Gap between the pairs in both description columns; spacedBy with
                // CenterVertically centers each group in the 40% row.
                val linesGap = cardHeight * 0.06f

                // Image

                Icon(
                    painter = getDocumentFaceImage(),
                    contentDescription = null,
                    modifier = Modifier
                        .width(imageWidth)
                        .aspectRatio(getDocumentFaceImage()),
                )

                // Description

                Column(
                    modifier = Modifier
                        .width(imageWidth)
                        .fillMaxHeight(),
                    verticalArrangement = Arrangement.spacedBy(linesGap, Alignment.CenterVertically),
                ) {
                    TD2StylizedTextLines(cardHeight)
                    TD2StylizedTextLines(cardHeight)
                    TD2StylizedTextLines(cardHeight)
                }

                Column(
                    modifier = Modifier
                        .width(imageWidth)
                        .fillMaxHeight(),
                    verticalArrangement = Arrangement.spacedBy(linesGap, Alignment.CenterVertically),
                ) {
                    TD2StylizedTextLines(cardHeight)
                    TD2StylizedTextLines(cardHeight)
                    TD2StylizedTextLines(cardHeight)
                }
            }

            // Footer

            TravelDocumentMrzText(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(cardHeight * 0.2f),
                fontSize = cardHeight,
                documentFormat = MrzDocumentFormat.TD2_IDENTITY_CARD,
                textStyle = TextStyle(
                    fontSize = (cardHeight * 0.08f).value.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily(Font(R.font.readid_ocr_b))
                ),
            )
        }
    }
}

/**
 * Basic identity card design.
 *
 * @param shape Defines outline shape.
 * @param modifier Modifier for applying styling to the card.
 * @param color Defines background color.
 * @param contentColor Defines content color via CompositionLocal.
 * @param alignment Specifies the alignment of children composables inside the card.
 * @param content Any other composable elements that are added inside the Card.
 */
@Composable
private fun BasicIdentityCard(
    shape: Shape,
    modifier: Modifier = Modifier,
    color: Color = colorResource(R.color.readid_id_color),
    contentColor: Color = colorResource(R.color.readid_id_content_color),
    alignment: Alignment = Alignment.TopStart,
    content: @Composable BoxScope.() -> Unit
) {
    // Surface draws the shape and background and provides contentColor as LocalContentColor. The
    // bar helpers and icons derive their faded shades from that value, so changing contentColor
    // recolors all the content.
    Surface(
        modifier = modifier,
        shape = shape,
        color = color,
        contentColor = contentColor,
    ) {
        // This Box fills the Surface, which gives content a BoxScope and applies alignment,
        // TopStart by default.
        Box(
            modifier = Modifier
                .fillMaxSize(),
            contentAlignment = alignment
        ) {
            content()
        }
    }
}

/**
 * Rendering CNIS front stylized text valuable line.
 *
 * @param cardWidth Card dimension the line sizes are scaled from.
 */
@Composable
private fun CNISFrontStylizedTextLines(cardWidth: Dp) {
    // Every caller passes the card height, so bars and gaps scale with height. At 148.dp the bars
    // are 2.22.dp thick and 2.96.dp apart.
    val textHeight = cardWidth * 0.015f
    val linesGap = cardWidth * 0.02f

    // This Column has no width modifier, so the fillMaxWidth fractions below apply to the width
    // constraint passed from the calling column.
    Column(
        verticalArrangement = Arrangement.spacedBy(linesGap),
    ) {
        // Label bar: half the width at 40% alpha, followed by the value bar at full width and 80%
        // alpha.
        StylizedTextLine(
            modifier = Modifier.fillMaxWidth(0.5f),
            textHeight = textHeight,
            color = LocalContentColor.current.copy(alpha = 0.4f)
        )

        StylizedTextLine(
            modifier = Modifier.fillMaxWidth(),
            textHeight = textHeight,
            color = LocalContentColor.current.copy(alpha = 0.8f)
        )
    }
}

/**
 * Rendering TD1 stylized text valuable line.
 *
 * @param cardWidth Card dimension the line sizes are scaled from.
 */
@Composable
private fun TD1StylizedTextLines(cardWidth: Dp) {
    // Every value here matches the CNIS front helper. At a TD1 height of about 189.dp, bars are
    // about 2.84.dp thick and 3.78.dp apart.
    val textHeight = cardWidth * 0.015f
    val linesGap = cardWidth * 0.02f

    Column(
        verticalArrangement = Arrangement.spacedBy(linesGap),
    ) {
        StylizedTextLine(
            modifier = Modifier.fillMaxWidth(0.5f),
            textHeight = textHeight,
            color = LocalContentColor.current.copy(alpha = 0.4f)
        )

        StylizedTextLine(
            modifier = Modifier.fillMaxWidth(),
            textHeight = textHeight,
            color = LocalContentColor.current.copy(alpha = 0.8f)
        )
    }
}

/**
 * Rendering TD2 stylized text valuable line.
 *
 * @param cardWidth Card dimension the line sizes are scaled from.
 */
@Composable
private fun TD2StylizedTextLines(cardWidth: Dp) {
    // Thickness and gap follow the same rule as the other helpers; only the bar widths differ.
    val textHeight = cardWidth * 0.015f
    val linesGap = cardWidth * 0.02f

    Column(
        verticalArrangement = Arrangement.spacedBy(linesGap),
    ) {
        // This label bar is wider than in the CNIS front and TD1 helpers, covering 75% of the
        // width.
        StylizedTextLine(
            modifier = Modifier.fillMaxWidth(0.75f),
            textHeight = textHeight,
            color = LocalContentColor.current.copy(alpha = 0.4f)
        )

        StylizedTextLine(
            modifier = Modifier.fillMaxWidth(),
            textHeight = textHeight,
            color = LocalContentColor.current.copy(alpha = 0.8f)
        )
    }
}

/**
 * Rendering CNIS back stylized text valuable line.
 *
 * @param cardWidth Card dimension the line sizes are scaled from.
 */
@Composable
private fun CNISBackStylizedTextLines(cardWidth: Dp) {
    // Same thickness and gap as the other helpers, taken from the card height passed in.
    val textHeight = cardWidth * 0.015f
    val linesGap = cardWidth * 0.02f

    Column(
        verticalArrangement = Arrangement.spacedBy(linesGap),
    ) {
        // Both bars are short here: a 15% label and a 30% value, both fractions of the padded band
        // width of the calling column.
        StylizedTextLine(
            modifier = Modifier.fillMaxWidth(0.15f),
            textHeight = textHeight,
            color = LocalContentColor.current.copy(alpha = 0.4f)
        )

        StylizedTextLine(
            modifier = Modifier.fillMaxWidth(0.3f),
            textHeight = textHeight,
            color = LocalContentColor.current.copy(alpha = 0.8f)
        )
    }
}
