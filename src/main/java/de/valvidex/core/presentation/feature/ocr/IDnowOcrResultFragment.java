/*
 * Shows the fields read by OCR for the user to check, then reports either confirmation or a
 * request to redo to the host activity. showMe puts the result list into a static BigArgsStore and
 * passes only its key in the arguments. onViewCreated fetches the list with that key, and
 * onSaveInstanceState and onDestroy tell the store whether to keep it. The adapter routes footer
 * button clicks back here. This fragment enables those buttons once the list is scrolled to its
 * end or fits on screen, and the adapter disables them when the network drops.
 */
package de.valvidex.core.presentation.feature.ocr;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import app.idnow.support.FontCache;
import app.idnow.support.InsightsTracker;
import app.idnow.support.LottieAnimationHelper;
import app.idnow.support.ViewInsets;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import de.valvidex.ai.websocket.OcrResult;
import de.valvidex.core.domain.network.OnNetworkChanged;
import de.valvidex.core.domain.storage.BigArgsStore;
import de.valvidex.core.domain.storage.IDnowStyle;
import de.valvidex.core.domain.storage.IDnowTextData;
import de.valvidex.core.presentation.base.IDnowBaseActivity;
import de.valvidex.core.presentation.base.IDnowFragmentManager;
import de.valvidex.core.presentation.feature.IDnowActivityCallback;
import de.valvidex.core.presentation.views.IDnowGhostButton;
import de.valvidex.core.presentation.views.IDnowPrimaryButton;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;

public class IDnowOcrResultFragment extends Fragment implements IDnowOcrListAdapter.OnOCRResultListener, OnNetworkChanged {

    /**
     * Static, so stored lists outlive a single fragment instance and a recreated fragment can find
     * its data by the saved key.
     */
    private static final BigArgsStore argsStore = new BigArgsStore();

    /**
     * Stays null if the host does not implement the callback, and is cleared in onDestroy, so
     * every use checks it first.
     */
    private IDnowActivityCallback activityCallback;

    LinearLayout layoutButtons;
    private RecyclerView listResult;
    private TextView helloTitle;
    private TextView ocrResultTitle;
    private IDnowGhostButton ocrIdCancel;
    private IDnowPrimaryButton ocrIdOk;
    private ConstraintLayout imageLoadingLayout;
    private LottieAnimationView imageLoading;

    private List<OcrResult> ocrResults;
    private IDnowOcrListAdapter iDnowOcrListAdapter;
    private View titleLine;

    /**
     * Returns early once the fragment is detached or its view is gone, because the button fields
     * are nulled with the view. Otherwise it posts the change to the main thread.
     */
    private void enableButtons(boolean isEnabled) {
        if (getActivity() == null || getView() == null){
            return;
        }

        getActivity().runOnUiThread(() -> {
            ocrIdCancel.setEnabled(isEnabled);
            ocrIdOk.setEnabled(isEnabled);
        });
    }

    /**
     * Reads the key that showMe wrote, so the arguments bundle must be present. getLong gives 0 if
     * the key is absent.
     */
    private Long getOCRResultDataKey() {
        return this.getArguments().getLong("ocr_result_data_key");
    }

    /**
     * The hello text is used as a MessageFormat pattern, with the first name as argument 0.
     * Apostrophes are doubled first so MessageFormat prints them instead of treating them as
     * quotes: "it's {0} " becomes "it''s {0} " and formats to "it's Anna ". The first result whose
     * field type contains "firstname" wins.
     */
    private String getOcrTitle() {
        String title = IDnowTextData.getTextFromKey("idnow.platform.ocr.v2.checkscreen.hello");
        title = title + " ";
        for (OcrResult ocrResult : ocrResults) {
            if (ocrResult.getFieldType().contains("firstname")) {
                Object[] args = new Object[1];
                args[0] = ocrResult.getPlainText();
                return MessageFormat.format(title.replace("'", "''"), args);
            }
        }
        // no first name found: greet without a name
        Object[] args = new Object[1];
        args[0] = "";
        // With an empty argument the added space stays and a comma follows, so "Hello {0}" yields
        // "Hello  ,".
        return MessageFormat.format(title.replace("'", "''"), args) + ",";
    }

    public static void hideMe(IDnowBaseActivity activity) {
        IDnowFragmentManager.hideFragment(activity, IDnowOcrResultFragment.class);
    }

