package nfc;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.List;

import net.sf.scuba.smartcards.APDUListener;
import net.sf.scuba.smartcards.CardFileInputStream;
import net.sf.scuba.smartcards.CardService;
import net.sf.scuba.smartcards.CardServiceException;
import net.sf.scuba.smartcards.CommandAPDU;
import net.sf.scuba.smartcards.ResponseAPDU;
import org.jmrtd.AccessKeySpec;
import org.jmrtd.PassportService;
import org.jmrtd.cert.CVCPrincipal;
import org.jmrtd.protocol.AAResult;
import org.jmrtd.protocol.BACResult;
import org.jmrtd.protocol.EACCAResult;
import org.jmrtd.protocol.EACTAResult;
import org.jmrtd.protocol.PACEResult;
import org.jmrtd.protocol.SecureMessagingWrapper;

/**
 * The chip as the read steps see it: a card service that runs the access control and
 * authentication protocols through a JMRTD PassportService over the NFC connection. Resetting
 * secure messaging starts a fresh PassportService on the same connection.
 */
public abstract class ChipService extends CardService {
    protected final CardService connection;
    private final int maxTransceiveLength;
    private final int maxBlockSize;
    private final boolean sfiEnabled;
    private final boolean checkMac;
    private final List<APDUListener> listeners = new ArrayList<>();
    protected PassportService service;

    protected ChipService(CardService connection, int maxTransceiveLength, int maxBlockSize, boolean sfiEnabled, boolean checkMac) throws CardServiceException {
        if (connection == null) {
            throw new CardServiceException("No connection to the chip");
        }
        this.connection = connection;
        this.maxTransceiveLength = maxTransceiveLength;
        this.maxBlockSize = maxBlockSize;
        this.sfiEnabled = sfiEnabled;
        this.checkMac = checkMac;
        this.service = new PassportService(connection, maxTransceiveLength, maxBlockSize, sfiEnabled, checkMac);
    }

    /** Selects the document's applet; after PACE the selection is sent under secure messaging. */
    public abstract void selectApplet(boolean hasPaceSucceeded) throws CardServiceException;

    public BACResult doBac(AccessKeySpec keySpec) throws CardServiceException {
        return service.doBAC(keySpec);
    }

    public PACEResult doPace(AccessKeySpec keySpec, String oid, AlgorithmParameterSpec params, BigInteger parameterId) throws CardServiceException {
        return service.doPACE(keySpec, oid, params, parameterId);
    }

    public EACCAResult doEACCA(BigInteger keyId, String oid, String publicKeyOid, PublicKey publicKey) throws CardServiceException {
        return service.doEACCA(keyId, oid, publicKeyOid, publicKey);
    }

    public EACTAResult doEACTA(CVCPrincipal caReference, List terminalCertificates, PrivateKey terminalKey, String taAlg, EACCAResult eaccaResult, String documentNumber) throws CardServiceException {
        return service.doEACTA(caReference, terminalCertificates, terminalKey, taAlg, eaccaResult, documentNumber);
    }

    public EACTAResult doEACTA(CVCPrincipal caReference, List terminalCertificates, PrivateKey terminalKey, String taAlg, EACCAResult eaccaResult, PACEResult paceResult) throws CardServiceException {
        return service.doEACTA(caReference, terminalCertificates, terminalKey, taAlg, eaccaResult, paceResult);
    }

    public AAResult doActiveAuthentication(PublicKey publicKey, String digestAlgorithm, String signatureAlgorithm, byte[] challenge) throws CardServiceException {
        return service.doAA(publicKey, digestAlgorithm, signatureAlgorithm, challenge);
    }

    public CardFileInputStream getInputStream(short fid, int blockSize) throws CardServiceException {
        return service.getInputStream(fid, blockSize);
    }

    public SecureMessagingWrapper getSecureMessaging() {
        return service.getWrapper();
    }

    /** Drops the secure messaging session, so access control can start again. */
    public void resetSecureMessaging() throws CardServiceException {
        final boolean wasOpen = service.isOpen();
        service = new PassportService(connection, maxTransceiveLength, maxBlockSize, sfiEnabled, checkMac);
        for (APDUListener listener : listeners) {
            service.addAPDUListener(listener);
        }
        if (wasOpen) {
            service.open();
        }
    }

    public void addListener(APDUListener listener) {
        if (listener != null) {
            listeners.add(listener);
            service.addAPDUListener(listener);
        }
    }

    public boolean isTagLost(Exception e) {
        return service.isConnectionLost(e);
    }

    /** Ends the read: closes the connection to the chip. */
    public void run() {
        close();
    }

    @Override
    public void open() throws CardServiceException {
        service.open();
    }

    @Override
    public boolean isOpen() {
        return service.isOpen();
    }

    @Override
    public ResponseAPDU transmit(CommandAPDU command) throws CardServiceException {
        return service.transmit(command);
    }

    @Override
    public byte[] getATR() throws CardServiceException {
        return service.getATR();
    }

    @Override
    public void close() {
        service.close();
    }

    @Override
    public boolean isConnectionLost(Exception e) {
        return service.isConnectionLost(e);
    }
}
