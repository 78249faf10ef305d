package de.valvidex.core.presentation.feature.nfc;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import de.valvidex.core.IDnowOrchestrator;

/**
 * The document reader's settings as sent with the ident resources ("readid"), and whether the ident
 * runs inside a client's app rather than the IDnow app.
 */
public final class IDnowNfc {

    /** Setting: base URL of the reader's session server. */
    public static final String KEY_BASE_URL = "baseUrl";

    /**
     * Setting: comma-separated SPKI pins (base64 SHA-256 of the public key) of that server; without
     * it the reader pins to the certificates bundled with it.
     */
    public static final String KEY_TLS_PINS = "tlsPins";

    /** The application id of the IDnow app itself; any other host app embeds the SDK. */
    private static final String IDNOW_APP_ID = "io.idnow.autoident";

    /**
     * Never null; setReadidNfc stores a copy, so later changes to the caller's map do not show
     * here.
     */
    private static Map<String, String> readidNfc = Collections.emptyMap();

    private IDnowNfc() {
    }

    public static void setReadidNfc(Map<String, String> settings) {
        readidNfc = settings == null ? Collections.emptyMap() : new HashMap<>(settings);
    }

    public static Map<String, String> getReadidNfc() {
        // A read-only view of the map stored now; a later setReadidNfc is not seen through it.
        return Collections.unmodifiableMap(readidNfc);
    }

    /** The setting under [key], or null when the resources did not send it. */
    public static String getSetting(String key) {
        String value = readidNfc.get(key);
        // An empty value counts as not sent, so callers need only a null check.
        return value == null || value.isEmpty() ? null : value;
    }

    public static boolean isSdkUsedInClientApp() {
        // Only this exact package name counts as the own app; any other id, including a variant of
        // it, means a client app.
        return !IDNOW_APP_ID.equals(IDnowOrchestrator.getAppContext().getPackageName());
    }
}
