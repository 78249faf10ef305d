/*
 * Shows a document in a WebView inside a fragment that has a loading overlay and a close button.
 * showMe passes the address in the arguments under "uri". onCreateView wires the views and the
 * client, and onViewCreated then reads the address, configures the WebView, logs an analytics
 * event for known documents and loads it. The inner client shows the overlay when a page starts
 * and hides it when the page finishes. PDF addresses are routed through a bundled HTML viewer
 * page, and other addresses load directly.
 */
package de.valvidex.core.ui.main.qes;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.core.data.DataStore;
import de.valvidex.core.ui.IDnowStyle;
import de.valvidex.core.ui.base.IDnowBaseActivity;
import de.valvidex.core.ui.base.IDnowFragmentManager;
import de.valvidex.core.util.AnalyticsTracker;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.render.ViewIds;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.RawIds;

public class IDnowPdfWebviewFragment extends Fragment {

    private static final String TAG = IDnowPdfWebviewFragment.class.getSimpleName();

    private WebView webview;
    /**
     * Starts empty, so the equals and endsWith checks in onViewCreated have a string to work on
     * when no arguments were passed.
     */
    private String uri = "";
    private ConstraintLayout loadingLayout;
    private LottieAnimationView imageLoading;

    /**
     * Drives the loading overlay from page events; errors only go to the default WebViewClient
     * handling, so the overlay is not changed on an error.
     */
    public class CustomWebViewClient extends WebViewClient {

        private CustomWebViewClient() {
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            hideLoading();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            showLoading();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.PDF_WEBVIEW_FRAGMENT, container, false);

        webview = rootView.findViewById(ViewIds.WEBVIEW);
        webview.setWebViewClient(new IDnowPdfWebviewFragment.CustomWebViewClient());

        loadingLayout = rootView.findViewById(ViewIds.LOADING_LAYOUT);
        imageLoading = rootView.findViewById(ViewIds.LOADING_ANIMATION);

        // The overlay stays hidden until the client reports that a page has started.
        hideLoading();

        final LottieAnimationView closeButton = rootView.findViewById(ViewIds.CLOSE_BUTTON);
        LottieHelper.setAnimation(closeButton, "animation_close.json", RawIds.RAW_CLOSE_ANIMATION);
        LottieHelper.setColorState(closeButton, "disabledState", IDnowStyle.getColor(IDnowStyle.IDnowColor.BUTTON_GREY));
        closeButton.setContentDescription(LocalizedStrings.get("idnow.platform.label.close"));
        // Closing goes through the fragment manager by class, the same path as hideMe.
        closeButton.setOnClickListener(v -> hideMe((IDnowBaseActivity) requireActivity()));

        return rootView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            // Reads the key that showMe writes.
            uri = getArguments().getString("uri");
        }

        webview.clearHistory();

        final WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(true);

        // Only the first matching branch logs. Terms and privacy are matched by exact equality
        // with the addresses in DataStore, and the three QES documents are matched by file-name
        // suffix.
        if (uri.equals(DataStore.getInstance().termsUrl)) {
            AnalyticsTracker.trackEvent("Terms and Conditions Link");
        } else if (uri.equals(DataStore.getInstance().privacyUrl)) {
            AnalyticsTracker.trackEvent("Privacy Policy link");
        } else if (uri.endsWith("qes_contract.pdf")) {
            AnalyticsTracker.trackEvent("Signature Contract clicked");
        } else if (uri.endsWith("qes_sign_doc.pdf")) {
            AnalyticsTracker.trackEvent("Documents clicked");
        } else if (uri.endsWith("qes_my_data_doc.pdf")) {
            AnalyticsTracker.trackEvent("My data clicked");
        }

        if (uri.endsWith(".pdf")) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("file:///android_asset/pdfviewer.html?");
            stringBuilder.append(uri);
            webview.loadUrl(stringBuilder.toString());
        } else {
            webview.loadUrl(uri);
        }
    }

    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        // The animation is set again on every page start, not only the first time.
        LottieHelper.setAnimation(imageLoading, "animation_loading.json", RawIds.RAW_LOADING_ANIMATION);
    }

    private void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }


    /**
     * Helper Methods
     */
    public static IDnowPdfWebviewFragment findMe(IDnowBaseActivity activity) {
        // findMe, hideMe and showMe locate, hide and show this fragment by its class through
        // IDnowFragmentManager.
        return IDnowFragmentManager.findFragment(activity, IDnowPdfWebviewFragment.class);
    }

    public static void hideMe(IDnowBaseActivity activity) {
        IDnowFragmentManager.hideFragment(activity, IDnowPdfWebviewFragment.class);
    }

    public static void showMe(IDnowBaseActivity activity, String uri) {
        Bundle args = new Bundle();
        args.putString("uri", uri);
        IDnowFragmentManager.showFragment(activity, IDnowPdfWebviewFragment.class, args);
    }
}
