/*
 * Keeps two composable lambdas in an object so callers reuse the same instances: one takes a
 * BoxScope receiver, and one is a preview that calls VIZAnimationInstruction with sample data for
 * the front of a TD1 identity card. Each lambda first tests its change flags and may call
 * composer.L() in place of its body. Otherwise it runs its body between an a_2.o call and an a_2.n
 * call, both guarded by a_2.k().
 */
package com.pelmelin.mrz.composables

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.a_2
import androidx.compose.ui.Modifier
import c4.m1_2
import com.pelmelin.core.R
import com.pelmelin.core.configuration.InternalDocumentType
import com.pelmelin.core.configuration.PageType
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.mrz.viewmodels.VIZAnimationViewData
import d2.j2_2
import d2.l_2
import y1.j_2
import z4.h_2

object `ComposableSingletons$VIZAnimationInstructionKt` {

    // Content of the phone frame: a full-size box with a plain background
    @JvmField
    var phoneContent: Function3<BoxScope, Composer, Int, Any?> = m3.l_2.b(
        -1934373112,
        false,
        { _: BoxScope, composer: Composer, changed: Int ->
            if ((changed and 0x11) == 16 && composer.h()) {
                // Masking with 0x11 keeps bits 0 and 4. A result of 16 means bit 4 is set and bit
                // 0 is clear, and only then, with composer.h() also true, is this branch taken
                // instead of the body.
                composer.L()
            } else {
                if (a_2.k()) {
                    // The integer key is the same one given to m3.l_2.b above, and the text names
                    // this lambda and its source position.
                    a_2.o(
                        -1934373112, changed, -1,
                        "com.pelmelin.mrz.composables.ComposableSingletons\$VIZAnimationInstructionKt.lambda-1.<anonymous> (VIZAnimationInstruction.kt:184)"
                    )
                }
                l_2.b(j_2.d(j2_2.f(Modifier.a_5, 0.0f, 1, null), m1_2.b.f(), null, 2, null), composer, 6)
                if (a_2.k()) {
                    // This is guarded by the same a_2.k() check as the opening call, so both calls
                    // happen or neither does; changing one guard without the other would unpair
                    // them.
                    a_2.n()
                }
            }
        }
    )

    // Sample instruction for the front page of a TD1 identity card
    @JvmField
    var previewContent: Function2<Composer, Int, Any?> = m3.l_2.b(
        509701655,
        false,
        { composer: Composer, changed: Int ->
            if ((changed and 3) == 2 && composer.h()) {
                // Here the mask is 3, so a result of 2 means bit 1 is set and bit 0 is clear, the
                // same test as the other lambda with a two-bit mask.
                composer.L()
            } else {
                if (a_2.k()) {
                    a_2.o(
                        509701655, changed, -1,
                        "com.pelmelin.mrz.composables.ComposableSingletons\$VIZAnimationInstructionKt.lambda-2.<anonymous> (VIZAnimationInstruction.kt:361)"
                    )
                }
                // The two strings are looked up through h_2.b from resource ids. The view data
                // pairs a default UIResources with the TD1 front page type and the TD1 identity
                // card document type.
                VIZAnimationInstruction(
                    h_2.b(R.string.readid_scan_document, composer, 0),
                    h_2.b(R.string.readid_mrz_passport_data_page_front_explanation, composer, 0),
                    VIZAnimationViewData(UIResources(), -1, PageType.IDENTITY_CARD_TD1_FRONT, InternalDocumentType.IDENTITY_CARD_TD1),
                    composer,
                    UIResources.`$stable` shl 6
                )
                if (a_2.k()) {
                    a_2.n()
                }
            }
        }
    )

    /**
     * Returns whatever the public field holds at call time, since the field is a var and can be
     * replaced.
     */
    fun getPhoneContent(): Function3<BoxScope, Composer, Int, Any?> {
        return phoneContent
    }
}
