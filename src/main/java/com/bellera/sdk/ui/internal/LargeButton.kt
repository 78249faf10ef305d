package com.bellera.sdk.ui.internal

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ButtonElevation
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import java.util.Locale

/**
 * A full-width primary button whose label is shown in upper case. Passing null for elevation or
 * border removes the shadow or the outline, and a null cornerRadius falls back to the default
 * radius.
 */
@Composable
fun LargeButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    elevation: ButtonElevation? = ButtonDefaults.buttonElevation(),
    border: BorderStroke? = null,
    cornerRadius: Dp? = null,
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding,
    // A default interaction source is remembered, so press and hover state survive recomposition.
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
) {
    // The colour scheme is read once here, so the enabled and disabled colours below come from the
    // same scheme.
    val colors = MaterialTheme.colorScheme
    Button(
        onClick = onClick,
        // The width is capped at 400dp and the button fills the available width below that cap.
        modifier = modifier.widthIn(max = 400.dp).fillMaxWidth(),
        enabled = enabled,
        // With no radius given, the corners default to 7dp.
        shape = RoundedCornerShape(cornerRadius ?: 7.dp),
        // The disabled container is the primary theme colour at 50% alpha. Disabled content keeps
        // the normal content colour.
        colors = ButtonDefaults.buttonColors(
            containerColor = colors.primary,
            contentColor = colors.onPrimary,
            disabledContainerColor = colors.primary.copy(alpha = 0.5f),
            disabledContentColor = colors.onPrimary,
        ),
        elevation = elevation,
        border = border,
        contentPadding = contentPadding,
        interactionSource = interactionSource,
    ) {
        // The label is upper-cased with Locale.ROOT, so the result does not depend on the device
        // language. For example, "i" never becomes a dotted capital I.
        Text(text.uppercase(Locale.ROOT), style = MaterialTheme.typography.labelLarge)
    }
}
