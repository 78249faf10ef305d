package ae.jalderio.idcard.toolkit;

import ae.jalderio.idcard.toolkit.datamodel.CardCertificates;
import ae.jalderio.idcard.toolkit.datamodel.CardFamilyBookData;
import ae.jalderio.idcard.toolkit.datamodel.CardPublicData;
import ae.jalderio.idcard.toolkit.datamodel.FingerData;
import ae.jalderio.idcard.toolkit.datamodel.FingerIndex;
import ae.jalderio.idcard.toolkit.datamodel.PublicDataEFType;
import ae.jalderio.idcard.toolkit.datamodel.SignatureResponse;
import ae.jalderio.idcard.toolkit.datamodel.ToolkitResponse;
import ae.jalderio.idcard.toolkit.internal.ErrorCode;
import ae.jalderio.idcard.toolkit.internal.Result;
import ae.jalderio.idcard.toolkit.internal.ToolkitAssert;
import ae.jalderio.idcard.toolkit.internal.ToolkitConstants;
import ae.jalderio.idcard.toolkit.util.Console;

/**
 * <p>Represents a Smartcard reader and provides access to operations to perform on the EIDA Smartcard.</p>
 * 
 * <p>Instances of this class are obtained from Toolkit class. Methods listed below provide blocking IO processing. </p> 
 * 
 * <p>After completion of operations on the card, disconnect the CardReader instance by invoking {@link CardReader#disconnect()} method.</p>
 * 
 */

public class CardReader {
	/**
	 * Zero marks no open connection; isConnected compares the handle against this value, and
	 * disconnect writes it back after a successful native disconnect.
	 */
	private static final int DISCONNECTED_HANDLE_VALUE = 0;

	private static final String EMPTY_STRING = "";

	/** Default (not connected) handle value. */
	public static final int DEFAULT_HANDLE = 0;
	private static final FingerData[] EMPTY_FINGER_DATA_ARRAY = new FingerData[0];
	private static final int[] RESET_CODES = new int[] { ErrorCode.SMARTCARD_REMOVED.getCode(),
			ErrorCode.SMARDCARD_OPERATION_FAILED.getCode(), ErrorCode.PLUGIN_OPERATION_FAILED.getCode() };
	/**
	 * Holds the native card handle set by connect; it stays at zero until connect succeeds and
	 * returns to zero after disconnect.
	 */
	private int handle;

	private final String name;

	/**
	 * Creates a CardReader object with given card reader name. Method is used by
	 * Toolkit class.
	 * 
	 * @param name name of the card reader
	 * @throws IllegalArgumentException if card reader name is null or empty.
	 */

	public CardReader(String name) {
		// Checks length rather than trimming, so a name made only of whitespace is accepted.
		if ((name == null) || (name.length() == 0))
			throw new IllegalArgumentException("Card reader name must not be null or empty");
		this.name = name;
	}

	/**
	 * Only a card-removed status drops the handle; other failures keep the reader connected so the
	 * caller can retry. A failure inside disconnect is printed and swallowed, so the original
	 * result still reaches the success check.
	 */
	private void checkToDisconnectReader(Result result) {

		// Only a card-removed error status triggers a disconnect; other codes, including the other
		// entries in RESET_CODES, do not.
		if (result.isError() && (ErrorCode.SMARTCARD_REMOVED.getCode() == result.getStatus())) {
			try {
				disconnect();
			} catch (ToolkitException e) {
				// if disconnect throws exception, then log error.
				e.printStackTrace();

			}
		}
	}

	/**
	 * Parses Raw EF data here. It returns a parsed data in String format with tags names. 
	 * These tag names are used in {@link #readFamilyBook(String)} methods.
	 * 
	 * @param efData EF data in byte format received from the EID Card.
	 * @return parsed data in string type in the format tagname:tag value.
	 * @throws ToolkitException if parsing fails due to invalid input arguments.
	 */
	public static String parseEFData(byte[] efData) throws ToolkitException {

		// Static and needs no connection: it parses bytes the caller already holds, such as the
		// output of readPublicDataEF.
		ToolkitAssert.notNullOrEmpty(efData, "EFData");

		Result res = CardReaderJNI.parseEFData(efData);
		ToolkitAssert.success(res);

		return res.getStringData();
	}

