/*
 * Runs one chip read at a time and reports its outcome. read checks its inputs, builds a
 * ChipService and a ReadState with three APDU listeners attached, then runs six ReadStep objects
 * in a fixed order against that shared state, stopping after the first one that leaves a fatal
 * status. Whatever happens, the finally block collects the authentication results, turns the stats
 * builder into a ReadResult, hands everything to the state's listener, disposes the reader and
 * clears state. cancel is synchronized and, if a read is active, marks its state stopped and
 * disposes it.
 */
package nl.galtatia.mrtd;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.Stack;
import java.util.logging.Level;

import passport.access.AccessControlErrorCode;
import passport.access.ActiveAuthChecker;
import passport.access.DataGroupLogMessage;
import passport.access.ChallengeSource;
import access.DefaultPassportLogger;
import passport.access.DocumentVerifier;
import access.DocumentVerifiers;
import access.PassportLogger;
import passport.access.ProcessLogMessage;
import passport.access.ReaderCallbacks;
import passport.access.ReaderSession;
import passport.access.ReadingEndMessage;
import result.DocumentNamespace;
import result.AuthenticationStatus;
import result.PresentationResult;
import net.sf.scuba.smartcards.APDUEvent;
import net.sf.scuba.smartcards.APDUListener;
import net.sf.scuba.smartcards.CardService;
import net.sf.scuba.smartcards.ResponseAPDU;
import org.jmrtd.AccessKeySpec;
import nfc.ChipService;

/**
 * A master class to facilitate communication with a MRTD chip.
 */
public class CardReader {
    /**
     * Non-null only while read is running: read refuses to start while it is set and resets it to
     * null in its finally block.
     */
    private ReadState state;
    private final DocumentVerifier connection;
    private final PassportLogger logger;
    /**
     * Either null or a private copy of the caller's collection, later handed to
     * SecondaryAccessControlRunner.
     */
    private final List commands;
    private final Random random;
    /**
     * One instance is created per CardReader and shared by the secondary access control, data
     * group and authentication steps of every read.
     */
    private final ActiveAuthChecker eventSink;


    /**
     * New reader with the specified logger
     *
     * @param connection required to communicate with the chip
     * @param logger     may be null
     */
    public CardReader(final DocumentVerifier connection, final PassportLogger logger) {
        // Passes null commands and random, so commands stays null and a SecureRandom is created.
        this(connection, null, null, logger);
    }

    /**
     * New reader with the specified parameters
     *
     * @param connection  required to communicate with the chip
     * @param commands    may be null
     * @param random      may be null
     * @param logger      may be null
     */
    public CardReader(final DocumentVerifier connection, final Collection commands, final Random random, final PassportLogger logger) {
        this.logger = logger == null ? new DefaultPassportLogger() : logger;
        // Copying keeps later changes to the caller's collection out of reads; null is kept as
        // null, not turned into an empty list.
        this.commands = commands == null ? null : new ArrayList(commands);
        this.random = random == null ? new SecureRandom() : random;

        // cancel and the steps that get the connection all use this wrapped value, not the
        // argument.
        this.connection = DocumentVerifiers.wrap(connection);
        this.eventSink = new ActiveAuthChecker();
    }

    /**
     * Reuses the cached ReadCache only when it is one and its accessKey equals the given key by
     * Objects.equals, so two nulls match; a cache from another key is dropped for a fresh cache
     * bound to accessKeySpec.
     */
    private ReadState.ReadCache restoreState(final Serializable cacheState, final AccessKeySpec accessKeySpec) {
        if (cacheState instanceof ReadState.ReadCache) {
            final ReadState.ReadCache result = (ReadState.ReadCache) cacheState;
            if (Objects.equals(accessKeySpec, result.accessKey)) {
                return result;
            }
        }

        final ReadState.ReadCache freshCache = new ReadState.ReadCache();
        freshCache.accessKey = accessKeySpec;
        return freshCache;
    }

    /**
     * The stats listener and the ReadState share the same stack, which is how builders pushed by
     * read see every APDU exchanged on this reader.
     */
    private ReadState createState(final ChipService reader, final APDUListener apduListener, final ReaderCallbacks callbacks, final ReadState.ReadCache cache) {
        final TraceLog traceLog = TraceLog.getDefault();
        final Stack stats = new Stack();
        reader.addListener(apduListener);
        reader.addListener(createCommandListener(stats));
        reader.addListener(createApduListener(traceLog));
        return new ReadState(stats, reader, callbacks, traceLog, logger, cache);
    }

    /**
     * Forwards each APDU to every builder currently on the stack, so nested builders all count the
     * same exchange; any element that is not a ReadStatsBuilder throws ClassCastException.
     */
    private APDUListener createCommandListener(final Stack commands) {
        return new APDUListener() {
            @Override
            public void exchangedAPDU(APDUEvent event) {
                for (final Object command : commands) {
                    ((ReadStatsBuilder) command).recordApdu(event);
                }
            }
        };
    }

    private APDUListener createApduListener(final TraceLog traceLog) {
        return new APDUListener() {
            // An event is logged only when its sequence number equals nextIndex, so for sequence
            // numbers 1, 2, 2, 3 it logs three times; if a number is skipped, for example 2 then
            // 4, nextIndex stays at 3 and later events are not logged.
            private int nextIndex = 1;
            @Override
            public void exchangedAPDU(APDUEvent event) {
                // Logs each response once, in exchange order
                if (event.getSequenceNumber() == nextIndex) {
                    ++nextIndex;
                    final ResponseAPDU response = event.getResponseAPDU();
                    // Records the status word and the total response length in bytes.
                    traceLog.logTwoIntEvent(DataGroupLogMessage.APDU_RESPONSE, response.getSW(), response.getBytes().length);
                }
            }
        };
    }

