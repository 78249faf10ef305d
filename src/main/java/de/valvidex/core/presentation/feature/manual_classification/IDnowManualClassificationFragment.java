/*
 * Shows a two-page picker in which the user first chooses an issuing country and then a document
 * type, and reports that choice to the hosting activity. newInstance parks the country-to-options
 * map in a static BigArgsStore and puts only the returned long index and two flags into the
 * arguments. onCreate reads the flags, and onCreateView builds the views and headline texts for
 * the mode those flags select. onViewCreated reads the map back and builds the pager adapter,
 * which calls onCountrySelectedListener to advance to page 1 and onDocumentSelectedListener to
 * send the country code and type through the activity callback. Network callbacks are registered
 * in onViewCreated and removed in onDestroyView.
 */
package de.valvidex.core.presentation.feature.manual_classification;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.DocumentOption;
import de.valvidex.ai.websocket.DocumentType;
import de.valvidex.ai.websocket.IdDocument;
import de.valvidex.core.data.model.IDnowCountry;
import de.valvidex.core.domain.network.OnNetworkChanged;
import de.valvidex.core.domain.storage.BigArgsStore;
import de.valvidex.core.domain.storage.IDnowDataStorageManager;
import de.valvidex.core.domain.storage.IDnowStyle;
import de.valvidex.core.domain.storage.IDnowTextData;
import de.valvidex.core.presentation.base.IDnowBaseActivity;
import de.valvidex.core.presentation.base.IDnowFragmentManager;
import de.valvidex.core.presentation.feature.IDnowActivityCallback;
import de.valvidex.core.presentation.feature.abort.IDnowAbortPopupFragment;
import de.valvidex.core.presentation.views.IDnowPrimaryButton;

import java.util.Map;

import app.idnow.support.LottieAnimationHelper;
import app.idnow.support.InsightsTracker;
import app.idnow.support.ViewInsets;
import app.idnow.support.FontCache;

import app.res.ViewIds;
import app.res.LayoutIds;
import app.res.StringIds;

