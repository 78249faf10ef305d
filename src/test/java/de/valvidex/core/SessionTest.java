package de.valvidex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import app.res.ViewIds;

import backend.IdentBackend;

import de.valvidex.core.presentation.feature.IDnowActivity;

import io.idnow.autoident.IDnowAutoIdentActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ident session over the stand-in's WebSocket, from the intro screen to the result. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    private final IdentBackend backend = new IdentBackend().token("TST-AUTO1", false);
    private final AtomicReference<IDnowResult> result = new AtomicReference<>();
    private IDnowActivity ident;

    @Before
    public void openIdentScreen() throws Exception {
        backend.start();
        IDnowConfig.Builder.getInstance().setCustomEndpoints(Collections.singletonList(backend.endpoint()));
        Robolectric.buildActivity(IDnowAutoIdentActivity.class).setup();
        IDnowSDK.getInstance().startIdent("TST-AUTO1", result::set);
        for (int i = 0; i < 250 && shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() == null; i++) {
            step();
        }
        // the consent screen would open the ident screen next; it waits for the camera permission
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ident = Robolectric.buildActivity(IDnowActivity.class).setup().get();
    }

    @After
    public void stopBackend() throws Exception {
        IDnowOrchestrator.getInstance().releaseResources();
        backend.close();
    }

    @Test
    public void defaultScriptEndsFinished() throws Exception {
        ident.startIdent();
        clickWhenShown(ViewIds.finishButton);
        awaitResult();
        assertEquals(IDnowResult.ResultType.FINISHED, result.get().getResultType());
        assertEquals(Arrays.asList("START", "FINISH"), backend.receivedCommands());
    }

    @Test
    public void abortFromTheIntroReportsTheReason() throws Exception {
        ident.onBackPressed();
        step();
        RecyclerView reasons = ident.findViewById(ViewIds.cancel_feedback_reasons);
        reasons.getChildAt(0).performClick();
        step();
        ident.findViewById(ViewIds.cancel_feedback_finish_button).performClick();
        clickWhenShown(ViewIds.failure_finish_button);
        awaitResult();
        assertEquals(IDnowResult.ResultType.CANCELLED, result.get().getResultType());
        assertEquals("USER_CANCELLATION_NO_DOCUMENT", result.get().getStatusCode());
        for (int i = 0; i < 100 && backend.cancelled().isEmpty(); i++) {
            step();
        }
        assertTrue(backend.cancelled().toString(), backend.cancelled().get(0).contains("USER_CANCELLATION_NO_DOCUMENT"));
    }

    @Test
    public void serverErrorEndsInProcessFailed() throws Exception {
        backend.script(Collections.singletonList("ERROR"));
        ident.startIdent();
        clickWhenShown(ViewIds.failure_finish_button);
        awaitResult();
        assertEquals(IDnowResult.ResultType.ERROR, result.get().getResultType());
        assertEquals("E171", result.get().getStatusCode());
    }

    @Test
    public void droppedConnectionReconnectsAndGoesOn() throws Exception {
        backend.script(Arrays.asList("PROCESSING_DATA", "DROP", "FINISHED"));
        ident.startIdent();
        clickWhenShown(ViewIds.finishButton);
        awaitResult();
        assertEquals(IDnowResult.ResultType.FINISHED, result.get().getResultType());
        assertEquals(Arrays.asList("START", "FINISH", "RECONNECT", "START", "FINISH"), backend.receivedCommands());
    }

    /** The finish and failure screens wait for their button (the stand-in shows it). */
    private void clickWhenShown(int id) throws InterruptedException {
        for (int i = 0; i < 250 && (ident.findViewById(id) == null || !ident.findViewById(id).isShown()); i++) {
            step();
        }
        assertNotNull("screen not shown; socket saw " + backend.received(), ident.findViewById(id));
        ident.findViewById(id).performClick();
    }

    private void awaitResult() throws InterruptedException {
        for (int i = 0; i < 250 && result.get() == null; i++) {
            step();
        }
        assertNotNull("no result; socket saw " + backend.received(), result.get());
    }

    private static void step() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Thread.sleep(20);
    }
}
