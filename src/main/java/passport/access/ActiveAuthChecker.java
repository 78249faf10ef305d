/*
 * Detects which authentication features a read document offers, records presence outcomes, and
 * builds an active-authentication configuration from the stored public key. getAaConfig feeds
 * readAaPublicKey, which picks data group 15 or 13 by namespace and parses its bytes, into
 * buildAaConfig, which picks digest and signature algorithms from the key type and the security
 * infos. detectFeatures runs the EAC-CA presence check and then the AA presence check, while
 * checkChipAuth records PACE and secondary-access presence on an AccessControlReport. The branches
 * that report a feature as present only replace a status that is still unknown or undetermined, so
 * an outcome already set by a protocol run is kept.
 */
package passport.access;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.Provider;
import java.security.PublicKey;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;

import org.jmrtd.Util;
import org.jmrtd.lds.icao.DG15File;
import nl.galtatia.mrtd.ChipAuthInfoUtil;
import nl.galtatia.mrtd.TraceLog;
import org.jmrtd.lds.ActiveAuthenticationInfo;
import result.DocumentNamespace;
import result.ActiveAuthInfo;
import result.AuthenticationStatus;
import result.PresentationResult;

public class ActiveAuthChecker
{
	private static final Logger logger = Logger.getLogger("nl.galtatia");
	private static final Provider provider = JmrtdSecurityProvider.getProvider();
	/**
	 * Stays null if the constructor's getInstance fails. supportsExtendedLength re-inits it on
	 * every call, and a Cipher keeps per-instance state, so one checker should not run that method
	 * from several threads at once.
	 */
	private Cipher rsaCipher;

	public ActiveAuthChecker()
	{
		try
		{
			// Raw RSA with no padding, so the output size depends only on the key's modulus
			// length, which is what supportsExtendedLength measures.
			rsaCipher = Cipher.getInstance("RSA/NONE/NoPadding", provider);
		}
		catch (GeneralSecurityException e)
		{
			logger.log(Level.WARNING, "Could not construct AA RSA Cipher", e);
		}
	}

	/**
	 * Gives 15 for ICAO_MRTD and 13 for EU_EDL. Any other namespace throws NumberFormatException,
	 * which readAaPublicKey catches and treats as having no key.
	 */
	private static int dataGroupIdFor(DocumentNamespace activeAuthConfig)
	{
		switch (activeAuthConfig)
		{
			case ICAO_MRTD:
				return 15;
			case EU_EDL:
				return 13;
			default:
				throw new NumberFormatException("Unsupported document type: " + activeAuthConfig);
		}
	}

	/**
	 * Returns null, without logging, for an unsupported namespace or when that group is absent
	 * from the map. On a parse failure it logs and returns null. The EU_EDL group 13 bytes go
	 * through the same DG15File parser as ICAO group 15.
	 */
	private static PublicKey readAaPublicKey(DocumentNamespace activeAuthConfig, Map dataGroups, TraceLog traceLog)
	{
		try
		{
			// The int is boxed to Integer for the lookup, so the raw map must be keyed by Integer
			// for a stored group to be found.
			byte[] encoded = (byte[]) dataGroups.get(dataGroupIdFor(activeAuthConfig));
			return encoded == null ? null : new DG15File(new ByteArrayInputStream(encoded)).getPublicKey();
		}
		catch (NumberFormatException e)
		{
			return null;
		}
		catch (IOException e)
		{
			traceLog.logError(AccessControlErrorCode.FEATURE_DETECTION_AA_CANNOT_READ_DG, e);
			return null;
		}
	}

