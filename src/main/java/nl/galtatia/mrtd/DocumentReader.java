/*
 * Reads files from a document chip through a ChipService and turns their bytes into parsed
 * objects. File identifiers, parsers and data-group sets are chosen by DocumentNamespace
 * (ICAO_MRTD or EU_EDL). Raw reads go through readFile, and the COM, SOD, CVCA, CardAccess and
 * CardSecurity readers build on it. The create and parse methods pair the raw bytes with a parsed
 * form in TaggedData, keeping the bytes even when parsing fails. Data-group numbers come from the
 * SOD hash table or the COM file, then are narrowed by filters backed by constant lists set in the
 * static block.
 */
package nl.galtatia.mrtd;

import passport.access.AccessControlErrorCode;
import result.DocumentNamespace;
import net.sf.scuba.smartcards.CardFileInputStream;
import net.sf.scuba.smartcards.CardService;
import net.sf.scuba.smartcards.CardServiceException;
import app.passport.BytesSource;
import app.passport.ComFile;
import app.passport.Dg11File;
import app.passport.Dg12File;
import app.passport.Dg1File;
import edl.EdlDataGroupTags;
import edlnfc.EdlService;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.jmrtd.lds.CardAccessFile;
import org.jmrtd.lds.CardSecurityFile;
import org.jmrtd.lds.LDSFileUtil;
import org.jmrtd.lds.SODFile;
import org.jmrtd.lds.CVCAFile;
import nfc.MrtdService;
import nfc.ChipService;
import org.jmrtd.lds.icao.COMFile;
import org.jmrtd.lds.icao.DG14File;

/**
 * All members are static, so nothing here needs an instance.
 */
public abstract class DocumentReader {

  private static final Logger LOG = Logger.getLogger("nl.galtatia.mrtd");

  /**
   * These constant data-group number lists back the primary, secondary and support filters. They
   * are assigned in the static block at the end of the class, and every one of them is immutable.
   */
  private static final Collection ICAO_SECONDARY_DGS;
  private static final Collection ICAO_DG_NUMBERS;
  private static final Collection EU_DG_NUMBERS;
  private static final Collection EU_ALL_DGS;
  private static final Collection ICAO_PRIMARY_TAGS;
  private static final Collection EU_SPECIAL_TAGS;

  /**
   * Returns a new list with the members of all that also occur in list, in the order of all; a
   * null list keeps all of them. For example, all [3, 4] with list [4, 1, 3] gives [3, 4], and
   * with list [1] gives [].
   */
  private static List intersect(final Collection all, final List list){
    final List r = new ArrayList(all);
    if(list != null) {
      r.retainAll(list);
    }
    return r;
  }

  /**
   * A parse failure is logged to traceLog and leaves the parsed part null, so either supported
   * namespace always yields a TaggedData carrying the raw bytes.
   */
  static TaggedData createComFile(final DocumentNamespace ns, final byte[] data, final TraceLog traceLog) {
    final Object comFile;
    switch(ns) {
      case ICAO_MRTD:
        comFile = createIcaoComFile(data, traceLog);
        break;
      case EU_EDL:
        comFile = createEuComFile(data, traceLog);
        break;
      default:
        throw new IllegalArgumentException("Unsupported document type " + ns);
    }
    return new TaggedData(data, comFile);
  }

  /**
   * Any exception from the parser is reported as READ_COM_CANNOT_INTERPRET and turned into null
   * rather than propagated.
   */
  private static Object createEuComFile(final byte[] data, final TraceLog traceLog) {
    try {
      return new ComFile(new ByteArrayInputStream(data));
    } catch(final Exception ce) {
      traceLog.logError(AccessControlErrorCode.READ_COM_CANNOT_INTERPRET, ce);
      return null;
    }
  }

  /**
   * Same handling as the EU variant, but with the library's ICAO COM parser.
   */
  private static COMFile createIcaoComFile(final byte[] data, final TraceLog traceLog) {
    try {
      return new COMFile(new ByteArrayInputStream(data));
    } catch(final Exception ce) {
      traceLog.logError(AccessControlErrorCode.READ_COM_CANNOT_INTERPRET, ce);
      return null;
    }
  }

  /**
   * Reads the whole COM file; the two namespaces keep it under different file identifiers, and
   * read errors propagate to the caller.
   */
  static byte[] readComBytes(final DocumentNamespace ns, final ChipService reader) throws IOException, CardServiceException {
    switch(ns) {
      case ICAO_MRTD:
        return readFile(reader, (short) 0x11e);
      case EU_EDL:
        return readFile(reader, (short) 0x1e);
      default:
        throw new IllegalArgumentException("Unsupported document type " + ns);
    }
  }

