/*
 * Runs the checks of a document verification concurrently. readDocumentData first detects which
 * features the chip offers. It then submits active authentication, chip authentication and the
 * passive signer and hash checks as FutureTasks on an executor, and blocks until they end. Each
 * task calls this object's own interface methods, which forward to the wrapped DocumentVerifier,
 * and every task writes to one shared AuthenticationResult. The four task fields hold the latest
 * run's tasks, which cancel and awaitTasks act on.
 */
package nl.galtatia.mrtd;

import passport.access.ActiveAuthChecker;
import passport.access.AuthenticationResult;
import passport.access.DocumentVerifier;
import passport.access.ReaderSession;
import result.DocumentNamespace;
import result.ActiveAuthInfo;
import result.ActiveAuthResult;
import result.AuthenticationStatus;
import result.ChipAuthResult;
import org.jmrtd.protocol.PACEResult;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.jmrtd.lds.CardSecurityFile;
import org.jmrtd.lds.SODFile;
import org.jmrtd.lds.icao.DG14File;

/**
 * Implements DocumentVerifier by delegation, so it can stand in for the wrapped verifier while
 * adding concurrency to readDocumentData.
 */
public class VerificationRunner implements DocumentVerifier {

  private static final Logger LOG = Logger.getLogger("nl.galtatia");
  /**
   * One cached pool shared by every instance; it creates threads on demand and reuses idle ones.
   */
  private static final Executor DEFAULT_EXECUTOR = Executors.newCachedThreadPool();

  private final ActiveAuthChecker verifier;
  private final DocumentVerifier delegate;
  private final Executor executor;
  /**
   * Each is set by its start method and replaced on every call. It stays null until that step is
   * started, which awaitTasks and cancel check for.
   */
  private FutureTask aaTask;
  private FutureTask chipAuthTask;
  private FutureTask dscsTask;
  private FutureTask hashTask;

  public VerificationRunner(final DocumentVerifier delegate) {
    this(delegate, null);
  }

  /**
   * The only caller passes null, so every instance uses DEFAULT_EXECUTOR. Each instance gets its
   * own ActiveAuthChecker for feature detection and AA configuration.
   */
  private VerificationRunner(final DocumentVerifier delegate, final Executor executor) {
    this.delegate = delegate;
    if(executor == null) {
      this.executor = DEFAULT_EXECUTOR;
    } else {
      this.executor = executor;
    }
    this.verifier = new ActiveAuthChecker();
  }

  /**
   * Keeps, in a new sorted map, the byte arrays of the listed DG numbers that are present. For
   * example, files {1: a, 2: b} with numbers [1, 3] give {1: a}.
   */
  private static Map selectFiles(final Map files, final Collection<Integer> dgNumbers) {
    final Map results = new TreeMap();
    for(final Integer dg: dgNumbers) {
      final byte[] data = (byte[]) files.get(dg);
      if(data == null) {
        continue;
      }
      results.put(dg, data);
    }
    return results;
  }

  /*
  Delegates
  */

  @Override
  public boolean verifySignature(final DocumentNamespace ns, final ChipAuthResult res, final byte[] modulus, final AuthenticationResult step) {
    return delegate.verifySignature(ns, res, modulus, step);
  }

  @Override
  public void readSecurityInfos(final Map files, final SODFile sod, final AuthenticationResult step) {
    delegate.readSecurityInfos(files, sod, step);
  }

