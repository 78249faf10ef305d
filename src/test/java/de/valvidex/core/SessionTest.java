package de.valvidex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import app.res.ViewIds;

import de.valvidex.core.presentation.IdentSessionRig;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

/** The ident session over the stand-in's WebSocket, from the intro screen to the result. */
public class SessionTest extends IdentSessionRig {

    @Before
    public void openIdentScreen() {
        // the camera allowed (the consent screen would open the ident screen next; it waits for that), not started
        open("TST-AUTO1", new String[0], true, false);
    }

    @Test
    public void defaultScriptEndsFinished() {
        getIdent().startIdent();
        clickWhenShown(ViewIds.finishButton);
        until("result", () -> result != null);
        assertEquals(IDnowResult.ResultType.FINISHED, result.getResultType());
        // The default script answers START and then FINISH, with no other request in between.
        assertEquals(Arrays.asList("START", "FINISH"), backend.receivedCommands());
    }

    @Test
    public void abortFromTheIntroReportsTheReason() {
        getIdent().onBackPressed();
        // One step lets the abort screen show before its reason list is read.
        step();
        RecyclerView reasons = getIdent().findViewById(ViewIds.cancel_feedback_reasons);
        // The first reason row gives the status code asserted below.
        reasons.getChildAt(0).performClick();
        step();
        getIdent().findViewById(ViewIds.cancel_feedback_finish_button).performClick();
        clickWhenShown(ViewIds.failure_finish_button);
        until("result", () -> result != null);
        assertEquals(IDnowResult.ResultType.CANCELLED, result.getResultType());
        assertEquals("USER_CANCELLATION_NO_DOCUMENT", result.getStatusCode());
        // The cancel report reaches the backend apart from the result, so it gets its own wait.
        until("cancel report", () -> !backend.cancelled().isEmpty());
        assertTrue(backend.cancelled().toString(), backend.cancelled().get(0).contains("USER_CANCELLATION_NO_DOCUMENT"));
    }

    @Test
    public void serverErrorEndsInProcessFailed() {
        // Given before startIdent, since the session's socket requests only begin there.
        backend.script(Collections.singletonList("ERROR"));
        getIdent().startIdent();
        clickWhenShown(ViewIds.failure_finish_button);
        until("result", () -> result != null);
        assertEquals(IDnowResult.ResultType.ERROR, result.getResultType());
        assertEquals("E171", result.getStatusCode());
    }

    @Test
    public void droppedConnectionReconnectsAndGoesOn() {
        // DROP makes the client reconnect; the session then starts over and finishes, as the
        // command list below shows.
        backend.script(Arrays.asList("PROCESSING_DATA", "DROP", "FINISHED"));
        getIdent().startIdent();
        clickWhenShown(ViewIds.finishButton);
        until("result", () -> result != null);
        assertEquals(IDnowResult.ResultType.FINISHED, result.getResultType());
        assertEquals(Arrays.asList("START", "FINISH", "RECONNECT", "START", "FINISH"), backend.receivedCommands());
    }

    /** The finish and failure screens wait for their button (the stand-in shows it). */
    private void clickWhenShown(int id) {
        // findViewById is null until the screen is inflated; isShown also needs every ancestor
        // visible.
        until("screen", () -> getIdent().findViewById(id) != null && getIdent().findViewById(id).isShown());
        getIdent().findViewById(id).performClick();
    }
}