	/**
	 * The checks run in order. A null key is flagged and gives null. RSA gets fixed SHA1 and
	 * ISO9796-2 names without looking at the security infos. Key types other than EC or ECDSA are
	 * logged and give null. EC with null security infos gives null. EC with no AA infos gives a
	 * config whose two algorithm names are null. Otherwise the names come from the first AA info.
	 * Any exception is logged and gives null.
	 */
	private static ActiveAuthInfo buildAaConfig(PublicKey publicKey, Collection securityInfos, TraceLog traceLog)
	{
		if (publicKey == null)
		{
			traceLog.logFlag(ProcessLogMessage.FEATURE_DETECTION_AA_PUBLIC_KEY_IS_NULL);
			return null;
		}

		try
		{
			String keyAlgorithm = publicKey.getAlgorithm();
			if ("RSA".equals(keyAlgorithm))
				return new ActiveAuthInfo(publicKey, "SHA1", "SHA1WithRSA/ISO9796-2");

			if (!"EC".equals(keyAlgorithm) && !"ECDSA".equals(keyAlgorithm))
			{
				traceLog.logText(AccessControlErrorCode.FEATURE_DETECTION_AA_PUBLIC_KEY_UNSUPPORTED, keyAlgorithm);
				return null;
			}

			if (securityInfos == null)
				return null;

			List chipAuthInfos = ChipAuthInfoUtil.getActiveAuthenticationInfos(securityInfos);
			if (chipAuthInfos == null || chipAuthInfos.isEmpty())
				return new ActiveAuthInfo(publicKey, null, null);

			int infoCount = chipAuthInfos.size();
			// Extra infos are only logged. The algorithm is still taken from the first entry.
			if (infoCount > 1)
				traceLog.logIntEvent(LdsReadLogMessage.FEATURE_DETECTION_AA_MULTIPLE_INFOS, infoCount);

			// The OID is turned into a signature algorithm mnemonic, and the digest name is then
			// derived from that mnemonic, so both names always describe the same algorithm.
			String signatureAlgorithm = ActiveAuthenticationInfo.lookupMnemonicByOID(
					((ActiveAuthenticationInfo) chipAuthInfos.get(0)).getSignatureAlgorithmOID());
			String digestAlgorithm = Util.inferDigestAlgorithmFromSignatureAlgorithm(signatureAlgorithm);
			return new ActiveAuthInfo(publicKey, digestAlgorithm, signatureAlgorithm);
		}
		catch (Exception e)
		{
			traceLog.logError(AccessControlErrorCode.UNEXPECTED_EXCEPTION, e);
			return null;
		}
	}

	/**
	 * There are three gates, each of which returns at once. DG14 missing from the listed tags
	 * means not present. DG14 listed but not read means unknown. DG14 read but with no CA public
	 * key infos means not present. Only when all three pass does the status move, and then only
	 * from UNKNOWN to PRESENT_NOT_CHECKED.
	 */
	private static void checkEaccaPresence(Collection dgTags, Collection readTags, Collection infoTags,
			AuthenticationResult result, TraceLog traceLog)
	{
		// Boxed once, so contains compares Integer elements of the raw collections.
		Integer dg14 = 14;
		if (!dgTags.contains(dg14))
		{
			traceLog.logFlag(ProcessLogMessage.FEATURE_DETECTION_EACCA_DG_NOT_PRESENT);
			result.setChipAuthenticationResult(AuthenticationStatus.PresenceStatus.NOT_PRESENT,
					AuthenticationStatus.FailureReason2.NOT_SUPPORTED, null);
			return;
		}

		if (!readTags.contains(dg14))
		{
			traceLog.logFlag(ProcessLogMessage.FEATURE_DETECTION_EACCA_DG_NOT_READ);
			result.setChipAuthenticationResult(AuthenticationStatus.PresenceStatus.UNKNOWN,
					AuthenticationStatus.FailureReason2.UNKNOWN, null);
			return;
		}

		List eaccaInfos = ChipAuthInfoUtil.getChipAuthenticationPublicKeyInfos(infoTags);
		if (eaccaInfos.isEmpty())
		{
			traceLog.logFlag(ProcessLogMessage.FEATURE_DETECTION_EACCA_NOT_PRESENT);
			result.setChipAuthenticationResult(AuthenticationStatus.PresenceStatus.NOT_PRESENT,
					AuthenticationStatus.FailureReason2.NOT_SUPPORTED, null);
			return;
		}

		AuthenticationStatus.PresenceStatus presenceStatus = result.getChipAuthenticationStatus();
		if (presenceStatus == AuthenticationStatus.PresenceStatus.UNKNOWN)
		{
			traceLog.logFlag(ProcessLogMessage.FEATURE_DETECTION_EACCA_PRESENT);
			result.setChipAuthenticationResult(AuthenticationStatus.PresenceStatus.PRESENT_NOT_CHECKED,
					AuthenticationStatus.FailureReason2.PRESENCE_DETECTED, null);
		}
	}

