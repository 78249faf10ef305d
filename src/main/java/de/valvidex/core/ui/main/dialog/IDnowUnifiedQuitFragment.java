/*
 * Shows a quit confirmation with an animated close button, a "try another method" button and a
 * "quit" button. Close and try-other are reported to the host activity through
 * IDnowUnifiedQuitFragmentCallback, which onAttach picks up and onDestroy clears. Quit hides this
 * fragment itself and asks the host IDnowBaseActivity to show its simple abort choices. The
 * "root_view" argument that showMe stores is passed along with that request.
 */
package de.valvidex.core.ui.main.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.core.ui.IDnowStyle;
import de.valvidex.core.ui.base.IDnowBaseActivity;
import de.valvidex.core.ui.base.IDnowFragmentManager;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.RawIds;
import de.valvidex.render.ViewIds;

public class IDnowUnifiedQuitFragment extends Fragment {

    /**
     * Null when the host activity does not implement the interface. Close and try-other then do
     * nothing.
     */
    private IDnowUnifiedQuitFragmentCallback callback;

    /**
     * Despite its name, this holds the container id passed to showMe, not a view. It is 0 when
     * none was given.
     */
    private int rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.unifiedQuit, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IDnowUnifiedQuitFragmentCallback) {
            callback = (IDnowUnifiedQuitFragmentCallback) context;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        callback = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            // getInt returns 0 when the key is absent, which matches the no-container case in
            // showMe.
            rootView = getArguments().getInt("root_view");
        }
        setUpView(view);
    }

    private void setUpView(View view) {
        LottieAnimationView closeButton = view.findViewById(ViewIds.closeButton);
        LottieHelper.setAnimation(closeButton, "animation_close.json", RawIds.closeAnimation);
        // Colours the part of the animation keyed "disabledState" with the style's BUTTON_GREY.
        LottieHelper.setColor(closeButton, "disabledState", IDnowStyle.getColor(IDnowStyle.IDnowColor.BUTTON_GREY));
        // The animation has no text, so a localised content description labels it for
        // accessibility services.
        closeButton.setContentDescription(LocalizedStrings.getString("idnow.platform.label.close"));
        closeButton.setOnClickListener(v -> {
            if (callback != null) {
                callback.unifiedQuitCancelAbortProcess();
            }
        });

        TextView title = view.findViewById(ViewIds.quitTitleText);
        IDnowCommonUtils.applyFont(getContext(), title, "medium");
        title.setText(LocalizedStrings.getString("idnow.platform.unified.quit.alert.title", "Quit identification?"));

        TextView desc = view.findViewById(ViewIds.quitDescText);
        IDnowCommonUtils.applyFont(getContext(), desc, "regular");
        desc.setText(LocalizedStrings.getString("idnow.platform.unified.quit.alert.desc", "You may also try a different verification method."));

        TextView tryOtherButton = view.findViewById(ViewIds.tryOtherButton);
        IDnowCommonUtils.applyFont(getContext(), tryOtherButton, "medium");
        tryOtherButton.setText(LocalizedStrings.getString("idnow.platform.unified.quit.alert.try.other", "Try another method"));

        TextView quitButton = view.findViewById(ViewIds.quitButton);
        IDnowCommonUtils.applyFont(getContext(), quitButton, "medium");
        quitButton.setText(LocalizedStrings.getString("idnow.platform.unified.quit.alert.quit", "Quit"));

        tryOtherButton.setOnClickListener(v -> {
            if (callback != null) {
                callback.unifiedQuitAbortForAlternativeMethod();
            }
        });

        quitButton.setOnClickListener(v -> {
            // The host must be an IDnowBaseActivity, and requireActivity throws if the fragment is
            // detached.
            IDnowBaseActivity activity = (IDnowBaseActivity) requireActivity();
            // The fragment hides itself before the choices appear. The same container id is
            // forwarded so the abort choices can target the container this popup used.
            IDnowUnifiedQuitFragment.hideMe(activity);
            activity.showSimpleAbortChoices(activity, rootView);
        });

        // Both buttons get 5 dp horizontal and 4 dp vertical padding, converted to pixels for the
        // current context.
        tryOtherButton.setPadding(IDnowCommonUtils.dpToPx(requireContext(), 5), IDnowCommonUtils.dpToPx(requireContext(), 4), IDnowCommonUtils.dpToPx(requireContext(), 5), IDnowCommonUtils.dpToPx(requireContext(), 4));
        quitButton.setPadding(IDnowCommonUtils.dpToPx(requireContext(), 5), IDnowCommonUtils.dpToPx(requireContext(), 4), IDnowCommonUtils.dpToPx(requireContext(), 5), IDnowCommonUtils.dpToPx(requireContext(), 4));
    }

    public static IDnowUnifiedQuitFragment findMe(IDnowBaseActivity hostActivity) {
        // A null from findFragment passes through the cast as null.
        return (IDnowUnifiedQuitFragment) IDnowFragmentManager.findFragment(hostActivity, IDnowUnifiedQuitFragment.class);
    }

    public static void hideMe(IDnowBaseActivity hostActivity) {
        IDnowFragmentManager.hideFragment(hostActivity, IDnowUnifiedQuitFragment.class);
    }

    public static void showMe(IDnowBaseActivity hostActivity, int containerId) {
        Bundle bundle = new Bundle();
        // The bundle always carries the id, so rootView also ends up 0 when showMe is called with
        // 0.
        bundle.putInt("root_view", containerId);
        // A containerId of 0 means no explicit container. For example, showMe(activity, 0) takes
        // the second branch, which passes only the class and bundle.
        if (containerId != 0) {
            IDnowFragmentManager.showFragment(hostActivity, containerId, IDnowUnifiedQuitFragment.class, bundle, true, 0, 0);
        } else {
            IDnowFragmentManager.showFragment(hostActivity, IDnowUnifiedQuitFragment.class, bundle);
        }
    }

    /**
     * Implemented by the host activity. Quit does not go through this interface but calls the
     * activity directly.
     */
    public interface IDnowUnifiedQuitFragmentCallback {
        void unifiedQuitCancelAbortProcess();

        void unifiedQuitAbortForAlternativeMethod();
    }

}
