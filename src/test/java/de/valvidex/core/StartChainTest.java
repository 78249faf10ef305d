package de.valvidex.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import de.valvidex.core.presentation.IdentSessionRig;
import de.valvidex.core.presentation.consent.IDnowPrivacyActivity;
import de.valvidex.core.domain.storage.IDnowDataStorageManager;
import de.valvidex.core.presentation.qes.IDnowQesNameConfirmingActivity;

import org.junit.Before;
import org.junit.Test;

/** A submitted code through the REST start chain against the stand-in backend. */
public class StartChainTest extends IdentSessionRig {

    @Before
    public void startBackend() {
        // No extra states: the backend runs only its default script.
        launch();
    }

    @Test
    public void validCodeOpensTheConsentScreen() {
        assertEquals(IDnowPrivacyActivity.class.getName(), startAndAwaitActivity("TST-AUTO1"));
    }

    @Test
    public void signingFlowCodeAsksForNameConfirmation() {
        assertEquals(IDnowQesNameConfirmingActivity.class.getName(), startAndAwaitActivity("TST-SIGN1"));
        assertEquals("Erika Mustermann", IDnowDataStorageManager.getInstance().getQesName());
    }

    @Test
    public void unknownCodeEndsWithE101() {
        assertEquals("E101", startAndAwaitError("TST-NONE1"));
    }

    @Test
    public void unreachableBackendEndsWithE111() throws Exception {
        // Closed before the start, so the endpoint cannot be reached.
        backend.close();
        assertEquals("E111", startAndAwaitError("TST-AUTO1"));
    }

    private String startAndAwaitActivity(String code) {
        IDnowSDK.getInstance().startIdent(code, r -> result = r);
        return await("screen opened", () -> {
            // Each call takes the intent off the queue, so a screen is reported once.
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started == null) {
                // While no screen has opened, no result may have arrived; an early result fails
                // the test at once instead of after every step.
                assertEquals(null, result);
            }
            // null keeps await stepping.
            return started == null ? null : started.getComponent().getClassName();
        });
    }

    private String startAndAwaitError(String code) {
        IDnowSDK.getInstance().startIdent(code, r -> result = r);
        until("result", () -> result != null);
        assertEquals(IDnowResult.ResultType.ERROR, result.getResultType());
        return result.getStatusCode();
    }
}
