package ae.jalderio.idcard.toolkit;

import ae.jalderio.idcard.toolkit.datamodel.DataProtectionKey;
import ae.jalderio.idcard.toolkit.datamodel.MRZData;
import ae.jalderio.idcard.toolkit.datamodel.RegisterDeviceResponse;
import ae.jalderio.idcard.toolkit.internal.Result;
import ae.jalderio.idcard.toolkit.internal.ToolkitAssert;

/**
 * <p>Configures, closes the service and gets the Smartcard reader to access EIDA Smartcard.</p>
 * 
 * <p>This class initializes the service and cleans up the Toolkit service. Methods listed below provide blocking IO processing. </p> 
 * 
 * <p>
 * <B><i>&#91;Android Specific&#93;</i></B> Before initializing the service, ensure that Android context is set by using {@link Toolkit#setContext(Object)} method.
 * </p>
 * 
 * <p>After completion of operations, close the Toolkit service by invoking {@link Toolkit#cleanup()} method.</p>
 * 
 */

public class Toolkit {
	/**
	 * BLANK_HANDLE matches the handle zero passed by prepareRequest below, which means the call is
	 * not tied to a card reader.
	 */
	private static final int BLANK_HANDLE = 0;

	private static final int DEFAULT_CLIENT_MODE = 0;
	public static final int DEFAULT_VALUE = 0;

	private static final CardReader[] EMPTY_CARD_READER_ARRAY = new CardReader[0];
	private static final byte[] EMPTY_BYTE_ARRAY = new byte[0];

	/**
	 * Static, so every Toolkit instance shares it; the three-argument constructor or setContext
	 * replaces it for all of them.
	 */
	private static Object context;

	/**
	 * Initialize the service  with user specified client mode and URL which is used to build
	 * the REST URL used to get certificates.<br>
	 * e.g String Url - host.example:8080
	 * 
	 * @param clientMode type of client
 	 * @param hostURL Eida central server url
 	 * @exception ToolkitException if initializing fails or called after card reader termination.
	 * 
	 * @see #Toolkit(boolean, String, Object)
	 */
	public Toolkit(boolean clientMode, String hostURL) throws ToolkitException {

		// A failed initialisation status throws from this constructor.
		ToolkitAssert.success(CardReaderJNI.initializeService(clientMode, hostURL, 0));

	}

	/**
	 * clean up the card readers
	 * 
	 * @throws ToolkitException if the cleanup fails
	 */
	public void cleanup() throws ToolkitException {
		ToolkitAssert.success(CardReaderJNI.cleanup());

	}
	/**
	 * get the publickey
	 * 
	 * 
	 * @return publickey
	 * @throws ToolkitException cannot fetch the publickey
	 */
	public DataProtectionKey getDataProtectionKey() throws ToolkitException {
		Result declibResult = CardReaderJNI.getDataProtectionKey();
		ToolkitAssert.success(declibResult);
		return new DataProtectionKey(declibResult.getByteData(), declibResult.getModulus(), declibResult.getExponent());
	}

	/**
	 * get Device info
	 * 
	 * 
	 * @return device Id
	 * @throws ToolkitException cannot fetch the deviceInfo
	 */
	public String getDeviceId() throws ToolkitException {

		Result result = CardReaderJNI.getDeviceID();
		ToolkitAssert.success(result);
		return result.getStringData();

	}
	 /** 
     * Gets the license expiry date.
     * @return license expiry date
     * @exception ToolkitException cannot fetch the LicenseExpiryDate  
     */

	public String getLicenseExpiryDate() throws ToolkitException {
		Result result = CardReaderJNI.getLicenseExpiryDate();
		ToolkitAssert.success(result);
		return result.getStringData();
	}

	/**
	 * Get the reader that holds an Emirates ID card
	 * 
	 * 
	 * @return cardreader
	 * @throws ToolkitException cannot fetch the reader with emirates id
	 */
	public CardReader getReaderWithJaldeRio() throws ToolkitException {
		Result result = CardReaderJNI.getReaderWithJaldeRio();
		ToolkitAssert.success(result);

		// A successful status with no reader name is still reported as an error, so a CardReader
		// is never built from an empty name.
		if ((result.getStringData() == null) || result.getStringData().isEmpty()) {
			throw new ToolkitException("Reader not found");
		} else {
			return new CardReader(result.getStringData());
		}
	}

	/**
	 * Get the toolkit version
	 * 
	 * 
	 * @return Toolkit version
	 * @throws ToolkitException cannot fetch the toolkit version
	 */
	public String getToolkitVerison() throws ToolkitException {
		Result result = CardReaderJNI.getToolkitVersion();

		ToolkitAssert.success(result);

		return result.getStringData();
	}

