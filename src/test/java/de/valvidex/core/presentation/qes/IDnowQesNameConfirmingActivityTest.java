package de.valvidex.core.presentation.qes;

import static org.junit.Assert.assertEquals;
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
import de.valvidex.core.domain.storage.IDnowDataStorageManager;
import de.valvidex.core.presentation.ScreensTestRig;
import de.valvidex.core.presentation.consent.IDnowPrivacyActivity;

@RunWith(RobolectricTestRunner.class)
public class IDnowQesNameConfirmingActivityTest {

    @Test
    public void confirmingTheNameGoesOnToTheConsentScreen() {
        ScreensTestRig rig = new ScreensTestRig(Collections.singletonMap("public.idnow.platform.consentScreen", "true"));
        IDnowDataStorageManager.getInstance().setQesName("Erika Mustermann");
        IDnowQesNameConfirmingActivity screen = Robolectric.buildActivity(IDnowQesNameConfirmingActivity.class).setup().get();

        assertEquals("Erika Mustermann", ((TextView) screen.findViewById(ViewIds.nameValue)).getText().toString());
        TextView confirm = screen.findViewById(ViewIds.confirmButton);
        confirm.performClick();
        Intent next = shadowOf(rig.launcher).getNextStartedActivity();
        assertEquals(IDnowPrivacyActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