	/**
	 * Validates the biometric information of the user with the server.
	 * 
	 * @param tpsServerURL IP address of the server and its port details in the URL format.
	 * @param fingerIndex index of the finger to be used for authentication.  See {@link FingerIndex}
	 * @param fingerID id of an enrolled finger for authentication.
	 * @return response received from the server in the form of {@link ToolkitResponse}
	 * @throws ToolkitException complete details of error for unsuccessful authentication, certificate/signature verification
	 *           and invalid input arguments.
	 */
	public ToolkitResponse authenticateBiometricOnServer(String tpsServerURL, FingerIndex fingerIndex, int fingerID)
			throws ToolkitException {

		ToolkitAssert.connected(this);
		ToolkitAssert.notNullOrEmpty(tpsServerURL, "Request Id");

		// Disconnect is checked before success so a removed card clears the handle even though the
		// next line then throws.
		Result result = CardReaderJNI.verifyBiometric(handle, tpsServerURL, fingerIndex.getIndex(), fingerID);
		checkToDisconnectReader(result);
		ToolkitAssert.success(result);

		return new ToolkitResponse(result.getStringData());

	}

	/**
	 * Authenticate Pin and Biometric in one Go.
	 * All the conditions are evaluated in the method instead of returning to the application in case of error.
	 * 
	 * @param encodedPin pin.
	 * @param fingerIndex index of the finger to be used for authentication.  See {@link FingerIndex}
	 * @param fingerID id of an enrolled finger for authentication.
	 * @return status code indicating success.
	 * @throws ToolkitException complete details of error for unsuccessful authentication, certificate/signature verification
	 *           and invalid input arguments.
	 */
	public ToolkitResponse authenticateCardAndBiometric(String encodedPin, FingerIndex fingerIndex, int fingerID)
			throws ToolkitException {

		ToolkitAssert.connected(this);
		ToolkitAssert.notNullOrEmpty(encodedPin, "Request Id");

		Result result = CardReaderJNI.authenticateCardAndBiometric(handle, encodedPin, fingerIndex.getIndex(),
				fingerID);
		checkToDisconnectReader(result);
		ToolkitAssert.success(result);

		return new ToolkitResponse(result.getStringData());

	}

	/**
	 * Authenticate Pin 2 (Authentication PIN) request.
	 * 
	 * @param encodedPin pin that is already encoded in the connected card reader.
	 * @return status code indicating success.
	 * @throws ToolkitException complete details of error for unsuccessful authentication, certificate/signature verification
	 *           and invalid input arguments.
	 */
	public ToolkitResponse authenticatePin(String encodedPin) throws ToolkitException {

		// Arguments are validated before the connection check, so a null PIN reports the argument
		// error even when the reader is not connected.
		ToolkitAssert.notNullOrEmpty(encodedPin, "Encoded Pin");

		ToolkitAssert.connected(this);

		// The native call gets no handle, so it relies on whatever connection the native layer
		// holds; the connected check is the only link to this reader.
		Result result = CardReaderJNI.verifyPIN(encodedPin);
		checkToDisconnectReader(result);
		ToolkitAssert.success(result);

		return new ToolkitResponse(result.getStringData());
	}

	/**
	 * Authenticate Pin 3 (Sign PIN) request.
	 * 
	 * @param encodedPin pin that is already encoded in the connected card reader.
	 * @return status code indicating success.
	 * @throws ToolkitException complete details of error for unsuccessful authentication, certificate/signature verification
	 *           and invalid input arguments.
	 */
	public ToolkitResponse authenticatePki(String encodedPin) throws ToolkitException {

		ToolkitAssert.notNullOrEmpty(encodedPin, "Encoded Pin");

		ToolkitAssert.connected(this);

		// Success is asserted before the disconnect check, so a card-removed failure throws here
		// and the handle is never cleared.
		Result result = CardReaderJNI.pkiAuth(encodedPin);
		ToolkitAssert.success(result);
		checkToDisconnectReader(result);

		return new ToolkitResponse(result.getStringData());
	}

