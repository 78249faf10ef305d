package de.valvidex.ai.websocket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.Message;
import de.valvidex.ai.websocket.core.WebSocketRequest;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.ai.websocket.messagepack.MessagePackHelper;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Frames written and read through the project's own msgpack mapping (Command, RequestFactory). Runs
 * under Robolectric because msgpack-core takes the Android code path when android classes are present.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagePackRoundTripTest {

    /**
     * Distinct values 1 to 8 let each getter be matched to its position: the third is top-right x
     * and the last is bottom-right y.
     */
    private static final Corners CORNERS = new Corners(1, 2, 3, 4, 5, 6, 7, 8);

    @Test
    public void requestsComeBackAsTheirOwnClassWithTheirData() throws Exception {
        // The cast checks that unpacking restores the request's own class; a wrong class fails
        // here with a ClassCastException.
        StartRequest start = (StartRequest) MessagePackHelper.unpackRequest(MessagePackHelper.packRequest(
                RequestFactory.createStartRequest(1, "key", Platform.ANDROID_SDK, Arrays.asList(DeviceFeature.NFC))));
        assertEquals(SessionState.START, start.getState());
        assertEquals(Platform.ANDROID_SDK, start.getData().getPlatform());
        assertEquals(Arrays.asList(DeviceFeature.NFC), start.getData().getDeviceFeatures());

        // Built from SessionState.FRONT_SECURITY_FEATURE, it must come back with
        // Command.SECURITY_FEATURE.
        ImageRequest security = (ImageRequest) MessagePackHelper.unpackRequest(MessagePackHelper.packRequest(
                RequestFactory.createSecurityFeatureRequest(2, "key", SessionState.FRONT_SECURITY_FEATURE, new byte[]{9, 8}, CORNERS, 77L)));
        assertEquals(Command.SECURITY_FEATURE, security.getCommand());
        assertArrayEquals(new byte[]{9, 8}, security.getData().getImage());
        assertEquals(8f, security.getData().getCorners().getBottomRightY(), 0f);
        // getImageId returns a boxed Long, so the expected value is boxed too, or assertEquals
        // would compare a long with an object.
        assertEquals(Long.valueOf(77), security.getData().getImageId());

        // a step without payload is read back as a plain request of its command
        WebSocketRequest instruction = MessagePackHelper.unpackRequest(MessagePackHelper.packRequest(
                RequestFactory.createInstructionRequest(3, "key", SessionState.SHOW_LIVENESS_INSTRUCTION)));
        assertEquals(Command.SHOW_INSTRUCTION, instruction.getCommand());
        assertEquals(SessionState.SHOW_LIVENESS_INSTRUCTION, instruction.getState());
        assertEquals(3, instruction.getId());
    }

    @Test
    public void responsesComeBackWithNextStateDataAndFeedback() throws Exception {
        SegmentationResponse segmentation = new SegmentationResponse(4, "key", SessionState.FRONT_CLASSIFICATION,
                new SegmentationResponse.Data(CORNERS));
        segmentation.addMessage(new Message("title", Collections.emptyList(), "idnow.platform.userfeedback.no.corners",
                Collections.emptyList(), 3));
        // The response type must survive the round trip, not only the common fields.
        WebSocketResponse read = MessagePackHelper.unpackResponse(MessagePackHelper.packResponse(segmentation));
        assertTrue(read instanceof SegmentationResponse);
        assertEquals(SessionState.FRONT_CLASSIFICATION, read.getNextState());
        assertEquals(3f, ((SegmentationResponse) read).getData().getCorners().getTopRightX(), 0f);
        // read is a raw WebSocketResponse, so the list element comes back as Object and needs the
        // cast.
        assertEquals("idnow.platform.userfeedback.no.corners",
                ((Message) read.getFeedbackMessages().get(0)).getDescriptionKey());

        // A response with null data must still pack and unpack.
        WebSocketResponse plain = MessagePackHelper.unpackResponse(MessagePackHelper.packResponse(
                new WebSocketResponse<>(5, Command.SHOW_INSTRUCTION, "2.12.0", "key", null, SessionState.FACE_LIVENESS)));
        assertEquals(Command.SHOW_INSTRUCTION, plain.getCommand());
        // getNextState reads the next state straight from the packed bytes.
        assertEquals(SessionState.FACE_LIVENESS, MessagePackHelper.getNextState(MessagePackHelper.packResponse(plain)));
        assertNull(plain.getData());
    }
}