	/**
	 * PACE presence comes from the primary access infos. Finding none always records NOT_PRESENT,
	 * while finding some records presence only if no outcome is determined yet. Secondary access
	 * depends on the namespace: ICAO_MRTD needs tag 14 listed and secondary infos found, EU_EDL is
	 * always recorded as not present, and other namespaces are recorded as unknown.
	 */
	private static void checkChipAuthPresence(DocumentNamespace activeAuthConfig, Collection dgTags,
			Collection readTags, AccessControlReport report)
	{
		List chipAuthInfos = ChipAuthInfoUtil.getPrimaryAccessInfos(readTags);
		if (chipAuthInfos.isEmpty())
		{
			report.recordPace(PresentationResult.PresentationOutcome.NOT_PRESENT,
					PresentationResult.SuccessLevel.NOT_SUPPORTED, null, null, null);
		}
		else if (!report.getPaceOutcome().isDetermined())
		{
			report.recordPace(PresentationResult.PresentationOutcome.PRESENT_NOT_PERFORMED,
					PresentationResult.SuccessLevel.PRESENCE_DETECTED, null, null, null);
		}

		switch (activeAuthConfig)
		{
			case ICAO_MRTD:
				// EF.DG14 holds the security infos
				if (!dgTags.contains(14))
				{
					report.setSecondaryAccessStatus(PresentationResult.PresentationOutcome.NOT_PRESENT,
							PresentationResult.SuccessLevel.NOT_SUPPORTED, null);
					return;
				}

				List eaccaChipAuthInfos = ChipAuthInfoUtil.getSecondaryAccessInfos(readTags);
				if (eaccaChipAuthInfos.isEmpty())
				{
					report.setSecondaryAccessStatus(PresentationResult.PresentationOutcome.NOT_PRESENT,
							PresentationResult.SuccessLevel.NOT_SUPPORTED, null);
					return;
				}

				// Leaves any outcome already recorded, for example by a performed protocol, in
				// place.
				if (report.getSecondaryAccessStatus() == PresentationResult.PresentationOutcome.UNKNOWN)
				{
					report.setSecondaryAccessStatus(PresentationResult.PresentationOutcome.PRESENT_NOT_PERFORMED,
							PresentationResult.SuccessLevel.PRESENCE_DETECTED, null);
				}
				return;
			case EU_EDL:
			{
				report.setSecondaryAccessStatus(PresentationResult.PresentationOutcome.NOT_PRESENT,
						PresentationResult.SuccessLevel.NOT_SUPPORTED, null);
				return;
			}
			default:
				report.setSecondaryAccessStatus(PresentationResult.PresentationOutcome.UNKNOWN,
						PresentationResult.SuccessLevel.UNKNOWN, null);
		}
	}

