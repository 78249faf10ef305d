package app.passport;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sf.scuba.tlv.TLVInputStream;

/**
 * EF.DG1 of an ISO 18013 driving licence: the holder's demographic data (tag 5F1F) and the
 * licence categories (tag 7F63). Dates are BCD ddMMyyyy and are returned as such digits.
 */
public class Dg1File extends DrivingLicenseDataGroup {
    private static final int DG1_TAG = 0x61;
    private static final int DEMOGRAPHIC_TAG = 0x5F1F;
    private static final int CATEGORIES_TAG = 0x7F63;
    private static final int CATEGORY_TAG = 0x87;

    private final Demographics mrzData = new Demographics();
    private final List<Category> dgCategories = new ArrayList<>();

    public Dg1File(InputStream inputStream) throws IOException {
        final TLVInputStream in = inputStream instanceof TLVInputStream ? (TLVInputStream) inputStream : new TLVInputStream(inputStream);
        int tag = in.readTag();
        if (tag != DG1_TAG) {
            throw new IllegalArgumentException("Wrong tag, expected " + Integer.toHexString(DG1_TAG) + ", found " + Integer.toHexString(tag));
        }
        in.readLength();
        try {
            while (true) {
                tag = in.readTag();
                in.readLength();
                final byte[] value = in.readValue();
                if (tag == DEMOGRAPHIC_TAG) {
                    readDemographics(value);
                } else if (tag == CATEGORIES_TAG) {
                    readCategories(value);
                }
            }
        } catch (EOFException e) {
            // The data group ends after its last element.
        }
    }

    private void readDemographics(byte[] bytes) throws IOException {
        final TLVInputStream in = new TLVInputStream(new ByteArrayInputStream(bytes));
        try {
            while (true) {
                final int tag = in.readTag();
                in.readLength();
                final byte[] value = in.readValue();
                switch (tag) {
                    case 0x5F03: mrzData.issuingCountry = text(value); break;
                    case 0x5F04: mrzData.lastName = text(value); break;
                    case 0x5F05: mrzData.givenNames = text(value); break;
                    case 0x5F06: mrzData.dateOfBirth = date(bcd(value)); break;
                    case 0x5F07: mrzData.placeOfBirth = text(value); break;
                    case 0x5F0A: mrzData.dateOfIssue = bcd(value); break;
                    case 0x5F0B: mrzData.dateOfExpiry = bcd(value); break;
                    case 0x5F0C: mrzData.issuingAuthority = text(value); break;
                    case 0x5F0E: mrzData.documentNumber = text(value); break;
                    default: break;
                }
            }
        } catch (EOFException e) {
            // End of the demographic data.
        }
    }

    private void readCategories(byte[] bytes) throws IOException {
        final TLVInputStream in = new TLVInputStream(new ByteArrayInputStream(bytes));
        try {
            while (true) {
                final int tag = in.readTag();
                in.readLength();
                final byte[] value = in.readValue();
                if (tag == CATEGORY_TAG) {
                    dgCategories.add(new Category(text(value)));
                }
            }
        } catch (EOFException e) {
            // End of the category list.
        }
    }

    /** BCD date ddMMyyyy as a date; null when it is not one. */
    private static java.util.Date date(String ddMMyyyy) {
        try {
            final java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("ddMMyyyy", java.util.Locale.ROOT);
            format.setLenient(false);
            return format.parse(ddMMyyyy);
        } catch (java.text.ParseException e) {
            return null;
        }
    }

    private static String text(byte[] value) {
        return new String(value, StandardCharsets.UTF_8).trim();
    }

    private static String bcd(byte[] value) {
        final StringBuilder digits = new StringBuilder();
        for (byte b : value) {
            digits.append((b >> 4) & 0x0F).append(b & 0x0F);
        }
        return digits.toString();
    }

    public Demographics getMrzData() {
        return mrzData;
    }

    public List<Category> getDgCategories() {
        return Collections.unmodifiableList(dgCategories);
    }

    @Override
    public String toString() {
        return "DG1File [" + mrzData.documentNumber + ", " + dgCategories.size() + " categories]";
    }

    /** The holder and licence data of DG1. */
    public static class Demographics implements Serializable {
        private String issuingCountry = "";
        private String lastName = "";
        private String givenNames = "";
        private java.util.Date dateOfBirth;
        private String placeOfBirth = "";
        private String dateOfIssue = "";
        private String dateOfExpiry = "";
        private String issuingAuthority = "";
        private String documentNumber = "";

        public String getIssuingCountry() { return issuingCountry; }
        public String getLastName() { return lastName; }
        public String getGivenNames() { return givenNames; }
        public java.util.Date getDateOfBirth() { return dateOfBirth; }
        public String getPlaceOfBirth() { return placeOfBirth; }
        public String getDateOfIssue() { return dateOfIssue; }
        public String getDateOfExpiry() { return dateOfExpiry; }
        public String getIssuingAuthority() { return issuingAuthority; }
        public String getDocumentNumber() { return documentNumber; }
    }

    /**
     * A licence category entry, "type;dateOfIssue;dateOfExpiry;..." with ddMMyyyy dates.
     */
    public static class Category implements Serializable {
        private final String type;
        private final String dateOfIssue;
        private final String dateOfExpiry;

        Category(String entry) {
            final String[] parts = entry.split(";", -1);
            this.type = parts[0];
            this.dateOfIssue = parts.length > 1 ? parts[1] : null;
            this.dateOfExpiry = parts.length > 2 ? parts[2] : null;
        }

        public String getType() { return type; }
        public String getDateOfIssue() { return dateOfIssue; }
        public String getDateOfExpiry() { return dateOfExpiry; }
    }
}
