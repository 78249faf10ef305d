package nl.galtatia.nfcjmrtd;

import android.nfc.Tag;

import java.security.spec.KeySpec;
import java.util.Map;

import nl.galtatia.mrtd.ReaderStatus;
import nl.galtatia.mrtd.model.AccessControlStatus;
import nl.galtatia.mrtd.model.DocumentType;
import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.mrtd.model.VerificationStatus;

/**
 * Progress of a chip read started with {@link MRTDManager#readDocument}, in order: tag found,
 * access control, document start, LDS start (COM and SOD), data groups, LDS finished,
 * verification, document finished. LIGHT sessions get no file contents.
 */
public interface MRTDProgressCallback {
    void onTagFound(ReadIDSession session, Tag tag);

    void onAccessControlStart(ReadIDSession session, KeySpec keySpec);

    void onAccessControlFinished(ReadIDSession session, KeySpec accessKey, AccessControlStatus accessControlStatus,
                                 ReaderStatus readerStatus);

    void onDocumentStart(ReadIDSession session, DocumentType documentType);

    /**
     * comFile and sodFile are typed Object, and the maps are untyped, so implementations must cast
     * what they take from them.
     */
    void onLDSStart(ReadIDSession session, Map<?, ?> dgLengths, int count, byte[] comBytes, Object comFile,
                    byte[] sodBytes, Object sodFile, AccessControlStatus accessControlStatus,
                    VerificationStatus verificationStatus);

    void onDGStart(ReadIDSession session, int dgNumber);

    void onDGProgress(ReadIDSession session, int dgNumber, int page, int pages, int bytesRead, int totalBytes);

    void onDGFinished(ReadIDSession session, int dgNumber, byte[] data, ReaderStatus readerStatus);

    void onLDSFinished(ReadIDSession session, byte[] sodBytes, Map<?, ?> dataGroups, ReaderStatus readerStatus);

    void onVerificationStart(ReadIDSession session);

    void onVerificationFinished(ReadIDSession session, ReaderStatus readerStatus);

    void onDocumentFinished(ReadIDSession session, byte[] sodBytes, Map<?, ?> dataGroups, ReaderStatus readerStatus);
}