  /**
   * Both namespaces share one SOD parser; on a parse failure the error is logged and the result
   * carries the bytes with a null SODFile.
   */
  static TaggedData createSodFile(final DocumentNamespace ns, final byte[] data, final TraceLog traceLog) {
    SODFile sod;
    switch(ns) {
      case ICAO_MRTD:
      case EU_EDL:
        try {
          sod = new SODFile(new ByteArrayInputStream(data));
        } catch(final Exception e) {
          traceLog.logError(AccessControlErrorCode.READ_SOD_CANNOT_INTERPRET, e);
          sod = null;
        }
        break;
      default:
        throw new IllegalArgumentException("Unsupported document type " + ns);
    }
    return new TaggedData(data, sod);
  }

  /**
   * Follows the same pattern as readComBytes, using each namespace's SOD identifier.
   */
  static byte[] readSodBytes(final DocumentNamespace ns, final ChipService reader) throws IOException, CardServiceException {
    switch(ns) {
      case ICAO_MRTD:
        return readFile(reader, (short) 0x11d);
      case EU_EDL:
        return readFile(reader, (short) 0x1d);
      default:
        throw new IllegalArgumentException("Unsupported document type " + ns);
    }
  }

  /**
   * Sizes the buffer from the length the card stream reports and fills it with readFully, so a
   * file that ends early raises EOFException. Both streams are closed on success and on failure,
   * and the original throwable is rethrown; Java's precise rethrow lets this compile with only the
   * two declared checked exceptions.
   */
  public static byte[] readFile(final ChipService reader, final short fid) throws IOException, CardServiceException {
    CardFileInputStream fileIn = null;
    DataInputStream in = null;
    try {
      fileIn = reader.getInputStream(fid, 0xdf);
      final byte[] data = new byte[fileIn.getLength()];
      in = new DataInputStream(fileIn);
      in.readFully(data);
      in.close();
      fileIn.close();
      return data;
    } catch(final Throwable t) {
      if(in != null) {
        in.close();
      }
      if(fileIn != null) {
        fileIn.close();
      }
      throw t;
    }
  }
  /**
   * Every exception on the read path is caught and logged, so a missing identifier or a failed
   * read gives null. Bytes that are read but do not parse give a TaggedData with a null CVCAFile.
   */
  public static TaggedData readCvcaFile(final ChipService reader, final Collection AAPublicKeyInfos) {
    try {
      final short fid = ChipAuthInfoUtil.getCvcaFileId(AAPublicKeyInfos);
      final byte[] cvca = readFile(reader, fid);
      CVCAFile terminalCertificates;
      try {
        terminalCertificates = new CVCAFile(new ByteArrayInputStream(cvca));
      } catch(Exception e) {
        LOG.log(Level.WARNING, "Could not parse CVCA file", e);
        terminalCertificates = null;
      }
      return new TaggedData(cvca, terminalCertificates);
    } catch(IOException e) {
        LOG.log(Level.WARNING, "Could not read EF.CVCA", e);
    } catch(Exception e) {
      LOG.log(Level.WARNING, "Could not read EF.CVCA", e);
    }
    return null;
  }

  /**
   * Has three outcomes. Null means the status is already fatal or the read failed because the tag
   * was lost. Both parts null means the read failed for another reason. Bytes with a null parsed
   * file means only parsing failed. A caller can thus stop on null but carry on after a non-lost
   * read error.
   */
  public static TaggedData readCardAccessFile(final ChipService reader, final ReaderStatus status,
                                              final TraceLog traceLog) {
    // read EF.CardAccess
    if(status.isFatal()) {
      return null;
    }
    final byte[] data;
    try {
      data = readFile(reader, (short) 0x11c);
    } catch(final Exception e) {
      traceLog.logError(AccessControlErrorCode.PRIMARY_ACCESS_CONTROL_PACE_CANNOT_READ_CARD_ACCESS_FILE, e);
      final boolean die = reader.isTagLost(e);
      return die? null: new TaggedData(null, null);
    }
    final CardAccessFile cf;
    try {
      cf = new CardAccessFile(new ByteArrayInputStream(data));
    } catch(final Exception e) {
      traceLog.logError(AccessControlErrorCode.PRIMARY_ACCESS_CONTROL_PACE_CANNOT_PARSE_CARD_ACCESS_FILE, e);
      return new TaggedData(data, null);
    }
    return new TaggedData(data, cf);
  }

