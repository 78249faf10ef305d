/*
 * Shows a document in a WebView. PDFs go through a bundled pdfviewer.html page served by a
 * WebViewAssetLoader, and other URIs load directly. The static showMe passes the URI in the
 * arguments bundle. onCreateView wires up the views and the close button. onViewCreated then
 * builds the asset loader, reads the URI, configures the WebView, records one analytics event and
 * starts loading. Remote PDFs are first downloaded on a background thread into the app's files
 * directory, and the viewer page is then pointed at the local path from the UI thread, while the
 * inner client toggles the loading overlay and routes requests through the asset loader.
 */
package de.valvidex.core.presentation.feature.qes;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.core.domain.storage.IDnowDataStorageManager;
import de.valvidex.core.domain.storage.IDnowStyle;
import de.valvidex.core.domain.storage.IDnowTextData;
import de.valvidex.core.presentation.base.IDnowBaseActivity;
import de.valvidex.core.presentation.base.IDnowFragmentManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import androidx.webkit.WebViewAssetLoader;

import app.idnow.support.LottieAnimationHelper;
import app.idnow.support.InsightsTracker;
import app.idnow.support.ViewInsets;

import app.res.ViewIds;
import app.res.LayoutIds;
import app.res.StringIds;

public class IDnowPdfWebviewFragment extends Fragment {

    private static final String TAG = "IDnowPdfWebviewFragment";

    private WebView webview;
    /**
     * Stays empty until onViewCreated reads the "uri" argument, and remains empty when the
     * fragment has no arguments.
     */
    private String uri = "";
    private ConstraintLayout loadingLayout;
    private LottieAnimationView imageLoading;
    /**
     * Built in onViewCreated before any load starts; the client's shouldInterceptRequest reads it
     * for every request.
     */
    private WebViewAssetLoader assetLoader;

    public static IDnowPdfWebviewFragment findMe(IDnowBaseActivity activity) {
        return (IDnowPdfWebviewFragment) IDnowFragmentManager.findFragment(activity, IDnowPdfWebviewFragment.class);
    }

    private void hideLoading() {
        this.loadingLayout.setVisibility(View.GONE);
    }

    public static void hideMe(IDnowBaseActivity activity) {
        IDnowFragmentManager.hideFragment(activity, IDnowPdfWebviewFragment.class);
    }

