package edlnfc;

import bap.BapKeySpec;
import java.security.GeneralSecurityException;
import net.sf.scuba.smartcards.CardService;
import net.sf.scuba.smartcards.CardServiceException;
import nfc.ChipService;
import org.jmrtd.AccessKeySpec;
import org.jmrtd.Util;
import org.jmrtd.protocol.BACResult;
import org.jmrtd.protocol.ReadBinaryAPDUSender;

/**
 * An ISO 18013-3 driving licence chip (applet A0000002480200). Basic Access Protection runs as
 * BAC with keys derived from the licence's key seed.
 */
public class EdlService extends ChipService {
    private static final byte[] EDL_AID = {(byte) 0xA0, 0x00, 0x00, 0x02, 0x48, 0x02, 0x00};

    public EdlService(CardService connection, int maxTransceiveLength, int maxBlockSize, boolean sfiEnabled, boolean checkMac) throws CardServiceException {
        super(connection, maxTransceiveLength, maxBlockSize, sfiEnabled, checkMac);
    }

    @Override
    public void selectApplet(boolean hasPaceSucceeded) throws CardServiceException {
        new ReadBinaryAPDUSender(connection).sendSelectApplet(hasPaceSucceeded ? service.getWrapper() : null, EDL_AID);
    }

    @Override
    public BACResult doBac(AccessKeySpec keySpec) throws CardServiceException {
        if (!(keySpec instanceof BapKeySpec)) {
            return super.doBac(keySpec);
        }
        try {
            final byte[] keySeed = keySpec.getKey();
            return service.doBAC(Util.deriveKey(keySeed, Util.ENC_MODE), Util.deriveKey(keySeed, Util.MAC_MODE));
        } catch (GeneralSecurityException e) {
            throw new CardServiceException("Could not derive BAP keys", e);
        }
    }
}
