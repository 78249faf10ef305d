/*
 * Opens an input stream for each requested data group, runs feature detection on the groups that
 * opened, reports sizes and the COM and SOD results to the listener, and then reads each group in
 * turn into the session's dataGroupCache. Each phase and each group pushes a ReadStatsBuilder onto
 * the shared stack and pops it when done, so every push must stay paired with a pop. After each
 * group, a continuable failure (FAILED_CAN_CONTINUE) is reset to READING with FINE so later groups
 * still run. A fatal status makes the remaining groups be skipped.
 */
package nl.galtatia.mrtd;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;

import net.sf.scuba.smartcards.CardFileInputStream;
import result.DocumentNamespace;
import passport.access.AccessControlErrorCode;
import passport.access.ActiveAuthChecker;
import passport.access.DataGroupLogMessage;
import passport.access.LdsReadLogMessage;
import passport.access.ProcessLogMessage;
import passport.access.ReadingEndMessage;

/**
 * Reads the data groups from an LDS.
 * This includes feature detection.
 */
class DataGroupStep implements ReadStep {

    private final DocumentNamespace cardService;
    private final LdsConfig ldsConfig;
    private final ActiveAuthChecker ldsReporter;

    DataGroupStep(
        DocumentNamespace cardService, LdsConfig ldsConfig,
        ActiveAuthChecker ldsReporter) {

        this.cardService = cardService;
        this.ldsConfig = ldsConfig;
        this.ldsReporter = ldsReporter;
    }

    /**
     * Builds a TreeMap from data group number to opened stream, kept in ascending number order. A
     * group is left out when no stream is returned or when opening it throws, so the map can hold
     * fewer entries than dgNumbers. Each failure is recorded as non-recoverable.
     */
    private Map readDataGroups(
            ReadState state,
            DocumentNamespace cardService,
            int chunkSize,
            List dgNumbers) {

        final Map fileStreams = new TreeMap();
        final Iterator dgIter = dgNumbers.iterator();
        while (dgIter.hasNext()) {
            final Integer dgNumberObject = (Integer) dgIter.next();
            final int dgNumber = dgNumberObject.intValue();
            try {
                final short tag = DocumentReader.toTag(cardService, dgNumber);
                final CardFileInputStream fileIn = DocumentReader.readFileUnlessStopped(state.reader, tag, chunkSize, state.status);
                // No stream is returned when the file is not to be read
                if (fileIn != null) {
                    fileStreams.put(dgNumberObject, fileIn);
                    state.traceLog.logIntEvent(LdsReadLogMessage.LDS_DG_OPENED_INPUT_STREAM, dgNumber);
                }
            } catch (Exception e) {
                state.recordFailure(e, false);
                state.traceLog.logError(AccessControlErrorCode.LDS_INSPECTING_FAILED, e);
                state.logger.log(Level.WARNING, e);
            }
        }
        return fileStreams;
    }

    /**
     * Clears a continuable failure left by the opening phase so reading starts from READING. The
     * loop always runs to the end but skips groups once the status is fatal. fileSizes and
     * fileStreams hold no entry for groups that did not open, so readDataGroup receives null for
     * them.
     */
    private void processDataGroups(
        ReadState state,
        LdsConfig ldsConfig,
        List dgNumbers,
        Map fileSizes,
        int totalFileSize,
        Map fileStreams,
        Map rawData) {

        if (state.status == ReaderStatus.FAILED_CAN_CONTINUE) {
            state.status = ReaderStatus.READING.withReasonCode(ReaderStatus.ReasonCode.FINE);
        }

        final Iterator dgIter = dgNumbers.iterator();
        while (dgIter.hasNext()) {
            final Integer dgNumberObject = (Integer) dgIter.next();
            final int dgNumber = dgNumberObject.intValue();
            final int chunkSize = ldsConfig.getReadBufferSize();
            if (!state.status.isFatal()) {
                readDataGroup(state, cardService, dgNumber, (Integer) fileSizes.get(dgNumberObject), totalFileSize, chunkSize, (CardFileInputStream) fileStreams.get(dgNumberObject), rawData);
            }
        }
    }

