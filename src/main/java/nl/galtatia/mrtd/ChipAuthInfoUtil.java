package nl.galtatia.mrtd;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.jmrtd.lds.ActiveAuthenticationInfo;
import org.jmrtd.lds.ChipAuthenticationInfo;
import org.jmrtd.lds.ChipAuthenticationPublicKeyInfo;
import org.jmrtd.lds.PACEInfo;
import org.jmrtd.lds.TerminalAuthenticationInfo;

/**
 * Picks security infos (EF.CardAccess, EF.DG14) by kind and orders them by the configured
 * preferences.
 */
public final class ChipAuthInfoUtil {
    /** EF.CVCA when the terminal authentication info names no file. */
    private static final short DEFAULT_CVCA_FID = 0x011C;

    private ChipAuthInfoUtil() {
    }

    /**
     * Keeps the entries that are instances of type, in their original order. A null collection
     * gives an empty list. The list is always new, so callers may sort it in place.
     */
    private static <T> List<T> ofType(Collection securityInfos, Class<T> type) {
        final List<T> result = new ArrayList<>();
        if (securityInfos != null) {
            for (Object info : securityInfos) {
                if (type.isInstance(info)) {
                    result.add(type.cast(info));
                }
            }
        }
        return result;
    }

    public static List<ChipAuthenticationInfo> getChipAuthenticationInfos(Collection securityInfos) {
        return ofType(securityInfos, ChipAuthenticationInfo.class);
    }

    public static List<ChipAuthenticationPublicKeyInfo> getChipAuthenticationPublicKeyInfos(Collection securityInfos) {
        return ofType(securityInfos, ChipAuthenticationPublicKeyInfo.class);
    }

    public static List<ActiveAuthenticationInfo> getActiveAuthenticationInfos(Collection securityInfos) {
        return ofType(securityInfos, ActiveAuthenticationInfo.class);
    }

    /** PACE infos: the primary access control a chip offers. */
    public static List<PACEInfo> getPrimaryAccessInfos(Collection securityInfos) {
        return ofType(securityInfos, PACEInfo.class);
    }

    /** Terminal authentication infos: the secondary access control a chip offers. */
    public static List<TerminalAuthenticationInfo> getSecondaryAccessInfos(Collection securityInfos) {
        return ofType(securityInfos, TerminalAuthenticationInfo.class);
    }

    public static short getCvcaFileId(Collection securityInfos) {
        // The first info with a positive file id wins. Ids of zero or less count as unset and fall
        // through to the default.
        for (TerminalAuthenticationInfo info : getSecondaryAccessInfos(securityInfos)) {
            final int fid = info.getFileId();
            if (fid > 0) {
                // An id above 0x7FFF wraps to a negative short.
                return (short) fid;
            }
        }
        return DEFAULT_CVCA_FID;
    }

    /**
     * Gives 0 for the preferred agreement and 1 for the other. Anything but "ECDH", null included,
     * counts as DH. With PREFER_ECDH_OVER_DH, "ECDH" ranks 0 and "DH" ranks 1.
     */
    private static int agreementRank(String agreementAlgorithm, LdsConfig.AgreementPreference preference) {
        final boolean ecdh = "ECDH".equals(agreementAlgorithm);
        return (preference == LdsConfig.AgreementPreference.PREFER_DH_OVER_ECDH) == ecdh ? 1 : 0;
    }

    /**
     * Gives 0 for the preferred cipher and 1 for the other. Anything but "AES" counts as DESede.
     */
    private static int cipherRank(String cipherAlgorithm, LdsConfig.CipherPreference preference) {
        final boolean aes = "AES".equals(cipherAlgorithm);
        return (preference == LdsConfig.CipherPreference.PREFER_DESEDE_OVER_AES) == aes ? 1 : 0;
    }

    /**
     * The rank is the position of the mapping name in the preference name after "PREFER_", so a
     * lower rank is preferred. For PREFER_GM_OVER_CAM_OVER_IM the text is "GM_OVER_CAM_OVER_IM":
     * GM ranks 0, CAM 8 and IM 17. An unlisted mapping ranks last.
     */
    private static int mappingRank(PACEInfo.MappingType mappingType, LdsConfig.PaceSupportSource preference) {
        final String order = preference.name().substring("PREFER_".length());
        final int index = order.indexOf(mappingType.name());
        return index < 0 ? Integer.MAX_VALUE : index;
    }

    /** The chip authentication infos in order of preference, agreement first, then cipher. */
    public static List<ChipAuthenticationInfo> sortByPreference(List<ChipAuthenticationInfo> infos,
                                                                LdsConfig.CipherPreference cipherPreference,
                                                                LdsConfig.AgreementPreference agreementPreference) {
        // The input is copied, so the caller's list is left untouched. List.sort is stable, so
        // ties keep their input order.
        final List<ChipAuthenticationInfo> sorted = new ArrayList<>(infos);
        sorted.sort(Comparator
                .comparingInt((ChipAuthenticationInfo info) -> agreementRank(ChipAuthenticationInfo.toKeyAgreementAlgorithm(info.getObjectIdentifier()), agreementPreference))
                .thenComparingInt(info -> cipherRank(ChipAuthenticationInfo.toCipherAlgorithm(info.getObjectIdentifier()), cipherPreference)));
        return sorted;
    }

    /** The PACE info to use, by mapping preference and then agreement preference; null if none. */
    public static PACEInfo findPaceInfo(Collection securityInfos, LdsConfig.PaceSupportSource mappingPreference,
                                        LdsConfig.AgreementPreference agreementPreference) {
        final List<PACEInfo> infos = getPrimaryAccessInfos(securityInfos);
        // Sorts the fresh list from ofType in place. Because the sort is stable, the order of
        // securityInfos decides between equal ranks.
        infos.sort(Comparator
                .comparingInt((PACEInfo info) -> mappingRank(PACEInfo.toMappingType(info.getObjectIdentifier()), mappingPreference))
                .thenComparingInt(info -> agreementRank(PACEInfo.toKeyAgreementAlgorithm(info.getObjectIdentifier()), agreementPreference)));
        return infos.isEmpty() ? null : infos.get(0);
    }

    /** The public key info with the given key id; a null key id matches a key without id. */
    public static ChipAuthenticationPublicKeyInfo findPublicKeyInfo(BigInteger keyId, Collection securityInfos) {
        final List<ChipAuthenticationPublicKeyInfo> infos = getChipAuthenticationPublicKeyInfos(securityInfos);
        for (ChipAuthenticationPublicKeyInfo info : infos) {
            // With a null keyId, a lone public key info also matches, even when it carries an id.
            if (keyId == null ? info.getKeyId() == null || infos.size() == 1 : keyId.equals(info.getKeyId())) {
                return info;
            }
        }
        return null;
    }

    /** The public key info whose key agreement comes first in the preference; null if none. */
    public static ChipAuthenticationPublicKeyInfo selectPublicKeyInfo(Collection securityInfos, LdsConfig.AgreementPreference agreementPreference) {
        final List<ChipAuthenticationPublicKeyInfo> infos = getChipAuthenticationPublicKeyInfos(securityInfos);
        // When ranks are equal, the first in securityInfos order wins.
        infos.sort(Comparator.comparingInt(info -> agreementRank(ChipAuthenticationPublicKeyInfo.toKeyAgreementAlgorithm(info.getObjectIdentifier()), agreementPreference)));
        return infos.isEmpty() ? null : infos.get(0);
    }
}