	/**
	 * prepares the list of available readers.
	 * 
	 * @return array of CardReader objects for connected/available card readers.
	 * @exception ToolkitException if getting the list of available readers is failed.
	 */
	public CardReader[] listReaders() throws ToolkitException {
		Result result = CardReaderJNI.discoverReaders();

		ToolkitAssert.success(result);

		if ((result.getStringData() == null) || result.getStringData().isEmpty()) {
			return EMPTY_CARD_READER_ARRAY;
		} else {

			// reader names are separated by NUL characters
			String[] readers = result.getStringData().split("\0");
			CardReader[] cardReaders = new CardReader[readers.length];
			for (int index = 0; index < readers.length; index++) {
				cardReaders[index] = new CardReader(readers[index]);
			}
			return cardReaders;
		}
	}

	/**
	 * Parse the machine readable zone data from the passport
	 * 
	 * @param mrz The MRZ data
	 * @return MRZData The MRZData object that contains the user information on the Passport. See {@link MRZData}
	 * @exception ToolkitException if the MRZ data is invalid
	 */
	public MRZData parseMRZ(String mrz) throws ToolkitException {

		ToolkitAssert.notNullOrEmpty(mrz, "MRZ value");

		Result result = CardReaderJNI.parseMRZ(mrz);

		ToolkitAssert.success(result);

		return new MRZData(result.getCardNumber(), result.getiDNumber(), result.getDocumentType(),
		    result.getIssuedCountry(), result.getDateOfBirth(), result.getGender(),
		    result.getNationality(), result.getFullName(), result.getCardExpiryDate());
	}

	/**
	 * prepares the request with given tpsURL.
	 * 
	 * @param tpsServerURL IP address of the server and its port details in the URL format.
	 * @return request data. The request data that can be used to socket over proxy or to invoke data proxy server 
	 *          using http client.
	 * @exception ToolkitException request cannot be prepared in case of failure of secure messaging.
	 */

	public String prepareRequest(String tpsServerURL) throws ToolkitException {
		ToolkitAssert.notNullOrEmpty(tpsServerURL, "Request ID");
		// Handle 0 builds the request without any connected card reader.
		Result result = CardReaderJNI.prepareRequest(tpsServerURL, 0);

		ToolkitAssert.success(result);

		return result.getStringData();
	}

	/**
	 * 
	 * register device. 
	 * 
	 * @param clientId client Id
	 * @param clientSecret client secret
	 * @param deviceID device Id
	 * @return RegisterDeviceResponse. See {@link RegisterDeviceResponse}
	 * @exception ToolkitException if failed to register device.
	 */
	public RegisterDeviceResponse registerDevice(String clientId, String clientSecret, String deviceID)
	    throws ToolkitException {

		ToolkitAssert.notNullOrEmpty(clientId, "Encoded User ID");
		ToolkitAssert.notNullOrEmpty(clientSecret, "Encoded Password");
		ToolkitAssert.notNullOrEmpty(deviceID, "Device ID");

		Result result = CardReaderJNI.registerDevice(clientId, clientSecret, deviceID);

		ToolkitAssert.success(result);

		return new RegisterDeviceResponse(result.getStringData());
	}

	/** 
	 * For Getting the Tag Object
	 * 
	 * @param tag Resolved Tag object from onNewIntent operation in application
	 * @exception ToolkitException Passing null tag object
	 */
	public void setNfcMode(Object tag) throws ToolkitException {
		ToolkitAssert.notNullOrEmpty(tag, "Tag Object");
		ToolkitAssert.success(CardReaderJNI.setNfcMode(tag));
	}
		
	/**
	 * Initialize the service with user specified client mode and URL which is used to build
	 * the REST URL used to get certificates. 
	 * <br>e.g String Url - host.example:8080
	 * 
	 * @param clientMode Set to True for client mode, set to False for server mode
	 * @param url Eida central server url
	 * @param context android context
	 * @exception ToolkitException if initializing fails or called after card reader termination.
	 * 
	 * @see #Toolkit(boolean, String)
	 */
	public Toolkit(boolean clientMode, String url, Object context) throws ToolkitException {

		ToolkitAssert.notNullOrEmpty(context, "Context Object");

		// The context is stored before it is handed to the native layer, so getContext returns it
		// even if initialisation fails.
		Toolkit.context = context;

		CardReaderJNI.setContext(Toolkit.context);
		// A null or empty context, or a failed initializeService status, throws.
		ToolkitAssert.success(CardReaderJNI.initializeService(clientMode, url, 0));
	}
	 /**
	  * <B><i>&#91;Android Specific&#93;</i></B> Return the Android context.
	  *  
	  * @return  Returns the context 
	  */
	public static Object getContext() {
		return context;
	}
	 /**
	  * <B><i>&#91;Android Specific&#93;</i></B> Set the Android context.
	  * 
	  * @param context Android context passed for processing
	  */
	public static void setContext(Object context) {
		Toolkit.context = context;
	}
}