  /**
   * Blocks until every started task ends, then returns the status that feature detection and the
   * tasks left in the new result.
   */
  @Override
  public AuthenticationStatus readDocumentData(final DocumentNamespace ns, final ReaderSession s, final Map files, final SODFile sod, final ActiveAuthResult aa, final ChipAuthResult eac) {
    // collect the entries of data group 14, if available
    final AuthenticationResult result = new AuthenticationResult();
    final List pages = new ArrayList();
    // DG14 is looked up under the Integer key 14. If it is missing or cannot be parsed, feature
    // detection runs with no security infos.
    final byte[] c14Data = (byte[]) files.get(0xe);
    if(c14Data != null) {
      try {
        final DG14File r = new DG14File(new ByteArrayInputStream(c14Data));
        pages.addAll(r.getSecurityInfos());
      } catch(IOException ex) {
        LOG.log(Level.WARNING, "Could not create data group 14", ex);
      }
    }

    final Map dgData = new TreeMap();
    // Without a SOD the set of hashed DG numbers is empty, and both feature detection and the hash
    // task then see that empty set.
    if(sod != null) {
      dgData.putAll(sod.getDataGroupHashes());
    }

    final TraceLog log = TraceLog.getDefault();
    // Must run before the checks below, since they read its findings from result.
    verifier.detectFeatures(ns, dgData.keySet(), files.keySet(), pages, result, log);

    // try to do active authentication
    if(s.isActiveAuthEnabled() && result.isActiveAuthenticationPresent()) {
      final ActiveAuthInfo info = verifier.getAaConfig(ns, files, pages, log);
      // When no AA response is supplied, the task still starts, with null credentials.
      final ActiveAuthResult credentials = aa != null? new ActiveAuthResult(info, aa.getChallenge(), aa.getResponse()): null;
      startActiveAuth(ns, credentials, result);
    }

    // try to do chip authentication
    if(s.isChipAuthEnabled() && result.isChipAuthenticationPresent()) {
      final byte[] sodData = (byte[]) files.get(0xe);
      startChipAuth(ns, eac, sodData, result);
    }

    // start DSCS and hash verification
    if(s.isPassiveAuthEnabled()) {
      // The passive checks depend only on the session flag, not on feature detection; a null SOD
      // is handed to both tasks unchanged.
      startDscsAndHashTasks(sod, files, dgData.keySet(), result);
    }

    awaitTasks();
    return result.getStatus();
  }

  /**
   * cancel(true) also interrupts a task that is already running, and steps never started are
   * skipped. The fields are not cleared, so a following awaitTasks gets a CancellationException
   * for each cancelled task and only logs it.
   */
  @Override
  public void cancel() {
    if(aaTask != null && !aaTask.isDone() && !aaTask.isCancelled()) {
      aaTask.cancel(true);
    }
    if(chipAuthTask != null && !chipAuthTask.isDone() && !chipAuthTask.isCancelled()) {
      chipAuthTask.cancel(true);
    }
    if(dscsTask != null && !dscsTask.isDone() && !dscsTask.isCancelled()) {
      dscsTask.cancel(true);
    }
    if(hashTask != null && !hashTask.isDone() && !hashTask.isCancelled()) {
      hashTask.cancel(true);
    }
  }

  @Override
  public void performFeatureDetection(final SODFile sod, final AuthenticationResult step) {
    delegate.performFeatureDetection(sod, step);
  }

  @Override
  public boolean verifyEaccaChallenge(final CardSecurityFile eaCa, final PACEResult caResult, final AuthenticationResult step) {
    return delegate.verifyEaccaChallenge(eaCa, caResult, step);
  }

  @Override
  public boolean checkActiveAuth(final DocumentNamespace ns, final ActiveAuthResult eaCa, final AuthenticationResult step) {
    return delegate.checkActiveAuth(ns, eaCa, step);
  }

  @Override
  public void verifyDocument(final SODFile sod, final AuthenticationResult step) {
    delegate.verifyDocument(sod, step);
  }

  /*
  Runners
  */

  private class ActiveAuthTask implements Callable {
    private final DocumentNamespace docType;
    private final ActiveAuthResult credentials;
    private final AuthenticationResult result;

    ActiveAuthTask(final DocumentNamespace c, final ActiveAuthResult con, final AuthenticationResult r) {
      this.docType = c;
      this.credentials = con;
      this.result = r;
    }

    /**
     * Runs on an executor thread; awaitTasks waits for the Boolean but does not read it.
     */
    @Override
    public Boolean call() {
      return checkActiveAuth(this.docType, this.credentials, this.result);
    }
  }

  /**
   * Replaces any earlier AA task without cancelling it, then submits the new one. The returned
   * Future is the same object kept in aaTask.
   */
  public Future startActiveAuth(final DocumentNamespace ns, final ActiveAuthResult eaCa, final AuthenticationResult step) {
    aaTask = new FutureTask(new ActiveAuthTask(ns, eaCa, step));
    executor.execute(aaTask);
    return aaTask;
  }

  /**
   * The byte array given to the constructor reaches verifySignature as its modulus argument.
   */
  private class ChipAuthTask implements Callable {
    private final DocumentNamespace docType;
    private final ChipAuthResult sodFile;
    private final byte[] certificateBytes;
    private final AuthenticationResult result;

