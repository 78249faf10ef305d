package nfc;

import net.sf.scuba.smartcards.CardService;
import net.sf.scuba.smartcards.CardServiceException;

/**
 * An ICAO 9303 travel document chip (applet A0000002471001).
 */
public class MrtdService extends ChipService {

    public MrtdService(CardService connection, int maxTransceiveLength, int maxBlockSize, boolean sfiEnabled, boolean checkMac) throws CardServiceException {
        super(connection, maxTransceiveLength, maxBlockSize, sfiEnabled, checkMac);
    }

    @Override
    public void selectApplet(boolean hasPaceSucceeded) throws CardServiceException {
        service.sendSelectApplet(hasPaceSucceeded);
    }
}
