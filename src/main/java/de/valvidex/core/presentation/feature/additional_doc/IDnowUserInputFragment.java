/*
 * Screen that turns the field definitions held by the storage manager into form rows, shows them
 * through IDnowUserInputAdapter and gathers the answers. The hosting activity gets dropdown
 * requests and the final results through OnUserInputListener, and returns a picked option via
 * updateUserInputFormDataAfterSelection. The continue button is enabled only while every field has
 * input, and is also switched by network callbacks registered with the activity between
 * onViewCreated and onDestroyView. onAttach captures the callbacks, onCreateView finds the views,
 * and onViewCreated builds the data and adapter, which need those views.
 */
package de.valvidex.core.presentation.feature.additional_doc;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.additionalDocument.UserInputField;
import de.valvidex.ai.websocket.additionalDocument.UserInputResult;
import de.valvidex.core.data.model.IDnowDataOption;
import de.valvidex.core.data.model.IDnowUserInputFieldData;
import de.valvidex.core.domain.network.OnNetworkChanged;
import de.valvidex.core.domain.storage.IDnowDataStorageManager;
import de.valvidex.core.domain.storage.IDnowStyle;
import de.valvidex.core.domain.storage.IDnowTextData;
import de.valvidex.core.presentation.base.IDnowBaseActivity;
import de.valvidex.core.presentation.base.IDnowFragmentManager;
import de.valvidex.core.presentation.feature.IDnowActivityCallback;
import de.valvidex.core.presentation.views.IDnowPrimaryButton;
import de.valvidex.core.util.IDnowCommonUtils;

import java.util.ArrayList;
import java.util.List;

import app.idnow.support.InsightsTracker;
import app.idnow.support.LottieAnimationHelper;
import app.idnow.support.StringUtils;
import app.idnow.support.FontCache;
import app.idnow.support.ViewInsets;

import app.res.AnimRes;
import app.res.ViewIds;
import app.res.LayoutIds;
import app.res.StringIds;

public class IDnowUserInputFragment extends Fragment implements OnNetworkChanged {

    /**
     * The same list object is handed to the adapter, so typed text and picks land here and the
     * continue button reads them.
     */
    private final List<IDnowUserInputFieldData> userInputFieldDatas = new ArrayList<>();
    /**
     * Cleared and refilled on each continue click.
     */
    private final List<UserInputResult> userInputResults = new ArrayList<>();
    private OnUserInputListener userInputListener;
    private TextView addressTitle;
    private IDnowUserInputAdapter listUserInputAdapter;
    private RecyclerView listUserInputView;
    private IDnowPrimaryButton continueButton;
    private ConstraintLayout idnowLoadingLayout;
    private LottieAnimationView imageLoading;
    private IDnowActivityCallback activityCallback;

    public interface OnUserInputListener {
        void onUserInputClickListener(int postion, String titile, List<IDnowDataOption> options);

        void onUserInputContinueClickListener(List<UserInputResult> userInputResults);
    }

    /**
     * Returns null when the fragment is not currently added.
     */
    public static IDnowUserInputFragment findMe(IDnowBaseActivity baseActivity) {
        Fragment fragment = IDnowFragmentManager.findFragment(baseActivity, IDnowUserInputFragment.class);
        return fragment != null ? (IDnowUserInputFragment) fragment : null;
    }

    public static void hideMe(IDnowBaseActivity baseActivity) {
        IDnowFragmentManager.hideFragment(baseActivity, IDnowUserInputFragment.class);
    }

