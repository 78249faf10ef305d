package de.valvidex.core.presentation.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import app.res.ViewIds;
import de.valvidex.core.presentation.ScreensTestRig;
import de.valvidex.core.presentation.feature.IDnowActivity;

@RunWith(RobolectricTestRunner.class)
public class IDnowPrivacyActivityTest {

    @Test
    public void acceptingTheTermsStartsTheIdentScreen() {
        // Overrides the rig's default that hides the consent screen.
        ScreensTestRig rig = new ScreensTestRig(Collections.singletonMap("public.idnow.platform.consentScreen", "true"));
        IDnowPrivacyActivity consent = Robolectric.buildActivity(IDnowPrivacyActivity.class).setup().get();
        TextView start = consent.findViewById(ViewIds.start_ident_btn);
        // The text comes from the texts the rig stored, not from resources.
        assertEquals("Start identification", start.getText().toString());

        // Without the consent ticked the start button leads nowhere.
        start.performClick();
        ScreensTestRig.idle();
        // The launcher is the orchestrator's activity, so a screen the consent screen starts shows
        // up on it.
        assertNull(shadowOf(rig.launcher).getNextStartedActivity());

        // Tapping the terms text ticks its box; recording is off, so its box is pre-ticked.
        ScreensTestRig.showDrawables(consent.getWindow().getDecorView());
        consent.findViewById(ViewIds.privacy_legaltext_id_1).performClick();
        // Lets the tick animation and its timers run out before the second tap.
        ScreensTestRig.settle();
        start.performClick();
        ScreensTestRig.idle();

        Intent next = shadowOf(rig.launcher).getNextStartedActivity();
        assertEquals(IDnowActivity.class.getName(), next.getComponent().getClassName());
        // After starting the ident screen the consent screen closes itself.
        assertTrue(consent.isFinishing());
    }
}