	/**
	 *  checks card status to verify whether connected card is active or blocked.
	 * 
	 * @param tpsServerURL IP address of the server and its port details in the URL format.
	 * @return response received from the server in the form of {@link ToolkitResponse}
	 * @throws ToolkitException complete details of error for unsuccessful operation and invalid input arguments.
	 */
	public ToolkitResponse checkCardStatus(String tpsServerURL) throws ToolkitException {

		ToolkitAssert.notNullOrEmpty(tpsServerURL, "Request ID");
		ToolkitAssert.connected(this);

		Result result = CardReaderJNI.checkCardSatus(handle, tpsServerURL);
		checkToDisconnectReader(result);

		ToolkitAssert.success(result);

		return new ToolkitResponse(result.getStringData());
	}

	/**
	 * connects to card reader. Connected Card reader is stored to access different operations on card. 
	 * 
	 * @exception ToolkitException complete details of error for failed connection, and invalid input arguments.
	 */

	public void connect() throws ToolkitException {

		// Reconnecting first drops any open handle, so a second connect does not leave the
		// previous native handle open.
		if (isConnected()) {
			disconnect();
		}
		Result result = CardReaderJNI.connect(name);
		ToolkitAssert.success(result);

		// Logs the handle before it is stored; if this value is zero, isConnected still reports
		// false.
		Console.d("Card handle " + result.getIntData());
		handle = result.getIntData();

	}

	/**
	 * disconnects the established connection to card reader.
	 * 
	 * @exception ToolkitException complete details of error for failed connection, card removed from the card reader
	 */
	public void disconnect() throws ToolkitException {
		// Throws when the reader is not connected, so calling disconnect twice fails the second
		// time.
		ToolkitAssert.connected(this);

		Result result = CardReaderJNI.disConnect(handle);
		ToolkitAssert.success(result);

		// The handle is cleared only after the native disconnect succeeds; on failure the old
		// handle stays and isConnected keeps returning true.
		handle = DISCONNECTED_HANDLE_VALUE;
	}

	/**
	 * Gets the card card serial number. This number is unique to the card and does not change for given card. 
	 * 
	 * @return card serial number as String
	 * @exception ToolkitException complete details of error while sending command to card,
	 * 								 e.g. if the getCardSerialNumber is called after the card has been removed.
	 */

	public String getCardSerialNumber() throws ToolkitException {
		// There is no connected check here, so on a disconnected reader the native call gets
		// handle zero and the error comes from the native layer.
		Result result = CardReaderJNI.getCSN(handle);
		checkToDisconnectReader(result);

		ToolkitAssert.success(result);

		return result.getStringData();

	}

	/**
	 * Gets the card version. Returns version of the card connected to card reader.
	 * 
	 * @return card version 
	 * @exception ToolkitException complete details of error for unsuccessful attempt to get card version
	 */
	public int getCardVersion() throws ToolkitException {

		// There is no connected check and no card-removed disconnect, so a removed card leaves the
		// handle set.
		Result result = CardReaderJNI.getCardVersion(handle);
		ToolkitAssert.success(result);

		return result.getCardVersion();
	}

	/**
	 * Gets the data of the two fingers stored on the card. The card returns four comma separated values,
	 * two for each finger.
	 * 
	 * @return array of two {@link FingerData} values, or an empty array if no finger data is available.
	 * @throws ToolkitException complete details of error for unsuccessful attempt to get finger data
	 */
	public FingerData[] getFingerData() throws ToolkitException {

		// The shared empty array is returned for a null, empty or blank reply, and also when the
		// reply does not split into exactly four fields.
		FingerData[] ret = EMPTY_FINGER_DATA_ARRAY;

		ToolkitAssert.connected(this);

		Result result = CardReaderJNI.getFingerIndex(handle);
		ToolkitAssert.success(result);
		// This runs after the success assertion, so it only sees successful results and never
		// disconnects here.
		checkToDisconnectReader(result);
		if ((result.getStringData() == null) || result.getStringData().isEmpty()) {
			return ret;
		}
		// The extra copy keeps the code to one call of getStringData for the trim and split below.
		String resultData = new String(result.getStringData());
		if (resultData.trim().isEmpty()) {
			return ret;
		} else {
			String[] fingerDatas = resultData.split(",");
			// Fields are read in pairs as (index, id) per finger, e.g. "1,2,3,4" gives
			// FingerData(1,2) and FingerData(3,4). Any other count yields an empty array, and a
			// non-numeric field throws NumberFormatException rather than ToolkitException.
			if (fingerDatas.length == 4) {
				ret = new FingerData[] { new FingerData(Integer.parseInt(fingerDatas[0]), Integer.parseInt(fingerDatas[1])),
				    new FingerData(Integer.parseInt(fingerDatas[2]), Integer.parseInt(fingerDatas[3]))};
			}
			return ret;
		}

	}

