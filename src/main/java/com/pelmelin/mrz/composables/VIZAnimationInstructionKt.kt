/*
 * Renders an instruction screen with a title, an HTML body text and a looping picture of a phone
 * moving over a document on a table. VIZAnimationInstruction lays out the scene and records the
 * centres of the document and the phone from their first layout into remembered state. A
 * LaunchedEffect then turns the difference between those centres into the target of
 * animateOffsetAsState. Document picks the drawing for the document type and page, and
 * IdentityCard, DrivingLicence and Passport each draw a 100 dp wide item in isometric view with a
 * shadow. The movement can only start after both layout callbacks have run, so a type that draws
 * nothing keeps the phone still.
 */
package com.pelmelin.mrz.composables

import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateOffsetAsState
import androidx.compose.animation.core.repeatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.fromHtml
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.pelmelin.core.LocalUIResources
import com.pelmelin.core.R
import com.pelmelin.core.animations.uikit.ReadIDAnimationDefaults
import com.pelmelin.core.animations.uikit.ReadIDBodyText
import com.pelmelin.core.animations.uikit.ReadIDTitleText
import com.pelmelin.core.animations.uikit.images.EUFrontDrivingLicence
import com.pelmelin.core.animations.uikit.images.GenericFrontDrivingLicenceFront
import com.pelmelin.core.animations.uikit.images.PassportBarcodePage
import com.pelmelin.core.animations.uikit.images.PassportPhotoPage
import com.pelmelin.core.animations.uikit.images.Phone
import com.pelmelin.core.animations.uikit.images.TD1FrontIdentityCard
import com.pelmelin.core.animations.uikit.images.TD2FrontIdentityCard
import com.pelmelin.core.animations.uikit.images.Table
import com.pelmelin.core.animations.uikit.utils.isometric
import com.pelmelin.core.animations.uikit.utils.withShadow
import com.pelmelin.core.configuration.InternalDocumentType
import com.pelmelin.core.configuration.PageType
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.mrz.viewmodels.VIZAnimationViewData
import kotlinx.coroutines.delay
import kotlin.math.roundToInt

/**
 * Margin doubles as the phone's corner radius and as a withShadow argument.
 */
private val Margin = 5.dp
/**
 * PhoneHeight is passed to withShadow together with PhoneHeight * 16 / 9, about 115.56 dp for 65
 * dp.
 */
private val PhoneHeight = 65.dp
/**
 * The phone rests in the bottom-end corner of the animation box and the document sits in its
 * centre; these two resting spots are the start and end of the movement.
 */
private val PhoneAlignment = Alignment.BottomEnd
private val DocumentAlignment = Alignment.Center

/**
 * animationViewData supplies the document type, the page type and the number of 2 second legs the
 * phone makes, where a playCount of zero or less means Int.MAX_VALUE legs.
 */
