/*
 * Start payload for manual document classification, pairing a session state with a country code
 * and document type held in a nested Data.
 */
package de.valvidex.core.data.dto.socket;

import de.valvidex.ai.websocket.DocumentType;
import de.valvidex.ai.websocket.SessionState;

public class IDnowManualClassificationStartData extends IDnowStartStateData<IDnowManualClassificationStartData.Data> {

	public IDnowManualClassificationStartData(SessionState state, String countryCode,
											  DocumentType type) {
		super(state, new Data(countryCode, type));
	}
	/**
	 * Unlike the other payloads shown, this Data is mutable: the setters change the instance the
	 * base class already holds, so later edits show through getData().
	 */
	public static class Data implements IDnowDataPayload {
		private String countryCode;
		private DocumentType type;

		public Data(String countryCode, DocumentType type) {
			this.countryCode = countryCode;
			this.type = type;
		}

		public String getCountryCode() {
			return countryCode;
		}

		public DocumentType getType() {
			return type;
		}

		public void setCountryCode(String countryCode) {
			this.countryCode = countryCode;
		}

		public void setType(DocumentType type) {
			this.type = type;
		}
	}
}