	/**
	 * Exports PKI certificate from the card. 
	 * 
	 * @param encodedPin pin that is already encoded in the connected card reader.
	 * @return certificate that is obtained from the card. See {@link CardCertificates}
	 * @throws ToolkitException complete details of error fail attempt to export PKI certificates
	 */
	public CardCertificates getPkiCertificates(String encodedPin) throws ToolkitException {

		ToolkitAssert.notNullOrEmpty(encodedPin, "Encoded Pin");

		ToolkitAssert.connected(this);

		Result result = CardReaderJNI.exportPKICertificates(encodedPin);

		checkToDisconnectReader(result);
		ToolkitAssert.success(result);

		return new CardCertificates(result.getStringData());
	}

	/**
	 * Initiates IsCardGenuine request sending it to the card. 
	 * 
	 * @return signature that is obtained from the card. The returned value has signature and certificate that is used to verify the genuinity of the card. 
	 *          The returned certificate can be used to get signer's credentials from the toolkit. See {@link ToolkitResponse}  
	 * @throws ToolkitException complete details of error in case of failure in IsCardGenuine request.
	 */
	public ToolkitResponse isCardGenuine() throws ToolkitException {
		ToolkitAssert.connected(this);

		Result result = CardReaderJNI.isCardGenuine(handle);
		checkToDisconnectReader(result);

		ToolkitAssert.success(result);

		return new ToolkitResponse(result.getStringData());
	}

	/**
	 * prepares the request with given tpsURL.
	 * 
	 * @param tpsServerURL IP address of the server and its port details in the URL format.
	 * @return Request data already prepared by Toolkit Server which can be used to send the command to card.
	 * @exception ToolkitException if request cannot be prepared in case of failure of secure messaging.
	 */
	public String prepareRequest(String tpsServerURL) throws ToolkitException {
		ToolkitAssert.notNullOrEmpty(tpsServerURL, "Request ID");
		ToolkitAssert.connected(this);

		Result result = CardReaderJNI.prepareRequest(tpsServerURL, handle);
		checkToDisconnectReader(result);

		ToolkitAssert.success(result);

		return result.getStringData();
	}

	/**
	 * Reads data of the family members stored in the card for given pin (Sign PIN)
	 * 
	 * @param encodedPin pin that is already encoded in the connected card reader.
	 * @return XML format string of family book data that contains array of {@link FamilyMember} data
	 * @throws ToolkitException in case of unsuccessful authentication and invalid input arguments
	 */
	public CardFamilyBookData readFamilyBook(String encodedPin) throws ToolkitException {
		ToolkitAssert.notNullOrEmpty(encodedPin, "Encoded Pin");

		ToolkitAssert.connected(this);

		Result result = CardReaderJNI.readFamilyBook(encodedPin);

		checkToDisconnectReader(result);
		ToolkitAssert.success(result);

		return new CardFamilyBookData(result.getStringData(), result.getAsciEncodedXmlString());

	}