public class IDnowManualClassificationFragment extends Fragment implements IDnowManualClassificationPagerAdaper.ItemSelectedListener,
        OnNetworkChanged
{

    public static final String TAG = IDnowManualClassificationFragment.class.getSimpleName();
    private ViewPager viewpager;
    private LottieAnimationView countrySearchIcon;
    private TextView idSelectionHeader;
    private TextView idSelectionDescription;
    private TextView btnCountryNotListed;
    private TextView idSelectionTitle;
    private EditText searchText;
    /**
     * Set by the adapter's country callback and reset to "" whenever page 0 is shown again; it is
     * the code sent along with the chosen document type.
     */
    private String countryCode;
    private String countryName;
    /**
     * Keyed by the string the country list reports; the adapter looks each selection up in this
     * map.
     */
    private Map<String, DocumentOption> unClassificationData;
    private IDnowManualClassificationPagerAdaper pagerAdapter;
    private boolean isDocumentNotAllowedFeedback;
    /**
     * Blocked mode: it shows the quit button, hides the close button and title, is passed to the
     * adapter, and stops document selections from being sent.
     */
    public boolean isDocumentNotAllowedBlockUser;
    private IDnowPrimaryButton quitIdentificationButton;

    private IDnowActivityCallback activityCallback;
    /**
     * Static, so it is shared by every instance; it holds the map between newInstance and
     * onViewCreated so the Bundle carries only a long index.
     */
    private static BigArgsStore argsStore = new BigArgsStore();

    /**
     * Turns a DocumentType name into a localized group label, and falls back to the raw string
     * when it is not an enum name or has no label. For example, "IDCARD_PAPER" and "IDCARD" both
     * give the id-document text, while an unknown name comes back unchanged.
     */
    private String documentTypeReadable (String canonical) {
        DocumentType type = null;
        try {
            // valueOf throws for names outside the enum, and for null; the empty catch keeps type
            // null, so the raw string is returned.
            type = DocumentType.valueOf(canonical);
        } catch (Exception e) {}

        if (type == null) return canonical;

        String key = null;
        switch (type) {
            case IDCARD:
            case IDCARD_PAPER:
                key = "idnow.platform.classification.idselection.typegroup.id.document";
                break;
            case PASSPORT:
                key = "idnow.platform.classification.idselection.idtype.v2.passport";
                break;
            case RESIDENCE_PERMIT:
            case RESIDENCE_PERMIT_PAPER:
                key = "idnow.platform.classification.idselection.typegroup.residence.permit";
                break;
            case DRIVERS_LICENSE:
            case DRIVERS_LICENSE_PAPER:
                key = "idnow.platform.classification.idselection.typegroup.license.driver";
                break;
            // Any other enum constant leaves key null and also returns the raw name.
            default:
                break;
        }

        if (key != null) {
            return IDnowTextData.getTextFromKey(key);
        }
        return canonical;
    }

    /**
     * Looks up an existing instance through the fragment manager and returns null when none is
     * found.
     */
    public static IDnowManualClassificationFragment findMe(IDnowBaseActivity activity) {
        Fragment frag =  IDnowFragmentManager.findFragment(activity, IDnowManualClassificationFragment.class);
        if(frag != null) {
            return  (IDnowManualClassificationFragment) frag;
        }
        return  null;
    }

    /**
     * Assumes arguments were set by newInstance; getLong yields 0 if the key is missing.
     */
    private Long getMyDataIndex () {
        return getArguments().getLong("document_option_data");
    }


    public static void hideMe(IDnowBaseActivity activity) {
        IDnowFragmentManager.hideFragment(activity, IDnowManualClassificationFragment.class);
    }

    /**
     * Requires viewpager from initView and unClassificationData from the store, so it runs only
     * from onViewCreated after both are set. The child fragment manager makes the pages belong to
     * this fragment.
     */
    private void initData() {
        pagerAdapter =
                new IDnowManualClassificationPagerAdaper(getChildFragmentManager(), unClassificationData,isDocumentNotAllowedBlockUser);
        pagerAdapter.setItemSelectedListener(this);
        viewpager.setAdapter(pagerAdapter);
    }

    private void initView(View view) {
        viewpager = view.findViewById(ViewIds.viewpager);
        countrySearchIcon = view.findViewById(ViewIds.country_search_icon);
        idSelectionHeader = view.findViewById(ViewIds.id_selection_header);
        idSelectionDescription = view.findViewById(ViewIds.id_selection_description);
        btnCountryNotListed = view.findViewById(ViewIds.btn_country_not_listed);
        idSelectionTitle = view.findViewById(ViewIds.id_selection_title);
        searchText = view.findViewById(ViewIds.search_text);
        quitIdentificationButton = view.findViewById(ViewIds.quit_identification_button);


        // Three modes, checked in order: blocked user, document-not-allowed feedback, then normal
        // selection. The blocked flag wins when both flags are true.
        if(isDocumentNotAllowedBlockUser) {
            IdDocument feedbackDoc = IDnowDataStorageManager.getInstance().userFeedbackDocument;
            // Fallback text when there is no feedback document, so the description still reads
            // "You scanned a  - , ...".
            String country = " - ";
            if (feedbackDoc != null) {
                String isocode = IDnowDataStorageManager.getInstance().userFeedbackDocument.getCountry();
                // Builds "<country name> - <type label>" from the rejected document. The lookup
                // result is dereferenced without a null check, so an ISO code it cannot resolve
                // would throw.
                country = IDnowCountry.getCountryByISO(isocode).getName() + " - " +
                        documentTypeReadable(IDnowDataStorageManager.getInstance().userFeedbackDocument.getType());
            }
            idSelectionHeader.setText(IDnowTextData.getTextFromKey("idnow.platform.userfeedback.document.not.allowed.blockUser.title", "Document not allowed"));

            // Substitutes the country/type text for the {0} placeholder in either the server text
            // or the default.
            idSelectionDescription.setText(IDnowTextData.getTextFromKey("idnow.platform.userfeedback.document.not.allowed.blockUser.description",
                    "You scanned a {0}, which is currently not accepted for this verification. \nWe only accept the documents below.").replace("{0}", country));

            btnCountryNotListed.setVisibility(View.GONE);
            quitIdentificationButton.setVisibility(View.VISIBLE);

            // The title row is hidden only in blocked mode, although its text is still set below.
            idSelectionTitle.setVisibility(View.GONE);
        } else if (isDocumentNotAllowedFeedback) {
            idSelectionHeader.setText(IDnowTextData.getTextFromKey("idnow.platform.userfeedback.document.not.allowed.title"));

            idSelectionDescription.setText(IDnowTextData.getTextFromKey("idnow.platform.userfeedback.document.not.allowed.description",
                    "You seem to be using a document type that is not accepted for this verification.\n" +
                            "Please select one of the accepted document types from the list below and try again!"));

            btnCountryNotListed.setVisibility(View.VISIBLE);
            quitIdentificationButton.setVisibility(View.GONE);
        } else {
            // Normal mode leaves the visibility of both buttons as the layout defines it.
            idSelectionHeader.setText(IDnowTextData.getTextFromKey("idnow.platform.classification.idselection.userfeedback"));

            idSelectionDescription.setText(IDnowTextData.getTextFromKey("idnow.platform.classification.idselection.userfeedback.description",
                    "Please select your document's issuing country and document type so we can continue."));
        }

        // Initial title for page 0; onPageSelected swaps it between this and the issuing-country
        // text.
        idSelectionTitle.setText(IDnowTextData.getTextFromKey("idnow.platform.classification.idselection.select.issuing.country"));

        searchText.setHint(IDnowTextData.getTextFromKey("idnow.platform.classification.idselection.select.issuing.country.hint"));

        btnCountryNotListed.setText(IDnowTextData.getTextFromKey("idnow.platform.userfeedback.document.not.allowed.abort", "My country/document is not listed"));
        // Both this button and the quit button open the abort popup with the same cancellation
        // reason.
        btnCountryNotListed.setOnClickListener(view1 -> {
            IDnowAbortPopupFragment.showMe((IDnowBaseActivity)requireActivity(), "USER_CANCELLATION_DOCUMENT_NOT_ACCEPTED");
        });
        countrySearchIcon.setAnimation(StringIds.search_animation);

        quitIdentificationButton.setText(IDnowTextData.getTextFromKey("idnow.platform.userfeedback.document.not.allowed.blockUser.abort", "Quit Session"));

        quitIdentificationButton.setOnClickListener(view1 -> IDnowAbortPopupFragment.showMe((IDnowBaseActivity) requireActivity(), "USER_CANCELLATION_DOCUMENT_NOT_ACCEPTED"));

        Typeface tfBold;
        // Each FontCache lookup may return null; the view then keeps the typeface from the layout.
        tfBold = FontCache.loadTypeface(getContext(), "bold");
        if (tfBold !=null)  {
            idSelectionHeader.setTypeface(tfBold);
        }
        Typeface tfRegular;
        tfRegular = FontCache.loadTypeface(getContext(), "regular");
        if (tfRegular !=null)  {
            idSelectionDescription.setTypeface(tfRegular);
        }
        tfBold = FontCache.loadTypeface(getContext(), "bold");
        if (tfBold !=null)  {
            idSelectionTitle.setTypeface(tfBold);
        }
        tfRegular = FontCache.loadTypeface(getContext(), "regular");
        if (tfRegular !=null)  {
            searchText.setTypeface(tfRegular);
        }
        Typeface tfMedium;
        tfMedium = FontCache.loadTypeface(getContext(), "medium");
        if (tfMedium !=null)  {
            btnCountryNotListed.setTypeface(tfMedium);
        }

        idSelectionTitle.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY));
        btnCountryNotListed.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY));
        idSelectionDescription.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.TEXT));

