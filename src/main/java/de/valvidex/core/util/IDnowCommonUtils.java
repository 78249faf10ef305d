/*
 * Static helpers shared across the flow: display sizes and dp conversion, and a client description
 * built from locale, screen, camera flash, network type and the first IPv4 address. They also
 * cover HTML link strings, keyboard control, fonts and drawable tinting, connectivity checks,
 * transaction-token validation against endpoint patterns and button corner styling. The largest,
 * submitQesSigning, turns approval phrases and documents from an e-signing response into stored
 * records and HTML messages. It then starts one DocumentSigningTask per contract or document, all
 * reporting to the same callback. The class holds no state; shared state lives in the
 * IDnowDataStorageManager and IDnowCustomerConfig singletons and in IDnowOrchestrator.config.
 */
package de.valvidex.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;


import de.valvidex.ai.websocket.DocumentType;
import de.valvidex.ai.websocket.esigning.EsigningGetApprovalPhrasesResponse;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.data.dto.api.IDnowQesApprovalPhrase;
import de.valvidex.core.data.dto.api.IDnowStartBodyClientInfo;
import de.valvidex.core.data.model.IDnowDocumentToSign;
import de.valvidex.core.domain.network.IDnowEndpoint;
import de.valvidex.core.domain.storage.IDnowCustomerConfig;
import de.valvidex.core.domain.storage.IDnowDataStorageManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import app.idnow.support.DocumentSigningTask;
import app.idnow.support.FontCache;
import app.idnow.support.SigningCallback;
import app.idnow.support.StringUtils;

public class IDnowCommonUtils {

    /**
     * Height divided by width of the full physical display, system bars included; a 1080 × 2400
     * screen gives about 2.22.
     */
    public static float getScreenAspectRatio(FragmentActivity context) {
        Point size = new Point();
        context.getWindowManager().getDefaultDisplay().getRealSize(size);
        return (float) size.y / size.x;
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel: 10 dp at density 2.625 is 26.25,
     * plus 0.5 is 26.75, which gives 26.
     */
    public static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int px = (int) (dp * (displayMetrics.density) + 0.5f);
        return px;
    }

