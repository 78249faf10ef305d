/*
 * Shows a quit confirmation with a close animation, a "try another method" button and a "quit"
 * button. showMe stores a container id in the arguments under "root_view" and uses it for
 * placement when it is nonzero. onViewCreated reads the id back into a field before setUpView
 * runs. Close and alternative-method taps go to the host's IDnowUnifiedQuitFragmentCallback,
 * captured in onAttach. The quit button hides this fragment itself and asks the activity to show
 * simple abort choices with the same container id.
 */
package de.valvidex.core.presentation.feature.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.core.domain.storage.IDnowStyle;
import de.valvidex.core.domain.storage.IDnowTextData;
import de.valvidex.core.presentation.base.IDnowBaseActivity;
import de.valvidex.core.presentation.base.IDnowFragmentManager;
import de.valvidex.core.util.IDnowCommonUtils;

import app.idnow.support.LottieAnimationHelper;
import app.idnow.support.FontCache;

import app.res.ViewIds;
import app.res.LayoutIds;
import app.res.StringIds;

public class IDnowUnifiedQuitFragment extends Fragment {
    private IDnowUnifiedQuitFragmentCallback callback;
    /**
     * Holds a container id as an int, not a View. It stays 0 when no arguments exist or when
     * showMe was given 0.
     */
    private int rootView;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        if (context instanceof IDnowUnifiedQuitFragmentCallback) {
            callback = (IDnowUnifiedQuitFragmentCallback) context;
        }

    }

    private void setUpView(@NonNull View rootView) {
        // The close control is a Lottie view. playFromKeyOrRes gets both an asset name and a
        // string resource id, and the "disabledState" layer is recolored to the style's button
        // grey.
        LottieAnimationView exitButton = rootView.findViewById(ViewIds.closeButton);
        LottieAnimationHelper.playFromKeyOrRes(exitButton, "animation_close.json", StringIds.closeAnimation);
        LottieAnimationHelper.applyColorToLayer(exitButton, "disabledState", IDnowStyle.getColor(IDnowStyle.IDnowColor.BUTTON_GREY));
        // The content description gives this icon-only control a readable label.
        exitButton.setContentDescription(IDnowTextData.getTextFromKey("idnow.platform.label.close"));

        exitButton.setOnClickListener(v -> {
            if (callback != null) {
                callback.unifiedQuitCancelAbortProcess();
            }
        });

        TextView titleTextView = rootView.findViewById(ViewIds.quitTitle);
        // The title and both buttons use the "medium" font and the description uses "regular". A
        // null typeface keeps the layout's own.
        Typeface mediumTypeface = FontCache.loadTypeface(getContext(), "medium");
        if (mediumTypeface != null) {
            titleTextView.setTypeface(mediumTypeface);
        }
        titleTextView.setText(IDnowTextData.getTextFromKey("idnow.platform.unified.quit.alert.title", "Quit identification?"));

        TextView descTextView = rootView.findViewById(ViewIds.quitDescription);
        Typeface regularTypeface = FontCache.loadTypeface(getContext(), "regular");
        if (regularTypeface != null) {
            descTextView.setTypeface(regularTypeface);
        }
        descTextView.setText(IDnowTextData.getTextFromKey("idnow.platform.unified.quit.alert.desc", "You may also try a different verification method."));

        TextView tryAlternativeMethodButton = rootView.findViewById(ViewIds.tryOtherMethodButton);
        Typeface tryAlternativeMethodTypeface = FontCache.loadTypeface(getContext(), "medium");
        if (tryAlternativeMethodTypeface != null) {
            tryAlternativeMethodButton.setTypeface(tryAlternativeMethodTypeface);
        }
        tryAlternativeMethodButton.setText(IDnowTextData.getTextFromKey("idnow.platform.unified.quit.alert.try.other", "Try another method"));
        TextView quitButton = rootView.findViewById(ViewIds.quitButton);
        Typeface quitButtonTypeface = FontCache.loadTypeface(getContext(), "medium");
        if (quitButtonTypeface != null) {
            quitButton.setTypeface(quitButtonTypeface);
        }
        quitButton.setText(IDnowTextData.getTextFromKey("idnow.platform.unified.quit.alert.quit", "Quit"));

        tryAlternativeMethodButton.setOnClickListener(v -> {
            if (callback != null) {
                callback.unifiedQuitAbortForAlternativeMethod();
            }
        });

        quitButton.setOnClickListener(v -> {
            // The cast requires the host to be an IDnowBaseActivity. showMe accepts only that
            // type.
            IDnowBaseActivity activity = (IDnowBaseActivity) requireActivity();
            IDnowUnifiedQuitFragment.hideMe(activity);
            // this.rootView is needed here, because inside setUpView the name rootView means the
            // View parameter, not the int field. The fragment is hidden first, and the abort
            // choices then get the same container id.
            activity.showSimpleAbortChoices(activity, this.rootView);
        });


        // Both buttons get 5 on the left and right and 4 on the top and bottom, each passed
        // through dpToPx with the current context.
        tryAlternativeMethodButton.setPadding(IDnowCommonUtils.dpToPx(requireContext(), 5), IDnowCommonUtils.dpToPx(requireContext(), 4), IDnowCommonUtils.dpToPx(requireContext(), 5), IDnowCommonUtils.dpToPx(requireContext(), 4));
        quitButton.setPadding(IDnowCommonUtils.dpToPx(requireContext(), 5), IDnowCommonUtils.dpToPx(requireContext(), 4), IDnowCommonUtils.dpToPx(requireContext(), 5), IDnowCommonUtils.dpToPx(requireContext(), 4));
    }

    public static void showMe(IDnowBaseActivity activity, int rootView) {
        Bundle args = new Bundle();
        args.putInt("root_view", rootView);

        // A zero id selects the overload without a container id. The args are passed either way,
        // so onViewCreated reads 0 in that case.
        if (rootView != 0) {
            IDnowFragmentManager.showFragment(activity, rootView, IDnowUnifiedQuitFragment.class, args, true, 0, 0);
        } else {
            IDnowFragmentManager.showFragment(activity, IDnowUnifiedQuitFragment.class, args);
        }
    }

    public static void hideMe(IDnowBaseActivity activity) {
        IDnowFragmentManager.hideFragment(activity, IDnowUnifiedQuitFragment.class);
    }

    public static IDnowUnifiedQuitFragment findMe(IDnowBaseActivity activity) {
        // Casting null is allowed, so this returns null when no such fragment is found.
        return (IDnowUnifiedQuitFragment) IDnowFragmentManager.findFragment(activity, IDnowUnifiedQuitFragment.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(
                LayoutIds.unifiedQuit, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The id is read before setUpView, so the field is set before the quit listener that uses
        // it is attached.
        if (getArguments() != null) {
            this.rootView = getArguments().getInt("root_view");
        }
        setUpView(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleanup references to the activity
        callback = null;

    }

    /**
     * The host activity implements this interface. It has no quit method, because the quit button
     * calls IDnowBaseActivity directly.
     */
    public interface IDnowUnifiedQuitFragmentCallback {
        void unifiedQuitCancelAbortProcess();

        void unifiedQuitAbortForAlternativeMethod();
    }
}
