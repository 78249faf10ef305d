package passport.access;

import java.io.IOException;

/**
 * Supplies EAC Chip Authentication challenges made elsewhere (the document server): the read
 * hands over EF.DG14 as soon as it has it and asks for the challenge when it verifies.
 */
public interface ChallengeSource {
    /**
     * Handing DG14 over early lets the source prepare the challenge before getCAChallenge asks for
     * it.
     */
    void requestChallenge(byte[] dg14Contents);

    ChipAuthChallenge getCAChallenge(byte[] dg14Contents) throws IOException;
}
