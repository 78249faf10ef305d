/*
 * Declares the verification steps for a document: reading security infos, feature detection,
 * reading document data, checking an active-authentication signature, an EAC-CA challenge and
 * active authentication, verifying the document, and cancelling. Most steps receive the shared
 * AuthenticationResult.
 */
package passport.access;

import java.util.Map;

import org.jmrtd.protocol.PACEResult;
import org.jmrtd.lds.CardSecurityFile;
import org.jmrtd.lds.SODFile;
import result.DocumentNamespace;
import result.ActiveAuthResult;
import result.AuthenticationStatus;
import result.ChipAuthResult;

public interface DocumentVerifier
{
	boolean verifySignature(DocumentNamespace activeAuthConfig, ChipAuthResult chipAuthResult, byte[] signature, AuthenticationResult authenticationResult);

	void readSecurityInfos(Map dataGroups, SODFile protocolContext, AuthenticationResult authenticationResult);

	/**
	 * This is the only step that takes the ReaderSession, and it returns an AuthenticationStatus
	 * instead of receiving an AuthenticationResult.
	 */
	AuthenticationStatus readDocumentData(DocumentNamespace activeAuthConfig, ReaderSession readerSession,
			Map dataGroups, SODFile protocolContext, ActiveAuthResult activeAuthResult, ChipAuthResult chipAuthResult);

	void cancel();

	void performFeatureDetection(SODFile protocolContext, AuthenticationResult authenticationResult);

	boolean verifyEaccaChallenge(CardSecurityFile eaccaState, PACEResult challengeData, AuthenticationResult authenticationResult);

	boolean checkActiveAuth(DocumentNamespace activeAuthConfig, ActiveAuthResult activeAuthResult, AuthenticationResult authenticationResult);

	void verifyDocument(SODFile protocolContext, AuthenticationResult authenticationResult);
}
