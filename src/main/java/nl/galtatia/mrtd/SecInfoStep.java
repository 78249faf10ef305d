package nl.galtatia.mrtd;

import java.io.ByteArrayInputStream;
import java.util.logging.Level;

import card.CardServiceException;
import card.DataGroupInputStream;
import document.ActiveAuthConfig;
import passport.access.AccessControlErrorCode;
import passport.access.ChallengeSource;
import passport.access.ProcessLogMessage;
import passport.access.ReadingEndMessage;
import security.SecurityInfoParser;

class SecInfoStep implements ReadStep {

    private final ActiveAuthConfig cardService;
    private final LdsConfig ldsConfig;
    private final ChallengeSource eaccaHandler;

    SecInfoStep(
        ActiveAuthConfig cardService,
        LdsConfig ldsConfig,
        ChallengeSource eaccaHandler) {

        this.cardService = cardService;
        this.ldsConfig = ldsConfig;
        this.eaccaHandler = eaccaHandler;
    }
    @Override
    public void execute(ReadState s) throws CardServiceException {
        s.traceLog.logEvent(ProcessLogMessage.SEC_INFO_START);
        // Limits the groups to those requested, then splits them into primary groups and security
        // infos.
        s.comDataGroups = DocumentReader.filterByTags(cardService, s.comDgNumbers, ldsConfig.getRequestedDataGroups());
        s.dataGroupNumbers = DocumentReader.getPrimaryDgs(cardService, s.comDataGroups);
        s.securityInfoList = DocumentReader.getSecondaryDgs(cardService, s.comDataGroups);
        s.securityInfoTags.clear();
        if (s.dataGroupNumbers.contains(14)) {
            final int dgNumber = 14;

            final short tag = DocumentReader.toTag(cardService, dgNumber);
            // DG14 is read here, before the other groups, so that its security infos are available
            // for feature detection.
            final DataGroupInputStream fileIn = DocumentReader.readFileUnlessStopped(s.reader, tag, 223, s.status);
            // No stream is returned when the file is not to be read
            if (fileIn != null) {
                s.traceLog.logEvent(ProcessLogMessage.SEC_INFO_READING_DG14);
                try {
                    final byte[] bytes = DataGroupFileReader.read(s, dgNumber, fileIn);
                    // Store raw data
                    s.dataGroupCache.put(dgNumber, new TaggedData(bytes, null));
                    // Report EACCA support
                    if (eaccaHandler != null) {
                        try {
                            eaccaHandler.handleDg14(bytes);
                        } catch (Throwable t) {
                            s.traceLog.logError(AccessControlErrorCode.SEC_INFO_EACCA_HANDLE_DG14_FAILED, t);
                            s.logger.log(Level.WARNING, t);
                        }
                    }
                    // Parse applicable security info's
                    final SecurityInfoParser securityInfoParser = new SecurityInfoParser(new ByteArrayInputStream(bytes));
                    // Store parsed data
                    s.dataGroupCache.put(dgNumber, new TaggedData(bytes, securityInfoParser));
                    s.securityInfoTags.addAll(securityInfoParser.getSecurityInfos());
                } catch (Exception e) {
                    s.recordFailure(e, false);
                    s.traceLog.logError(AccessControlErrorCode.SEC_INFO_READ_DG14_FAILED, e);
                    s.logger.log(Level.WARNING, e);
                }
            }
        } else {
            s.traceLog.logEvent(ProcessLogMessage.SEC_INFO_NOT_READING_DG14);
        }
        s.traceLog.logEnd(ReadingEndMessage.SEC_INFO_END, s.status);
    }
}
