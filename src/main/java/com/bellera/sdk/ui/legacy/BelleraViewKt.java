/*
 * Wraps the SDK's Compose UI in a plain Android View. getBelleraView builds a ComposeView on the
 * given Context, and applyBelleraView sets its composition strategy and installs content that
 * renders BelleraScreen for the one BelleraViewModel captured by the lambda.
 */
package com.bellera.sdk.ui.legacy;

import android.content.Context;
import android.view.View;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.a_2;
import androidx.compose.ui.platform.ComposeView;
import androidx.compose.ui.platform.ViewCompositionStrategy;

import com.bellera.sdk.ui.domain.BelleraViewModel;
import com.bellera.sdk.ui.ui.screens.BelleraScreenKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import m3.l_2;

public final class BelleraViewKt {
   public static final View getBelleraView(Context $this$belleraView, final BelleraViewModel viewModel) {
      ComposeView view = new ComposeView($this$belleraView, null, 0, 6, null);
      applyBelleraView(view, viewModel);
      return view;
   }

   private static final void applyBelleraView(ComposeView $this$belleraView, final BelleraViewModel viewModel) {
      $this$belleraView.setViewCompositionStrategy(ViewCompositionStrategy.c_2.b);
      Function2 content = (Function2)(new Function2() {
         public final void invoke(Composer $composer, int $changed) {
            // The test ($changed & 3) != 2 is false only when the low two bits are exactly 2, and
            // then L runs in place of drawing the screen.
            if ($composer.p(($changed & 3) != 2, $changed & 1)) {
               if (a_2.k()) {
                  a_2.o(316701287, $changed, -1, "com.bellera.sdk.ui.legacy.applyBelleraView.<anonymous>.<anonymous> (BelleraView.kt:19)");
               }

               // $default = 1 marks the modifier as omitted, so BelleraScreen substitutes
               // Modifier.a_5. $changed = 0 leaves every parameter check to BelleraScreen.
               BelleraScreenKt.BelleraScreen(null, viewModel, $composer, 0, 1);
               if (a_2.k()) {
                  a_2.n();
               }
            } else {
               $composer.L();
            }

         }

         public Object invoke(Object composer, Object changed) {
            this.invoke((Composer)composer, ((Integer)changed).intValue());
            return Unit.a;
         }
      });
      $this$belleraView.setContent(l_2.b(316701287, true, content));
   }
}
