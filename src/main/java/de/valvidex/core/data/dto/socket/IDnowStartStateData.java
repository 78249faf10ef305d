/*
 * Generic base pairing a session state with an optional typed payload, both final; subclasses pass
 * a nested Data to the two-argument constructor.
 */
package de.valvidex.core.data.dto.socket;

import de.valvidex.ai.websocket.SessionState;

public class IDnowStartStateData<T extends IDnowDataPayload> {

    private final SessionState state;
    private final T data;

    /**
     * Leaves data null for states with no payload; getData then returns null.
     */
    public IDnowStartStateData(SessionState state) {
        this(state, null);
    }

    public IDnowStartStateData(SessionState state, T data) {
        this.state = state;
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public SessionState getState() {
        return state;
    }

    @Override
    public String toString() {
        return new StringBuilder("IDnowStartStateData{state=").append(state).append(", data=").append(data).append('}').toString();
    }
}
