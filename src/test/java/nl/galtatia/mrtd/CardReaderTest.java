package nl.galtatia.mrtd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import chip.TestDocumentChip;
import java.io.Serializable;
import java.security.spec.KeySpec;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import nl.galtatia.cert.CertUtil;
import org.jmrtd.BACKey;
import org.jmrtd.lds.icao.DG1File;
import org.junit.Test;
import passport.access.DocumentVerifier;
import passport.access.ReaderCallbacks;
import reader.DocumentVerifierBuilder;
import reader.ReaderSessionBuilder;
import result.AccessKeyType;
import result.DocumentNamespace;
import result.AuthenticationStatus;
import result.AuthenticationStatus.FailureReason2;
import result.AuthenticationStatus.PresenceStatus;
import result.PresentationResult;

/**
 * Reads the stand-in chip with BAC and verifies it against the stand-in's CSCA.
 */
public class CardReaderTest {
    private static final String MRZ = "P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<\nL898902C36UTO7408122F1204159ZE184226B<<<<<10";

    private Result read(TestDocumentChip chip) throws Exception {
        DocumentVerifier verifier = new DocumentVerifierBuilder()
                .build(Collections.singletonList(CertUtil.createTrustedCertStore("test", chip.getCscaKeyStore())), null);
        LdsConfig config = new LdsConfigBuilder().f(true).build();
        Result result = new Result();
        new CardReader(verifier, null).read(chip, new BACKey("L898902C3", "740812", "120415"), config,
                new ReaderSessionBuilder().c(true).build(), null, result, null, null);
        return result;
    }

    @Test
    public void readsAndVerifiesTheChip() throws Exception {
        Result result = read(new TestDocumentChip(MRZ));

        assertEquals(ReaderStatus.READING, result.readResult.getStatus());
        assertEquals(PresentationResult.PresentationOutcome.PRESENT_SUCCEEDED, result.access.getBacOutcome());
        DG1File dg1 = (DG1File) ((TaggedData) result.dataGroups.get(1)).getTag();
        assertEquals("L898902C3", dg1.getMRZInfo().getDocumentNumber());
        assertTrue(result.dataGroups.containsKey(2));
        assertEquals(PresenceStatus.PRESENT_SUCCEEDED, result.verification.getDS());
        assertEquals(PresenceStatus.PRESENT_SUCCEEDED, result.verification.getCS());
        assertEquals(PresenceStatus.PRESENT_SUCCEEDED, result.verification.getHT());
    }

    @Test
    public void aChangedDataGroupFailsTheHashCheck() throws Exception {
        TestDocumentChip chip = new TestDocumentChip(MRZ);
        chip.alterDataGroup(2);

        Result result = read(chip);

        assertEquals(PresenceStatus.PRESENT_FAILED, result.verification.getHT());
        assertEquals(FailureReason2.HASH_MISMATCH_FAILURE, result.verification.getHTReason());
        assertEquals(PresenceStatus.PRESENT_SUCCEEDED, result.verification.getDS());
    }

    /** Keeps what the reader reports at the end of the read. */
    private static class Result implements ReaderCallbacks {
        Map dataGroups;
        PresentationResult access;
        AuthenticationStatus verification;
        ReadResult readResult;

        @Override public void readDataGroups(DocumentNamespace type, Map dataGroups, PresentationResult presentation,
                                             AuthenticationStatus authentication, ReadResult readResult, Serializable data) {
            this.dataGroups = dataGroups;
            this.access = presentation;
            this.verification = authentication;
            this.readResult = readResult;
        }
        @Override public void setupAccessKey(AccessKeyType keyType, KeySpec accessKey) { }
        @Override public void performBac(AccessKeyType keyType, KeySpec accessKey, PresentationResult presentation, ReadResult readResult) { }
        @Override public void storeDataGroups(Map dataGroups, ReadResult readResult) { }
        @Override public void selectApplet(DocumentNamespace activeAuthConfig) { }
        @Override public void sendApdu(int dgNumber, Object parsed, byte[] bytes, ReadResult readResult) { }
        @Override public void setFileId(int fileId) { }
        @Override public void performChipAuth(AuthenticationStatus authentication, ReadResult readResult) { }
        @Override public void reset() { }
        @Override public void setProgressValues(int dg, int page, int pages, int read, int total) { }
        @Override public void performAuth(List dataGroups, Map groupData, int groupCount, byte[] payload, Object suppliedData,
                                          byte[] extra, Object extraData, PresentationResult presentation,
                                          AuthenticationStatus authentication, ReadResult readResult) { }
    }
}
