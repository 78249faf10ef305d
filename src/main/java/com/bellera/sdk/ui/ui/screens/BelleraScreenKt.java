/*
 * Renders the SDK flow as one Compose screen that picks its page from view-model state. The
 * one-modifier BelleraScreen forwards to the three-modifier overload. That overload resolves a
 * resource context from the configured preferred language, builds window information from the
 * current container size, chooses the dark theme and obtains a camera-permission state. It then
 * shows the instructions, video-capture or camera-permission screen inside BelleraThemeContent.
 * Each page gets callbacks that write currentPageState or showInstructionsState, or send a
 * BelleraUiEvent through the view model's eventChannel, so page changes and events all flow back
 * through the one shared view model.
 */
package com.bellera.sdk.ui.ui.screens;

import a3.d4_2;
import a3.e3_2;
import a3.h3_2;
import a3.z_2;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.a_2;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.platform.WindowInfo;
import androidx.compose.ui.platform.n0_2;
import androidx.compose.ui.platform.s1_2;

import com.bellera.sdk.ui.domain.BelleraViewModel;
import com.bellera.sdk.ui.internal.CameraPermissionScreenKt;
import com.bellera.sdk.ui.internal.InstructionsScreenKt;
import com.bellera.sdk.ui.internal.UiExtensionsKt;
import com.bellera.sdk.ui.internal.BelleraTheme;
import com.bellera.sdk.ui.internal.VideoCaptureScreenKt;
import com.bellera.sdk.ui.internal.WindowInformation;
import com.bellera.sdk.ui.model.UiConfig;
import com.bellera.sdk.ui.model.BelleraPage;
import com.bellera.sdk.ui.model.BelleraUiEvent;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import m3.l_2;

import na.f_2;
import na.i_2;
import na.n_2;

import y1.s0_2;

import z2.b_2;

public final class BelleraScreenKt {
   public static final void BelleraScreen(Modifier modifier, final BelleraViewModel viewModel, Composer $composer, final int $changed, final int $default) {
      $composer = $composer.g(683998355);
      // Bit 0 of $default marks modifier as not supplied; its slot is then forced to 6 and no V
      // check is made.
      int i = $default & 1;
      int $dirty;
      if (i != 0) {
         $dirty = $changed | 6;
      } else if (($changed & 6) == 0) {
         $dirty = ($composer.V(modifier) ? 4 : 2) | $changed;
      } else {
         $dirty = $changed;
      }

      // viewModel has no default bit, so its slot (mask 48) is always filled from F when the
      // caller left it zero, giving 32 or 16.
      if (($changed & 48) == 0) {
         $dirty |= $composer.F(viewModel) ? 32 : 16;
      }

      // Masking with 19 keeps bit 0 and the lower flag bit of both slots. The result equals 18 (2
      // + 16) only when bit 0 is clear and both slots hold their false value from V or F, and only
      // then does the else branch call L instead of rendering.
      if ($composer.p(($dirty & 19) != 18, $dirty & 1)) {
         if (i != 0) {
            modifier = Modifier.a_5;
         }

         // The forwarded flags copy the modifier slot into the three modifier slots and move
         // viewModel's slot to mask 7168. For example, $dirty = 36 (modifier 4, viewModel 32)
         // gives 4 + 32 + 256 + 2048 = 2340.
         if (a_2.k()) {
            a_2.o(683998355, $dirty, -1, "com.bellera.sdk.ui.ui.screens.BelleraScreen (BelleraScreen.kt:25)");
         }

         // The same modifier is used for every page; the change flags are spread over the three modifier slots.
         BelleraScreen(modifier, modifier, modifier, viewModel, $composer, $dirty & 14 | $dirty << 3 & 112 | $dirty << 6 & 896 | $dirty << 6 & 7168, 0);
         if (a_2.k()) {
            a_2.n();
         }
      } else {
         $composer.L();
      }

      // Captured after defaulting. Because $default is passed through unchanged, a defaulted
      // modifier is replaced by Modifier.a_5 again on the repeated call anyway.
      final Modifier finalModifier = modifier;
      // A lambda is handed to d4_2.a only when k returns non-null. That lambda calls this same
      // overload with the captured arguments, and with $changed passed through h3_2.a after bit 0
      // is set.
      d4_2 scope = $composer.k();
      if (scope != null) {
         scope.a((Function2)(new Function2() {
            public final void invoke(Composer $composer, int $force) {
               BelleraScreenKt.BelleraScreen(finalModifier, viewModel, $composer, h3_2.a($changed | 1), $default);
            }

            public Object invoke(Object composer, Object force) {
               this.invoke((Composer)composer, ((Integer)force).intValue());
               return Unit.a;
            }
         }));
      }

   }

