/*
 * Shows the instruction step as a scrolling screen with a title block, three picture-and-text
 * cards and a continue button, plus previews of it at phone and tablet sizes. InstructionsScreen
 * reports that it is shown through onSeen and passes the button tap straight to onContinue, so the
 * caller owns navigation. From config it reads only the button corner radius. InstructionCard is
 * the shared row layout behind each card. The previews wrap the screen in BelleraTheme with a
 * window size class computed from a fixed DpSize, and the file-level opt-in covers the
 * experimental WindowSizeClass.calculateFromSize they call.
 */
@file:OptIn(ExperimentalMaterial3WindowSizeClassApi::class)

package com.bellera.sdk.ui.internal

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ChainStyle
import androidx.constraintlayout.compose.ConstraintLayout
import com.bellera.sdk.ui.R
import com.bellera.sdk.ui.model.UiConfig

/**
 * Écran d'instructions : titre, cartes d'instructions et bouton « Continuer ».
 *
 * Le paramètre [onSeen] est appelé une fois à l'affichage de l'écran (via un `LaunchedEffect`).
 */
@Composable
fun InstructionsScreen(
    modifier: Modifier = Modifier,
    config: UiConfig? = null,
    onContinue: () -> Unit,
    onSeen: () -> Unit = {},
) {
    // Keyed on Unit, the effect runs on first composition and again only if the screen leaves
    // composition and returns, never on a plain recomposition.
    LaunchedEffect(Unit) {
        onSeen()
    }

    Surface(
        modifier = modifier.fillMaxSize(),
        color = androidx.compose.material3.MaterialTheme.colorScheme.background,
    ) {
        // Scroll comes before the padding, so the 24dp margin and the system bar insets scroll
        // with the content. The insets are added inside the 24dp, so the top offset is 24dp plus
        // the status bar height.
        ConstraintLayout(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .padding(24.dp)
                .windowInsetsPadding(WindowInsets.systemBars),
        ) {
            // The three refs are chained top to bottom. With SpreadInside the title and button sit
            // at the chain ends, and any extra height is shared out between them and the cards.
            val (title, cards, button) = createRefs()
            // Titre, cartes et bouton empilés verticalement
            createVerticalChain(title, cards, button, chainStyle = ChainStyle.SpreadInside)

            // Padding follows constrainAs, so the 24dp gap under the subtitle counts as part of
            // the title's own box within the chain.
            Column(
                modifier = Modifier
                    .constrainAs(title) { bottom.linkTo(cards.top) }
                    .padding(bottom = 24.dp),
            ) {
                Text(
                    text = stringResource(R.string.bellera_instructions_title),
                    color = MaterialTheme.colorScheme.onBackground,
                    style = MaterialTheme.typography.headlineSmall,
                )
                Text(
                    text = stringResource(R.string.bellera_instructions_subtitle),
                    color = MaterialTheme.colorScheme.onBackground,
                    style = MaterialTheme.typography.bodyLarge,
                )
            }

            // spacedBy puts 12dp only between cards, not above the first or below the last.
            Column(
                modifier = Modifier.constrainAs(cards) { centerHorizontallyTo(parent) },
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                InstructionCard(
                    text = stringResource(R.string.bellera_instruction_maintain_stable_position),
                    pictureResId = R.drawable.bellera_face_position_picto,
                )
                InstructionCard(
                    text = stringResource(R.string.bellera_instruction_plain_expression),
                    pictureResId = R.drawable.bellera_face_expression_picto,
                )
                InstructionCard(
                    text = stringResource(R.string.bellera_instruction_well_lit_environment),
                    pictureResId = R.drawable.bellera_face_light_picto,
                )
            }

            // A null config or a null buttonCornerRadius passes null, which leaves the corner
            // shape to LargeButton.
            LargeButton(
                text = stringResource(R.string.bellera_continue_label),
                onClick = onContinue,
                modifier = Modifier
                    .constrainAs(button) { centerHorizontallyTo(parent) }
                    .padding(top = 24.dp),
                cornerRadius = config?.buttonCornerRadius?.dp,
            )
        }
    }
}

@Composable
private fun InstructionCard(text: String, pictureResId: Int) {
    // widthIn comes before fillMaxWidth, so the card fills the width it is given but never goes
    // beyond 1000dp. In the 1280dp landscape preview it stops at 1000dp, while at 360dp it takes
    // all the width left after the screen padding.
    Card(
        modifier = Modifier
            .widthIn(max = 1000.dp)
            .fillMaxWidth(),
        colors = androidx.compose.material3.CardDefaults.cardColors(
            containerColor = androidx.compose.material3.MaterialTheme.colorScheme.surface,
        ),
    ) {
        Row(
            modifier = Modifier.padding(24.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // With no content description, accessibility services skip the picture and read only
            // the text beside it.
            androidx.compose.foundation.Image(
                painter = androidx.compose.ui.res.painterResource(pictureResId),
                contentDescription = null,
            )
            androidx.compose.foundation.layout.Spacer(modifier = Modifier.width(16.dp))
            androidx.compose.material3.Text(
                text = text,
                color = androidx.compose.material3.MaterialTheme.colorScheme.onSurface,
                style = androidx.compose.material3.MaterialTheme.typography.bodyLarge,
            )
        }
    }
}

@Preview(showBackground = true, showSystemUi = true, widthDp = 360, heightDp = 640)
@Composable
private fun InstructionsScreenLightPreview() {
    val size = DpSize(360.dp, 640.dp)
    // Under the Material breakpoints, calculateFromSize on 360x640 gives a Compact width class and
    // a Medium height class.
    BelleraTheme(WindowInformation(size, WindowSizeClass.calculateFromSize(size))) {
        InstructionsScreen(onContinue = {})
    }
}

@Preview(showBackground = true, showSystemUi = true, widthDp = 360, heightDp = 640)
@Composable
private fun InstructionsScreenDarkPreview() {
    val size = DpSize(360.dp, 640.dp)
    BelleraTheme(WindowInformation(size, WindowSizeClass.calculateFromSize(size))) {
        InstructionsScreen(onContinue = {})
    }
}

@Preview(showBackground = true, showSystemUi = true, widthDp = 800, heightDp = 1280)
@Composable
private fun InstructionsScreenTabletPortraitPreview() {
    // 800x1280 gives a Medium width class and an Expanded height class.
    val size = DpSize(800.dp, 1280.dp)
    BelleraTheme(WindowInformation(size, WindowSizeClass.calculateFromSize(size))) {
        InstructionsScreen(onContinue = {})
    }
}

@Preview(showBackground = true, showSystemUi = true, widthDp = 1280, heightDp = 800)
@Composable
private fun InstructionsScreenTabletLandscapePreview() {
    // 1280x800 gives an Expanded width class and a Medium height class.
    val size = DpSize(1280.dp, 800.dp)
    BelleraTheme(WindowInformation(size, WindowSizeClass.calculateFromSize(size))) {
        InstructionsScreen(onContinue = {})
    }
}

@Preview(showBackground = true, widthDp = 360)
@Composable
private fun InstructionCardLightPreview() {
    // Renders a single card with no theme wrapper, using the expression text and picture.
    InstructionCard(
        text = stringResource(R.string.bellera_instruction_plain_expression),
        pictureResId = R.drawable.bellera_face_expression_picto,
    )
}
