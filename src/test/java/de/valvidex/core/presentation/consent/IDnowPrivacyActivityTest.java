package de.valvidex.core.presentation.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.res.ViewIds;
import de.valvidex.core.presentation.ScreensTestRig;
import de.valvidex.core.presentation.feature.IDnowActivity;
import de.valvidex.core.presentation.views.IDnowLottieCheckBox;

@RunWith(RobolectricTestRunner.class)
public class IDnowPrivacyActivityTest {

    @Test
    public void acceptingTheTermsStartsTheIdentScreen() {
        ScreensTestRig rig = new ScreensTestRig(Collections.singletonMap("public.idnow.platform.consentScreen", "true"));
        IDnowPrivacyActivity consent = Robolectric.buildActivity(IDnowPrivacyActivity.class).setup().get();
        TextView start = consent.findViewById(ViewIds.start_ident_btn);
        assertEquals("Start identification", start.getText().toString());

        // Without the consent ticked the start button leads nowhere.
        start.performClick();
        ScreensTestRig.idle();
        assertNull(shadowOf(rig.launcher).getNextStartedActivity());

        // Tapping the terms text ticks its box; recording is off, so its box is pre-ticked.
        ScreensTestRig.showDrawables(consent.getWindow().getDecorView());
        consent.findViewById(ViewIds.privacy_legaltext_id_1).performClick();
        ScreensTestRig.settle();
        start.performClick();
        ScreensTestRig.idle();

        Intent next = shadowOf(rig.launcher).getNextStartedActivity();
        assertEquals(IDnowActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(consent.isFinishing());
    }

    @Test
    public void uncheckingWhileTheCheckPlaysStaysUnchecked() {
        new ScreensTestRig(Collections.singletonMap("public.idnow.platform.consentScreen", "true"));
        IDnowPrivacyActivity consent = Robolectric.buildActivity(IDnowPrivacyActivity.class).setup().get();
        ScreensTestRig.showDrawables(consent.getWindow().getDecorView());
        ScreensTestRig.settle();
        IDnowLottieCheckBox checkBox = consent.findViewById(ViewIds.privacy_checkbox_id_1);
        List<Boolean> reported = new ArrayList<>();
        checkBox.setOnCheckedChangeListener((box, isChecked) -> reported.add(isChecked));

        // Tapped twice quickly: the second tap comes while the check animation plays.
        checkBox.performClick();
        checkBox.performClick();
        ScreensTestRig.settle();

        assertFalse(checkBox.isChecked());
        assertEquals(0f, checkBox.getProgress(), 0f);
        assertEquals(Collections.singletonList(false), reported);
    }
}
