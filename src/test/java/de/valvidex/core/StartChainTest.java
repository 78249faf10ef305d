package de.valvidex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import backend.IdentBackend;

import de.valvidex.core.presentation.consent.IDnowPrivacyActivity;
import de.valvidex.core.domain.storage.IDnowDataStorageManager;
import de.valvidex.core.presentation.qes.IDnowQesNameConfirmingActivity;

import io.idnow.autoident.IDnowAutoIdentActivity;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A submitted code through the REST start chain against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

    private final IdentBackend backend = new IdentBackend().token("TST-AUTO1", false).token("TST-SIGN1", true);
    private final AtomicReference<IDnowResult> result = new AtomicReference<>();

    @Before
    public void startBackend() throws Exception {
        backend.start();
        IDnowConfig.Builder.getInstance().setCustomEndpoints(Collections.singletonList(backend.endpoint()));
        Robolectric.buildActivity(IDnowAutoIdentActivity.class).setup();
    }

    @After
    public void stopBackend() throws Exception {
        backend.close();
    }

    @Test
    public void validCodeOpensTheConsentScreen() throws Exception {
        assertEquals(IDnowPrivacyActivity.class.getName(), startAndAwaitActivity("TST-AUTO1"));
    }

    @Test
    public void signingFlowCodeAsksForNameConfirmation() throws Exception {
        assertEquals(IDnowQesNameConfirmingActivity.class.getName(), startAndAwaitActivity("TST-SIGN1"));
        assertEquals("Erika Mustermann", IDnowDataStorageManager.getInstance().getQesName());
    }

    @Test
    public void unknownCodeEndsWithE101() throws Exception {
        assertEquals("E101", startAndAwaitError("TST-NONE1"));
    }

    @Test
    public void unreachableBackendEndsWithE111() throws Exception {
        backend.close();
        assertEquals("E111", startAndAwaitError("TST-AUTO1"));
    }

    private String startAndAwaitActivity(String code) throws Exception {
        IDnowSDK.getInstance().startIdent(code, result::set);
        for (int i = 0; i < 250; i++) {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                return started.getComponent().getClassName();
            }
            assertEquals(null, result.get());
            step();
        }
        throw new AssertionError("no screen opened; backend saw " + backend.requests());
    }

    private String startAndAwaitError(String code) throws Exception {
        IDnowSDK.getInstance().startIdent(code, result::set);
        for (int i = 0; i < 250 && result.get() == null; i++) {
            step();
        }
        assertNotNull("no result; backend saw " + backend.requests(), result.get());
        assertEquals(IDnowResult.ResultType.ERROR, result.get().getResultType());
        return result.get().getStatusCode();
    }

    private static void step() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Thread.sleep(20);
    }
}
