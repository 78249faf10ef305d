/*
 * Builds the introduction screen that lists the steps of the identification, adding one row per
 * second and revealing the start button after the last row. The flow begins once the scroll view
 * first gets a height: the layout listener from initView calls startAddingItems, initData sorts
 * the shared item list, and addIntroItemRows reposts itself, using introItemCount as the index
 * into introItemDatas. Each row gets a height from getMaxItemHeight, a numbered step animation and
 * an optional picture animation. Between onViewCreated and onDestroyView the fragment is the
 * activity's network listener and enables or disables the start button as connectivity changes.
 */
package de.valvidex.core.ui.main.intro;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.core.data.DataStore;
import de.valvidex.core.data.rest.IDnowIntroItemData;
import de.valvidex.core.network.NetworkStateListener;
import de.valvidex.core.ui.IDnowStyle;
import de.valvidex.core.ui.base.IDnowBaseActivity;
import de.valvidex.core.ui.base.IDnowFragmentManager;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.ui.main.IDnowActivityCallback;
import de.valvidex.core.util.AnalyticsTracker;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.render.AnimIds;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.RawIds;
import de.valvidex.render.StringIds;
import de.valvidex.render.ViewIds;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class IDnowIntroFragment extends Fragment implements NetworkStateListener {
    private TextView introTitle;
    private LinearLayout introListItemLayout;
    private ScrollView introListLinear;
    private IDnowIntroItemData introItemData;
    private IDnowPrimaryButton introInstructionStart;
    /**
     * Starts as an empty list, but initData replaces it with the DataStore list, which may be
     * null; rows read it only after the null check there.
     */
    private List<IDnowIntroItemData> introItemDatas = new ArrayList<>();
    /**
     * Index of the next row to build and, after each pass, the number of rows added; initData
     * resets it to 0, so a recreated view starts again from the first item.
     */
    private int introItemCount = 0;
    private IDnowActivityCallback activityCallback;
    /**
     * Set in initData; the row chain stops when introItemCount reaches it, and getMaxItemHeight
     * divides by it.
     */
    private int introItemSize;

    /**
     * Maps the bundled intro animation names to raw resource ids, which are handed to LottieHelper
     * together with the name; any other name yields 0. It is reached only with a non-empty name,
     * because a switch on a null String would throw.
     */
    private int getDefaultImage(String lottieName) {
        switch (lottieName) {
            case "animation_intro_id_doc.json":
                return RawIds.animation_intro_id_doc;
            case "animation_intro_selfie.json":
                return RawIds.animation_intro_selfie;
            case "animation_intro_sign_document.json":
                return RawIds.animation_intro_sign_document;
            case "animation_intro_bank_transfer.json":
                return RawIds.animation_intro_bank_transfer;
            case "animation_intro_lighting.json":
                return RawIds.animation_intro_lighting;
            default:
                return 0;
        }
    }

    /**
     * Uses integer division on the scroll view's current height. Example with a 1200 px view: 6
     * items give 1200/4-20 = 280, 4 give 300, 3 give 400, and 1 or 2 give 400, so more than four
     * rows overflow and scroll.
     */
    private int getMaxItemHeight() {
        int height, screenHeight = introListLinear.getHeight();
        if (introItemSize > 4)
            height = (screenHeight / 4) - 20;
        else if (introItemSize < 3)
            height = (screenHeight / 3);
        else
            height = (screenHeight / introItemSize);
        return height;
    }

    /**
     * Steps above 9 or below 1 return 0, and addIntroItemRows then leaves that row's number view
     * without an animation.
     */
    private int getStepImage(int step) {
        switch (step) {
            case 1:
                return RawIds.animation_intro_step_1;
            case 2:
                return RawIds.animation_intro_step_2;
            case 3:
                return RawIds.animation_intro_step_3;
            case 4:
                return RawIds.animation_intro_step_4;
            case 5:
                return RawIds.animation_intro_step_5;
            case 6:
                return RawIds.animation_intro_step_6;
            case 7:
                return RawIds.animation_intro_step_7;
            case 8:
                return RawIds.animation_intro_step_8;
            case 9:
                return RawIds.animation_intro_step_9;
            default:
                return 0;
        }
    }

    private void initData() {
        introItemCount = 0;
        introItemDatas = DataStore.getInstance().introItems;
        // The list from DataStore is sorted in place, so its shared order changes too. The sort
        // runs only for a non-null list.
        if (introItemDatas != null) {
            introItemDatas.sort(Comparator.comparingInt(IDnowIntroItemData::getDisplayOrder));
            introItemSize = introItemDatas.size();
            // An empty or null list adds no rows and never reaches showContinueButton, so the
            // start button is not revealed.
            if (!introItemDatas.isEmpty())
                addIntroItemRows();
        }
    }

    private void initView(View view) {
        introInstructionStart = view.findViewById(ViewIds.intro_instruction_start);
        introListLinear = view.findViewById(ViewIds.intro_list_linear);
        introTitle = view.findViewById(ViewIds.intro_title);
        introListItemLayout = view.findViewById(ViewIds.intro_list_item_layout);
        // Start adding rows once the list has been laid out with a height
        introListLinear.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            // Each onCreateView installs a fresh listener with its own flag, so the rows are built
            // once per view.
            public boolean isFirstTime = true;

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The rows wait for a non-zero height because getMaxItemHeight divides the scroll
                // view's height, which is 0 before layout.
                if (isFirstTime && bottom - top > 0) {
                    isFirstTime = false;
                    startAddingItems();
                }
            }
        });
        introTitle.setText(LocalizedStrings.get("idnow.platform.intro.header"));
        IDnowCommonUtils.setFont(getContext(), introTitle, "medium");

        LottieAnimationView introClose = view.findViewById(ViewIds.intro_close);
        LottieHelper.setAnimation(introClose, "animation_close.json", RawIds.animation_close);
        LottieHelper.setColorFilter(introClose, "disabledState", IDnowStyle.getColor(IDnowStyle.IDnowColor.BUTTON_GREY));
        introClose.setContentDescription(LocalizedStrings.get("idnow.platform.label.close"));

        // The close and start buttons act only while activityCallback is set; it is cleared in
        // onDestroy.
        introClose.setOnClickListener(v -> {
            if (activityCallback != null) {
                AnalyticsTracker.logEvent("Intro_Cancel Button");
                activityCallback.showAbortConfirmation();
            }
        });

        introInstructionStart.setText(LocalizedStrings.get("idnow.platform.intro.button.ready"));
        introInstructionStart.setOnClickListener(v -> {
            if (activityCallback != null) {
                AnalyticsTracker.logEvent("Intro_Ready Button");
                activityCallback.startIdent();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof IDnowActivityCallback)
            this.activityCallback = (IDnowActivityCallback) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_intro, container, false);

        initView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AnalyticsTracker.stopTimedEvent("TS_Introduction Screen");
        this.activityCallback = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.introInstructionStart = null;
        this.introListLinear = null;
        this.introTitle = null;
        this.introListItemLayout = null;
        // Pairs with the registration in onViewCreated, so network events stop reaching a fragment
        // that has no view.
        if (this.activityCallback != null) this.activityCallback.setOnNetworkChangedCallback(null);
    }

    @Override
    public void onNetworkAvailable() {
        // The button is checked again inside the delayed runnable because onDestroyView may have
        // nulled it during the 1000 ms wait.
        if (getView() != null)
            introInstructionStart.postDelayed(() -> {
                if (introInstructionStart != null)
                    introInstructionStart.setEnabled(true);
            }, 1000);
    }

    @Override
    public void onNetworkLost() {
        // Connection loss is reported only while the view exists; the alert text comes from a
        // string resource rather than from LocalizedStrings.
        if (introInstructionStart != null) {
            introInstructionStart.setEnabled(false);
            if (this.activityCallback != null)
                this.activityCallback.showAlertMessage(getResources().getString(StringIds.idnow_demo_connection_problem));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (this.activityCallback != null) this.activityCallback.setOnNetworkChangedCallback(this);
        AnalyticsTracker.logEvent("Introduction screen shown");
        AnalyticsTracker.startTimedEvent("TS_Introduction Screen");
    }

    private void addIntroItemRows() {
        // Each pass adds one row 1000 ms after the previous one and then posts the next pass.
        // Example: three items give rows at about 1, 2 and 3 s and the start button at about 4 s.
        introListItemLayout.postDelayed(() -> {
            // A view destroyed during the wait ends the chain, because onDestroyView has nulled
            // the row container and the other view fields.
            if (getActivity() == null || getView() == null)
                return;

            int height = getMaxItemHeight();
            View introListItem = getLayoutInflater().inflate(LayoutIds.intro_list_item, introListItemLayout, false);
            introItemData = introItemDatas.get(introItemCount);
            TextView contentTextView = introListItem.findViewById(ViewIds.intro_item_content);
            contentTextView.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.BLACK));
            // The item title serves as a localization key, not as display text.
            contentTextView.setText(LocalizedStrings.get(introItemData.getTitle()));
            IDnowCommonUtils.setFont(getContext(), contentTextView, "regular");
            // introItemCount is still the 0-based index here, so the first row gets step 1.
            int rawId = getStepImage(introItemCount + 1);
            LottieAnimationView introItemNumber = introListItem.findViewById(ViewIds.intro_item_number);
            if (rawId != 0) {
                LottieHelper.setLottieImage(introItemNumber, "", rawId, "[PRIMARY-VARIANT]", IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_VARIANT));
            }

            String lottieName = introItemData.getLottieName();
            LottieAnimationView introItemImage = introListItem.findViewById(ViewIds.intro_item_image);
            if (TextUtils.isEmpty(lottieName)) {
                introItemImage.setImageResource(android.R.color.transparent);
            } else {
                LottieHelper.setLottieImage(introItemImage, lottieName, getDefaultImage(lottieName), "[PRIMARY]", IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY));
            }
            introListItemLayout.addView(introListItem);
            // Inflating against introListItemLayout gives the row its layout params; only their
            // height is replaced with the computed value.
            ViewGroup.LayoutParams layoutParams = introListItem.getLayoutParams();
            layoutParams.height = height;
            introListItem.setLayoutParams(layoutParams);
            // After the increment, introItemCount equals the number of rows added, which is what
            // the stop check compares against introItemSize.
            introItemCount++;

            introListItem.startAnimation(AnimationUtils.loadAnimation(getContext(), AnimIds.appear));
            if (introItemCount < introItemSize)
                addIntroItemRows();
            else
                showContinueButton();
        }, 1000);
    }

    public static void hideMe (IDnowBaseActivity activity) {
        IDnowFragmentManager.hideFragment(activity, IDnowIntroFragment.class);
    }

    private void showContinueButton() {
        // One more second after the last row, the start button appears with the same animation as
        // the rows; this is the only place in this class that makes it visible.
        introInstructionStart.postDelayed(() -> {
            if (getActivity() == null || getView() == null)
                return;
            Animation recognitionAnimation = AnimationUtils.loadAnimation(getActivity(), AnimIds.appear);
            introInstructionStart.startAnimation(recognitionAnimation);
            introInstructionStart.setVisibility(View.VISIBLE);
        }, 1000);
    }

    public static void showMe (IDnowBaseActivity activity) {
        IDnowFragmentManager.showFragment(activity, IDnowIntroFragment.class);
    }

    private void startAddingItems() {
        initData();
    }
}
