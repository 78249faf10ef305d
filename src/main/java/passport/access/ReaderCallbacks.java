/*
 * Declares hooks for the stages of reading a document: setting up and using an access key for BAC,
 * selecting the applet, sending APDUs and setting the file id, reading and storing data groups in
 * maps keyed by Integer, chip authentication, a combined authentication step, progress values and
 * reset. Six of the hooks take the ReadResult, which lets them record their outcome.
 */
package passport.access;

import java.io.Serializable;
import java.security.spec.KeySpec;
import java.util.List;
import java.util.Map;

import nl.galtatia.mrtd.ReadResult;
import nl.galtatia.mrtd.TaggedData;
import result.AccessKeyType;
import result.DocumentNamespace;
import result.AuthenticationStatus;
import result.PresentationResult;

public interface ReaderCallbacks
{
	void setupAccessKey(AccessKeyType keyType, KeySpec accessKey);

	void performBac(AccessKeyType keyType, KeySpec accessKey, PresentationResult presentation, ReadResult readResult);

	/**
	 * The namespace passed here is also given to selectApplet, so an implementation can pick the
	 * data groups for that document type.
	 */
	void readDataGroups(DocumentNamespace activeAuthConfig, Map<Integer, TaggedData> dataGroups, PresentationResult presentation,
			AuthenticationStatus authentication, ReadResult readResult, Serializable readerSessionData);

	void storeDataGroups(Map<Integer, TaggedData> dataGroups, ReadResult readResult);

	void selectApplet(DocumentNamespace activeAuthConfig);

	void sendApdu(int instructionByte, Object command, byte[] commandBytes, ReadResult readResult);

	void setFileId(int fileId);

	void performChipAuth(AuthenticationStatus authentication, ReadResult readResult);

	void reset();

	void setProgressValues(int progress, int total, int unit, int max, int min);

	void performAuth(List dataGroups, Map groupData, int groupCount, byte[] payload,
			Object suppliedData, byte[] extra, Object extraData,
			PresentationResult presentation, AuthenticationStatus authentication, ReadResult readResult);
}
