/*
 * Checks a server response string against a certificate and an optional certificate chain through
 * the native layer, then exposes the fields read during that check. validateToolkitResponse must
 * be called first, because it stores the native Result that every getter reads. A positive status
 * from the native call is turned into a ToolkitException.
 */
package ae.jalderio.idcard.toolkit;

import ae.jalderio.idcard.toolkit.internal.Result;
import ae.jalderio.idcard.toolkit.internal.ToolkitAssert;

/**
 * <p>Validates the signature of a toolkit response using a certificate and an optional certificate chain.</p>

 */

public class SignatureValidator {
	private byte[] certificate;
	private byte[] certificatechain;
	/**
	 * Stays null until validateToolkitResponse runs, and every getter returns null while it is. It
	 * is set before the status check, so its fields can still be read after validation throws.
	 */
	private Result result = null ;
	public SignatureValidator(byte[] certificate , byte[] certificate_chain) {

		this.certificate = certificate;
		this.certificatechain = certificate_chain;
	}

	public void validateToolkitResponse(String vGResponse) throws ToolkitException {
	
		ToolkitAssert.notNullOrEmpty(vGResponse, "VGResponse");
		ToolkitAssert.notNullOrEmpty(certificate, "Certificate");
		// The last argument tells the native call whether a chain is supplied; a null or
		// zero-length chain passes false.
		if (certificatechain != null && certificatechain.length!=0) {
			result =  CardReaderJNI.signatureValidation(vGResponse , this.certificate,certificatechain,true);
			
		} else
			result =  CardReaderJNI.signatureValidation(vGResponse , this.certificate,certificatechain,false);
		
		// Only statuses above zero count as failures; zero or a negative status returns normally.
		if(result.getStatus() > 0) {
			// A validation status of 1 uses the validation message as the exception text; any
			// other value uses the general message. The int data becomes attempts left, so -1
			// keeps the exception a toolkit error.
			if(result.getValidationStatus()==1) 
				throw new ToolkitException(new String(result.getValidationMessage()) ,result.getStatus() , result.getIntData(),result.getStringData());
			else
				throw new ToolkitException(result.getMessage(),result.getStatus() , result.getIntData(),result.getStringData());

		}
	}
	

	public String getAction() {
		return result ==null?null: new String(result.getAction());
	}
	
	public String getCardNumber() {
		return result ==null?null:new String(result.getCardNumber());
	}
	
	public String getCardSerialNumber() {
		return result ==null?null:new String(result.getCardSerialNumber());
	}
	
	public String getCorrelationId() {
		return result ==null?null:new String(result.getCorrelationID());
	}
	
	public String getIDNumber() {
		return result ==null?null:new String(result.getiDNumber());
	}
	
	public String getNonce() {
		return result ==null?null:new String(result.getNonce());
	}
	
	public String getRequestId() {
		return result ==null?null:new String(result.getRequestID());
	}
	
	public String getService() {
		return result ==null?null:new String(result.getService());
	}
	
	public String getTimestamp() {
		return result ==null?null:new String(result.getTimestamp());
	}
	
	public String getValidationMessage() {
		return result ==null?null:new String(result.getValidationMessage());
	}
	
	public Integer getValidationStatus() {
		return result ==null?null:result.getValidationStatus();
	}
	
	public Integer getValidityInterval() {
		return result ==null?null:result.getValidityInterval();
	}
	
	
}