    /**
     * Needs initView to have run first, since it sets text on the title and button.
     */
    private void initData() {
        String additionDocumentType = IDnowDataStorageManager.getInstance()
                .getAddtionDocumentType();
        // The list outlives the view, so it is cleared to avoid duplicate rows when the view is
        // created again.
        userInputFieldDatas.clear();
        List<UserInputField> userInputFields = IDnowDataStorageManager.getInstance()
                .getUserInputFields();
        if (userInputFields != null) {
            for (UserInputField userInputField : userInputFields) {
                userInputFieldDatas.add(new IDnowUserInputFieldData(userInputField));
            }
        }

        addressTitle.setText(IDnowTextData.getTextFromKey(IDnowTextData.getAdditionDocumentUserInputHeader(additionDocumentType)));
        continueButton.setText(IDnowTextData.getTextFromKey("idnow.platform.documentcapture.v2.userInput.continueButton"));
        listUserInputAdapter = new IDnowUserInputAdapter(getActivity());
        listUserInputAdapter.setUserInputClickListener(new IDnowUserInputAdapter.UserInputClickListener() {
            @Override
            public void onUserFillInputListener(List<IDnowUserInputFieldData> list) {
                IDnowCommonUtils.showKeyboard(requireContext(),
                        listUserInputView);
                // Scans in order and stops at the first empty input with the button disabled, so
                // it stays enabled only if every input is filled; e.g. inputs "A", "", "B" enable
                // after "A", then disable and return. An empty list leaves the button as it was.
                for (IDnowUserInputFieldData inputFieldData : list) {
                    if (StringUtils.isEmptyText(inputFieldData.getUserInput())) {
                        if (continueButton != null) {
                            continueButton.setEnabled(false);
                        }
                        return;
                    } else {
                        if (continueButton != null) {
                            continueButton.setEnabled(true);
                        }
                    }
                }
            }

            @Override
            public void onUserInputFieldClickListener(int position, String title) {
                // Builds picker options from the field's definitions with localised labels and raw
                // values; userInputFieldDatas is the adapter's list, so the adapter's position
                // indexes the same field.
                List<IDnowDataOption> userInputOptions = new ArrayList<>();
                for (UserInputField.Option option : userInputFieldDatas.get(position)
                        .getUserInputField()
                        .getOptions()) {
                    userInputOptions.add(new IDnowDataOption(IDnowTextData.getTextFromKey(option.getLabel()), option.getValue()));
                }
                // Sorted after localising, so order follows the shown text case-insensitively,
                // e.g. "germany", "Austria" gives Austria then germany.
                userInputOptions.sort((o1, o2) -> o1.getLabel()
                        .compareToIgnoreCase(o2.getLabel()));
                if (userInputListener != null) {
                    userInputListener.onUserInputClickListener(position, title, userInputOptions);
                }
            }
        });
        listUserInputView.setHasFixedSize(true);
        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        listUserInputView.setLayoutManager(linearLayoutManager);
        listUserInputView.setItemAnimator(new DefaultItemAnimator());
        listUserInputView.setAdapter(listUserInputAdapter);
        listUserInputAdapter.setData(userInputFieldDatas);

        // On each layout change, such as the list being resized, scrolls back to the selected row;
        // 0 and NO_POSITION (-1) are not scrolled to.
        listUserInputView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            int position = listUserInputAdapter.getSelectedPosition();
            if (position > 0) {
                linearLayoutManager.smoothScrollToPosition(listUserInputView, null, position);
            }
        });

        // Collects each field's type and submitted value in list order, hands them to the
        // listener, then shows the loading overlay, which this class does not hide.
        continueButton.setOnClickListener(view -> {
            userInputResults.clear();
            for (IDnowUserInputFieldData inputFieldData : userInputFieldDatas) {
                userInputResults.add(new UserInputResult(inputFieldData.getUserInputField()
                        .getFieldType(), inputFieldData.getUserValue()));
            }
            if (userInputListener != null) {
                userInputListener.onUserInputContinueClickListener(userInputResults);
            }
            showLoading();
            InsightsTracker.recordEvent2("User_Input_Continue button");
        });
    }

    /**
     * Must run before initData, which uses the views found here.
     */
    private void initView(View view) {
        addressTitle = view.findViewById(ViewIds.addressTitle);
        addressTitle.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.TEXT));
        Typeface typeface = FontCache.loadTypeface(getContext(), "regular");
        if (typeface != null) {
            addressTitle.setTypeface(typeface);
        }
        listUserInputView = view.findViewById(ViewIds.userInputList);
        continueButton = view.findViewById(ViewIds.continueButton);
        idnowLoadingLayout = view.findViewById(ViewIds.loadingLayout);
        imageLoading = view.findViewById(ViewIds.loadingImage);
        Typeface titleTypeface = FontCache.loadTypeface(getContext(), "regular");
        if (titleTypeface != null) {
            addressTitle.setTypeface(titleTypeface);
        }
    }

    private void showLoading() {
        idnowLoadingLayout.setVisibility(View.VISIBLE);
        LottieAnimationHelper.playFromKeyOrRes(imageLoading, "animation_loading.json", StringIds.loadingAnimation);
    }

    public static void showMe(IDnowBaseActivity baseActivity) {
        IDnowFragmentManager.showFragment(baseActivity,
                IDnowUserInputFragment.class,
                null,
                true,
                AnimRes.enterAnimation,
                AnimRes.exitAnimation);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Without this interface on the host, dropdown taps do nothing and continue only shows the
        // loading overlay.
        if (context instanceof OnUserInputListener) {
            userInputListener = (OnUserInputListener) context;
        }

        // The network callback can only be registered when the host implements
        // IDnowActivityCallback.
        if (context instanceof IDnowActivityCallback) {
            activityCallback = (IDnowActivityCallback) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.userInputFragment, container, false);
        initView(view);
        ViewInsets.setupInsets(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops references to the host so the fragment does not hold on to it.
        activityCallback = null;
        userInputListener = null;
    }

    @Override
    public void onDestroyView() {
        // Unregisters the network callback and clears view fields, so later callbacks and delayed
        // tasks see null and do nothing.
        super.onDestroyView();
        InsightsTracker.endEvent("TS_User input Screen");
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
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the views initData needs exist; the network callback is
        // registered after the button is set up.
        initData();
        if (activityCallback != null) {
            activityCallback.setOnNetworkChangedCallback(this);
        }

        InsightsTracker.recordEvent2("User_Input screen shown");
        InsightsTracker.startEvent("TS_User input Screen");
    }

    /**
     * Forwards a picked option to the adapter and closes the keyboard; the adapter exists only
     * after initData, so this is called while the view exists.
     */
    public void updateUserInputFormDataAfterSelection(IDnowDataOption userSelectedInput) {
        listUserInputAdapter.updateCountry(userSelectedInput);
        IDnowCommonUtils.hideKeyboard(requireContext(), continueButton);
    }
}
