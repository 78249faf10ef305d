/*
 * Presents a two-page picker where the user first chooses an issuing country and then a document
 * type, and hands the result to the hosting activity. newInstance puts the document-option map in
 * a shared static store and keeps only its index and a feedback flag in the arguments.
 * onViewCreated reads the map back and builds the pager adapter, whose country and document
 * callbacks come back to this fragment. Each page change rewires the search field, header icon and
 * title, and the chosen country code is kept between the two picks until sendManualClassification
 * is called. Network callbacks switch whether the back icon can be clicked.
 */
package de.valvidex.core.ui.main.manual_classification;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.DocumentOption;
import de.valvidex.ai.websocket.DocumentType;
import de.valvidex.core.network.NetworkStateListener;
import de.valvidex.core.store.ArgumentStore;
import de.valvidex.core.ui.IDnowStyle;
import de.valvidex.core.ui.base.IDnowBaseActivity;
import de.valvidex.core.ui.base.IDnowFragmentManager;
import de.valvidex.core.ui.main.IDnowActivityCallback;
import de.valvidex.core.ui.main.abort.IDnowAbortPopupFragment;
import de.valvidex.core.util.AnalyticsTracker;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.RawIds;
import de.valvidex.render.ViewIds;

import java.util.Map;

/**
 * Listens to the pager adapter for selections and to the activity for connectivity changes; it
 * registers for the latter only while its view exists.
 */
public class IDnowManualClassificationFragment extends Fragment implements IDnowManualClassificationPagerAdaper.ItemSelectedListener, NetworkStateListener {

    public static final String TAG = "IDnowManualClassificationFragment";
    /**
     * Static, so every instance of this fragment shares one store; the arguments carry only the
     * long index it returns for each map.
     */
    private static final ArgumentStore argsStore = new ArgumentStore();

    /**
     * Read from the arguments in onCreate; when true, initView shows the not-allowed header and
     * makes the not-listed button visible, which otherwise keeps its layout visibility.
     */
    private boolean isDocumentNotAllowedFeedback;

    private ViewPager viewpager;
    private LottieAnimationView countrySearchIcon;
    private TextView idSelectionTitle;
    private TextView idSelectionHeader;
    private TextView btnCountryNotListed;
    private EditText searchText;
    /**
     * Set by onCountrySelectedListener and cleared to empty when the pager returns to page 0; this
     * is the code sent with the chosen document type.
     */
    private String countryCode;
    /**
     * Shown in the disabled search field while page 1 is visible.
     */
    private String countryName;

    private IDnowManualClassificationPagerAdaper pagerAdapter;
    private Map<String, DocumentOption> unClassificationData;

    private IDnowActivityCallback activityCallback;