    /**
     * Exceptions from the reader's run are logged rather than thrown, so cancel and read's finally
     * block still finish.
     */
    private void disposeState(final ReadState stateToDispose) {
        try {
            stateToDispose.reader.run();
        } catch (Exception e) {
            stateToDispose.traceLog.logError(AccessControlErrorCode.UNEXPECTED_EXCEPTION, e);
        }
    }

    /**
     * Cancel the currently running read.
     */
    public synchronized void cancel() {
        // Reading the field once means the null check and the later calls act on the same state
        // object.
        final ReadState currentState = state;
        if (currentState != null) {
            currentState.traceLog.logFlag(ProcessLogMessage.CANCELED_BY_USER);
            currentState.status = ReaderStatus.coerceToStopped(currentState.status);
            disposeState(currentState);
        }

        // Called even when no read is active.
        connection.cancel();
    }

    /**
     *
     * @param service the card service used to communicate with the chip
     * @param accessKeySpec the key used to authenticate with the chip
     * @param config the read configuration
     * @param session the current read session
     * @param apduListener observe received APDUs
     * @param callbacks custom callbacks
     * @param challengeSource passed to the security info and authentication steps
     * @param cacheState the previously cached state
     */
    public void read(final CardService service, final AccessKeySpec accessKeySpec, final LdsConfig config, final ReaderSession session, final APDUListener apduListener, final ReaderCallbacks callbacks, final ChallengeSource challengeSource, final Serializable cacheState) {

        // One read per instance at a time; state is cleared only when read returns.
        if (state != null) {
            throw new IllegalStateException("Cannot start a new read while read is in progress");
        }
        // Both config and session must be non-null.
        if (config == null || session == null) {
            throw new IllegalArgumentException("Cannot read when config not set");
        }
        if (callbacks == null) {
            throw new IllegalArgumentException("Cannot read when callback not set");
        }

        // Tells Bouncy Castle's ASN.1 parser to accept integer encodings it would otherwise
        // reject; the property is JVM-wide and stays set after read returns.
        System.setProperty("org.bouncycastle.asn1.allow_unsafe_integer", "true");

        final ChipService reader = DocumentReader.createService(service, config);
        // restoreState runs first, so a cache bound to a different access key is replaced before
        // any step sees it.
        state = createState(reader, apduListener, callbacks, restoreState(cacheState, accessKeySpec));

        final DocumentNamespace activeAuthConfig = config.getDocumentType();
        // Order matters: access control comes first and the authentication verification last, and
        // each step reads and updates the shared ReadState left by the steps before it.
        final List<ReadStep> readSteps = Arrays.asList(new ReadStep[]{
                new AccessControlProcedure(config, accessKeySpec, connection),
                new ComSodStep(activeAuthConfig),
                new SecInfoStep(activeAuthConfig, config, challengeSource),
                new SecondaryAccessControlRunner(activeAuthConfig, config, accessKeySpec, commands, eventSink),
                new DataGroupStep(activeAuthConfig, config, eventSink),
                new AuthenticationVerifier(activeAuthConfig, config, connection, session, challengeSource, eventSink, random)});

        final ReadResult readResult;
        final PresentationResult chipAuthStatus;
        final AuthenticationStatus presenceReport;
        final ReadState.ReadCache cacheToPersist;
        try {
            // This outermost builder records every APDU of the read and is popped in the finally
            // block to build the ReadResult.
            state.stack.push(new ReadStatsBuilder());
            state.traceLog.logFlag(ProcessLogMessage.DOCUMENT_START);
            state.listener.selectApplet(activeAuthConfig);
            for (final ReadStep readStep : readSteps) {
                readStep.execute(state);
                // Later steps are skipped once the status is fatal, but the finally block still
                // reports the partial results.
                if (state.status.isFatal()) {
                    break;
                }
            }

        } catch (Exception e) {
            // The failure is always recorded; the status and warning are set only when no step
            // already set FAILED_FATAL, so an earlier fatal reason code is kept.
            state.recordFailure(e, false);
            if (state.status != ReaderStatus.FAILED_FATAL) {
                state.status = ReaderStatus.FAILED_FATAL.withReasonCode(ReaderStatus.ReasonCode.UNKNOWN);
                state.traceLog.logError(AccessControlErrorCode.UNEXPECTED_EXCEPTION, e);
                logger.log(Level.WARNING, e);
            }

        } finally {
            // Gathered in finally so the listener gets results even after an exception.
            chipAuthStatus = state.chipAuthStatus.getResult();
            presenceReport = state.authResult.getStatus();
            readResult = ((ReadStatsBuilder) state.stack.pop()).setReaderStatus(state.status).build();
            // While the status is still READING no cache is passed on; otherwise state.cache goes
            // to the listener, and the caller can pass it back as cacheState to the next read.
            cacheToPersist = readResult.getStatus() == ReaderStatus.READING ? null : state.cache;

            state.traceLog.logStatus(ReadingEndMessage.DOCUMENT_END, state.status);
            // The listener is called before disposal, while the state is still intact.
            state.listener.readDataGroups(activeAuthConfig, state.dataGroupCache, chipAuthStatus, presenceReport, readResult, cacheToPersist);
            disposeState(state);
            // Clearing the field lets the next read start.
            state = null;
        }
    }

}
