/*
 * Shows a rating prompt. Its "rate now" button opens the host app's store page, opens a configured
 * rating URL, or only closes, depending on IDnowCustomerConfig. setUpView reads the host package
 * name and three config values into fields when the view is created, and onHandleRatingType
 * branches on them later. Every path ends in closeMe, which passes hideRatingPopup a flag. The
 * flag is true only after an external activity launched. It is false for "no thanks", for an
 * unmatched mode and for a launch failure. Removal is left to the host callback or the static
 * hideMe.
 */
package de.valvidex.core.presentation.feature.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import de.valvidex.core.domain.storage.IDnowCustomerConfig;
import de.valvidex.core.domain.storage.IDnowStyle;
import de.valvidex.core.domain.storage.IDnowTextData;
import de.valvidex.core.presentation.base.IDnowBaseActivity;
import de.valvidex.core.presentation.base.IDnowFragmentManager;
import de.valvidex.core.presentation.feature.IDnowActivityCallback;

import app.idnow.support.InsightsTracker;
import app.idnow.support.FontCache;

import app.res.ViewIds;
import app.res.LayoutIds;

public class IDnowRatingPopupFragment extends Fragment {
    private IDnowActivityCallback activityCallback;
    /**
     * These four fields stay null until onCreateView calls setUpView. The click handlers read
     * them, so they depend on that order.
     */
    private String hostAppPackageName;
    private String enabledAppRatingPackageName;
    private String enabledRatingMode;
    private String ratingServiceUrl;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        if (context instanceof IDnowActivityCallback) {
            activityCallback = (IDnowActivityCallback) context;
        }
    }

    private void setUpView(@NonNull View rootView) {
        hostAppPackageName = requireActivity().getApplicationContext().getPackageName();
        // The store branch is taken only when this configured package equals the host package,
        // compared without case.
        enabledAppRatingPackageName = IDnowCustomerConfig.getInstance().getEnabledRatingAppPackageName();
        enabledRatingMode = IDnowCustomerConfig.getInstance().getEnabledRatingMode();
        ratingServiceUrl = IDnowCustomerConfig.getInstance().getServiceRatingUrl();

        TextView title = rootView.findViewById(ViewIds.title);
        // All four labels use the one-argument getTextFromKey, with no fallback text.
        title.setText(IDnowTextData.getTextFromKey("idnow.platform.rating.title"));
        title.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_HEADER));
        TextView message = rootView.findViewById(ViewIds.message);
        message.setText(IDnowTextData.getTextFromKey("idnow.platform.rating.message"));
        message.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.GRAY_1));

        TextView noThanks = rootView.findViewById(ViewIds.negativeButton);
        noThanks.setText(IDnowTextData.getTextFromKey("idnow.platform.rating.button.nothanks"));
        noThanks.setOnClickListener(v -> {
            closeMe(false);
        });
        TextView rateNow = rootView.findViewById(ViewIds.positiveButton);
        rateNow.setText(IDnowTextData.getTextFromKey("idnow.platform.rating.button.ratenow"));
        // onHandleRatingType picks the target and closes the popup itself on every path.
        rateNow.setOnClickListener(v -> onHandleRatingType());

        // Each label asks FontCache for the "regular" font. A null result keeps the layout's
        // typeface.
        Typeface titleTypeface = FontCache.loadTypeface(getContext(), "regular");
        if (titleTypeface != null) {
            title.setTypeface(titleTypeface);
        }
        Typeface messageTypeface = FontCache.loadTypeface(getContext(), "regular");
        if (messageTypeface != null) {
            message.setTypeface(messageTypeface);
        }
        Typeface rateNowTypeface = FontCache.loadTypeface(getContext(), "regular");
        if (rateNowTypeface != null) {
            rateNow.setTypeface(rateNowTypeface);
        }
        Typeface noThanksTypeface = FontCache.loadTypeface(getContext(), "regular");
        if (noThanksTypeface != null) {
            noThanks.setTypeface(noThanksTypeface);
        }
    }


    public static void showMe(IDnowBaseActivity activity) {
        // Uses the short showFragment overload, with no arguments or placement values.
        IDnowFragmentManager.showFragment(activity, IDnowRatingPopupFragment.class);

    }

    public static void hideMe(IDnowBaseActivity activity) {
        IDnowFragmentManager.hideFragment(activity, IDnowRatingPopupFragment.class);

    }

    /**
     * The flag goes unchanged to hideRatingPopup. It is true only from the two launch methods,
     * after startActivity returns.
     */
    private void closeMe(boolean addThreeSeconds) {
        if (activityCallback != null) {
            activityCallback.hideRatingPopup(addThreeSeconds);
        }
    }

    /**
     * Returns null when the manager finds no fragment of this class. Otherwise the result is cast
     * to this type.
     */
    public static IDnowRatingPopupFragment findMe(IDnowBaseActivity activity) {
        IDnowRatingPopupFragment result = null;
        Fragment fragment = IDnowFragmentManager.findFragment(activity, IDnowRatingPopupFragment.class);
        if (fragment != null) {
            result = (IDnowRatingPopupFragment) fragment;
        }
        return result;
    }


    /**
     * The modes are compared without case, so "app" also selects the store. For example, mode
     * "APP" with a different configured package falls to closeMe(false), even when a service URL
     * is set. Mode "SERVICE" with an empty or null URL also closes with false, because
     * TextUtils.isEmpty treats both alike.
     */
    private void onHandleRatingType() {
        if (enabledRatingMode.equalsIgnoreCase("APP")
                && hostAppPackageName.equalsIgnoreCase(enabledAppRatingPackageName)) {
            // openAppOnGooglePlay closes with true once the store opened, or with false on a
            // launch failure.
            openAppOnGooglePlay(hostAppPackageName);
        } else if (enabledRatingMode.equalsIgnoreCase("SERVICE")
                && !TextUtils.isEmpty(ratingServiceUrl)) {
            // This follows the store branch: true once the view intent has started, false if
            // startActivity throws.
            openServiceRating(ratingServiceUrl);
        } else {
            closeMe(false);
        }
    }


    private void openAppOnGooglePlay(String appPackageName) {
        try {
            requireActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            closeMe(true);
        } catch (Exception e) {
            // The exception message is joined straight onto the prefix and recorded, and then the
            // popup closes with false.
            InsightsTracker.recordMessage("Open Rating Error" +  e.getMessage());
            closeMe(false);
        }
    }

    private void openServiceRating(String serviceRatingUrl) {
        try {
            // The configured URL is parsed as-is, and whichever app handles ACTION_VIEW for its
            // scheme is opened.
            requireActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(serviceRatingUrl)));
            closeMe(true);
        } catch (Exception e) {
            InsightsTracker.recordMessage("Open Rating Error" +  e.getMessage());
            closeMe(false);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(
                LayoutIds.ratingPopup, container, false);
        // The views are bound here, before the view is returned. requireActivity works because
        // onCreateView runs after onAttach.
        setUpView(view);
        return  view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleanup references to the activity
        activityCallback = null;

    }
}