    ChipAuthTask(final DocumentNamespace c, final ChipAuthResult sod, final byte[] data, final AuthenticationResult r) {
      this.docType = c;
      this.sodFile = sod;
      this.certificateBytes = data;
      this.result = r;
    }

    @Override
    public Boolean call() {
      return verifySignature(this.docType, this.sodFile, this.certificateBytes, this.result);
    }
  }

  /**
   * Same pattern as startActiveAuth, with the earlier chip task replaced without cancelling it.
   */
  public Future startChipAuth(final DocumentNamespace ns, final ChipAuthResult res, final byte[] modulus, final AuthenticationResult step) {
    chipAuthTask = new FutureTask(new ChipAuthTask(ns, res, modulus, step));
    executor.execute(chipAuthTask);
    return chipAuthTask;
  }

  private class DscsTask implements Callable {
    private final SODFile masterList;
    private final AuthenticationResult result;

    DscsTask(final SODFile sod, final AuthenticationResult r) {
      this.masterList = sod;
      this.result = r;
    }

    @Override
    public Void call() {
      // Feature detection runs before verifyDocument, on the same result and within one thread.
      performFeatureDetection(this.masterList, this.result);
      verifyDocument(this.masterList, this.result);
      return null;
    }
  }

  private class HashTask implements Callable {
    private final SODFile masterList;
    private final Map dataGroups;
    private final Collection tags;
    private final AuthenticationResult result;

    HashTask(final SODFile sod, final Map files, final Collection dgs, final AuthenticationResult r) {
      this.masterList = sod;
      this.dataGroups = files;
      this.tags = dgs;
      this.result = r;
    }

    @Override
    public Void call() {
      // Only DGs that are both listed and present in files are passed on for hash checking.
      final Map files = selectFiles(this.dataGroups, this.tags);
      readSecurityInfos(files, this.masterList, this.result);
      return null;
    }
  }

  /**
   * Submits the signer and hash checks as two independent tasks that can run at once. Only the
   * signer task is returned; the hash task is reached through the field, which awaitTasks and
   * cancel use.
   */
  public FutureTask startDscsAndHashTasks(final SODFile sod, final Map files, final Collection dgs, final AuthenticationResult step) {
    dscsTask = new FutureTask(new DscsTask(sod, step));
    executor.execute(dscsTask);

    hashTask = new FutureTask(new HashTask(sod, files, dgs, step));
    executor.execute(hashTask);

    return dscsTask;
  }

  /**
   * Waits for each started task in a fixed order: AA, chip authentication, signer check, hash
   * check. An interruption is logged and the interrupt flag set again. After that, any later task
   * not yet done makes get throw at once, so it is logged rather than awaited. Other failures,
   * such as an exception inside a task or a cancellation, are only logged.
   */
  public void awaitTasks() {
    if(aaTask != null) {
      try {
        aaTask.get();
      } catch(final InterruptedException e){
        LOG.log(Level.WARNING, "AA verification interrupted", e);
        Thread.currentThread().interrupt();
      } catch(final Exception e){
        LOG.log(Level.WARNING, "Exception during AA verification task", e);
      }
    }

    if(chipAuthTask != null) {
      try {
        chipAuthTask.get();
      } catch(final InterruptedException e){
        LOG.log(Level.WARNING, "EAC-CA verification interrupted", e);
        Thread.currentThread().interrupt();
      } catch(final Exception e){
        LOG.log(Level.WARNING, "Exception during EAC-CA verification task", e);
      }
    }

    if(dscsTask != null) {
      try {
        dscsTask.get();
      } catch(final InterruptedException e){
        LOG.log(Level.WARNING, "DSCS verification interrupted", e);
        Thread.currentThread().interrupt();
      } catch(final Exception e){
        LOG.log(Level.WARNING, "Exception during DSCS verification task", e);
      }
    }

    if(hashTask != null) {
      try {
        hashTask.get();
      } catch(final InterruptedException e){
        LOG.log(Level.WARNING, "HT verification interrupted", e);
        Thread.currentThread().interrupt();
      } catch(final Exception e){
        LOG.log(Level.WARNING, "Exception during HT verification task", e);
      }
    }
  }
}
