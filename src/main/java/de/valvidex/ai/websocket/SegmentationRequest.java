package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

/**
 * A camera frame in which the server looks for the document corners.
 */
public class SegmentationRequest extends WebSocketRequest<SegmentationRequest.Data> {

    /**
     * Jackson builds the request through this constructor. The command and the current protocol
     * version are fixed here, so neither is read from the message; the state is.
     */
    @JsonCreator
    protected SegmentationRequest(@JsonProperty("id") int id,
                                  @JsonProperty("token") String token,
                                  @JsonProperty("state") SessionState state,
                                  @JsonProperty("data") Data data) {
        super(id, Command.SEGMENTATION, Version.getCurrent(), token, data, state);
    }

    /**
     * The image arrives as a base64 JSON string, which Jackson decodes into the byte array. An
     * absent flash or retry flag reads as false.
     */
    public static class Data implements DataPayload {

        @JsonProperty("image")
        private final byte[] image;
        @JsonProperty("flash")
        private final boolean flash;
        @JsonProperty("retry")
        private final boolean retry;

        @JsonCreator
        public Data(@JsonProperty("image") byte[] image,
                    @JsonProperty("flash") boolean flash,
                    @JsonProperty("retry") boolean retry) {
            this.image = image;
            this.flash = flash;
            this.retry = retry;
        }

        public byte[] getImage() {
            return image;
        }

        public boolean isFlash() {
            return flash;
        }

        public boolean isRetry() {
            return retry;
        }

        @Override
        public String toString() {
            // Prints only the image length, so frame bytes never reach the log. A null image shows
            // as 0.
            return "Data{image bytes=" + (image == null ? 0 : image.length) + ", flash=" + flash
                    + ", retry=" + retry + '}';
        }
    }
}
