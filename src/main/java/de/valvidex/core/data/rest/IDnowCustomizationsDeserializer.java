/*
 * Turns a customizations JSON object into an IDnowCustomizations in a single pass over its
 * entries. Ten exact keys carry arrays of cancel-reason objects; parseAbortArray converts each
 * array, and the result goes to the matching setter. The components key is parsed into a string
 * list and written to the ConfigManager singleton rather than onto the result. Every other entry
 * that passes the j check is stored in the string map. Lists whose key is absent stay null.
 */
package de.valvidex.core.data.rest;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import de.valvidex.core.util.ConfigManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IDnowCustomizationsDeserializer implements JsonDeserializer<IDnowCustomizations> {
    /**
     * Builds one IDnowCancelReason per array element, in array order; an empty array yields an
     * empty list, not null.
     */
    private ArrayList<IDnowCancelReason> parseAbortArray(JsonArray array) {
        ArrayList<IDnowCancelReason> returnValue = new ArrayList();
        for (JsonElement element : array) {
            JsonObject cancelReasonObj = element.d();
            // Each field stays an empty string unless the y check on its key passes, so an element
            // with no known keys gives a reason with four empty strings.
            String code = "";
            String label = "";
            String confirmationMessage = "";
            String ackMessage = "";
            if(cancelReasonObj.y("userAbortCode"))
                code = cancelReasonObj.v("userAbortCode").g();
            if(cancelReasonObj.y("userAbortLabel"))
                label = cancelReasonObj.v("userAbortLabel").g();
            if(cancelReasonObj.y("userAbortConfirmationMessage"))
                confirmationMessage = cancelReasonObj.v("userAbortConfirmationMessage").g();
            if(cancelReasonObj.y("userAbortAckMessage"))
                ackMessage = cancelReasonObj.v("userAbortAckMessage").g();
            IDnowCancelReason cancelReason = new IDnowCancelReason(code, label, confirmationMessage, ackMessage);
            returnValue.add(cancelReason);
        }
        return returnValue;
    }

    @Override
    public IDnowCustomizations deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Set<Map.Entry<String, JsonElement>> jsonSet = json.d().u();
        Iterator<Map.Entry<String, JsonElement>> it = jsonSet.iterator();

        IDnowCustomizations customizations = new IDnowCustomizations();
        Map<String, String> outputMap = new HashMap<String, String>();
        String key = "";
        JsonElement value;

        while(it.hasNext()) {
            Map.Entry<String, JsonElement> current = it.next();
            key = current.getKey();
            value = current.getValue();
            // Key matches are exact and case-sensitive; an unknown suffix falls through to the
            // string map.
            if(key.equals("public.idnow.platform.userAbort.reasons.list.GENERIC")) {
                ArrayList<IDnowCancelReason> cancelReasonList = parseAbortArray(value.c());
                customizations.setGenericCancelReasons(cancelReasonList);
                // The continue keeps array-valued entries out of the string map, which holds only
                // scalar strings.
                continue;
            } else if(key.equals("public.idnow.platform.userAbort.reasons.list.OCR")) {
                ArrayList<IDnowCancelReason> cancelReasonList = parseAbortArray(value.c());
                customizations.setOcrCancelReasons(cancelReasonList);
                continue;
            } else if(key.equals("public.idnow.platform.userAbort.reasons.list.SECURITY_FEATURE")) {
                ArrayList<IDnowCancelReason> cancelReasonList = parseAbortArray(value.c());
                customizations.setSecurityCancelReasons(cancelReasonList);
                continue;
            } else if(key.equals("public.idnow.platform.userAbort.reasons.list.LIVENESS")) {
                ArrayList<IDnowCancelReason> cancelReasonList = parseAbortArray(value.c());
                customizations.setLivenessCancelReasons(cancelReasonList);
                continue;
            } else if(key.equals("public.idnow.platform.userAbort.reasons.list.UTILITY_BILL")) {
                ArrayList<IDnowCancelReason> cancelReasonList = parseAbortArray(value.c());
                customizations.setUtilitybillCancelReasons(cancelReasonList);
                continue;
            } else if(key.equals("public.idnow.platform.userAbort.reasons.list.NFC")) {
                ArrayList<IDnowCancelReason> cancelReasonList = parseAbortArray(value.c());
                customizations.setNfcCancelReasons(cancelReasonList);
                continue;
            } else if(key.equals("public.idnow.platform.userAbort.reasons.list.ESIGNING")) {
                ArrayList<IDnowCancelReason> cancelReasonList = parseAbortArray(value.c());
                customizations.setEsigningCancelReasons(cancelReasonList);
                continue;
            } else if(key.equals("public.idnow.platform.userAbort.reasons.list.BANKTRANSFER")) {
                ArrayList<IDnowCancelReason> cancelReasonList = parseAbortArray(value.c());
                customizations.setBanktransferCancelReasons(cancelReasonList);
                continue;
            } else if(key.equals("public.idnow.platform.userAbort.reasons.list.OTP_AUTH")) {
                ArrayList<IDnowCancelReason> cancelReasonList = parseAbortArray(value.c());
                customizations.setOtpauthCancelReasons(cancelReasonList);
                continue;
            } else if(key.equals("public.idnow.platform.userAbort.reasons.list.CONTEXTUAL")) {
                ArrayList<IDnowCancelReason> cancelReasonList = parseAbortArray(value.c());
                customizations.setContextualCancelReasons(cancelReasonList);
                continue;
            } else if (key.equals("idnow.platform.components")) {
                JsonArray elements = value.c();
                // The anonymous TypeToken subclass keeps the generic List<String> type at runtime,
                // so Gson builds a list of strings.
                Type listType = new TypeToken<List<String>>() {}.getType();
                // This overwrites the singleton's list on every deserialisation that contains the
                // key, and leaves it unchanged when the key is absent.
                ConfigManager.getInstance().platformComponents = new Gson().fromJson(elements, listType);
                continue;
            }

            // Entries for which j returns true are dropped; others are stored under their full
            // key, so an entry with key a.b and value Hello becomes the map entry a.b to Hello.
            if(!value.j())
                outputMap.put(key, value.g());
        }

        // The map is set even when it is empty, so getStringMap is non-null after deserialisation.
        customizations.setStringMap(outputMap);

        return customizations;
    }
}
