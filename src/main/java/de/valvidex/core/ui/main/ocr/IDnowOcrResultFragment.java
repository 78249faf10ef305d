/*
 * Shows the OCR results in a scrollable list under a greeting built from the first-name field, and
 * reports the user's confirm or retake choice to the host activity through its callback. The
 * result list does not travel in the fragment's arguments; showMe puts it in a static
 * ArgumentStore and passes only the long key. The lifecycle sets things up in order: onAttach
 * captures the callback, onCreateView binds the views, and onViewCreated reads the list, registers
 * for network changes and fills the screen. Confirm and retake stay disabled until the list has
 * been scrolled to its end, and onDestroy drops the stored list unless a recreated instance will
 * still need it.
 */
package de.valvidex.core.ui.main.ocr;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.OcrResult;
import de.valvidex.core.network.NetworkStateListener;
import de.valvidex.core.store.ArgumentStore;
import de.valvidex.core.ui.IDnowStyle;
import de.valvidex.core.ui.base.IDnowBaseActivity;
import de.valvidex.core.ui.base.IDnowFragmentManager;
import de.valvidex.core.ui.component.IDnowGhostButton;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.ui.main.IDnowActivityCallback;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.core.util.AnalyticsTracker;
import de.valvidex.render.ViewIds;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.RawIds;

import java.util.Collections;
import java.util.List;

/**
 * Receives confirm and reject clicks from the list adapter, which is given this fragment as its
 * listener, and receives network changes once registered with the host activity.
 */
