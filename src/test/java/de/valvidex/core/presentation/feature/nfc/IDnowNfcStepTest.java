package de.valvidex.core.presentation.feature.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;

import app.res.ViewIds;
import backend.IdentBackend;
import de.valvidex.core.IDnowConfig;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.IDnowSDK;
import de.valvidex.core.presentation.feature.IDnowActivity;
import io.idnow.autoident.IDnowAutoIdentActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The ident's NFC step opens the document reader; after as many failed reads as the retry limit
 * (2 by default) it reports the verification step to the server without a reader session.
 */
@RunWith(RobolectricTestRunner.class)
public class IDnowNfcStepTest {

    /**
     * The script holds the steps the test walks through; the final assertion expects the client to
     * have sent START and then the first two of them, in this order.
     */
    private final IdentBackend backend = new IdentBackend()
            .script(Arrays.asList("START_NFC_COMPONENT", "NFC_DATA_VERIFICATION", "FINISHED"));

    @After
    public void stopBackend() throws Exception {
        // The orchestrator is shared through getInstance(), so it is released before the backend
        // closes and does not carry one test's state into the next.
        IDnowOrchestrator.getInstance().releaseResources();
        backend.close();
    }

    @Test
    public void failedReadsEndInVerificationWithoutReaderSession() throws Exception {
        // NFC present and enabled, and the camera granted, must all be set before any activity is
        // built, because the ident reads them when it starts.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        backend.start();
        // The endpoint must point at the local backend before startIdent, or the ident talks to no
        // server this test controls.
        IDnowConfig.Builder.getInstance().setCustomEndpoints(Collections.singletonList(backend.endpoint()));
        Robolectric.buildActivity(IDnowAutoIdentActivity.class).setup();
        IDnowSDK.getInstance().startIdent("TST-AUTO1", result -> { });
        IDnowActivity ident = Robolectric.buildActivity(IDnowActivity.class).setup().get();
        ident.startIdent();

        // Two rounds match the default retry limit of 2; after the second cancelled read the
        // client reports verification without a reader session.
        for (int attempt = 1; attempt <= 2; attempt++) {
            // The button appears only after the server replies. With 250 steps of 20 ms looper
            // time plus a 20 ms sleep each, the wait is at most about 10 s of wall time.
            for (int i = 0; i < 250 && (ident.findViewById(ViewIds.I) == null || !ident.findViewById(ViewIds.I).isShown()); i++) {
                step();
            }
            ident.findViewById(ViewIds.I).performClick();
            step();
            IntentForResult reader = shadowOf(ident).getNextStartedActivityForResult();
            assertNotNull("reader not started, attempt " + attempt, reader);
            assertTrue(reader.intent.getComponent().getClassName().startsWith("com.pelmelin.core.activities."));
            // A cancelled result with no data counts as one failed read.
            shadowOf(ident).receiveResult(reader.intent, Activity.RESULT_CANCELED, null);
            step();
        }
        for (int i = 0; i < 250 && backend.receivedCommands().size() < 3; i++) {
            step();
        }
        assertEquals(Arrays.asList("START", "START_NFC_COMPONENT", "NFC_DATA_VERIFICATION"), backend.receivedCommands());
        Map<?, ?> data = (Map<?, ?>) backend.received().get(2).get("data");
        // The key must be present with a null value, which is not the same as the field being
        // absent.
        assertTrue(data.toString(), data.containsKey("readIdSessionId") && data.get("readIdSessionId") == null);
    }

    private static void step() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // Idling only advances main-looper time; the real sleep lets background work such as the
        // network calls run.
        Thread.sleep(20);
    }
}
