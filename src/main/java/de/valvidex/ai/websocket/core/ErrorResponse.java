package de.valvidex.ai.websocket.core;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A failure reply: a map carrying "error" instead of a next state.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ErrorResponse {

    /**
     * The id is a primitive int, so a reply without "id" deserializes to 0 rather than null.
     */
    @JsonProperty("id")
    private final int id;
    @JsonProperty("command")
    private final String command;
    @JsonProperty("error")
    private final String error;

    @JsonCreator
    public ErrorResponse(@JsonProperty("id") int id,
                         @JsonProperty("command") String command,
                         @JsonProperty("error") String error) {
        this.id = id;
        this.command = command;
        this.error = error;
    }

    public int getId() {
        return id;
    }

    public String getCommand() {
        return command;
    }

    public String getError() {
        return error;
    }

    @Override
    public String toString() {
        // Only error is quoted, so an empty error still shows as '' in logs.
        return "ErrorResponse{id=" + id + ", command=" + command + ", error='" + error + "'}";
    }
}