    /**
     * If rawData already holds the group, its cached bytes and parsed tag are reported without
     * reading the card. Otherwise the stream is read, parsed and stored in rawData. Supported
     * groups are read in chunks with progress measured against totalFileSize, and others are read
     * in one call. Whatever happens, the finally block pops the builder pushed here, reports the
     * possibly null data to the listener and closes the stream.
     */
    private void readDataGroup(
        ReadState state,
        DocumentNamespace cardService,
        int dgNumber,
        Integer fileLengthObject,
        int totalFileSize,
        int chunkSize,
        CardFileInputStream fileIn,
        Map rawData) {

        Object data = null;
        byte[] bytes = null;
        try {
            // Pushed first so that the pop in the finally block always has a matching entry.
            state.stack.push(new ReadStatsBuilder());
            state.listener.setFileId(dgNumber);
            // A group with no known size is logged with a length of 0.
            state.traceLog.logTwoIntEvent(DataGroupLogMessage.LDS_DG_START, dgNumber, fileLengthObject == null ? 0 : fileLengthObject.intValue());
            // The int key is autoboxed to Integer, which matches the keys put below.
            if (rawData.containsKey(dgNumber)) {
                // Subsequent read, previously read bytes are returned
                final TaggedData tagged = (TaggedData) rawData.get(dgNumber);
                bytes = tagged.getData();
                data = tagged.getTag();
                state.traceLog.logIntEvent(LdsReadLogMessage.LDS_DG_RETURN_PREVIOUSLY_READ, bytes.length);
            } else {
                // Not yet read
                if (fileIn == null) {
                    // A group that neither opened nor was cached becomes a recoverable failure
                    // instead of being silently skipped.
                    throw new IllegalArgumentException("Inputstream was null, datagroup " + dgNumber + " could not be read");
                }
                final int fileLength = fileIn.getLength();
                if (DocumentReader.isSupportedDg(cardService, dgNumber)) {
                    bytes = DataGroupFileReader.readWithProgress(state, dgNumber, fileIn, chunkSize, fileLength, 0, totalFileSize);
                } else {
                    bytes = DataGroupFileReader.read(state, dgNumber, fileIn);
                }
                data = DocumentReader.parseDataGroup(cardService, dgNumber, bytes);
                rawData.put(dgNumber, new TaggedData(bytes, data));
            }
        } catch (Exception e) {
            // Recoverable: a security status word anywhere in the cause chain makes the status
            // fatal, which stops all later groups.
            state.recordFailure(e, true);
            state.traceLog.logError(AccessControlErrorCode.LDS_READ_DG_FAILED, e);
            state.logger.log(Level.WARNING, e);
        } finally {
            // The status is captured before the reset below, so this group's stats still show its
            // own failure.
            final ReadResult readStats = ((ReadStatsBuilder) state.stack.pop()).setReaderStatus(state.status).build();
            state.traceLog.logStatus(ReadingEndMessage.LDS_DG_END, state.status);
            state.listener.sendApdu(dgNumber, data, bytes, readStats);
            if (state.status == ReaderStatus.FAILED_CAN_CONTINUE) {
                state.status = ReaderStatus.READING.withReasonCode(ReaderStatus.ReasonCode.FINE);
            }

            // The stream is closed even when cached data was returned, because it was opened in
            // any case.
            if (fileIn != null) {
                try {
                    fileIn.close();
                } catch (IOException ioe) {
                    // Closing failures are ignored
                }
            }
        }
    }

    /**
     * Detects the document's features, then reads its data groups.
     */
    @Override
    public void execute(ReadState s) {
        s.traceLog.logFlag(ProcessLogMessage.FEATURE_DETECTION_START);
        // Scopes the stats of the opening and feature detection phase.
        s.stack.push(new ReadStatsBuilder());

        // The maximum read length from the config serves as the chunk size when opening the
        // streams.
        final Map streams = readDataGroups(s, cardService, ldsConfig.getMaxReadLength(), s.dataGroupNumbers);

        // Feature detection is told which groups actually opened, as the key set of the stream
        // map, together with the security infos gathered by SecInfoStep.
        ldsReporter.detectFeatures(cardService, s.comDgNumbers, streams.keySet(), s.securityInfoTags, s.authResult, s.traceLog);

        final ReadResult fdReadStats = ((ReadStatsBuilder) s.stack.pop())
                .setReaderStatus(s.status)
                .build();
        s.traceLog.logStatus(ReadingEndMessage.FEATURE_DETECTION_END, s.status);

        // Sizes and their total cover only the groups whose stream opened.
        final Map fileSizes = DocumentReader.getFileSizes(streams);
        final int totalFileSize = DocumentReader.sumFileSizes(fileSizes);
        s.traceLog.logIntEvent(LdsReadLogMessage.LDS_START, totalFileSize);

        // Scopes the stats of the data group phase, which is popped in the finally block below.
        s.stack.push(new ReadStatsBuilder());

        // The COM and SOD bytes and tags are passed as null when that file failed to read.
        s.listener.performAuth(
                s.comDgNumbers, fileSizes, totalFileSize,
                (s.comFile == null) ? null : s.comFile.getData(),
                (s.comFile == null) ? null : s.comFile.getTag(),
                (s.sodFile == null) ? null : s.sodFile.getData(),
                (s.sodFile == null) ? null : s.sodFile.getTag(),
                s.chipAuthStatus.getResult(),
                s.authResult.getStatus(),
                fdReadStats);
        try {
            // dataGroupCache acts as rawData here. DG14, already stored by SecInfoStep, is
            // returned from the cache rather than read again, with a null tag if its parsing
            // failed there.
            processDataGroups(s, ldsConfig, s.dataGroupNumbers, fileSizes, totalFileSize, streams, s.dataGroupCache);
        } catch (Exception e) {
            s.recordFailure(e, true);
            if (s.status != ReaderStatus.FAILED_FATAL) {
                s.status = ReaderStatus.FAILED_FATAL.withReasonCode(ReaderStatus.ReasonCode.UNKNOWN);
                s.traceLog.logError(AccessControlErrorCode.LDS_BUFFERING_FAILED, e);
                s.logger.log(Level.WARNING, e);
            }
        } finally {
            // Clears a continuable failure left by the last group before the phase stats are
            // built.
            if (s.status == ReaderStatus.FAILED_CAN_CONTINUE) {
                s.status = ReaderStatus.READING.withReasonCode(ReaderStatus.ReasonCode.FINE);
            }
            final ReadResult dgsReadStats = ((ReadStatsBuilder) s.stack.pop())
                    .setReaderStatus(s.status)
                    .build();
            s.listener.storeDataGroups(s.dataGroupCache, dgsReadStats);
        }
    }
}