  /**
   * Unlike readCardAccessFile, read errors propagate here; only parse errors are caught, logged
   * and turned into a TaggedData with a null parsed file.
   */
  public static TaggedData readCardSecurityFile(final ChipService reader, final ReaderStatus status) throws IOException, CardServiceException {
    // read EF.CardSecurity
    LOG.info("Inspecting card security file");
    if(status.isFatal()) {
      LOG.info("Not reading EF.CardSecurity, interrupted.");
      return null;
    }
    final byte[] data = readFile(reader, (short) 0x11d);
    final CardSecurityFile cf;
    try {
      cf = new CardSecurityFile(new ByteArrayInputStream(data));
    } catch(final Exception e) {
      LOG.log(Level.WARNING, "Could not parse CardSecurity file", e);
      return new TaggedData(data, null);
    }
    return new TaggedData(data, cf);
  }

  /**
   * Returns a new mutable list of the data-group numbers keyed in the SOD hash table, sorted
   * ascending; a null SOD gives an empty list.
   */
  public static List getDataGroupNumbers(final SODFile sod){
    final List list = new ArrayList();
    if(sod == null) return list;
    list.addAll(sod.getDataGroupHashes().keySet());
    Collections.sort(list);
    return list;
  }

  /**
   * Returns the shared immutable empty list when comFile is null; for EU_EDL the list comes straight
   * from the COM file and is not copied or sorted here.
   */
  public static List getDataGroupNumbersFromFile(final DocumentNamespace ns, final Object comFile) {
    if(comFile == null) {
      return Collections.EMPTY_LIST;
    }

    switch(ns) {
      case ICAO_MRTD: {
        // Tags are mapped to DG numbers, with unmapped tags dropped, then copied into a new list
        // and sorted. For example, the tags of DG2, DG1 and one unknown tag give [1, 2].
        final int[] tags = ((COMFile) comFile).getTagList();
        final List dgNumbers = new ArrayList(tagsToDgNumbers(tags));
        Collections.sort(dgNumbers);
        return dgNumbers;
      }
      case EU_EDL:
        return ((ComFile) comFile).getDataGroups();
      default:
        throw new IllegalArgumentException("Unsupported document type " + ns);
    }
  }

  /**
   * Maps each key to the length its CardFileInputStream reports, or 0 for a null stream. The
   * TreeMap sorts the keys, so they must be mutually comparable, and non-null values of another
   * type fail the cast.
   */
  public static Map getFileSizes(final Map files){
    final Map sizes = new TreeMap();
    for(final Map.Entry e: (Set<Map.Entry>) files.entrySet()) {
      sizes.put(e.getKey(), e.getValue() == null? 0 : ((CardFileInputStream) e.getValue()).getLength());
    }
    return sizes;
  }

  /**
   * Once the status is fatal this returns null instead of opening the file, so callers must handle
   * a null stream.
   */
  public static CardFileInputStream readFileUnlessStopped(final ChipService reader, final short fid, final int size,
                                          final ReaderStatus status) throws CardServiceException {
    if(status.isFatal()) {
      return null;
    }
    return reader.getInputStream(fid, size);
  }

  /**
   * Adds up Integer values, counting null as 0. For example, {1: 100, 2: null, 11: 50} gives 150.
   */
  public static int sumFileSizes(final Map files){
    int totalSize = 0;
    for (final Map.Entry e: (Set<Map.Entry>) files.entrySet()) {
      totalSize += e.getValue() == null? 0 : (Integer) e.getValue();
    }
    return totalSize;
  }

  /**
   * With null tags the input list itself is returned, not a copy. Otherwise a new list keeps, in
   * input order, each DG number whose tag from toTag is contained in tags.
   */
  public static List filterByTags(final DocumentNamespace ns, final List list, final List tags) {
    if(tags == null) {
      return list;
    }
    final List r = new ArrayList(list.size());
    for(final Integer i: (List<Integer>) list) {
      if(tags.contains(toTag(ns, i))) {
        r.add(i);
      }
    }
    return r;
  }

  /**
   * For EU_EDL the secondary set is empty, so the result there is always an empty list whatever
   * the input.
   */
  public static List getSecondaryDgs(final DocumentNamespace ns, final List list){
    switch (ns) {
      case ICAO_MRTD:
        return intersect(ICAO_SECONDARY_DGS, list);
      case EU_EDL:
        return intersect(EU_DG_NUMBERS, list);
      default:
        throw new IllegalArgumentException("Unsupported document type " + ns);
    }
  }