   /**
    * Full overload with one modifier per page. $default bits 1, 2 and 4 mark instructionsModifier,
    * cameraPermissionModifier and videoCaptureModifier as omitted. The flag slots for the four
    * parameters sit at masks 6, 48, 384 and 3072.
    */
   public static final void BelleraScreen(@SuppressLint({"ModifierParameter"}) Modifier instructionsModifier, Modifier cameraPermissionModifier, Modifier videoCaptureModifier, final BelleraViewModel viewModel, Composer $composer, final int $changed, final int $default) {
      $composer = $composer.g(-1743190349);
      int $dirty = $changed;
      int i = $default & 1;
      if (i != 0) {
         $dirty = $changed | 6;
      } else if (($changed & 6) == 0) {
         $dirty |= $composer.V(instructionsModifier) ? 4 : 2;
      }

      // A defaulted modifier gets both of its slot bits forced (48 here, 384 below). This skips
      // the V check for a value that is replaced by Modifier.a_5 anyway.
      if (($default & 2) != 0) {
         $dirty |= 48;
      } else if (($changed & 48) == 0) {
         $dirty |= $composer.V(cameraPermissionModifier) ? 32 : 16;
      }

      if (($default & 4) != 0) {
         $dirty |= 384;
      } else if (($changed & 384) == 0) {
         $dirty |= $composer.V(videoCaptureModifier) ? 256 : 128;
      }

      if (($changed & 3072) == 0) {
         $dirty |= $composer.F(viewModel) ? 2048 : 1024;
      }

      // The mask 1171 keeps bit 0 and the lower flag bit of each of the four slots, and 1170 = 2 +
      // 16 + 128 + 1024. Rendering is therefore skipped only when every slot holds the false value
      // from V or F and bit 0 is clear.
      if ($composer.p(($dirty & 1171) != 1170, $dirty & 1)) {
         if (i != 0) {
            instructionsModifier = Modifier.a_5;
         }

         if (($default & 2) != 0) {
            cameraPermissionModifier = Modifier.a_5;
         }

         if (($default & 4) != 0) {
            videoCaptureModifier = Modifier.a_5;
         }

         if (a_2.k()) {
            a_2.o(-1743190349, $dirty, -1, "com.bellera.sdk.ui.ui.screens.BelleraScreen (BelleraScreen.kt:40)");
         }

         // This context is the fallback when getPreferredLanguage returns null. Otherwise
         // withLocale derives a context for that language, and it is that result that the page
         // content is given under n0_2.c().
         Object context = $composer.n(n0_2.c());
         String preferredLanguage = viewModel.config.getUiConfig().getPreferredLanguage();
         Object resourceContext;
         if (preferredLanguage != null) {
            resourceContext = UiExtensionsKt.withLocale((Context)context, preferredLanguage);
         } else {
            resourceContext = context;
         }

         // The size, its derived metrics and the WindowInformation built from both sit in one W/Q
         // group keyed -168661346. The same WindowInformation instance later goes to both
         // BelleraThemeContent and videoCaptureScreen.
         $composer.W(-168661346);
         // Window size class derived from the current container size.
         long windowSize = UiExtensionsKt.toDpSize(((WindowInfo)$composer.n(s1_2.s())).a(), $composer, 0);
         b_2 windowMetrics = b_2.a_2.b(b_2.c, windowSize, null, null, 6, null);
         final WindowInformation windowInformation = new WindowInformation(windowSize, windowMetrics, null);
         $composer.Q();
         // A non-null getDarkTheme value overrides the platform reading; only a null setting falls
         // back to s0_2.a. Each branch runs inside its own W/Q pair with a distinct key.
         Boolean darkTheme = viewModel.config.getUiConfig().getDarkTheme();
         final boolean isDarkTheme;
         if (darkTheme == null) {
            $composer.W(-168647064);
            isDarkTheme = s0_2.a($composer, 0);
            $composer.Q();
         } else {
            $composer.W(-168648707);
            $composer.Q();
            isDarkTheme = darkTheme;
         }

         // The permission callback maps its boolean to exactly one event: true sends
         // CameraPermissionAccepted and false sends CameraPermissionDenied. A new instance is
         // built and stored with u only when F reports true for viewModel or D returns
         // Composer.a.a(); otherwise the object from D is passed on.
         boolean invalid = $composer.F(viewModel);
         Object onPermissionResult = $composer.D();
         if (invalid || onPermissionResult == Composer.a.a()) {
            onPermissionResult = (Function1)(new Function1() {
               public final void invoke(boolean it) {
                  if (it) {
                     viewModel.eventChannel.send(BelleraUiEvent.CameraPermissionAccepted.INSTANCE);
                  } else {
                     viewModel.eventChannel.send(BelleraUiEvent.CameraPermissionDenied.INSTANCE);
                  }

               }

               public Object invoke(Object granted) {
                  this.invoke(((Boolean)granted).booleanValue());
                  return Unit.a;
               }
            });
            $composer.u(onPermissionResult);
         }

         // The returned f_2 is read through n_2.k on its a() value to choose between video capture
         // and the permission page. It is also handed to cameraPermissionScreen.
         final f_2 cameraPermissionState = i_2.c("android.permission.CAMERA", (Function1)onPermissionResult, $composer, 6, 0);
         // These final copies let the nested content lambdas capture the modifiers after
         // defaulting.
         final Modifier finalInstructionsModifier = instructionsModifier;
         final Modifier finalCameraPermissionModifier = cameraPermissionModifier;
         final Modifier finalVideoCaptureModifier = videoCaptureModifier;
         Function2 content = (Function2)(new Function2() {
            public final void invoke(Composer $composer, int $changed) {
               if ($composer.p(($changed & 3) != 2, $changed & 1)) {
                  if (a_2.k()) {
                     a_2.o(554084851, $changed, -1, "com.bellera.sdk.ui.ui.screens.BelleraScreen.<anonymous> (BelleraScreen.kt:71)");
                  }

                  // Every page is drawn inside BelleraThemeContent, which receives the shared
                  // window information and the resolved dark-theme flag.
                  BelleraTheme.BelleraThemeContent(windowInformation, isDarkTheme, l_2.d(-1550673601, true, (Function2)(new Function2() {
                     public final void invoke(Composer $composer, int $changed) {
                        if ($composer.p(($changed & 3) != 2, $changed & 1)) {
                           if (a_2.k()) {
                              a_2.o(-1550673601, $changed, -1, "com.bellera.sdk.ui.ui.screens.BelleraScreen.<anonymous>.<anonymous> (BelleraScreen.kt:76)");
                           }

                           UiConfig uiConfig;
                           boolean invalid$iv;
                           Object value$iv;
                           // Pages are checked in this order. If showInstructionsState is true,
                           // instructions are shown whatever the permission state. Otherwise, if
                           // n_2.k on the permission state's a() value is true, video capture is
                           // shown. In every other case the permission screen is shown.
                           if ((Boolean)viewModel.showInstructionsState.getValue()) {
                              $composer.W(551092733);
                              uiConfig = viewModel.config.getUiConfig();
                              invalid$iv = $composer.F(viewModel);
                              value$iv = $composer.D();
                              if (invalid$iv || value$iv == Composer.a.a()) {
                                 // Dismissing writes false into showInstructionsState, so the next
                                 // run of this lambda takes one of the two later branches.
                                 value$iv = (Function0)(new Function0() {
                                    public Object invoke() {
                                       viewModel.showInstructionsState.setValue(Boolean.FALSE);
                                       return Unit.a;
                                    }
                                 });
                                 $composer.u(value$iv);
                              }

                              Function0 hideInstructions = (Function0)value$iv;
                              invalid$iv = $composer.F(viewModel);
                              value$iv = $composer.D();
                              if (invalid$iv || value$iv == Composer.a.a()) {
                                 // Passed as InstructionsScreen's fourth argument. It records
                                 // INSTRUCTIONS as the current page before sending
                                 // InstructionsShown.
                                 value$iv = (Function0)(new Function0() {
                                    public Object invoke() {
                                       viewModel.currentPageState.setValue(BelleraPage.INSTRUCTIONS);
                                       viewModel.eventChannel.send(BelleraUiEvent.InstructionsShown.INSTANCE);
                                       return Unit.a;
                                    }
                                 });
                                 $composer.u(value$iv);
                              }

                              InstructionsScreenKt.InstructionsScreen(finalInstructionsModifier, uiConfig, hideInstructions, (Function0)value$iv, $composer, 0, 0);
                              $composer.Q();
                           } else if (n_2.k(cameraPermissionState.a())) {
                              $composer.W(552457136);
                              invalid$iv = $composer.F(viewModel);
                              value$iv = $composer.D();
                              if (invalid$iv || value$iv == Composer.a.a()) {
                                 // Records VIDEO_CAPTURE before sending CameraPreviewShown.
                                 // videoCaptureScreen receives it together with the shared
                                 // windowInformation and the view model itself.
                                 value$iv = (Function0)(new Function0() {
                                    public Object invoke() {
                                       viewModel.currentPageState.setValue(BelleraPage.VIDEO_CAPTURE);
                                       viewModel.eventChannel.send(BelleraUiEvent.CameraPreviewShown.INSTANCE);
                                       return Unit.a;
                                    }
                                 });
                                 $composer.u(value$iv);
                              }

                              VideoCaptureScreenKt.videoCaptureScreen(finalVideoCaptureModifier, windowInformation, viewModel, (Function0)value$iv, $composer, 0, 0);
                              $composer.Q();
                           } else {
                              $composer.W(551749065);
                              uiConfig = viewModel.config.getUiConfig();
                              invalid$iv = $composer.F(viewModel);
                              value$iv = $composer.D();
                              if (invalid$iv || value$iv == Composer.a.a()) {
                                 // Records CAMERA_PERMISSION and sends CameraPermissionShown. In
                                 // this branch it is the only callback that changes
                                 // currentPageState.
                                 value$iv = (Function0)(new Function0() {
                                    public Object invoke() {
                                       viewModel.currentPageState.setValue(BelleraPage.CAMERA_PERMISSION);
                                       viewModel.eventChannel.send(BelleraUiEvent.CameraPermissionShown.INSTANCE);
                                       return Unit.a;
                                    }
                                 });
                                 $composer.u(value$iv);
                              }

                              Function0 onCameraPermissionShown = (Function0)value$iv;
                              invalid$iv = $composer.F(viewModel);
                              value$iv = $composer.D();
                              if (invalid$iv || value$iv == Composer.a.a()) {
                                 // Sends CameraPermissionRequested and leaves currentPageState
                                 // unchanged. The Accepted and Denied events are sent only by
                                 // onPermissionResult.
                                 value$iv = (Function0)(new Function0() {
                                    public Object invoke() {
                                       viewModel.eventChannel.send(BelleraUiEvent.CameraPermissionRequested.INSTANCE);
                                       return Unit.a;
                                    }
                                 });
                                 $composer.u(value$iv);
                              }

                              CameraPermissionScreenKt.cameraPermissionScreen(finalCameraPermissionModifier, uiConfig, cameraPermissionState, onCameraPermissionShown, (Function0)value$iv, $composer, 0, 0);
                              $composer.Q();
                           }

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
                  }), $composer, 54), $composer, 384, 0);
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
         // Screens see the localized context through the local context provider.
         z_2.c(n0_2.c().d(resourceContext), l_2.d(554084851, true, content, $composer, 54), $composer, e3_2.i | 48);
         if (a_2.k()) {
            a_2.n();
         }
      } else {
         $composer.L();
      }

      // Modifiers are captured after defaulting for the lambda registered below. Since $default is
      // reused there, omitted modifiers are again replaced by Modifier.a_5 on that call.
      final Modifier finalInstructionsModifier = instructionsModifier;
      final Modifier finalCameraPermissionModifier = cameraPermissionModifier;
      final Modifier finalVideoCaptureModifier = videoCaptureModifier;
      d4_2 scope = $composer.k();
      if (scope != null) {
         scope.a((Function2)(new Function2() {
            public final void invoke(Composer $composer, int $force) {
               BelleraScreenKt.BelleraScreen(finalInstructionsModifier, finalCameraPermissionModifier, finalVideoCaptureModifier, viewModel, $composer, h3_2.a($changed | 1), $default);
            }

            public Object invoke(Object composer, Object force) {
               this.invoke((Composer)composer, ((Integer)force).intValue());
               return Unit.a;
            }
         }));
      }

   }
}