    /**
     * Shows the overlay and starts the loading animation; it runs both before a remote download
     * and on every page start.
     */
    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        LottieAnimationHelper.playFromKeyOrRes(imageLoading, "animation_loading.json", StringIds.animation_loading);
    }

    /**
     * The URI travels in the arguments bundle under "uri", which onViewCreated reads back.
     */
    public static void showMe(IDnowBaseActivity activity, String uri) {
        Bundle bundle = new Bundle();
        bundle.putString("uri", uri);
        IDnowFragmentManager.showFragment(activity, IDnowPdfWebviewFragment.class, bundle);
    }

    /**
     * Receives a string once a download attempt ends: the saved file's absolute path on success,
     * or the original URL if anything threw.
     */
    public interface DownloadPdfCallback{
         void onFileDownloaded(String string);
    }

    /**
     * Because this is an inner class with a private constructor, only the enclosing fragment
     * creates it, and it uses that instance's loading overlay and asset loader.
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

        /**
         * Every request goes to the asset loader, which answers only URLs matching its registered
         * path handlers and returns null otherwise, so WebView then fetches the resource normally.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return assetLoader.shouldInterceptRequest(request.getUrl());
        }
    }

    /**
     * Does the network work on a new thread; the callback is invoked on that thread, not on the UI
     * thread.
     */
    public void downloadFile(String url, DownloadPdfCallback downloadPdfCallback) {
        Thread thread = new Thread(() -> {
            String filename = url;
            String path;
            try {
                // The file name is the URL's last path segment, saved in the files directory so
                // the asset loader's internal-storage handler can serve it.
                File outputFile = new File(requireActivity().getFilesDir(), Uri.parse(url).getLastPathSegment());
                URL urlObject = new URL(url);

                HttpURLConnection urlConnection = (HttpURLConnection) urlObject.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();

                InputStream inputStream = urlConnection.getInputStream();
                FileOutputStream fileOutputStream = new FileOutputStream(outputFile);

                byte[] buffer = new byte[1024 * 1024];
                int bufferLength;

                // Copies in 1 MiB chunks until read reports the end of the stream.
                while ((bufferLength = inputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, bufferLength);
                }

                fileOutputStream.close();
                path = outputFile.getAbsolutePath();
                downloadPdfCallback.onFileDownloaded(path);
            } catch (Exception e) {
                downloadPdfCallback.onFileDownloaded(filename);
            }

        });
        thread.start();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_pdf_webview, container, false);
        ViewInsets.setupInsets(view);

        webview = view.findViewById(ViewIds.webview);
        webview.setWebViewClient(new IDnowPdfWebviewFragment.CustomWebViewClient());

        loadingLayout = view.findViewById(ViewIds.loading_layout);
        imageLoading = view.findViewById(ViewIds.image_loading);

        // The overlay starts hidden and appears only when a page starts or a remote download
        // begins.
        hideLoading();

        LottieAnimationView imageClose = view.findViewById(ViewIds.image_close);
        LottieAnimationHelper.playFromKeyOrRes(imageClose, "animation_close.json", StringIds.animation_close);
        LottieAnimationHelper.applyColorToLayer(imageClose, "disabledState", IDnowStyle.getColor(IDnowStyle.IDnowColor.BUTTON_GREY));
        imageClose.setContentDescription(IDnowTextData.getTextFromKey("idnow.platform.label.close"));
        imageClose.setOnClickListener(view1 -> {
            IDnowPdfWebviewFragment.hideMe((IDnowBaseActivity) requireActivity());
        });

        return view;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The first handler serves bundled assets such as the viewer page. The second handler's
        // prefix is the files directory path plus a slash, matching the absolute paths that
        // downloadFile hands back.
        assetLoader = new WebViewAssetLoader.Builder()
                .addPathHandler("/assets/", new WebViewAssetLoader.AssetsPathHandler(requireActivity()))
                .addPathHandler(requireActivity().getFilesDir().getPath() + "/", new WebViewAssetLoader.InternalStoragePathHandler(requireActivity(), requireActivity().getFilesDir()))
                .build();

        if (getArguments() != null) {
            uri = getArguments().getString("uri");
        }

        webview.clearHistory();

        WebSettings webSettings = webview.getSettings();
        // JavaScript is on for the viewer page, while file-scheme access stays off, so local files
        // reach the page only through the asset loader.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(true);

        // Records at most one event, and the first match wins: the stored terms link, then the
        // stored privacy link, then specific file endings. Any other .pdf gets the generic
        // documents event, and a non-PDF URI matching neither link records nothing.
        if (uri.equals(IDnowDataStorageManager.getInstance().getQesApprovalTermsLink())) {
            InsightsTracker.recordEvent2("Terms and Conditions Link");
        } else if (uri.equals(IDnowDataStorageManager.getInstance().getQesApprovalPrivacyLink())) {
            InsightsTracker.recordEvent2("Privacy Policy link");
        } else if (uri.endsWith("qes_contract.pdf")) {
            InsightsTracker.recordEvent2("Signature Contract clicked");
        } else if (uri.endsWith("qes_my_data_doc.pdf")) {
            InsightsTracker.recordEvent2("My data clicked");
        } else if (uri.endsWith(".pdf")) {
            InsightsTracker.recordEvent2("Documents clicked");
        }

        if (uri.endsWith(".pdf")) {
            // Remote PDFs, whose URI starts with "http", are downloaded first; other PDFs are
            // passed to the viewer page unchanged.
            if (uri.startsWith("http")) {
                showLoading();
                downloadFile(uri, string -> {
                    // The callback can arrive after the fragment was hidden or its view destroyed,
                    // so the load happens only while the view exists and is visible, and it is
                    // posted to the UI thread as WebView requires.
                    if (getView() != null && isVisible()) {
                         requireActivity().runOnUiThread(() -> {
                            webview.loadUrl("https://appassets.androidplatform.net/assets/pdfviewer.html?" + string);
                        });
                    }
                });
            } else {
                webview.loadUrl("https://appassets.androidplatform.net/assets/pdfviewer.html?" + uri);
            }
        } else {
            // Non-PDF URIs load directly in the WebView.
            webview.loadUrl(uri);
        }
    }
}
