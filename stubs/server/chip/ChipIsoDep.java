package chip;

import android.nfc.tech.IsoDep;

import java.io.IOException;

import net.sf.scuba.smartcards.CommandAPDU;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

/**
 * Stands in for the NFC radio under Robolectric: an IsoDep whose APDUs go to a
 * {@link TestDocumentChip} lying on the phone. Register with {@code @Config(shadows = ChipIsoDep.class)}.
 */
@Implements(IsoDep.class)
public class ChipIsoDep extends ShadowIsoDep {
    private static volatile TestDocumentChip chip;

    /** An IsoDep connected to the given chip. */
    public static IsoDep connectTo(TestDocumentChip documentChip) {
        chip = documentChip;
        return ShadowIsoDep.newInstance();
    }

    @Override
    @Implementation
    protected byte[] transceive(byte[] data) throws IOException {
        // Unlike Android's IsoDep, this needs no connect() first; Android throws
        // IllegalStateException there.
        final TestDocumentChip current = chip;
        if (current == null) {
            throw new IOException("Tag was lost");
        }
        return current.transmit(new CommandAPDU(data)).getBytes();
    }
}