	/**
	 * Decides AA presence from the listed tags alone: tag 15 for ICAO_MRTD, tag 13 for EU_EDL.
	 * Unlike the EAC-CA check, both outcomes overwrite whatever AA status was recorded before.
	 */
	private static void checkAaPresence(DocumentNamespace activeAuthConfig, Collection dgTags,
			AuthenticationResult result, TraceLog traceLog)
	{
		switch (activeAuthConfig)
		{
			case ICAO_MRTD:
			{
				if (dgTags.contains(15))
				{
					traceLog.logFlag(ProcessLogMessage.FEATURE_DETECTION_AA_DG_PRESENT);
					result.setActiveAuthenticationResult(AuthenticationStatus.PresenceStatus.PRESENT_NOT_CHECKED,
							AuthenticationStatus.FailureReason2.PRESENCE_DETECTED, null);
				}
				else
				{
					traceLog.logFlag(ProcessLogMessage.FEATURE_DETECTION_AA_DG_NOT_PRESENT);
					result.setActiveAuthenticationResult(AuthenticationStatus.PresenceStatus.NOT_PRESENT,
							AuthenticationStatus.FailureReason2.NOT_SUPPORTED, null);
				}
				return;
			}
			case EU_EDL:
			{
				if (dgTags.contains(13))
				{
					traceLog.logFlag(ProcessLogMessage.FEATURE_DETECTION_AA_DG_PRESENT);
					result.setActiveAuthenticationResult(AuthenticationStatus.PresenceStatus.PRESENT_NOT_CHECKED,
							AuthenticationStatus.FailureReason2.PRESENCE_DETECTED, null);
				}
				else
				{
					traceLog.logFlag(ProcessLogMessage.FEATURE_DETECTION_AA_DG_NOT_PRESENT);
					result.setActiveAuthenticationResult(AuthenticationStatus.PresenceStatus.NOT_PRESENT,
							AuthenticationStatus.FailureReason2.NOT_SUPPORTED, null);
				}
				return;
			}
			default:
				traceLog.logFlag(ProcessLogMessage.FEATURE_DETECTION_AA_DG_NOT_PRESENT);
				result.setActiveAuthenticationResult(AuthenticationStatus.PresenceStatus.NOT_PRESENT,
						AuthenticationStatus.FailureReason2.NOT_SUPPORTED, null);
		}
	}

	/**
	 * Non-RSA keys give false. For RSA, the key's block size and the output size for a 20-byte
	 * input decide the result. A 2048-bit modulus yields a 256-byte output, so the result is true.
	 * A 1024-bit one yields 128 bytes, so the result is false. Key errors are logged and give
	 * false.
	 */
	public boolean supportsExtendedLength(ActiveAuthInfo aaConfig, TraceLog traceLog)
	{
		Key publicKey = aaConfig.getPublicKey();
		try
		{
			if (!"RSA".equals(publicKey.getAlgorithm()))
				return false;

			// Mode 1 is Cipher.ENCRYPT_MODE, so the public key is accepted.
			rsaCipher.init(1, publicKey);
			int blockSize = rsaCipher.getBlockSize();
			int outputSize = rsaCipher.getOutputSize(20);
			return blockSize >= 255 || outputSize >= 256;
		}
		catch (GeneralSecurityException e)
		{
			traceLog.logError(AccessControlErrorCode.FEATURE_DETECTION_AA_EXTENDED_LENGTH_FAILED, e);
			return false;
		}
	}

	/**
	 * The infoTags argument goes into the parameter that checkChipAuthPresence searches for PACE
	 * and secondary-access infos. dgTags only supplies the tag-14 check.
	 */
	public void checkChipAuth(DocumentNamespace activeAuthConfig, Collection dgTags,
			Collection infoTags, AccessControlReport report)
	{
		checkChipAuthPresence(activeAuthConfig, dgTags, infoTags, report);
	}

	/**
	 * The two checks write separate fields of the result, and neither depends on the other's
	 * outcome.
	 */
	public void detectFeatures(DocumentNamespace activeAuthConfig, Collection dgTags,
			Collection readTags, Collection infoTags, AuthenticationResult result, TraceLog traceLog)
	{
		checkEaccaPresence(dgTags, readTags, infoTags, result, traceLog);
		checkAaPresence(activeAuthConfig, dgTags, result, traceLog);
	}

	/**
	 * The result is null whenever the key cannot be read, as well as in each null case of
	 * buildAaConfig.
	 */
	public ActiveAuthInfo getAaConfig(DocumentNamespace activeAuthConfig, Map dataGroups,
			Collection securityInfos, TraceLog traceLog)
	{
		return buildAaConfig(readAaPublicKey(activeAuthConfig, dataGroups, traceLog), securityInfos, traceLog);
	}
}