@Composable
internal fun VIZAnimationInstruction(
    titleText: String,
    bodyText: String,
    animationViewData: VIZAnimationViewData
) {
    // Holds the displacement from the phone's centre to the document's centre, not an absolute
    // position; it stays Offset.Zero until the LaunchedEffect below fills it.
    val currentPosition = remember { mutableStateOf(Offset.Zero) }
    // Offset.Zero in startPosition, targetPosition and documentPosition marks a value not measured
    // yet, so each is written only in the first layout pass that reports it.
    val startPosition = remember {
        mutableStateOf(Offset.Zero)
    }
    val targetPosition = remember {
        mutableStateOf(Offset.Zero)
    }
    val documentPosition = remember {
        mutableStateOf(Offset.Zero)
    }
    // started switches the animation target from Offset.Zero to currentPosition; nothing here sets
    // it back to false.
    val started = remember {
        mutableStateOf(false)
    }
    // With a playCount of 3 there are three 2000 ms legs in RepeatMode.Reverse: towards the
    // document, back, and towards it again; the change of targetValue when started becomes true is
    // what sets it going.
    val animatedOffset by animateOffsetAsState(
        targetValue = if (started.value) currentPosition.value else Offset.Zero,
        animationSpec = repeatable(
            iterations = if (animationViewData.playCount > 0) animationViewData.playCount else Int.MAX_VALUE,
            animation = tween(durationMillis = 2000, easing = LinearOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        )
    )
    // Read in dp from the current configuration and used to make the animation box square.
    val screenWidth = LocalConfiguration.current.screenWidthDp

    val uiResourcesProvider: UIResources = LocalUIResources.current
    // Keyed on bodyText so the HTML is parsed again only when the text changes.
    val descriptionAnnotatedString = remember(bodyText) {
        AnnotatedString.fromHtml(bodyText)
    }

    // The whole screen uses BACKGROUND_COLOR, while the animation box below uses
    // ANIMATION_BACKGROUND_COLOR.
    Surface(color = LocalUIResources.current.get(UIResources.ReadIDColor.BACKGROUND_COLOR)) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            val margin = dimensionResource(id = R.dimen.readid_margin)
            val marginTop = dimensionResource(id = R.dimen.readid_margin_top)
            val titleBodySpacing = dimensionResource(id = R.dimen.readid_title_body_spacing)
            val spacing = dimensionResource(id = R.dimen.readid_spacing)
            // Title and body share the same horizontal margins, and the body's bottom spacing
            // separates the text from the animation box.
            ReadIDTitleText(
                titleText,
                Modifier.padding(
                    start = margin,
                    top = marginTop,
                    end = margin
                )
            )
            ReadIDBodyText(
                descriptionAnnotatedString,
                Modifier.padding(
                    start = margin,
                    top = titleBodySpacing,
                    end = margin,
                    bottom = spacing
                )
            )

            // The box height equals the screen width, so with fillMaxWidth the scene is square;
            // the table image inside uses aspectRatio(1f) to match.
            Box(
                modifier = Modifier
                    .height(screenWidth.dp)
                    .fillMaxWidth()
                    .background(
                        color = uiResourcesProvider.get(
                            UIResources.ReadIDColor.ANIMATION_BACKGROUND_COLOR
                        )
                    ),
                contentAlignment = Alignment.TopStart
            ) {
                Image(
                    imageVector = Table,
                    contentDescription = null,
                    modifier = Modifier.fillMaxWidth().aspectRatio(1f).padding(8.dp)
                )

                // The positioning callback in this modifier only runs if the drawing chosen by
                // Document actually uses the modifier.
                Document(
                    internalDocumentType = animationViewData.internalDocumentType,
                    pageType = animationViewData.pageType,
                    modifier = Modifier
                        .align(DocumentAlignment)
                        .onGloballyPositioned { coordinates ->
                            if (documentPosition.value == Offset.Zero) {
                                // Example: a document placed at (100, 400) px in the root with a
                                // size of 200 x 126 px gives a target centre of (200, 463).
                                documentPosition.value = coordinates.positionInRoot()
                                val x = coordinates.size.width / 2F
                                val y = coordinates.size.height / 2F
                                targetPosition.value = documentPosition.value + Offset(x, y)
                            }
                        }
                )
                // The offset lambda reads animatedOffset during placement and rounds it to whole
                // pixels, moving the phone without changing its measured size.
                Box(
                    modifier = Modifier
                        .align(PhoneAlignment)
                        .offset {
                            IntOffset(animatedOffset.x.roundToInt(), animatedOffset.y.roundToInt())
                        }
                ) {
                    Phone(
                        Modifier
                            .padding(8.dp)
                            .onGloballyPositioned { coordinates ->
                                if (startPosition.value == Offset.Zero) {
                                    // The callback follows padding(8.dp), so this is the centre of
                                    // the phone inside its padding; it is taken while started is
                                    // false and the offset is still zero, so it is the resting
                                    // centre.
                                    val x = coordinates.size.width / 2F
                                    val y = coordinates.size.height / 2F
                                    startPosition.value = coordinates.positionInRoot() + Offset(x, y)
                                }
                            }
                            .isometric()
                            .withShadow(
                                PhoneHeight,
                                PhoneHeight * (16f / 9f),
                                1.5f,
                                Margin,
                                colorResource(id = R.color.readid_phone_border_color),
                                colorResource(id = R.color.readid_phone_border_color)
                            ),
                        PhoneHeight,
                        cornerRadius = Margin
                    ) {}
                }
            }
        }
    }

    // Once both centers are known, move the phone towards the document.
    LaunchedEffect(key1 = targetPosition.value, key2 = startPosition.value) {
        // Runs again whenever either centre changes, and the started check keeps the setup from
        // repeating. With a target of (200, 463) and a phone centre of (300, 700), currentPosition
        // becomes (-100, -237), so the phone moves left and up.
        if (targetPosition.value != Offset.Zero && startPosition.value != Offset.Zero && started.value.not()) {
            currentPosition.value = targetPosition.value - startPosition.value
            // The phone rests at its start for half a second before the movement begins.
            delay(500)
            started.value = true
        }
    }
}

/**
 * Routes each document type to its drawing and forwards the modifier, which carries the alignment
 * and the positioning callback.
 */
@Composable
private fun Document(
    internalDocumentType: InternalDocumentType,
    pageType: PageType,
    modifier: Modifier
) {
    when (internalDocumentType) {
        InternalDocumentType.IDENTITY_CARD_TD1,
        InternalDocumentType.IDENTITY_CARD_TD2,
        InternalDocumentType.IDENTITY_CARD,
        InternalDocumentType.CNIS -> IdentityCard(internalDocumentType, modifier)

        InternalDocumentType.EU_DRIVING_LICENCE,
        InternalDocumentType.DRIVING_LICENCE -> DrivingLicence(internalDocumentType, modifier)

        InternalDocumentType.PASSPORT -> Passport(pageType, modifier)
        // Visas draw nothing and never use the modifier, so targetPosition stays Offset.Zero and
        // the LaunchedEffect never starts the movement.
        InternalDocumentType.MACHINE_READABLE_VISA_TYPE_A -> {}
        InternalDocumentType.MACHINE_READABLE_VISA_TYPE_B -> {}
    }
}