	/**
	 * Reads public data from EF files data from the card.
	 * 
	 * @param requestData request data that can be sent to the data proxy server where it is processed.
	 * @param bPhoto datum flag to denote whether photo data is required.
	 * @param bHomeAddress datum flag to denote whether home address data is required.
	 * @param bWorkAddress datum flag to denote whether work address data is required.
	 * @param bSignatureImage datum flag to denote whether signature image data is required.
	 * @param bPki datum flag to denote whether PKI data is required.
	 * @return {@link CardPublicData} object created with public data in string format and in XML format
	 * @throws ToolkitException in case error occurs during the process of obtaining data from card.
	 */
	public CardPublicData readPublicData(String requestData, boolean bPhoto, boolean bHomeAddress, boolean bWorkAddress,
	    boolean bSignatureImage, boolean bPki) throws ToolkitException {
		ToolkitAssert.notNullOrEmpty(requestData, "Request ID");

		ToolkitAssert.connected(this);

		Result result = CardReaderJNI.readPublicData(handle, requestData, bPhoto, bHomeAddress, bWorkAddress, bSignatureImage, bPki);

		checkToDisconnectReader(result);
		ToolkitAssert.success(result);

		return new CardPublicData(result.getStringData(), result.getAsciEncodedXmlString());
	}

	/**
	 * Reads the given public data EF file (EFID) from the card.
	 * 
	 * @param efType datum flag, See {@link PublicDataEFType} to denote which public data file should be read (ID Number, Root Certificate, Non Modifiable Data etc.,)
	 * @param bEncryption denotes whether the read efdata should be encrypted or not
	 * @return byte data that is read from the given EF file
	 * @throws ToolkitException complete details of error in case of failure, invalid input arguments
	 */
	public byte[] readPublicDataEF(int efType, boolean bEncryption) throws ToolkitException {

		ToolkitAssert.connected(this);
		// An efType outside 1 to 8 matches no case, so efId stays 0 and is passed to the native
		// read unchanged.
		int efId = 0;
		switch (efType) {

		case 1:
			efId = PublicDataEFType.IDN_CN.getValue();
			break;
		case 2:
			efId = PublicDataEFType.ROOT_CERTIFICATE.getValue();
			break;
		case 3:
			efId = PublicDataEFType.NON_MODIFIABLE_DATA.getValue();
			break;
		case 4:
			efId = PublicDataEFType.MODIFIABLE_DATA.getValue();
			break;
		case 5:
			efId = PublicDataEFType.PHOTOGRAPHY.getValue();
			break;
		case 6:
			efId = PublicDataEFType.SIGNATURE_IMAGE.getValue();
			break;
		case 7:
			efId = PublicDataEFType.HOME_ADDRESS.getValue();
			break;
		case 8:
			efId = PublicDataEFType.WORK_ADDRESS.getValue();
			break;
		}
		Result result = CardReaderJNI.readPublicDataEF(handle, efId, bEncryption);
		checkToDisconnectReader(result);
		ToolkitAssert.success(result);

		return result.getByteData();
	}

	/**
	 * Resets the Pin 2 without using biometric information. 
	 * 
	 * @param pin New Pin (PIN 2) to be encoded by card reader.
	 * @return status code indicating success.
	 * @throws ToolkitException complete details of error in case of failure and invalid input arguments. 
	 */
	public ToolkitResponse resetPINWithoutAuthenticateBiometric(String pin) throws ToolkitException {
		// This method neither checks for a connection nor passes the handle to the native call.
		ToolkitAssert.notNullOrEmpty(pin, "pin");

		Result result = CardReaderJNI.resetPINWithoutAuthenticateBiometric(pin);
		checkToDisconnectReader(result);
		ToolkitAssert.success(result);

		// An empty or null reply becomes a default response instead of being passed to the string
		// constructor.
		if (result.getStringData() == null || result.getStringData().isEmpty()) {
			return new ToolkitResponse();
		}

		return new ToolkitResponse(result.getStringData());
	}

