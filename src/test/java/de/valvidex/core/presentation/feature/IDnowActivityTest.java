package de.valvidex.core.presentation.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import backend.IdentBackend;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.res.ViewIds;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.IDnowConfig;
import de.valvidex.core.IDnowResult;
import de.valvidex.core.data.dto.api.IDnowCustomizations;
import de.valvidex.core.data.dto.api.IDnowIntroItemData;
import de.valvidex.core.data.dto.socket.IDnowResponseWrapper;
import de.valvidex.core.domain.storage.IDnowCancelReasons;
import de.valvidex.core.domain.storage.IDnowDataStorageManager;
import de.valvidex.core.presentation.ScreensTestRig;
import de.valvidex.core.presentation.feature.abort.IDnowCancelFeedbackFragment;
import de.valvidex.core.presentation.feature.abort.IDnowIdentAbortedFragment;
import de.valvidex.core.presentation.feature.finish.IDnowFinishProcessFragment;
import de.valvidex.core.presentation.feature.intro.IDnowIntroFragment;

@RunWith(RobolectricTestRunner.class)
public class IDnowActivityTest {
    private ScreensTestRig rig;
    private IDnowActivity activity;

    /** Opens the ident screen on its intro, so no socket is opened until Start. */
    private void open(Map<String, String> settings) {
        // The copy is needed because emptyMap and singletonMap are immutable, and put would throw
        // on them.
        Map<String, String> all = new HashMap<>(settings);
        all.put("public.idnow.platform.enableIntroScreen", "true");
        rig = new ScreensTestRig(all);
        // The intro is switched on above, and this gives it one item to show.
        IDnowDataStorageManager.getInstance().cacheIntroDataItems(Collections.singletonList(
                new IDnowIntroItemData(null, "idnow.platform.intro.idDoc", "animation_intro_id_doc.json", 1)));
        // Permission is granted before the activity starts, so it finds the camera permission
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity = Robolectric.buildActivity(IDnowActivity.class).setup().get();
        // The intro's fragment transaction runs before any test looks the screen up by tag.
        ScreensTestRig.idle();
    }

    private View shown(Class<? extends Fragment> screen) {
        // A screen is found by its tag, which must be its class's simple name.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(screen.getSimpleName());
        assertNotNull(screen.getSimpleName() + " is not shown", fragment);
        // A fragment that is added but hidden counts as not shown.
        assertTrue(fragment.isVisible());
        return fragment.requireView();
    }

    @Test
    public void aServerReplyLeadsToTheFinishScreenWhichPostsFinished() {
        open(Collections.emptyMap());
        shown(IDnowIntroFragment.class);

        // The reply is handed in directly, as the socket would; none is open while the intro
        // shows.
        activity.dispatchDataResponse(new IDnowResponseWrapper<>(SessionState.PROCESSING_DATA,
                new WebSocketResponse<>(1, Command.FINISH, Version.getCurrent(), "session-key", null,
                        SessionState.FINISHED)));
        ScreensTestRig.idle();
        shown(IDnowFinishProcessFragment.class).findViewById(ViewIds.finishButton).performClick();
        ScreensTestRig.idle();

        // There must be exactly one result, so the finish button must not report twice.
        assertEquals(1, rig.results.size());
        assertEquals(IDnowResult.ResultType.FINISHED, rig.results.get(0).getResultType());
    }

    @Test
    public void abortingFromTheIntroWithACancelReasonEndsCancelledWithThatReason() throws Exception {
        // Without a socket yet, the cancellation goes to the backend over REST.
        IdentBackend backend = new IdentBackend().token("TST-KNRAZ");
        backend.start();
        // REST calls go to the local backend; finally resets this so later tests never reach a
        // closed endpoint.
        IDnowConfig.Builder.getInstance().setCustomEndpoints(Collections.singletonList(backend.endpoint()));
        try {
            open(Collections.singletonMap("public.idnow.platform.userAbort.reasons.visible", "true"));
            // One reason sits in the GENERIC list, so the list has a single row.
            IDnowCancelReasons.storeReasons(new Gson().fromJson(
                    "{\"public.idnow.platform.userAbort.reasons.list.GENERIC\":[{\"userAbortCode\":"
                            + "\"USER_CANCELLATION_NO_DOCUMENT\",\"userAbortLabel\":\"I have no document with me\"}]}",
                    IDnowCustomizations.class));

            activity.showAbortConfirmation();
            ScreensTestRig.idle();
            View feedback = shown(IDnowCancelFeedbackFragment.class);
            RecyclerView reasons = feedback.findViewById(ViewIds.cancel_feedback_reasons);
            // The list is measured and laid out by hand; a RecyclerView has no child rows before
            // layout.
            reasons.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            reasons.layout(0, 0, 480, 800);
            View reason = reasons.getChildAt(0);
            assertEquals("I have no document with me",
                    ((TextView) reason.findViewById(ViewIds.cancel_reason_text)).getText().toString());
            // The reason is chosen before finishing, so its code is what goes with the
            // cancellation.
            reason.performClick();
            feedback.findViewById(ViewIds.cancel_feedback_finish_button).performClick();
            ScreensTestRig.idle();

            shown(IDnowIdentAbortedFragment.class).findViewById(ViewIds.failure_finish_button).performClick();
            ScreensTestRig.idle();
            assertEquals(IDnowResult.ResultType.CANCELLED, rig.results.get(0).getResultType());
            assertEquals("USER_CANCELLATION_NO_DOCUMENT", rig.results.get(0).getStatusCode());
            // The REST cancel arrives in the background; after at most 100 settles the get(0)
            // below fails if it never came.
            for (int i = 0; i < 100 && backend.cancelled().isEmpty(); i++) {
                ScreensTestRig.settle();
            }
            assertTrue(backend.cancelled().get(0).contains("USER_CANCELLATION_NO_DOCUMENT"));
        } finally {
            IDnowConfig.Builder.getInstance().setCustomEndpoints(Collections.emptyList());
            backend.close();
        }
    }

    @Test
    public void aFailedProcessShowsTheFailureScreenThenReportsE171() {
        open(Collections.emptyMap());

        // The failed state is handed in directly, without any server reply.
        activity.handleNextState(SessionState.PROCESS_FAILED);
        ScreensTestRig.idle();
        View failure = shown(IDnowIdentAbortedFragment.class);
        assertEquals("Identification not submitted",
                ((TextView) failure.findViewById(ViewIds.failure_title)).getText().toString());
        failure.findViewById(ViewIds.failure_finish_button).performClick();
        ScreensTestRig.idle();

        assertEquals(IDnowResult.ResultType.ERROR, rig.results.get(0).getResultType());
        // The failure reports the status code E171.
        assertEquals("E171", rig.results.get(0).getStatusCode());
    }
}
