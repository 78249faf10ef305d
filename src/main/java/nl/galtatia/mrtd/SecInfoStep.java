/*
 * Picks the data groups to read by filtering comDgNumbers, which ComSodStep fills from the SOD,
 * against the configured request. From the result it derives dataGroupNumbers and
 * securityInfoList. When DG14 is among dataGroupNumbers, it reads and parses DG14 before the other
 * groups. The DG14 bytes go into dataGroupCache, together with the parsed DG14File once parsing
 * succeeds, and its security infos are added to securityInfoTags for DataGroupStep's feature
 * detection.
 */
package nl.galtatia.mrtd;

import java.io.ByteArrayInputStream;
import java.util.logging.Level;

import net.sf.scuba.smartcards.CardServiceException;
import net.sf.scuba.smartcards.CardFileInputStream;
import result.DocumentNamespace;
import passport.access.AccessControlErrorCode;
import passport.access.ChallengeSource;
import passport.access.ProcessLogMessage;
import passport.access.ReadingEndMessage;
import org.jmrtd.lds.icao.DG14File;

class SecInfoStep implements ReadStep {

    private final DocumentNamespace cardService;
    private final LdsConfig ldsConfig;
    private final ChallengeSource eaccaHandler;

    SecInfoStep(
        DocumentNamespace cardService,
        LdsConfig ldsConfig,
        ChallengeSource eaccaHandler) {

        this.cardService = cardService;
        this.ldsConfig = ldsConfig;
        this.eaccaHandler = eaccaHandler;
    }
    @Override
    public void execute(ReadState s) throws CardServiceException {
        s.traceLog.logFlag(ProcessLogMessage.SEC_INFO_START);
        s.comDataGroups = DocumentReader.filterByTags(cardService, s.comDgNumbers, ldsConfig.getRequestedDataGroups());
        s.dataGroupNumbers = DocumentReader.getPrimaryDgs(cardService, s.comDataGroups);
        s.securityInfoList = DocumentReader.getSecondaryDgs(cardService, s.comDataGroups);
        // Cleared first so that running the step again does not add the same security infos twice.
        s.securityInfoTags.clear();
        // The literal 14 is autoboxed to Integer, so the list must hold Integer elements for this
        // to match.
        if (s.dataGroupNumbers.contains(14)) {
            final int dgNumber = 14;

            final short tag = DocumentReader.toTag(cardService, dgNumber);
            // DG14 is opened with a fixed chunk size here, while DataGroupStep takes its sizes
            // from the LDS config.
            final CardFileInputStream fileIn = DocumentReader.readFileUnlessStopped(s.reader, tag, 223, s.status);
            // No stream is returned when the file is not to be read
            if (fileIn != null) {
                s.traceLog.logFlag(ProcessLogMessage.SEC_INFO_READING_DG14);
                try {
                    // The raw bytes are cached before parsing, so if parsing throws, the cache
                    // still holds the bytes with a null tag. DataGroupStep then returns those
                    // bytes instead of reading the card again.
                    final byte[] bytes = DataGroupFileReader.read(s, dgNumber, fileIn);
                    // Store raw data
                    s.dataGroupCache.put(dgNumber, new TaggedData(bytes, null));
                    // Report EACCA support
                    if (eaccaHandler != null) {
                        // Handler errors, including any Throwable, are caught on their own. They
                        // are logged without recording a failure, and parsing goes on.
                        try {
                            eaccaHandler.requestChallenge(bytes);
                        } catch (Throwable t) {
                            s.traceLog.logError(AccessControlErrorCode.SEC_INFO_EACCA_HANDLE_DG14_FAILED, t);
                            s.logger.log(Level.WARNING, t);
                        }
                    }
                    // Parse applicable security info's
                    final DG14File dg14File = new DG14File(new ByteArrayInputStream(bytes));
                    // Store parsed data
                    s.dataGroupCache.put(dgNumber, new TaggedData(bytes, dg14File));
                    // These security infos reach detectFeatures in DataGroupStep.
                    s.securityInfoTags.addAll(dg14File.getSecurityInfos());
                } catch (Exception e) {
                    // Not recoverable: a DG14 failure becomes fatal only if the tag is lost.
                    s.recordFailure(e, false);
                    s.traceLog.logError(AccessControlErrorCode.SEC_INFO_READ_DG14_FAILED, e);
                    s.logger.log(Level.WARNING, e);
                }
            }
        } else {
            // Logged when DG14 was not among the requested and listed groups.
            s.traceLog.logFlag(ProcessLogMessage.SEC_INFO_NOT_READING_DG14);
        }
        s.traceLog.logStatus(ReadingEndMessage.SEC_INFO_END, s.status);
    }
}