  /**
   * Create a wrapper for the specified card service.
   *
   * @param service the card service to read from
   */
  public static ChipService createService(final CardService service, final LdsConfig config){
    if(service == null) throw new IllegalArgumentException("Cannot read from null");
    if(config == null) throw new IllegalArgumentException("Cannot use null configuration");

    final DocumentNamespace ns = config.getDocumentType();
    ChipService capduService;
    // The EU service is returned straight from the switch, while the ICAO one leaves it first. A
    // CardServiceException from either constructor is logged and rethrown as
    // IllegalArgumentException without the cause attached.
    try {
      switch(ns) {
        case ICAO_MRTD:
          capduService = new MrtdService(service,
                  config.getMaxTransceiveLength(),
                  config.getMaxBlockSize(),
                  config.isSfiEnabled(),
                  config.shouldCheckMac());
          break;
        case EU_EDL:
          return new EdlService(service,
                  config.getMaxTransceiveLength(),
                  config.getMaxBlockSize(),
                  config.isSfiEnabled(),
                  config.shouldCheckMac());
        default:
          throw new IllegalArgumentException("Unsupported document type " + ns);
      }
    } catch(final CardServiceException cse) {
      LOG.log(Level.WARNING, "Cannot create service", cse);
      throw new IllegalArgumentException("Cannot create service");
    }
    return capduService;
  }

  /**
   * For ICAO_MRTD the primary set leaves out 3 and 4, which getSecondaryDgs returns instead. For
   * EU_EDL every number from 1 to 16 counts as primary.
   */
  public static List getPrimaryDgs(final DocumentNamespace ns, final List list){
    switch (ns) {
      case ICAO_MRTD:
        return intersect(ICAO_DG_NUMBERS, list);
      case EU_EDL:
        return intersect(EU_ALL_DGS, list);
      default:
        throw new IllegalArgumentException("Unsupported document type " + ns);
    }
  }

  /**
   * An unsupported namespace throws before the bytes are touched.
   */
  public static Object parseDataGroup(final DocumentNamespace ns, final int dgNr, final byte[] bytes) throws IOException {
    switch (ns) {
      case ICAO_MRTD:
        return parseIcaoDataGroup(dgNr, bytes);
      case EU_EDL:
        return parseEuDataGroup(dgNr, bytes);
      default:
        throw new IllegalArgumentException("Unsupported document type " + ns);
    }
  }

  /**
   * EU numbering has its own parser choice. The library's ICAO DG2, DG14 and DG15 classes are
   * reused at 6, 14 and 13, 5 is wrapped as BytesSource, and unknown numbers return the raw bytes.
   * Parser errors propagate as IOException.
   */
  public static Object parseEuDataGroup(final int dgNr, final byte[] bytes) throws IOException {
    Object object;
    final ByteArrayInputStream in = new ByteArrayInputStream(bytes);
    switch (dgNr) {
      case 0x01: {
        object = new Dg1File(in);
        break;
      }
      case 0x05: {
        object = new BytesSource(in);
        break;
      }
      case 0x06: {
        object = new org.jmrtd.lds.icao.DG2File(in);
        break;
      }
      case 0x0b: {
        object = new Dg11File(in);
        break;
      }
      case 0x0c: {
        object = new Dg12File(in);
        break;
      }
      case 0x0d: {
        object = new org.jmrtd.lds.icao.DG15File(in);
        break;
      }
      case 0x0e: {
        object = new DG14File(in);
        break;
      }
      default: {
        object = bytes;
      }
    }
    return object;
  }

  /**
   * A null array gives null. Numbers with a parser here give the parsed object, while 5, 8, 9, 10
   * and any other number give the raw array unchanged, so callers must check the result's type.
   * Parser errors propagate as IOException.
   */
  public static Object parseIcaoDataGroup(final int dgNr, final byte[] bytes) throws IOException {
    Object object;
    if (bytes == null) {
      object = null;
    } else {
      final ByteArrayInputStream in = new ByteArrayInputStream(bytes);
      switch (dgNr) {
        case 0x01: {
          object = new org.jmrtd.lds.icao.DG1File(in);
          break;
        }
        case 0x02: {
          object = new org.jmrtd.lds.icao.DG2File(in);
          break;
        }
        case 0x03: {
          object = new org.jmrtd.lds.icao.DG3File(in);
          break;
        }
        case 0x04: {
          object = new org.jmrtd.lds.icao.DG4File(in);
          break;
        }
        case 0x07: {
          object = new org.jmrtd.lds.icao.DG7File(in);
          break;
        }
        case 0x0b: {
          object = new org.jmrtd.lds.icao.DG11File(in);
          break;
        }
        case 0x0c: {
          object = new org.jmrtd.lds.icao.DG12File(in);
          break;
        }
        case 0x0e: {
          object = new DG14File(in);
          break;
        }
        case 0x0f: {
          object = new org.jmrtd.lds.icao.DG15File(in);
          break;
        }
        case 0x05:
        case 0x08:
        case 0x09:
        case 0x0a: {
          object = bytes;
          return object;
        }
        default: {
          object = bytes;
        }
      }
    }
    return object;
  }