    /**
     * Gathers device facts into the positional client-info object. The context must be an Activity
     * because of the cast below, otherwise a ClassCastException is thrown.
     */
    public static IDnowStartBodyClientInfo createClientInfo(Context context) {

        String language = context.getResources().getConfiguration().locale.getLanguage();
        String locale = context.getResources().getConfiguration().locale.toString();

        // getSize reports the app's usable area, which can be smaller than the real size used by
        // getScreenAspectRatio.
        Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        String width = String.valueOf(size.x);
        String height = String.valueOf(size.y);

        boolean flash = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Stays null when the service or an active network is missing, which leaves the unknown
        // label below.
        NetworkInfo activeNetwork = null;
        if (cm != null) {
            activeNetwork = cm.getActiveNetworkInfo();
        }
        // Sent as a label string, not as the numeric constant. Any connection type other than
        // Wi-Fi or mobile, and any mobile subtype not listed, keeps this label.
        String networkType = "TelephonyManager.NETWORK_TYPE_UNKNOWN";

        if (activeNetwork != null && activeNetwork.isConnected()) {
            int connectivityType = activeNetwork.getType();
            int subType = activeNetwork.getSubtype();

            switch (connectivityType) {
                case ConnectivityManager.TYPE_WIFI:
                    networkType = "ConnectivityManager.TYPE_WIFI";
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    // Maps each listed radio subtype to its constant's name; for example, subtype
                    // LTE yields the string ending in NETWORK_TYPE_LTE.
                    switch (subType) {
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                            networkType = "TelephonyManager.NETWORK_TYPE_1xRTT";
                            break;
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                            networkType = "TelephonyManager.NETWORK_TYPE_CDMA";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                            networkType = "TelephonyManager.NETWORK_TYPE_EDGE";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            networkType = "TelephonyManager.NETWORK_TYPE_EVDO_0";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            networkType = "TelephonyManager.NETWORK_TYPE_EVDO_A";
                            break;
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                            networkType = "TelephonyManager.NETWORK_TYPE_GPRS";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                            networkType = "TelephonyManager.NETWORK_TYPE_HSDPA";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                            networkType = "TelephonyManager.NETWORK_TYPE_HSPA";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                            networkType = "TelephonyManager.NETWORK_TYPE_HSUPA";
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            networkType = "TelephonyManager.NETWORK_TYPE_UMTS";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            networkType = "TelephonyManager.NETWORK_TYPE_EHRPD";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            networkType = "TelephonyManager.NETWORK_TYPE_EVDO_B";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            networkType = "TelephonyManager.NETWORK_TYPE_HSPAP";
                            break;
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            networkType = "TelephonyManager.NETWORK_TYPE_IDEN";
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            networkType = "TelephonyManager.NETWORK_TYPE_LTE";
                            break;
                    }
                    break;
                default:
                    break;
            }
        }

        String os = String.valueOf(Build.VERSION.SDK_INT);
        String modelName = Build.MODEL;
        // Stays null if no interface has a non-loopback IPv4 address or if enumeration throws.
        String ipAddress = null;

        try {
            // first non-loopback IPv4 address of any interface
            interfaces:
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface ntw = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = ntw.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        ipAddress = inetAddress.getHostAddress();
                        // The labelled break leaves both loops at the first match, so interface
                        // order decides which address is sent.
                        break interfaces;
                    }
                }
            }
        } catch (Exception ex) {
            // The exception is discarded, and ipAddress keeps whatever it held at that point.
            ex.getMessage();
        }

        String applicationInfo = "ANDROIDSDK,5.22.0";

        // The argument order must match the constructor's parameter order exactly; four positions
        // are filled with empty strings.
        return new IDnowStartBodyClientInfo(
                language,
                locale,
                width,
                height,
                applicationInfo,
                "",
                "",
                "",
                "",
                flash,
                networkType,
                os,
                modelName,
                ipAddress
        );
    }

    /**
     * Plain concatenation: ("Terms", "terms.html") gives an anchor whose href is terms.html and
     * whose text is Terms.
     */
    public static String buildHtmlLink(String linkTitle, String linkUri) {
        return "<a href=\"" + linkUri + "\">" + linkTitle + "</a>";
    }

    /**
     * A link to a document written to the app's files.
     */
    public static String formatDocumentLink(String linkTitle, String filePath) {
        return buildHtmlLink(linkTitle, "file://" + filePath);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The view's window token selects the window whose keyboard is closed, so the view must be
        // attached to a window for this to take effect.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT is a soft request that the system may decline, and the view should have
        // focus for it to apply.
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static boolean isPaperDocument(DocumentType docType) {
        // A null type counts as not paper; only the three paper variants return true.
        return docType != null &&
                (docType.equals(DocumentType.DRIVERS_LICENSE_PAPER) ||
                        docType.equals(DocumentType.IDCARD_PAPER) ||
                        docType.equals(DocumentType.RESIDENCE_PERMIT_PAPER));
    }

    public static float getScreenHeight(Context context) {
        final DisplayMetrics metrics = new DisplayMetrics();
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Real metrics include system decorations, so the value can exceed the app's window
        // height; the integer pixel count is returned as a float.
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    public static float getScreenWidth(Context context) {
        final DisplayMetrics metrics = new DisplayMetrics();
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Same real-metrics source as getScreenHeight, read for the width.
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        return metrics.widthPixels;
    }

    /** Sets the font of that type ("regular", "bold"…) on the view; without one the view keeps its own. */
    public static void applyFont(Context context, TextView textView, String type) {
        Typeface typeface = FontCache.loadTypeface(context, type);
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
    }

    public static void tintDrawable(Drawable drawable, int color) {
        // BlendModeColorFilter exists from API 29, and older versions fall back to the PorterDuff
        // overload. SRC_ATOP paints the colour only where the drawable already has pixels, which
        // keeps its shape and transparency.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            drawable.setColorFilter(new BlendModeColorFilter(color, BlendMode.SRC_ATOP));
        } else {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public static boolean isNetworkConnected(@Nullable final Context context) {
        // A null context is reported as offline rather than throwing.
        if (context == null) {
            return false;
        }
        final ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = null;
        if (cm != null) {
            activeNetwork = cm.getActiveNetworkInfo();
        }
        // True only when an active network reports a connection; it says nothing about reaching
        // any particular server.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    @Keep
    public static boolean transactionNumberInvalid(String transactionId) {
        if (StringUtils.isNullOrEmpty(transactionId)) {
            return true;
        }

        // Removes every run of characters other than ASCII letters, digits and hyphens before
        // matching, so "ABC-123 x!" becomes "ABC-123x".
        transactionId = transactionId.replaceAll("[^a-zA-Z0-9-]+","");
        // When custom endpoints are configured, only their patterns count, and the built-in
        // endpoints are not consulted at all.
        if(!IDnowOrchestrator.config.customEndpoints.isEmpty()) {
            for(IDnowEndpoint customEndpoint : IDnowOrchestrator.config.customEndpoints){
                if (customEndpoint.isTokenMatchingPattern(transactionId)) {
                    return false;
                }
            }
            return true;
        }

        // Otherwise the token is valid if the pattern of any built-in environment matches it.
        for (Map.Entry<IDnowEndpoint.Env, IDnowEndpoint> entry : IDnowEndpoint.endpoints.entrySet()) {
            IDnowEndpoint endpoint = entry.getValue();
            if (endpoint.isTokenMatchingPattern(transactionId)) {
                return false;
            }
        }
        return true;
    }

    public static void updateButtonCornerRadius(Context context, View button) {
        // The background must be a StateListDrawable whose first two children are
        // GradientDrawables; otherwise the casts throw ClassCastException.
        StateListDrawable backgroundDrawable = (StateListDrawable) button.getBackground();
        DrawableContainer.DrawableContainerState dcs = (DrawableContainer.DrawableContainerState) backgroundDrawable.getConstantState();
        Drawable[] drawableItems = dcs.getChildren();

        GradientDrawable gradientDrawableDisabled;
        GradientDrawable gradientDrawableEnabled;

        // With fewer than two states nothing changes, and states beyond the second are left
        // untouched.
        if (drawableItems.length >= 2) {
            gradientDrawableEnabled = (GradientDrawable) drawableItems[0];
            gradientDrawableDisabled = (GradientDrawable) drawableItems[1];
            if (gradientDrawableDisabled != null && gradientDrawableEnabled != null) {
                // The configured radius is in dp and is converted here with rounding; both states
                // get the same value.
                gradientDrawableDisabled.setCornerRadius(IDnowCommonUtils.dpToPx(context, IDnowCustomerConfig.getInstance().getBorderButtonRadius()));
                gradientDrawableEnabled.setCornerRadius(IDnowCommonUtils.dpToPx(context, IDnowCustomerConfig.getInstance().getBorderButtonRadius()));
            }
        }
    }

    /**
     * Requires at least two approval phrases. Phrase 0 supplies the signing message and its gtu,
     * privacy and signatureContract links; phrase 1 supplies the myData document used in the
     * QES_ONLY flow. The same callback goes to every task and every failure branch, so a single
     * call can invoke it several times.
     */
    public static void submitQesSigning(List<EsigningGetApprovalPhrasesResponse.Data.ApprovalPhrase> approvalPhrases, List<EsigningGetApprovalPhrasesResponse.Data.Document> documentsToSign, SigningCallback callback) {

        // Fewer than two phrases is the only case that stops early; each later failure reports an
        // error and carries on.
        if (approvalPhrases.size() < 2) {
            callback.onError();
            return;
        }

        IDnowQesApprovalPhrase[] approvalPhrasesArray = new IDnowQesApprovalPhrase[approvalPhrases.size()];
        for(int i = 0; i < approvalPhrases.size(); i++) {
            // The flag has the same value for every phrase: true only in the QTSP flow when the
            // configuration removes the approval checkboxes.
            boolean pdfApprovalPhraseCheckBoxesToPreFill = false;
            if (IDnowDataStorageManager.getInstance().isIDnowQtspFlow() && IDnowCustomerConfig.getInstance().isRemoveSigningApprovalPhrasesCheckboxes()) {
                pdfApprovalPhraseCheckBoxesToPreFill = true;
            }
            IDnowQesApprovalPhrase transformedApprovalPhrase = new IDnowQesApprovalPhrase(approvalPhrases.get(i).getTranslatedText(), pdfApprovalPhraseCheckBoxesToPreFill);
            approvalPhrasesArray[i] = transformedApprovalPhrase;
        }

        IDnowDataStorageManager.getInstance().saveQesApprovalPhrases(approvalPhrasesArray);

        String signingMessage = approvalPhrases.get(0).getTranslatedText();
        Map<String, EsigningGetApprovalPhrasesResponse.Data.ApprovalLink> approvalLinks = approvalPhrases.get(0).getLinks();
        EsigningGetApprovalPhrasesResponse.Data.ApprovalLink gtu = approvalLinks.get("gtu");
        if (gtu != null) {
            // Replaces every $(gtu) placeholder in the message with an anchor built from the
            // link's title and address, then stores that address as the terms link.
            signingMessage = signingMessage.replace("$(gtu)", IDnowCommonUtils.buildHtmlLink(gtu.getTranslatedText(), gtu.getLink()));
            IDnowDataStorageManager.getInstance().setQesApprovalTermsLink(gtu.getLink());
        } else {
            // A missing link reports an error but does not return, so the message keeps its
            // placeholder and processing continues.
            callback.onError();
        }
        EsigningGetApprovalPhrasesResponse.Data.ApprovalLink privacy = approvalLinks.get("privacy");
        if (privacy != null) {
            signingMessage = signingMessage.replace("$(privacy)", IDnowCommonUtils.buildHtmlLink(privacy.getTranslatedText(), privacy.getLink()));
            IDnowDataStorageManager.getInstance().setQesApprovalPrivacyLink(privacy.getLink());
        } else {
            callback.onError();
        }

        // The contract task receives the message after both placeholders have been replaced, so
        // the replacement steps above must run first.
        EsigningGetApprovalPhrasesResponse.Data.ApprovalLink signatureContract = approvalLinks.get("signatureContract");
        if (signatureContract != null) {
            (new DocumentSigningTask(
                    signatureContract.getBinaryBase64Content(),
                    "qes_contract.pdf",
                    signingMessage,
                    signatureContract.getTranslatedText(),
                    callback
            )).execute();
        } else {
            callback.onError();
        }

        String qesSigningFlow = IDnowDataStorageManager.getInstance().getQesSigningFlow();
        // The myData document is signed only in the QES_ONLY flow; a null flow is treated like any
        // other non-matching flow.
        if (qesSigningFlow != null && qesSigningFlow.equals("QES_ONLY")) {
            EsigningGetApprovalPhrasesResponse.Data.ApprovalPhrase myData = approvalPhrases.get(1);
            String myDataMessage = myData.getTranslatedText();
            EsigningGetApprovalPhrasesResponse.Data.ApprovalLink myDataLink = myData.getLinks().get("myData");
            if (myDataLink != null) {
                (new DocumentSigningTask(
                        myDataLink.getBinaryBase64Content(),
                        "qes_my_data_doc.pdf",
                        myDataMessage,
                        myDataLink.getTranslatedText(),
                        callback
                )).execute();
            } else {
                callback.onError();
            }
        }


        // Only the names are stored, in input order, before any document task starts.
        IDnowDocumentToSign[] documentsToSignArray = new IDnowDocumentToSign[documentsToSign.size()];
        for(int i = 0; i < documentsToSign.size(); i++) {
            IDnowDocumentToSign transformedDocument = new IDnowDocumentToSign(documentsToSign.get(i).getName());
            documentsToSignArray[i] = transformedDocument;
        }
        IDnowDataStorageManager.getInstance().setDocumentsToSign(documentsToSignArray);

        // Starts one task per document, naming the file after the document with .pdf appended and
        // passing an empty message and title; an empty list starts no task.
        documentsToSign.forEach(documentToSign -> {
            (new DocumentSigningTask(
                    documentToSign.getBinaryBase64Content(),
                    documentToSign.getName() + ".pdf",
                    "",
                    "",
                    callback
            )).execute();
        });

    }
}
