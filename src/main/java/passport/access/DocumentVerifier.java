package passport.access;

import java.util.Map;

import challenge.ChallengeData;
import protocol.EaccaState;
import protocol.ProtocolContext;
import result.ActiveAuthConfig;
import result.ActiveAuthResult;
import result.AuthenticationStatus;
import result.ChipAuthResult;

/**
 * Verification steps run against a read document, each writing its outcome into the supplied
 * result objects.
 */
public interface DocumentVerifier
{
	boolean verifySignature(ActiveAuthConfig activeAuthConfig, ChipAuthResult chipAuthResult, byte[] signature, AuthenticationResult authenticationResult);

	/**
	 * Reads the security infos from the data groups read so far into the protocol context.
	 */
	void readSecurityInfos(Map dataGroups, ProtocolContext protocolContext, AuthenticationResult authenticationResult);

	AuthenticationStatus readDocumentData(ActiveAuthConfig activeAuthConfig, ReaderSession readerSession,
			Map dataGroups, ProtocolContext protocolContext, ActiveAuthResult activeAuthResult, ChipAuthResult chipAuthResult);

	/**
	 * Asks a verification in progress to stop.
	 */
	void cancel();

	void performFeatureDetection(ProtocolContext protocolContext, AuthenticationResult authenticationResult);

	boolean verifyEaccaChallenge(EaccaState eaccaState, ChallengeData challengeData, AuthenticationResult authenticationResult);

	/**
	 * Returns whether Active Authentication succeeded for the given document type.
	 */
	boolean checkActiveAuth(ActiveAuthConfig activeAuthConfig, ActiveAuthResult activeAuthResult, AuthenticationResult authenticationResult);

	void verifyDocument(ProtocolContext protocolContext, AuthenticationResult authenticationResult);
}