  /**
   * ICAO numbers map to file identifiers through the library lookup, and EU numbers through
   * EdlDataGroupTags.
   */
  public static short toTag(final DocumentNamespace ns, final int dgNr) {
    switch(ns) {
      case ICAO_MRTD:
        return LDSFileUtil.lookupFIDByDataGroupNumber(dgNr);
      case EU_EDL:
        return EdlDataGroupTags.toTag(dgNr);
      default:
        throw new IllegalArgumentException("Unsupported document type " + ns);
    }
  }

  /**
   * Reads up to chunkSize bytes at a time until end of stream and returns all of them. Once the
   * status turns fatal, the chunk just read is dropped and the bytes gathered so far are returned,
   * so the result can be shorter than the stream. chunkSize must be positive, since a zero-length
   * read returns 0 and never reaches -1.
   */
  public static byte[] readStreamInChunks(final InputStream in, final int chunkSize, final ReaderStatus status){
    try(ByteArrayOutputStream bOut=new ByteArrayOutputStream()) {
      final byte[] bytes=new byte[chunkSize];
      for(;;){
        final int len=in.read(bytes,0,chunkSize);
        if(len == -1){
          break;
        }
        if(status.isFatal()){
          break;
        }
        bOut.write(bytes,0,len);
      }
      bOut.flush();
      return bOut.toByteArray();
    }catch(final IOException ex){
      // sneakyThrow never returns; the throw keyword only tells the compiler that this path ends
      // here.
      throw sneakyThrow(ex);
    }
  }

  // rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
    // The cast to T is erased at run time, so the original exception object is thrown unchanged.
    throw (T) thrown;
  }

  /**
   * Reads in chunks of 16 * 1024 = 16384 bytes.
   */
  public static byte[] readStreamFully(final InputStream in, final ReaderStatus status) {
    return readStreamInChunks(in, 16*1024, status);
  }

  /**
   * Unlike the other dispatchers, an unknown namespace yields false instead of throwing. ICAO
   * accepts only 2, 3 and 4, and EU only 6.
   */
  public static boolean isSupportedDg(final DocumentNamespace ns, final int dgNr) {
    switch(ns) {
      case ICAO_MRTD:
        return ICAO_PRIMARY_TAGS.contains(dgNr);
      case EU_EDL:
        return EU_SPECIAL_TAGS.contains(dgNr);
      default:
        return false;
    }
  }

  /**
   * Tags are looked up in order. A tag the library cannot map raises NumberFormatException, which
   * is logged and the tag skipped, so the result can be shorter than the input. Null input gives
   * the shared immutable empty list; other input gives a new mutable list.
   */
  public static List tagsToDgNumbers(final int[] tags) {
    if(tags == null) {
      return Collections.EMPTY_LIST;
    }
    final List dgNumbers = new ArrayList(tags.length);
    for(final int tag: tags) {
      try {
        dgNumbers.add(LDSFileUtil.lookupDataGroupNumberByTag(tag));
      } catch(final NumberFormatException nfe) {
        LOG.log(Level.WARNING, "Could not find DG number for tag: " + Integer.toHexString(tag), nfe);
      }
    }
    return dgNumbers;
  }

  static {
    // Runs at class load and fills the final constants declared at the top. Because the lists are
    // unmodifiable, any filter must copy before changing them, as intersect does.
    ICAO_SECONDARY_DGS = Collections.unmodifiableList(Arrays.asList(new Integer[]{0x3, 0x4}));

    ICAO_DG_NUMBERS    = Collections.unmodifiableList(Arrays.asList(new Integer[]{0x1, 0x2, 0x5, 0x6, 0x7, 0x8, 0x9, 0xa, 0xb, 0xc, 0xd, 0xe, 0xf, 0x10}));
    EU_DG_NUMBERS      = Collections.EMPTY_LIST;
    EU_ALL_DGS         = Collections.unmodifiableList(Arrays.asList(new Integer[]{ 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x0a, 0x0b, 0x0c, 0x0d, 0x0e, 0x0f, 0x10}));
    ICAO_PRIMARY_TAGS  = Collections.unmodifiableList(Arrays.asList(new Integer[]{0x02, 0x03, 0x04}));
    EU_SPECIAL_TAGS    = Collections.unmodifiableList(Arrays.asList(new Integer[]{0x06}));
  }
}
