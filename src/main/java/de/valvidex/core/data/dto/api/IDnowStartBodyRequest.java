package de.valvidex.core.data.dto.api;

/**
 * Request body of the start call
 */
public class IDnowStartBodyRequest {
	/**
	 * No getter exists for bindingKey; it is only written and then serialized.
	 */
	private String bindingKey;
	private IDnowStartBodyClientInfo clientInfo;
	/**
	 * Boxed, so a routed session left unset is null and Gson leaves it out by default.
	 */
	private Boolean routedSession;
	/**
	 * Token and clientInfo stay null until set, and Gson then omits them from the body.
	 */
	private String token;

	public IDnowStartBodyClientInfo getClientInfo() {
		return this.clientInfo;
	}

	public Boolean getRoutedSession() {
		return this.routedSession;
	}

	public String getToken() {
		return this.token;
	}

	public void setBindingKey(String bindingKey) {
		this.bindingKey = bindingKey;
	}

	public void setClientInfo(IDnowStartBodyClientInfo clientInfo) {
		this.clientInfo = clientInfo;
	}

	/**
	 * Pass null rather than false to leave routedSession out of the body.
	 */
	public void setRoutedSession(Boolean routedSession) {
		this.routedSession = routedSession;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
