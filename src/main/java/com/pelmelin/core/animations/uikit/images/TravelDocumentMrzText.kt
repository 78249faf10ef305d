/*
 * Draws a placeholder machine-readable zone as a grid of single-character cells, one row per line
 * of the given document format. It builds the lines from the format's row count and characters per
 * row. It then asks rememberFittingCharacters how many characters of the first line fit the width,
 * and shows that many cells from every line through ReadIDBodyText.
 */
package com.pelmelin.core.animations.uikit.images

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle

import com.pelmelin.core.animations.uikit.ReadIDBodyText
import com.pelmelin.core.animations.uikit.utils.rememberFittingCharacters

import d2.h

@Composable
fun TravelDocumentMrzText(
    modifier: Modifier = Modifier,
    spacing: Float,
    verticalArrangement: Arrangement.Vertical = Arrangement.c(),
    travelDocumentType: MrzDocumentFormat,
    textStyle: TextStyle,
) {
    val rows = travelDocumentType.getRows()
    val charactersPerRow = travelDocumentType.getCharacterLength()
    // The when has no else, so each MrzDocumentFormat value needs its own branch here or the code
    // will not compile.
    val documentCharacter = when(travelDocumentType){
        MrzDocumentFormat.TD1_IDENTITY_CARD -> "I"
        MrzDocumentFormat.TD2_IDENTITY_CARD -> "I"
        MrzDocumentFormat.TD3_PASSPORT -> "P"
        MrzDocumentFormat.EU_DL -> "D"
    }

    // Placeholder lines: the first starts with the document code, everything else is filler
    val characters = buildList {
        repeat(rows) { row ->
            if (row == 0) {
                // With charactersPerRow of 30, row 0 becomes "I" plus 29 "<", so every line has
                // the same length as the filler rows.
                add(documentCharacter + "<".repeat(charactersPerRow - 1))
            } else {
                add("<".repeat(charactersPerRow))
            }
        }
    }
    Column(modifier, verticalArrangement = verticalArrangement) {
        val fittingCharactersCount =
            rememberFittingCharacters(text = characters.first(), style = textStyle)
        characters.forEach { iteratedLine: String ->
            Row(
                modifier = Modifier.h(),
            ) {
                // The count starts at the full line length and can only shrink, so index stays
                // inside each line; reading the state here recomposes the rows as it drops.
                repeat(fittingCharactersCount.value) { index: Int ->
                    ReadIDBodyText(
                        iteratedLine[index].toString(),
                        centered = true,
                        textStyle = textStyle,
                    )
                }
            }
        }
    }
}
