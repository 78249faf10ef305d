/*
 * Shows a form of user input fields for an additional document and collects what the user enters.
 * The field definitions come from DataStore and are wrapped as UserInputFieldData in the same
 * order. The adapter shows them and reports typing and field taps back here. A field tap builds a
 * sorted option list and hands it to the host activity through OnUserInputListener, and
 * updateUserInputFormDataAfterSelection feeds a chosen item back into the adapter. Continue packs
 * every field's type and value into results, reports them to the host and shows a loading overlay,
 * while network callbacks from the host enable or disable the button.
 */
package de.valvidex.core.ui.main.additional_doc;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.additionalDocument.UserInputField;
import de.valvidex.ai.websocket.additionalDocument.UserInputResult;
import de.valvidex.core.data.DataStore;
import de.valvidex.core.data.SelectionItem;
import de.valvidex.core.data.UserInputFieldData;
import de.valvidex.core.network.NetworkStateListener;
import de.valvidex.core.ui.IDnowStyle;
import de.valvidex.core.ui.base.IDnowBaseActivity;
import de.valvidex.core.ui.base.IDnowFragmentManager;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.ui.main.IDnowActivityCallback;
import de.valvidex.core.util.AnalyticsTracker;
import de.valvidex.core.util.CollectionUtils;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.render.AnimIds;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.RawIds;
import de.valvidex.render.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class IDnowUserInputFragment extends Fragment implements NetworkStateListener {

    /**
     * One wrapper per DataStore field, in DataStore order. Positions reported by the adapter index
     * into this list. It is rebuilt by initData each time the view is created.
     */
    private final List<UserInputFieldData> userInputFieldDatas = new ArrayList<>();
    /**
     * Cleared on each Continue tap, so it holds only the current set of results.
     */
    private final List<UserInputResult> userInputResults = new ArrayList<>();

    /**
     * Set in onAttach only when the host context implements OnUserInputListener, and cleared in
     * onDestroy. While it is null, field taps and Continue taps are not reported to anyone.
     */
    private OnUserInputListener userInputListener;

    private TextView addressTitle;
    private RecyclerView listUserInputView;
    private IDnowPrimaryButton continueButton;
    private ConstraintLayout idnowLoadingLayout;
    private LottieAnimationView imageLoading;

    private IDnowUserInputAdapter listUserInputAdapter;
    private IDnowActivityCallback activityCallback;

    /**
     * Returns null when no instance of this fragment is found for the activity.
     */
    public static IDnowUserInputFragment findMe(IDnowBaseActivity activity) {
        Fragment fragment = IDnowFragmentManager.findFragment(activity, IDnowUserInputFragment.class);
        return fragment != null ? (IDnowUserInputFragment) fragment : null;
    }

    /**
     * Dereferences the view fields, so it must run after initView; onViewCreated calls it. A null
     * DataStore field list leaves the form empty.
     */
    private void initData() {
        String documentType = DataStore.getInstance().documentType;
        userInputFieldDatas.clear();
        List<UserInputField> userInputFields = DataStore.getInstance().userInputFields;
        if (userInputFields != null) {
            for (UserInputField userInputField : userInputFields) {
                userInputFieldDatas.add(new UserInputFieldData(userInputField));
            }
        }
        // The header key embeds the document type; for example, type "passport" gives
        // "idnow.platform.documentcapture.v2.passport.userInput.header".
        addressTitle.setText(LocalizedStrings.getString("idnow.platform.documentcapture.v2." + documentType + ".userInput.header"));
        continueButton.setText(LocalizedStrings.getString("idnow.platform.documentcapture.v2.userInput.continueButton"));
        listUserInputAdapter = new IDnowUserInputAdapter(getActivity());
        listUserInputAdapter.setUserInputClickListener(new IDnowUserInputAdapter.UserInputClickListener() {
            @Override
            public void onUserFillInputListener(List<UserInputFieldData> userInputFieldData) {
                IDnowCommonUtils.handleKeyboard(requireContext(), listUserInputView);
                // Kiểm tra xem tất cả fields đã sẵn sàng chưa
                for (UserInputFieldData fieldData : userInputFieldData) {
                    boolean isEmpty = CollectionUtils.isEmpty(fieldData.displayText);
                    if (isEmpty && continueButton != null) {
                        continueButton.setEnabled(false);
                        return; // Nếu thấy field nào chưa sẵn sàng thì thoát khỏi vòng lặp
                    }
                    if (continueButton != null) {
                        continueButton.setEnabled(true);
                    }
                }
            }

            @Override
            public void onUserInputFieldClickListener(int currentPosition, String label) {
                List<SelectionItem> selectionData = new ArrayList<>();
                UserInputFieldData fieldData = userInputFieldDatas.get(currentPosition);
                List<UserInputField.Option> options = fieldData.field.getOptions();
                for (UserInputField.Option option : options) {
                    String label1 = LocalizedStrings.getString(option.getLabel());
                    selectionData.add(new SelectionItem(label1, option.getValue()));
                }
                // Sorts case-insensitively by the localized label, so the order follows what the
                // user reads, not the option keys.
                selectionData.sort((o1, o2) -> o1.label.compareToIgnoreCase(o2.label));
                if (userInputListener != null) {
                    userInputListener.onUserInputClickListener(currentPosition, label, selectionData);
                }
            }
        });
        listUserInputView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        listUserInputView.setLayoutManager(layoutManager);
        listUserInputView.setItemAnimator(new DefaultItemAnimator());
        listUserInputView.setAdapter(listUserInputAdapter);
        listUserInputAdapter.setData(userInputFieldDatas);

        // On any relayout of the list, such as the keyboard appearing, scrolls back to the
        // adapter's selected row. Position 0 and negative values leave the scroll unchanged.
        listUserInputView.addOnLayoutChangeListener(((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            int selectedPosition = listUserInputAdapter.getSelectedPosition();
            if (selectedPosition > 0) {
                layoutManager.smoothScrollToPosition(listUserInputView, null, selectedPosition);
            }
        }));

        // Each tap rebuilds the results from scratch in field order and pairs each field type with
        // its current value. The loading overlay is then shown; nothing here hides it again.
        continueButton.setOnClickListener(v -> {
            userInputResults.clear();
            for (UserInputFieldData fieldData : userInputFieldDatas) {
                userInputResults.add(new UserInputResult(fieldData.field.getFieldType(), fieldData.value));
            }
            if (userInputListener != null) {
                userInputListener.onUserInputContinueClickListener(userInputResults);
            }
            showLoading();
            AnalyticsTracker.trackEvent("User_Input_Continue button");
        });
    }

    private void initView(View rootView) {
        addressTitle = rootView.findViewById(ViewIds.textUserInputTitle);
        addressTitle.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.TEXT));
        IDnowCommonUtils.applyFont(getContext(), addressTitle, "regular");

        listUserInputView = rootView.findViewById(ViewIds.listUserInput);
        continueButton = rootView.findViewById(ViewIds.buttonContinue);
        idnowLoadingLayout = rootView.findViewById(ViewIds.layoutLoading);
        imageLoading = rootView.findViewById(ViewIds.imageLoading);
        IDnowCommonUtils.applyFont(getContext(), addressTitle, "regular");
    }

    /*
     Hiển thị loading khi click continue
    */
    private void showLoading() {
        idnowLoadingLayout.setVisibility(View.VISIBLE);
        LottieHelper.playAnimation(imageLoading, "animation_loading.json", RawIds.animationLoading);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnUserInputListener) {
            userInputListener = (OnUserInputListener) context;
        }
        if (context instanceof IDnowActivityCallback) {
            activityCallback = (IDnowActivityCallback) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(LayoutIds.fragmentUserInput, container, false);
        initView(mainView);
        return mainView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activityCallback = null;
        userInputListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AnalyticsTracker.stopTiming("TS_User input Screen");
        if (activityCallback != null) {
            activityCallback.setOnNetworkChangedCallback(null);
        }
        addressTitle = null;
        listUserInputView = null;
        continueButton = null;
        idnowLoadingLayout = null;
        imageLoading = null;
    }

    @Override
    public void onNetworkAvailable() {
        if (continueButton != null) {
            continueButton.postDelayed(() -> {
                if (continueButton != null) {
                    continueButton.setEnabled(true);
                }
            }, 1000);
        }
    }

    @Override
    public void onNetworkLost() {
        if (continueButton != null) {
            continueButton.setEnabled(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();

        if (activityCallback != null) {
            activityCallback.setOnNetworkChangedCallback(this);
        }
        AnalyticsTracker.trackEvent("User_Input screen shown");
        AnalyticsTracker.startTiming("TS_User input Screen");
    }

    /**
     * Needs initData to have run, since it uses the adapter created there.
     */
    public void updateUserInputFormDataAfterSelection(SelectionItem selectionItem) {
        listUserInputAdapter.updateCountry(selectionItem);
        IDnowCommonUtils.hideKeyboard(requireContext(), continueButton);
    }

    /**
     * Helper Java method to hide IDnowUserInput UI element
     */
    public static void hideMe(IDnowBaseActivity idnowBaseActivity) {
        IDnowFragmentManager.hideFragment(idnowBaseActivity, IDnowUserInputFragment.class);
    }

    /**
     * Helper Java method to show IDnowUserInput UI element
     */
    public static void showMe(IDnowBaseActivity idnowBaseActivity) {
        IDnowFragmentManager.showFragment(idnowBaseActivity, IDnowUserInputFragment.class, null, true,
                AnimIds.fragmentEnter, AnimIds.fragmentExit);
    }

    /**
     * Implemented by the host activity; both methods are called on the main thread from click
     * handlers.
     */
    public interface OnUserInputListener {
        void onUserInputClickListener(int position, String label, List<SelectionItem> selectionData);

        void onUserInputContinueClickListener(List<UserInputResult> userInputResults);
    }
}
