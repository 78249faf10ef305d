package app.passport;

import org.bouncycastle.asn1.ASN1Sequence;

/**
 * The extended security object of an eDL EF.COM (type 0x0D).
 */
public class ExtendedSecurityObject extends SecurityObject {

    public ExtendedSecurityObject(ASN1Sequence sequence) {
        super(sequence);
    }

    @Override
    public String toString() {
        return "Extended" + super.toString();
    }
}