	/**
	 * Resets PIN 2 (New Pin to be encoded by card reader) using biometric information (finger index and finger id) 
	 * 
	 * @param encodedPin New Pin (PIN 2) to be encoded by card reader.
	 * @param fingerData index of finger to be used for authentication.  See {@link FingerData}
	 * @param fingerId id of an enrolled finger for authentication.
	 * @return status code indicating success.
	 * @throws ToolkitException in case of unsuccessful authentication and invalid input arguments.
	 */
	public ToolkitResponse resetPin(String encodedPin, FingerData fingerData, int fingerId) throws ToolkitException {

		ToolkitAssert.notNullOrEmpty(encodedPin, "Encoded Pin");

		ToolkitAssert.connected(this);

		// The argument order differs from unblockPin: here the caller's fingerId comes before the
		// FingerData id. A null fingerData throws NullPointerException, not ToolkitException.
		Result result = CardReaderJNI.pinReset(fingerData.getFingerIndex().getIndex(), encodedPin,
		    fingerId, fingerData.getFingerId());

		checkToDisconnectReader(result);
		ToolkitAssert.success(result);

		if (result.getStringData() == null || result.getStringData().isEmpty()) {
			return new ToolkitResponse();
		}

		return new ToolkitResponse(result.getStringData());

	}

	/**
	 * setNfcAuthenticationParameters with card number , date of birth , expiry date of the card
	 * 
	 * @param cardNumber The card no on the EID (first number on the EID)
	 * @param DOB The date of birth of the person on the EID 
	 * @param expiryDate The date of expiry of the card
	 * @exception ToolkitException if the NFC parameters are invalid
	 */
	public void setNfcAuthenticationParameters(String cardNumber, String DOB, String expiryDate)
	    throws ToolkitException {

		ToolkitAssert.notNullOrEmpty(cardNumber, "Card Number");
		ToolkitAssert.notNullOrEmpty(DOB, "Date of Birth");
		ToolkitAssert.notNullOrEmpty(expiryDate, "Expiry Date");

		ToolkitAssert.connected(this);

		// The trailing 0 selects card-number, date-of-birth and expiry mode, with no MRZ; the MRZ
		// overload passes 1 with empty fields.
		Result result = CardReaderJNI.setBACParams(handle, cardNumber, DOB, expiryDate, null, 0);

		checkToDisconnectReader(result);
		ToolkitAssert.success(result);

	}

	/**
	 * Sign the message using Authentication Private key of Encoded Pin passed as parameter. 
	 * 
	 * @param data Data either plain or hashed. See {@link #signData}
	 * @param isHash denotes whether data is plain or hashed.
	 * @param encodedPin pin that is already encoded in the connected card reader.
	 * @return signature response object has the detached signature (CMS) data format. See {@link SignatureResponse}
	 * @throws ToolkitException in case of failure of signature process, invalid input arguments.
	 */
	public SignatureResponse signChallenge(byte[] data, boolean isHash, String encodedPin) throws ToolkitException {
		ToolkitAssert.notNullOrEmpty(encodedPin, "Encoded Pin");
		ToolkitAssert.notNullOrEmpty(data, "Data to be signed");
		ToolkitAssert.connected(this);

		Result result = null;
		// isHash only chooses the mode index passed to the native layer; the data bytes are sent
		// unchanged either way.
		if (isHash)
			result = CardReaderJNI.signChallenge(encodedPin, data, ToolkitConstants.HASHED_DATA.getIndex());
		else
			result = CardReaderJNI.signChallenge(encodedPin, data, ToolkitConstants.PLAIN_DATA.getIndex());
		checkToDisconnectReader(result);

		ToolkitAssert.success(result);

		return new SignatureResponse(result.getStringData());
	}

	/**
	 * Sign the message using Electronic Signature Private key of Sign Pin passed as parameter. 
	 * 
	 * @param data Data either plain or hashed. See {@link #signChallenge}
	 * @param isHash denotes whether data is plain or hashed.
	 * @param encodedPin pin that is already encoded in the connected card reader.
	 * @return signature response object has the detached signature (CMS) data format. See {@link SignatureResponse}
	 * @throws ToolkitException in case of failure of signature process, invalid input arguments.
	 */
	public SignatureResponse signData(byte[] data, boolean isHash, String encodedPin) throws ToolkitException {

		ToolkitAssert.notNullOrEmpty(encodedPin, "Encoded Pin");
		ToolkitAssert.notNullOrEmpty(data, "Data to be signed");

		ToolkitAssert.connected(this);

		Result result = null;
		if (isHash)
			result = CardReaderJNI.signData(encodedPin, data, ToolkitConstants.HASHED_DATA.getIndex());
		else
			result = CardReaderJNI.signData(encodedPin, data, ToolkitConstants.PLAIN_DATA.getIndex());

		checkToDisconnectReader(result);
		ToolkitAssert.success(result);

		return new SignatureResponse(result.getStringData());
	}

