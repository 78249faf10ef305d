/*
 * Turns the customizations JSON object into an IDnowCustomizations by walking its entries once and
 * routing each one by exact key. The ten cancel-reason keys become lists of IDnowCancelReason via
 * parseAbortArray. The components key is written straight into the object returned by
 * IDnowCustomerConfig.getInstance() instead of into the result. Everything else goes into a string
 * map, which is set on the result at the end. Because of that side effect, each deserialization
 * that meets the components key replaces the components set there before.
 */
package de.valvidex.core.data.dto.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import de.valvidex.core.domain.storage.IDnowCustomerConfig;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class IDnowCustomizationsDeserializer implements JsonDeserializer {

    /**
     * Builds one IDnowCancelReason per element, keeping array order. A missing field becomes an
     * empty string. Each element must be a JSON object and each present field readable as a
     * string, or Gson throws.
     */
    private ArrayList<IDnowCancelReason> parseAbortArray(JsonArray jsonArray) {
        final ArrayList<IDnowCancelReason> cancelReasons = new ArrayList<IDnowCancelReason>();
        for (final JsonElement je : jsonArray) {
            final JsonObject objectItem = je.getAsJsonObject();
            // For example, an element {"userAbortCode":"X1"} yields code X1 with an empty label,
            // confirmation message and ack message.
            String userAbortCode = objectItem.has("userAbortCode") ? objectItem.get("userAbortCode").getAsString() : "";
            String userAbortLabel = objectItem.has("userAbortLabel") ? objectItem.get("userAbortLabel").getAsString() : "";
            String userAbortConfirmationMessage = objectItem.has("userAbortConfirmationMessage") ? objectItem.get("userAbortConfirmationMessage").getAsString() : "";
            String userAbortAckMessage = objectItem.has("userAbortAckMessage") ? objectItem.get("userAbortAckMessage").getAsString() : "";
            final IDnowCancelReason cancelReason = new IDnowCancelReason(userAbortCode, userAbortLabel, userAbortConfirmationMessage, userAbortAckMessage);
            cancelReasons.add(cancelReason);
        }
        return cancelReasons;
    }

    /**
     * The json argument must be a JSON object, or getAsJsonObject throws. Keys are matched
     * case-sensitively, and the value of any matched list key must be an array.
     */
    @Override
    public IDnowCustomizations deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
        final Iterator<Map.Entry<String, JsonElement>> iter = json.getAsJsonObject().entrySet().iterator();
        IDnowCustomizations customizations = new IDnowCustomizations();
        Map<String, String> stringMap = new HashMap<>();
        while (iter.hasNext()) {
            final Map.Entry<String, JsonElement> entry = iter.next();
            String key = entry.getKey();
            JsonElement value = entry.getValue();
            // An empty array gives an empty list. This differs from an absent key, which leaves
            // the list null.
            if (key.equals("public.idnow.platform.userAbort.reasons.list.GENERIC")) {
                customizations.setGenericCancelReasons(parseAbortArray(value.getAsJsonArray()));
            } else if (key.equals("public.idnow.platform.userAbort.reasons.list.OCR")) {
                customizations.setOcrCancelReasons(parseAbortArray(value.getAsJsonArray()));
            } else if (key.equals("public.idnow.platform.userAbort.reasons.list.SECURITY_FEATURE")) {
                customizations.setSecurityCancelReasons(parseAbortArray(value.getAsJsonArray()));
            } else if (key.equals("public.idnow.platform.userAbort.reasons.list.LIVENESS")) {
                customizations.setLivenessCancelReasons(parseAbortArray(value.getAsJsonArray()));
            } else if (key.equals("public.idnow.platform.userAbort.reasons.list.UTILITY_BILL")) {
                customizations.setUtilitybillCancelReasons(parseAbortArray(value.getAsJsonArray()));
            } else if (key.equals("public.idnow.platform.userAbort.reasons.list.NFC")) {
                customizations.setNfcCancelReasons(parseAbortArray(value.getAsJsonArray()));
            } else if (key.equals("public.idnow.platform.userAbort.reasons.list.ESIGNING")) {
                customizations.setEsigningCancelReasons(parseAbortArray(value.getAsJsonArray()));
            } else if (key.equals("public.idnow.platform.userAbort.reasons.list.BANKTRANSFER")) {
                customizations.setBanktransferCancelReasons(parseAbortArray(value.getAsJsonArray()));
            } else if (key.equals("public.idnow.platform.userAbort.reasons.list.OTP_AUTH")) {
                customizations.setOtpauthCancelReasons(parseAbortArray(value.getAsJsonArray()));
            } else if (key.equals("public.idnow.platform.userAbort.reasons.list.CONTEXTUAL")) {
                customizations.setContextualCancelReasons(parseAbortArray(value.getAsJsonArray()));
            } else if (key.equals("idnow.platform.components")) {
                final JsonArray components = value.getAsJsonArray();
                // The TypeToken keeps the List<String> element type, which a plain List.class
                // would lose to erasure, so Gson reads each component as a string.
                final Type type = new TypeToken<List<String>>() {
                }.getType();
                final Gson gson = new Gson();
                IDnowCustomerConfig.getInstance().setIdentComponents((List) gson.fromJson(components, type));
            } else {
                // every other entry is kept as a plain string value
                if (!value.isJsonNull()) {
                    // getAsString succeeds only for primitives and one-element arrays; a nested
                    // object here makes Gson throw and aborts the whole parse.
                    stringMap.put(key, value.getAsString());
                }
            }
        }
        // Set after the loop so the map holds every string entry; it is empty, not null, when
        // there are none.
        customizations.setStringMap(stringMap);
        return customizations;
    }
}