/**
 * Draws the TD1 or TD2 card front 100 dp wide; any type other than the four identity card types
 * throws IllegalStateException from error().
 */
@Composable
private fun IdentityCard(
    internalDocumentType: InternalDocumentType,
    modifier: Modifier = Modifier
) {
    when (internalDocumentType) {
        InternalDocumentType.IDENTITY_CARD_TD1 -> {
            val width = 100.dp
            // The height passed to withShadow is 0.6306075 * 100 dp, about 63.06 dp.
            TD1FrontIdentityCard(
                modifier
                    .isometric()
                    .withShadow(
                        width,
                        0.6306075f * width,
                        cornerRadius = 3.18.dp,
                        borderColor = colorResource(id = R.color.readid_td1_id_card_border_color),
                        thicknessColor = colorResource(id = R.color.readid_td1_id_card_border_color)
                    ),
                width
            )
        }

        InternalDocumentType.IDENTITY_CARD_TD2 -> {
            val width = 100.dp
            // Here the height is about 70.48 dp, and the corner radius comes from
            // ReadIDAnimationDefaults for the given width.
            TD2FrontIdentityCard(
                modifier
                    .isometric()
                    .withShadow(
                        width,
                        0.7047619f * width,
                        1.0f,
                        ReadIDAnimationDefaults.getTD2IdentityCardCornerRadius(width),
                        colorResource(id = R.color.readid_td1_id_card_border_color),
                        colorResource(id = R.color.readid_td1_id_card_border_color)
                    ),
                width
            )
        }

        // A generic or national identity card draws nothing here, which leaves the phone still for
        // the same reason as the visa types.
        InternalDocumentType.IDENTITY_CARD,
        InternalDocumentType.CNIS -> {}
        else -> error("Invalid internalDocumentType argument: $internalDocumentType")
    }
}

/**
 * Both driving licence kinds share width, height and corner radius and differ only in the front
 * image; any other type throws from error().
 */
@Composable
private fun DrivingLicence(
    internalDocumentType: InternalDocumentType,
    modifier: Modifier
) {
    val width = 100.dp
    // 0.631 * 100 dp gives a height of 63.1 dp.
    val height = 0.631f * width
    val cornerRadius = ReadIDAnimationDefaults.getDrivingLicenceCornerRadius(width)
    when (internalDocumentType) {
        InternalDocumentType.EU_DRIVING_LICENCE -> EUFrontDrivingLicence(
            modifier
                .isometric()
                .withShadow(
                    width,
                    height,
                    1.0f,
                    cornerRadius,
                    colorResource(id = R.color.readid_driving_license_thickness_color),
                    colorResource(id = R.color.readid_driving_license_thickness_color)
                ),
            width
        )

        InternalDocumentType.DRIVING_LICENCE -> GenericFrontDrivingLicenceFront(
            modifier
                .isometric()
                .withShadow(
                    width,
                    height,
                    1.0f,
                    cornerRadius,
                    colorResource(id = R.color.readid_driving_license_thickness_color),
                    colorResource(id = R.color.readid_driving_license_thickness_color)
                ),
            width
        )

        else -> error("Invalid internalDocumentType argument: $internalDocumentType")
    }
}

/**
 * The page is chosen by pageType, not by document type: the data page front shows the photo page
 * and the back shows the barcode page, and any other page type throws from error().
 */
@Composable
private fun Passport(
    pageType: PageType,
    modifier: Modifier
) {
    val width = 100.dp
    // 0.704 * 100 dp gives a height of 70.4 dp for both pages.
    val height = 0.704f * width
    when (pageType) {
        PageType.PASSPORT_DATA_PAGE_FRONT -> PassportPhotoPage(
            modifier
                .isometric()
                .withShadow(
                    width,
                    height,
                    1.0f,
                    ReadIDAnimationDefaults.getTD3PassportCornerRadius(width),
                    colorResource(id = R.color.readid_passport_thickness_color),
                    colorResource(id = R.color.readid_passport_thickness_color)
                ),
            width
        )

        PageType.PASSPORT_DATA_PAGE_BACK -> PassportBarcodePage(
            modifier
                .isometric()
                .withShadow(
                    width,
                    height,
                    1.0f,
                    ReadIDAnimationDefaults.getTD3PassportCornerRadius(width),
                    colorResource(id = R.color.readid_passport_thickness_color),
                    colorResource(id = R.color.readid_passport_thickness_color)
                ),
            width
        )

        else -> error("Invalid pageType argument: $pageType")
    }
}