public class IDnowOcrResultFragment extends Fragment
        implements IDnowOcrListAdapter.OnOCRResultListener, NetworkStateListener {

    public static void hideMe(IDnowBaseActivity activity) {
        IDnowFragmentManager.hideFragment(activity, IDnowOcrResultFragment.class);
    }

    /**
     * Only the key returned by the store goes into the Bundle, so the OcrResult objects never need
     * to be parcelable. The fragment reads the list back by that key in onViewCreated.
     */
    public static void showMe(IDnowBaseActivity context, List<OcrResult> dataToPass) {
        Bundle bundle = new Bundle();
        long key = argsStore.put(dataToPass);
        bundle.putLong(ARG_OCR_RESULT_DATA_KEY, key);
        IDnowFragmentManager.showFragment(context, IDnowOcrResultFragment.class, bundle);
    }

    private static final String ARG_OCR_RESULT_DATA_KEY = "ocr_result_data_key";
    /**
     * One store is shared by every instance of this fragment. Its retrieval flag, once set in
     * onSaveInstanceState, is seen by all later instances.
     */
    private static final ArgumentStore argsStore = new ArgumentStore();

    /**
     * Stays null when the host context does not implement IDnowActivityCallback, so every use
     * below checks it first.
     */
    private IDnowActivityCallback activityCallback;

    private TextView helloTitle;
    private TextView ocrResultTitle;
    private View titleLine;
    private RecyclerView listResult;
    private IDnowGhostButton ocrIdCancel;
    private IDnowPrimaryButton ocrIdOk;
    private ConstraintLayout imageLoadingLayout;
    private LottieAnimationView imageLoading;

    /**
     * Handed to the list adapter in initData.
     */
    public LinearLayout layoutButtons;
    private IDnowOcrListAdapter iDnowOcrListAdapter;

    private List<OcrResult> ocrResults;

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
       // Once state has been saved, onDestroy keeps the stored list (unless the host is finishing)
       // so that a recreated fragment can still look it up by the same key from its restored arguments.
       argsStore.enableLocalOnlyRetrieval = true;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A missing key reads as 0 from the Bundle. If no list is stored under the key, the empty
        // list makes the title fall back to the greeting with a comma and leaves the list blank.
        long key = getOCRResultDataKey();
        ocrResults = (List<OcrResult>) argsStore.values.get(key);
        if (ocrResults == null) {
            ocrResults = Collections.emptyList();
        }

        // Network changes go to onNetworkAvailable and onNetworkLost, which toggle the adapter's
        // button; onDestroyView removes the registration.
        if (activityCallback != null) {
            activityCallback.setOnNetworkChangedCallback(this);
        }
        initData();
        AnalyticsTracker.logEvent("OCR_Result screen shown");
        AnalyticsTracker.startTimer("TS_OCR result Screen");
    }

    private Long getOCRResultDataKey() {
        return getArguments().getLong(ARG_OCR_RESULT_DATA_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.idnow_ocr_fragment, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        helloTitle = view.findViewById(ViewIds.tv_idnow_ocr);
        ocrResultTitle = view.findViewById(ViewIds.ocr_result_title);
        titleLine = view.findViewById(ViewIds.viewTitle);
        listResult = view.findViewById(ViewIds.rv_ocr_list);
        ocrIdCancel = view.findViewById(ViewIds.btn_ocr_retake);
        ocrIdOk = view.findViewById(ViewIds.btn_ocr_ok);
        imageLoadingLayout = view.findViewById(ViewIds.image_loading_result);
        imageLoading = view.findViewById(ViewIds.image_processing_result);
        layoutButtons = view.findViewById(ViewIds.layout_button);

        LottieAnimationView closeButton = view.findViewById(ViewIds.lavCloseOCR);
        LottieHelper.setAnimation(closeButton, "animation_close.json", RawIds.animation_close);
        LottieHelper.setLayerColor(closeButton, "disabledState", IDnowStyle.getColor(IDnowStyle.IDnowColor.BUTTON_GREY));
        closeButton.setContentDescription(LocalizedStrings.get("idnow.platform.label.close"));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireActivity());

        // The list's own size does not depend on its adapter's contents, so RecyclerView can skip
        // re-measuring it when items change.
        listResult.setHasFixedSize(true);
        listResult.setLayoutManager(linearLayoutManager);
        listResult.setItemAnimator(new DefaultItemAnimator());

        IDnowCommonUtils.setFont(getContext(), helloTitle, "bold");
        // The close button does nothing when there is no host callback. Otherwise it asks the host
        // to confirm aborting rather than leaving directly.
        closeButton.setOnClickListener(v -> {
            if (activityCallback != null) {
                AnalyticsTracker.logEvent("OCR_Result_Cancel button");
                activityCallback.showAbortConfirmation();
            }
        });

        IDnowCommonUtils.setFont(getContext(), ocrResultTitle, "regular");
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof IDnowActivityCallback) {
            activityCallback = (IDnowActivityCallback) context;
        }
    }

    private void initData() {
        helloTitle.setText(getOcrTitle());
        ocrResultTitle.setText(LocalizedStrings.get("idnow.platform.ocr.v2.checkscreen.instructions"));
        helloTitle.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_HEADER));
        titleLine.setBackgroundColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_HEADER));
        ocrResultTitle.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_HEADER));

        // The adapter gets this fragment as its click listener, plus the button row.
        iDnowOcrListAdapter = new IDnowOcrListAdapter(requireActivity(), this, layoutButtons);
        listResult.setAdapter(iDnowOcrListAdapter);
        iDnowOcrListAdapter.setData(ocrResults);

        // once the list is scrolled to its end, enable buttons
        listResult.addOnScrollListener(new RecyclerView.OnScrollListener () {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (!recyclerView.canScrollVertically(NEGATIVE_SCROLL_TOLERANCE)) {
                    enableButtons(true);
                }
            }
        });

        // after the first layout, enable buttons only if the whole list is already visible
        listResult.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Check if the view has been destroyed while we were waiting for layout
                if (getView() == null) {
                    return;
                }
                listResult.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                final boolean enable = !listResult.canScrollVertically(NEGATIVE_SCROLL_TOLERANCE);
                enableButtons(enable);
            }
        });
    }

    private void enableButtons(final boolean enable) {
        // Layout and scroll callbacks may arrive after the fragment was detached or its view
        // destroyed, when the button fields may already be null.
        if (getActivity() == null || getView() == null) { return; }
        getActivity().runOnUiThread(() -> {
            ocrIdCancel.setEnabled(enable);
            ocrIdOk.setEnabled(enable);
        });
    }

    /**
     * The first result whose field type contains "firstname" wins. For example, a plain text of
     * Anna gives joinText of the hello text plus a space and Anna. If there is no such field, or
     * the list is empty, a comma is appended instead.
     */
    private String getOcrTitle() {
        String helloDefaultText = LocalizedStrings.get("idnow.platform.ocr.v2.checkscreen.hello") + " ";

        for (OcrResult ocrResult : ocrResults) {
            if (ocrResult.getFieldType().contains("firstname")) {
                OcrResult firstName = ocrResult;
                return IDnowCommonUtils.joinText(helloDefaultText, firstName.getPlainText());
            }
        }

        return IDnowCommonUtils.joinText(helloDefaultText, "") + ",";
    }

    @Override
    public void onDestroy() {
        // This key must match the one read in onViewCreated so the same store entry is removed.
        Long key = getOCRResultDataKey();
        // The entry is removed when no state was saved or the host is finishing (a save made while
        // merely in the background); otherwise it must outlive this instance for the recreated one.
        if (!argsStore.enableLocalOnlyRetrieval || requireActivity().isFinishing()) {
            argsStore.values.remove(key);
        }
        AnalyticsTracker.stopTimer("TS_OCR result Screen");
        super.onDestroy();
        // The callback is cleared only after super.onDestroy, so nothing called during teardown
        // finds it null.
        activityCallback = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Views are released here because the fragment can outlive its view, for example on the
        // back stack. Network callbacks check the adapter for null for this reason.
        iDnowOcrListAdapter = null;

        helloTitle = null;
        ocrResultTitle = null;
        titleLine = null;
        listResult = null;
        ocrIdCancel = null;
        ocrIdOk = null;
        imageLoadingLayout = null;
        imageLoading = null;
        layoutButtons = null;

        // This unregistration pairs with the registration in onViewCreated, so the host stops
        // calling a fragment whose views are gone.
        if (activityCallback != null) {
            activityCallback.setOnNetworkChangedCallback(null);
        }
    }

    @Override
    public void onConfirmClick() {
        AnalyticsTracker.logEvent("OCR_Result_Continue button");
        // The loading overlay is shown before the host is told, covering the screen while the host
        // handles the choice; nothing in this class hides it again.
        showLoading();
        if (activityCallback != null) {
            activityCallback.ocrConfirmation(true);
        }
    }

    @Override
    public void onRejectClick() {
        AnalyticsTracker.logEvent("OCR_Result_Retry button");
        showLoading();
        if (activityCallback != null) {
            activityCallback.ocrConfirmation(false);
        }
    }

    private void showLoading() {
        imageLoadingLayout.setVisibility(View.VISIBLE);
        LottieHelper.setAnimation(imageLoading, "animation_loading.json", RawIds.animation_loading);
    }

    @Override
    public void onNetworkAvailable() {
        // A null adapter means the view was destroyed or not yet built, so the network change is
        // ignored.
        if (iDnowOcrListAdapter != null) {
            iDnowOcrListAdapter.enableButton(true);
        }
    }

    @Override
    public void onNetworkLost() {
        if (iDnowOcrListAdapter != null) {
            iDnowOcrListAdapter.enableButton(false);
        }
    }

    /**
     * canScrollVertically uses only the sign of this value. Because it is positive, each call asks
     * whether the list can still scroll down, which is false once the last item is fully in view.
     */
    private static final int NEGATIVE_SCROLL_TOLERANCE = 130;
}
