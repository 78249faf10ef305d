package app.passport;

import java.io.Serializable;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;

/**
 * A security object listed in an eDL EF.COM: a SEQUENCE whose first element is its type.
 */
public class SecurityObject implements Serializable {
    private final int type;
    private final int size;

    public SecurityObject(ASN1Sequence sequence) {
        final ASN1Encodable first = sequence.size() > 0 ? sequence.getObjectAt(0) : null;
        this.type = first instanceof ASN1Integer ? ((ASN1Integer) first).intValueExact() : -1;
        this.size = sequence.size();
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return "SecurityObject [type: " + Integer.toHexString(type) + ", elements: " + size + "]";
    }
}
