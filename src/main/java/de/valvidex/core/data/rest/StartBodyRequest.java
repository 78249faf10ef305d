package de.valvidex.core.data.rest;

/**
 * Request body of the start call
 */
public class StartBodyRequest {
	/**
	 * No getter exists for bindingKey; it is only written and then serialized.
	 */
	private String bindingKey;
	private StartBodyClientInfo clientInfo;
	/**
	 * Boxed, so a routed session left unset is null and Gson leaves it out by default.
	 */
	private Boolean routedSession;
	private String token;

	public StartBodyClientInfo getClientInfo() {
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

	public void setClientInfo(StartBodyClientInfo clientInfo) {
		this.clientInfo = clientInfo;
	}

	public void setRoutedSession(Boolean routedSession) {
		this.routedSession = routedSession;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
