package de.valvidex.core.presentation.feature.nfc;

import java.util.HashMap;

import app.idnow.support.InsightsTracker;

/**
 * Static helpers that send ReadID flow events to InsightsTracker; there is no instance state.
 */
public abstract class IDnowNfcTracker {
	/**
	 * Tracks the MRZ Chip Support details of the document.
	 * @param fullMrz full mrz value
	 * @param nfcChipSupported whether the chip supports nfc
	 */
	public static void trackMrzChipSupport(String fullMrz, String nfcChipSupported)
	{
		HashMap<String, String> properties = new HashMap<>();
		properties.put("NFCChipSupported", nfcChipSupported);

		InsightsTracker.recordEventWithProperties("ReadID MRZ Document Info", properties);
	}

	/**
	 * Tracks the NFC Chip Support details of the document.
	 * @param documentType DocType value
	 * @param documentCode Document code value
	 * @param documentNumber Document number value
	 * @param issuingCountry Issuing country value
	 * @param birthday Date of birth value
	 * @param nfcChipSupported whether the chip supports nfc
	 */
	public static void trackDocChipSupport(String documentType, String documentCode, String documentNumber, String issuingCountry, String birthday,
	                                       String nfcChipSupported)
	{
		HashMap<String, String> properties = new HashMap<>();
		properties.put("documentType",         documentType);
		properties.put("documentCode",         documentCode);
		properties.put("issuingCountry",       issuingCountry);
		properties.put("NFCChipSupported", nfcChipSupported);

		InsightsTracker.recordEventWithProperties("ReadID Document Info", properties);
	}

	/**
	 * Tracks the ReadID events
	 * @param eventName Name of the event to be tracked
	 */
	public static void trackEvent(String eventName)
	{
		// Each name is recorded as a plain event with the "ReadID " prefix, whether or not it also
		// drives a timer.
		InsightsTracker.recordEvent2("ReadID " + eventName);

		// track timed events
		if (eventName.equalsIgnoreCase("document_selection_started"))
		{
			InsightsTracker.startEvent("TS_ReadID document_Selection");
		}
		else if (eventName.equalsIgnoreCase("document_selection_finished"))
		{
			InsightsTracker.endEvent("TS_ReadID document_Selection");
		}
		else if (eventName.equalsIgnoreCase("mrz_process_started"))
		{
			InsightsTracker.startEvent("TS_ReadID mrz_Process");
		}
		else if (eventName.equalsIgnoreCase("mrz_process_finished"))
		{
			InsightsTracker.endEvent("TS_ReadID mrz_Process");
		}
		else if (eventName.equalsIgnoreCase("nfc_process_started"))
		{
			InsightsTracker.startEvent("TS_ReadID nfc_Process");
		}
		else if (eventName.equalsIgnoreCase("nfc_process_finished"))
		{
			InsightsTracker.endEvent("TS_ReadID nfc_Process");
		}
		else if (eventName.equalsIgnoreCase("mrz_started"))
		{
			InsightsTracker.startEvent("TS_ReadID mrz scan screen");
		}
		else if (eventName.equalsIgnoreCase("mrz_finished"))
		{
			InsightsTracker.endEvent("TS_ReadID mrz scan screen");
		}
		else if (eventName.equalsIgnoreCase("mrz_result_started"))
		{
			InsightsTracker.startEvent("TS_ReadID mrz_Result");
		}
		else if (eventName.equalsIgnoreCase("mrz_result_finished"))
		{
			InsightsTracker.endEvent("TS_ReadID mrz_Result");
		}
		else if (eventName.equalsIgnoreCase("nfc_started"))
		{
			InsightsTracker.startEvent("TS_ReadID nfc scan screen");
		}
		else if (eventName.equalsIgnoreCase("nfc_finished"))
		{
			InsightsTracker.endEvent("TS_ReadID nfc scan screen");
		}
		else if (eventName.equalsIgnoreCase("nfc_read_process_started"))
		{
			InsightsTracker.startEvent("TS_ReadID nfc_Read_Process");
		}
		else if (eventName.equalsIgnoreCase("nfc_read_process_finished"))
		{
			InsightsTracker.endEvent("TS_ReadID nfc_Read_Process");
		}
		else if (eventName.equalsIgnoreCase("nfc_verification_started"))
		{
			InsightsTracker.startEvent("TS_ReadID nfc_Verification");
		}
		else if (eventName.equalsIgnoreCase("nfc_verification_finished"))
		{
			InsightsTracker.endEvent("TS_ReadID nfc_Verification");
		}
		else if (eventName.equalsIgnoreCase("nfc_result_started"))
		{
			InsightsTracker.startEvent("TS_ReadID nfc_Result");
		}
		else if (eventName.equalsIgnoreCase("nfc_result_finished"))
		{
			InsightsTracker.endEvent("TS_ReadID nfc_Result");
		}
	}
}
