package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

import java.util.List;

/**
 * Opens the session; newer servers also get the client platform and its features.
 */
@DefaultState(state = SessionState.START)
public class StartRequest extends WebSocketRequest<StartRequest.Data> {

    /**
     * No state is read from the message. A start request always carries SessionState.START,
     * matching its DefaultState annotation.
     */
    @JsonCreator
    protected StartRequest(@JsonProperty("id") int id,
                           @JsonProperty("token") String token,
                           @JsonProperty("data") Data data) {
        super(id, Command.START, Version.getCurrent(), token, data, SessionState.START);
    }

    /**
     * platform and deviceFeatures are null when the message lacks them, so callers have to allow
     * for that.
     */
    public static class Data implements DataPayload {

        @JsonProperty("platform")
        private final Platform platform;
        @JsonProperty("deviceFeatures")
        private final List<DeviceFeature> deviceFeatures;

        @JsonCreator
        public Data(@JsonProperty("platform") Platform platform,
                    @JsonProperty("deviceFeatures") List<DeviceFeature> deviceFeatures) {
            this.platform = platform;
            this.deviceFeatures = deviceFeatures;
        }

        public Platform getPlatform() {
            return platform;
        }

        public List<DeviceFeature> getDeviceFeatures() {
            return deviceFeatures;
        }

        @Override
        public String toString() {
            // A null feature list prints as "null", an empty one as "[]".
            return "Data{platform=" + platform + ", deviceFeatures=" + deviceFeatures + '}';
        }
    }
}