    /**
     * Depends on initView having bound the views and on ocrResults being loaded, which is why
     * onViewCreated loads the list first.
     */
    private void initData() {

        helloTitle.setText(getOcrTitle());
        ocrResultTitle.setText(IDnowTextData.getTextFromKey("idnow.platform.ocr.v2.checkscreen.instructions"));

        helloTitle.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_HEADER));
        titleLine.setBackgroundColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_HEADER));
        ocrResultTitle.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_HEADER));

        // The adapter attaches its click handlers to the buttons inside layoutButtons and calls
        // back into this fragment.
        iDnowOcrListAdapter = new IDnowOcrListAdapter(requireActivity(), this, layoutButtons);
        listResult.setAdapter(iDnowOcrListAdapter);
        iDnowOcrListAdapter.setData(ocrResults);

        // Enable buttons when user scrolls to end of the list
        int scrollDirection = 130;
        // Whenever the scroll state changes while the list cannot scroll further in
        // scrollDirection, the buttons are enabled. This listener only ever enables them.
        listResult.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (!recyclerView.canScrollVertically(scrollDirection)) {
                    enableButtons(true);
                }
            }
        });

        // Enable buttons when list fits the screen
        listResult.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Handles only the first layout: the listener removes itself, then enables the
                // buttons if the whole list fits without scrolling and disables them otherwise.
                if (getView() == null) return;
                listResult.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                enableButtons(!listResult.canScrollVertically(scrollDirection));
            }
        });
    }

    /**
     * Called from onCreateView, before any data is loaded. It binds views and sets up the close
     * animation, the list's layout manager and the fonts.
     */
    private void initView(View view) {
        helloTitle = (TextView) view.findViewById(ViewIds.hello_title);
        ocrResultTitle = (TextView) view.findViewById(ViewIds.ocr_result_title);
        titleLine = view.findViewById(ViewIds.title_line);
        listResult = (RecyclerView) view.findViewById(ViewIds.list_result);
        ocrIdCancel = (IDnowGhostButton) view.findViewById(ViewIds.ocr_id_cancel);
        ocrIdOk = (IDnowPrimaryButton) view.findViewById(ViewIds.ocr_id_ok);
        imageLoadingLayout = (ConstraintLayout) view.findViewById(ViewIds.image_loading_layout);
        imageLoading = (LottieAnimationView) view.findViewById(ViewIds.image_loading);
        layoutButtons = (LinearLayout) view.findViewById(ViewIds.layout_buttons);
        LottieAnimationView lottieAnimationViewClose = (LottieAnimationView) view.findViewById(ViewIds.close_animation);

        LottieAnimationHelper.playFromKeyOrRes(lottieAnimationViewClose, "animation_close.json", StringIds.animation_close);
        // Tints the close animation's "disabledState" layer with the grey button color.
        LottieAnimationHelper.applyColorToLayer(lottieAnimationViewClose, "disabledState", IDnowStyle.getColor(IDnowStyle.IDnowColor.BUTTON_GREY));
        String contentDescription = IDnowTextData.getTextFromKey("idnow.platform.label.close");
        lottieAnimationViewClose.setContentDescription(contentDescription);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireActivity());
        listResult.setHasFixedSize(true);
        listResult.setLayoutManager(linearLayoutManager);
        listResult.setItemAnimator(new DefaultItemAnimator());

        Typeface tf = FontCache.loadTypeface(getContext(), "bold");
        if (tf != null) {
            helloTitle.setTypeface(tf);
        }
        // Asks the host to confirm aborting. The tap is ignored while there is no callback.
        lottieAnimationViewClose.setOnClickListener(v -> {
            if (activityCallback == null) return;
            InsightsTracker.recordEvent2("OCR_Result_Cancel button");
            activityCallback.showAbortConfirmation();
        });
        Typeface tfOcrResultTitle = FontCache.loadTypeface(getContext(), "regular");
        if (tfOcrResultTitle != null) {
            ocrResultTitle.setTypeface(tfOcrResultTitle);
        }
    }

    private void showLoading() {
        imageLoadingLayout.setVisibility(View.VISIBLE);
        LottieAnimationHelper.playFromKeyOrRes(imageLoading, "animation_loading.json", StringIds.animation_loading);
    }

    /**
     * Only the long key goes into the Bundle, while the list itself stays in the static store.
     */
    public static void showMe(IDnowBaseActivity activity, List<OcrResult> ocrResults) {
        Bundle args = new Bundle();
        args.putLong("ocr_result_data_key", argsStore.storeData(ocrResults));
        IDnowFragmentManager.showFragment(activity, IDnowOcrResultFragment.class, args);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof IDnowActivityCallback) {
            activityCallback = (IDnowActivityCallback) context;
        }
    }

    @Override
    public void onConfirmClick() {
        InsightsTracker.recordEvent2("OCR_Result_Continue button");
        showLoading();
        if (activityCallback != null) {
            activityCallback.ocrConfirmation(true);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_ocr_result, container, false);
        ViewInsets.setupInsets(view);
        initView(view);
        return view;
    }

    /**
     * Frees the stored OCR list when the fragment goes away. onSaveInstanceState tells the store
     * the owner may come back; a finishing host does not bring it back.
     */
    @Override
    public void onDestroy() {
        argsStore.onDestroyInstanceOfOwner(getOCRResultDataKey(), requireActivity().isFinishing());
        InsightsTracker.endEvent("TS_OCR result Screen");
        super.onDestroy();
        activityCallback = null;
    }

    @Override
    public void onDestroyView() {
        // Drops all view references so the destroyed view hierarchy is not retained. It also
        // undoes the network registration made in onViewCreated.
        super.onDestroyView();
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
        if (activityCallback != null) {
            activityCallback.setOnNetworkChangedCallback(null);
        }
    }

    @Override
    public void onNetworkAvailable() {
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

    @Override
    public void onRejectClick() {
        InsightsTracker.recordEvent2("OCR_Result_Retry button");
        showLoading();
        if (activityCallback != null) {
            activityCallback.ocrConfirmation(false);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks the stored list as needed for a possible recreation. The isFinishing flag in
        // onDestroy works together with this mark.
        argsStore.onSaveInstanceOfOwner(getOCRResultDataKey());
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Long dataKey = getOCRResultDataKey();
        // Looks the list up by its key. A missing entry becomes an empty list, so the title and
        // the adapter still work.
        ocrResults = (List<OcrResult>) argsStore.retryData(dataKey);
        if (ocrResults == null) {
            ocrResults = Collections.emptyList();
        }
        if (activityCallback != null) {
            // Registered here and cleared in onDestroyView, so network callbacks only arrive while
            // the view exists.
            activityCallback.setOnNetworkChangedCallback(this);
        }
        initData();
        InsightsTracker.recordEvent2("OCR_Result screen shown");
        InsightsTracker.startEvent("TS_OCR result Screen");
    }
}