    /**
     * The map is not written into the Bundle; argsStore.store returns an index that is saved under
     * document_option_data and looked up again in onViewCreated.
     */
    public static IDnowManualClassificationFragment newInstance(Map<String, DocumentOption> mannualData, boolean isDocNotAllowedFeedback) {
        IDnowManualClassificationFragment fragment = new IDnowManualClassificationFragment();
        Bundle args = new Bundle();
        long index = argsStore.store(mannualData);
        args.putLong("document_option_data", index);
        args.putBoolean("document_not_allowed", isDocNotAllowedFeedback);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assigned only when the host implements the callback; otherwise it stays null and the
        // close button, document selection and network registration do nothing.
        if (context instanceof IDnowActivityCallback) {
            activityCallback = (IDnowActivityCallback) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The containsKey check keeps the default false when the flag is missing.
        if (getArguments() != null && getArguments().containsKey("document_not_allowed")) {
            isDocumentNotAllowedFeedback = getArguments().getBoolean("document_not_allowed");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(LayoutIds.fragmentManualClassification, container, false);
        initView(rootView);
        return rootView;
    }

    private void initView(View view) {
        viewpager = view.findViewById(ViewIds.viewPager);
        countrySearchIcon = view.findViewById(ViewIds.countrySearchIcon);
        idSelectionHeader = view.findViewById(ViewIds.idSelectionHeader);
        btnCountryNotListed = view.findViewById(ViewIds.btnCountryNotListed);
        idSelectionTitle = view.findViewById(ViewIds.idSelectionTitle);
        searchText = view.findViewById(ViewIds.searchText);
        if (isDocumentNotAllowedFeedback) {
            idSelectionHeader.setText(LocalizedStrings.getString("idnow.platform.userfeedback.document.not.allowed.title"));
            btnCountryNotListed.setVisibility(View.VISIBLE);
        } else  {
            idSelectionHeader.setText(LocalizedStrings.getString("idnow.platform.classification.idselection.userfeedback"));
        }
        idSelectionTitle.setText(LocalizedStrings.getString("idnow.platform.classification.idselection.select.issuing.country"));
        searchText.setHint(LocalizedStrings.getString("idnow.platform.classification.idselection.select.issuing.country.hint"));
        btnCountryNotListed.setText(LocalizedStrings.getStringOrDefault(
            "idnow.platform.userfeedback.document.not.allowed.abort", "My country/document is not listed"
        ));
        // The abort popup gets the reason USER_CANCELLATION_DOCUMENT_NOT_ACCEPTED; the cast
        // requires the host activity to be an IDnowBaseActivity.
        btnCountryNotListed.setOnClickListener(view2 -> IDnowAbortPopupFragment.showMe((IDnowBaseActivity) this.requireActivity(), "USER_CANCELLATION_DOCUMENT_NOT_ACCEPTED"));
        countrySearchIcon.setAnimation(RawIds.searchIconAnimation);
        IDnowCommonUtils.applyFont(this.getContext(), idSelectionHeader, "bold");
        IDnowCommonUtils.applyFont(this.getContext(), idSelectionTitle, "bold");
        IDnowCommonUtils.applyFont(this.getContext(), searchText, "regular");
        IDnowCommonUtils.applyFont(this.getContext(), btnCountryNotListed, "medium");
        idSelectionTitle.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY));
        btnCountryNotListed.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY));

        // Kept as a local rather than a field, so onDestroyView does not need to clear it; a tap
        // asks the activity for an abort confirmation.
        LottieAnimationView closeButton = view.findViewById(ViewIds.closeButton);
        LottieHelper.loadAnimation(closeButton, "animation_close.json", RawIds.closeAnimation);
        LottieHelper.setLayerColor(closeButton, "disabledState", IDnowStyle.getColor(IDnowStyle.IDnowColor.BUTTON_GREY));
        closeButton.setContentDescription(LocalizedStrings.getString("idnow.platform.label.close"));
        closeButton.setOnClickListener(view2 -> {
            if (activityCallback != null) {
                activityCallback.showAbortConfirmation();
            }
        });

        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int positon) {
                if (positon == 0) {
                    countrySearchIcon.setAnimation(RawIds.searchIconAnimation);
                    searchText.setEnabled(true);
                    // Clearing the text runs the watcher below, which passes the query on to the
                    // country list only while the pager reports page 0.
                    searchText.setText("");
                    idSelectionTitle.setText(LocalizedStrings.getString("idnow.platform.classification.idselection.select.issuing.country"));
                    countryCode = "";
                } else {
                    countrySearchIcon.setAnimation(RawIds.backIconAnimation);
                    searchText.setEnabled(false);
                    // This setText also runs the watcher, but the page-0 check there keeps the
                    // country name from filtering the list.
                    searchText.setText(countryName);
                    idSelectionTitle.setText(LocalizedStrings.getString("idnow.platform.classification.idselection.issuing.country"));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Filtering applies only to the country page, because on page 1 the field holds
                // the selected name rather than user input.
                if (viewpager.getCurrentItem() == 0) {
                    pagerAdapter.onSearchTextChange(s);
                }
            }
        });

        // The icon works as a back button only on page 1; on page 0 it is the search icon and a
        // tap does nothing.
        countrySearchIcon.setOnClickListener(view1 -> {
            if (viewpager.getCurrentItem() == 1) {
                viewpager.setCurrentItem(0);
            }
        });
    }

    /**
     * Must run after initView, because it sets the adapter on viewpager; the child fragment
     * manager makes the two pages belong to this fragment.
     */
    private void initData() {
        pagerAdapter = new IDnowManualClassificationPagerAdaper(getChildFragmentManager(), unClassificationData);
        pagerAdapter.setItemSelectedListener(this);
        viewpager.setAdapter(pagerAdapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration is undone in onDestroyView, so network events reach this fragment only
        // while its views exist.
        if (activityCallback != null) {
            activityCallback.setOnNetworkChangedCallback(this);
        }
        // The document options live in the static store; the arguments only hold their index.
        unClassificationData = (Map) argsStore.storedData.get(getMyDataIndex());
        initData();
        // The timed event started here is ended in onDestroyView.
        AnalyticsTracker.logEvent("ID_Selection screen shown");
        AnalyticsTracker.startTimedEvent("TS_ID selection Screen");
    }

    private Long getMyDataIndex() {
        // Relies on the arguments set by newInstance; getLong returns 0 when the key is absent.
        return getArguments().getLong("document_option_data");
    }

    @Override
    public void onCountrySelectedListener(int position, String countryCode, String countryName) {
        this.countryCode = countryCode;
        this.countryName = countryName;
        if (!TextUtils.isEmpty(countryCode)) {
            AnalyticsTracker.logEvent("ID_Selection_Continue button");
            viewpager.setCurrentItem(1);
        }
    }

    @Override
    public void onDocumentSelectedListener(int position, DocumentType documentType) {
        if (activityCallback != null) {
            activityCallback.sendManualClassification(countryCode, documentType);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AnalyticsTracker.endTimedEvent("TS_ID selection Screen");
        viewpager = null;
        countrySearchIcon = null;
        idSelectionHeader = null;
        btnCountryNotListed = null;
        idSelectionTitle = null;
        searchText = null;
        if (activityCallback != null) {
            activityCallback.setOnNetworkChangedCallback(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared in onDestroy, after the views, so the activity link lasts as long as the
        // fragment instance.
        activityCallback = null;
    }

    public static void hideMe(IDnowBaseActivity hostActivity) {
        IDnowFragmentManager.hideFragment(hostActivity, IDnowManualClassificationFragment.class);
    }

    @Override
    public void onNetworkLost() {
        if (countrySearchIcon != null) {
            countrySearchIcon.setClickable(false);
        }
    }

    @Override
    public void onNetworkAvailable() {
        // Clicks are re-enabled after a one-second delay; the inner null check covers the view
        // being destroyed during that second.
        if (countrySearchIcon != null) {
            countrySearchIcon.postDelayed(() -> {
                if (countrySearchIcon != null) {
                    countrySearchIcon.setClickable(true);
                }
            }, 1000L);
        }
    }
}