// close button
        LottieAnimationView closeButton = view.findViewById(ViewIds.close_button);

        LottieAnimationHelper.playFromKeyOrRes(closeButton, "animation_close.json", StringIds.close_animation);
        // Tints the animation's "disabledState" layer with the theme's grey button color.
        LottieAnimationHelper.applyColorToLayer(closeButton, "disabledState", IDnowStyle.getColor(IDnowStyle.IDnowColor.BUTTON_GREY));

        closeButton.setContentDescription(IDnowTextData.getTextFromKey("idnow.platform.label.close"));
        // Does nothing when the host activity does not implement IDnowActivityCallback.
        closeButton.setOnClickListener(view1 -> {
            if (activityCallback != null) {
                activityCallback.showAbortConfirmation();
            }
        });
// hidden when the user is blocked
        closeButton.setVisibility(isDocumentNotAllowedBlockUser ? View.INVISIBLE : View.VISIBLE);

        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Going back to the country page re-enables and clears the search field and
                // forgets the chosen country code, so no stale code can be sent.
                if (position == 0) {
                    countrySearchIcon.setAnimation(StringIds.search_animation);
                    searchText.setEnabled(true);
                    searchText.setText("");
                    idSelectionTitle.setText(IDnowTextData.getTextFromKey("idnow.platform.classification.idselection.select.issuing.country"));
                    countryCode = "";
                } else {

                    // On the document page the search field becomes a read-only display of the
                    // chosen country name, and the icon becomes a back arrow.
                    countrySearchIcon.setAnimation(StringIds.back_animation);
                    searchText.setEnabled(false);
                    searchText.setText(countryName);
                    idSelectionTitle.setText(IDnowTextData.getTextFromKey("idnow.platform.classification.idselection.issuing.country"));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i1) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i1) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Search text is forwarded to the country filter only while the country page is
                // current, so text set for display on page 1 does not filter the list.
                if (viewpager.getCurrentItem() == 0) {
                    pagerAdapter.onSearchTextChange(editable);

                }
            }
        });

        // The icon works as a back button only on the document page.
        countrySearchIcon.setOnClickListener(v -> {
            if (viewpager.getCurrentItem() == 1) {
                viewpager.setCurrentItem(0);
            }
        });


    }

    /**
     * Stores the map in the static store instead of the Bundle and passes only the index, along
     * with the two mode flags.
     */
    public static IDnowManualClassificationFragment newInstance(Map<String, DocumentOption> unClassificationData,
                                                                boolean isDocumentNotAllowed,
                                                                boolean isDocumentNotAllowedBlockUser)
    {
        IDnowManualClassificationFragment myFragment = new IDnowManualClassificationFragment();

        Bundle args = new Bundle();
        args.putLong("document_option_data", argsStore.storeData(unClassificationData));
        args.putBoolean("document_not_allowed", isDocumentNotAllowed);
        args.putBoolean("document_not_allowed_block_user", isDocumentNotAllowedBlockUser);
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The callback stays null when the host does not implement the interface, so every use of
        // it checks for null first.
        if(context instanceof IDnowActivityCallback) {
            activityCallback = (IDnowActivityCallback) context;
        }
    }

    @Override
    public void onCountrySelectedListener(int position, String countryCode, String countryName) {
        this.countryCode = countryCode;
        this.countryName = countryName;
        // An empty country code keeps the pager on page 0 and records no event.
        if (!TextUtils.isEmpty(countryCode)) {
            InsightsTracker.recordEvent2("ID_Selection_Continue button");
            viewpager.setCurrentItem(1);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both flags default to false, which selects normal mode.
        if(getArguments() != null) {
            isDocumentNotAllowedFeedback = getArguments().getBoolean("document_not_allowed", false);
            isDocumentNotAllowedBlockUser = getArguments().getBoolean("document_not_allowed_block_user", false);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_manual_classification, container, false);
        ViewInsets.setupInsets(view);
        initView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropped here because onAttach sets it again on the next attach.
        activityCallback = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        InsightsTracker.endEvent("TS_ID selection Screen");
        // Clearing the icon reference makes the network callbacks below do nothing once the view
        // is gone.
        viewpager = null;
        countrySearchIcon = null;
        idSelectionHeader = null;
        btnCountryNotListed = null;
        idSelectionTitle = null;
        searchText = null;
        if(activityCallback != null) {
            // Unregisters this fragment as the network listener, pairing with the registration in
            // onViewCreated.
            activityCallback.setOnNetworkChangedCallback(null);
        }
    }

    @Override
    public void onDocumentSelectedListener(int position, DocumentType data) {
        // Blocked users can browse the list, but their selection is never sent.
        if(activityCallback != null && !isDocumentNotAllowedBlockUser)
            activityCallback.sendManualClassification(countryCode, data);
    }

    @Override
    public void onNetworkAvailable() {
        if(countrySearchIcon != null) {
            // Re-enables the icon 1000 ms after the network returns. The second null check covers
            // a view destroyed during that delay.
            countrySearchIcon.postDelayed(() -> {
                if(countrySearchIcon != null) {
                    countrySearchIcon.setClickable(true);
                }
            }, 1000);

        }
    }

    @Override
    public void onNetworkLost() {
        // While offline the icon cannot be clicked, so the user cannot go back to the country
        // page.
        if(countrySearchIcon != null) {
            countrySearchIcon.setClickable(false);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(activityCallback != null) {
            activityCallback.setOnNetworkChangedCallback(this);
        }
        // Unchecked cast of the map stored by newInstance, read back with the index from the
        // arguments.
        unClassificationData = (Map<String, DocumentOption>) argsStore.retryData(getMyDataIndex());
        initData();
        InsightsTracker.recordEvent2("ID_Selection screen shown");
        // Timed event ended in onDestroyView.
        InsightsTracker.startEvent("TS_ID selection Screen");
    }

}
