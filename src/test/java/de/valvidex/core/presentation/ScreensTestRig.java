package de.valvidex.core.presentation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.valvidex.core.IDnowConfig;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.IDnowResult;
import de.valvidex.core.domain.storage.IDnowCustomerConfig;
import de.valvidex.core.domain.storage.IDnowTextData;

/**
 * The state the start chain leaves behind when a screen opens: a launcher activity that receives
 * the result, the ident code, the customer settings and the texts from the resources call.
 */
public final class ScreensTestRig {
    public final List<IDnowResult> results = new ArrayList<>();
    public final Activity launcher;

    public ScreensTestRig(Map<String, String> settings) {
        launcher = Robolectric.buildActivity(Activity.class).setup().get();
        IDnowOrchestrator orchestrator = IDnowOrchestrator.getInstance();
        // Results are collected here for the tests to check.
        orchestrator.resultListener = results::add;
        orchestrator.activity = launcher;
        orchestrator.shortName = "shortname";
        orchestrator.transactionNumber = "session-key";
        IDnowOrchestrator.appContext = RuntimeEnvironment.getApplication();
        IDnowOrchestrator.config = IDnowConfig.Builder.getInstance().build();
        // The token is set on the built config instance.
        IDnowOrchestrator.config.token = "TST-KNRAZ";
        Map<String, String> all = new HashMap<>();
        all.put("public.idnow.platform.consentScreen", "false");
        all.put("public.idnow.platform.autoident.app.showFinishScreen", "true");
        all.put("public.idnow.platform.enableIntroScreen", "false");
        all.put("public.idnow.platform.userAbort.reasons.visible", "false");
        all.put("public.idnow.platform.app.finishScreenButtonvisible", "true");
        // Added after the defaults, so the caller's settings win, as a test that turns the consent
        // screen on needs.
        all.putAll(settings);
        IDnowCustomerConfig.getInstance().importConfigurations(all);
        Map<String, String> texts = new HashMap<>();
        // Tests assert the screens show these texts.
        texts.put("idnow.platform.consent.v2.proceedButton", "Start identification");
        texts.put("idnow.platform.abort.dialog.cancelIdent", "Cancel identification");
        texts.put("idnow.platform.failureScreen.title", "Identification not submitted");
        IDnowTextData.storeTextData(texts);
    }

    public static void idle() {
        // Runs only tasks already due; the clock does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Robolectric leaves drawables set before the window showed marked invisible, so Lottie views
     * would never play; a device shows them.
     */
    public static void showDrawables(View view) {
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            ((ImageView) view).getDrawable().setVisible(true, false);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                showDrawables(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Lets animations (loaded off the main thread) and timers of up to about two seconds run out. */
    public static void settle() {
        // 20 rounds give 2 s of clock and 400 ms of real time for loading off the main thread.
        for (int i = 0; i < 20; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored instead of lost.
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