	/**
	 * Unblock the PIN 2 of the card after getting the biometric confirmation with encoded PIN using encoded Pin registered in the SDK.
	 * 
	 * @param newPin New Pin (PIN 2) to be encoded by card reader.
	 * @param fingerData index of finger to be used for authentication.  See {@link FingerData}
	 * @param fingerId id of an enrolled finger for authentication.
	 * @return status code indicating success.
	 * @throws ToolkitException in case of unsuccessful authentication and invalid input arguments.
	 */
	public ToolkitResponse unblockPin(String newPin, FingerData fingerData, int fingerId) throws ToolkitException {

		ToolkitAssert.notNullOrEmpty(newPin, "New PIN");

		ToolkitAssert.connected(this);

		// The FingerData id goes before the caller's fingerId, the reverse of the order used in
		// resetPin.
		Result result = CardReaderJNI.unblockPin(newPin, fingerData.getFingerIndex().getIndex(),
		    fingerData.getFingerId(), fingerId);
		checkToDisconnectReader(result);
		ToolkitAssert.success(result);

		if (result.getStringData() == null || result.getStringData().isEmpty()) {
			return new ToolkitResponse();
		}

		return new ToolkitResponse(result.getStringData());
	}

	/**
	 * verify the signature with the given parameters
	 * 
	 * @param data Given data to be verified signature against
	 * @param isHash denotes whether data is plain or hashed.
	 * @param signature Signature to be verified
	 * @param signerCert certificates which is used to verify the signature
	 * @throws ToolkitException in case of failure during the signature validation, invalid input arguments.
	 */
	public void verifySignature(byte[] data, boolean isHash, byte[] signature, byte[] signerCert)
	    throws ToolkitException {

		ToolkitAssert.notNullOrEmpty(data, "Original Data");
		ToolkitAssert.notNullOrEmpty(signature, "Signature");
		ToolkitAssert.notNullOrEmpty(signerCert, "Certificate");

		ToolkitAssert.connected(this);

		Result result = null;
		// Lengths are passed explicitly along with the arrays; the non-empty checks above
		// guarantee each is at least 1.
		int dataLen = data.length;
		int signatureLen = signature.length;
		int certLen = signerCert.length;

		if (isHash)
			result = CardReaderJNI.verifySignature(data, dataLen, signature, signatureLen, signerCert, certLen,
			    ToolkitConstants.HASHED_DATA.getIndex());
		else
			result = CardReaderJNI.verifySignature(data, dataLen, signature, signatureLen, signerCert, certLen,
			    ToolkitConstants.PLAIN_DATA.getIndex());

		checkToDisconnectReader(result);
		ToolkitAssert.success(result);
	}

	/**
	 * setNfcAuthenticationParameters with machine readable zone data from passport
	 * 
	 * @param mrzData The MRZ data
	 * @exception ToolkitException if the NFC parameters are invalid
	 */
	public void setNfcAuthenticationParameters(String mrzData) throws ToolkitException {

		ToolkitAssert.notNullOrEmpty(mrzData, "MRZ Data");
		ToolkitAssert.connected(this);

		// Mode 1 means MRZ; the three date and number fields are sent as empty strings. Success is
		// asserted before the disconnect check, so a removed card throws before the handle is
		// cleared.
		Result result = CardReaderJNI.setBACParams(handle, "", "", "", mrzData, 1);

		ToolkitAssert.success(result);
		checkToDisconnectReader(result);

	}

	/**
	 * @return Name of the card reader 
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return true if connected to card reader or false otherwise
	 */
	public boolean isConnected() {
		// A native handle of zero cannot be told apart from not connected.
		return handle != DISCONNECTED_HANDLE_VALUE;
	}
}
