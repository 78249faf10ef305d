/*
 * Typed view references for the legacy NFC fragment layout, whose root ViewSwitcher holds an
 * animation child bound as NfcHeaderInstructionBinding and an nfc child bound as
 * LegacyViewNfcBinding. The nested binds run in that order, so the header binding is built before
 * the nfc child is even looked up. inflate inflates detached, optionally attaches to parent, then
 * binds the returned root.
 */
package com.pelmelin.nfc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import androidx.viewbinding.ViewBindings;

import com.pelmelin.nfc.R;

public final class LegacyFragmentNfcBinding {
    public final NfcHeaderInstructionBinding nfcAnimationLayout;
    public final LegacyViewNfcBinding nfcReadLayout;
    private final ViewSwitcher rootView;
    /**
     * Same object as rootView, typed as the switcher that shows one child at a time.
     */
    public final ViewSwitcher nfcReadSwitcher;

    private LegacyFragmentNfcBinding(ViewSwitcher rootView, NfcHeaderInstructionBinding header, LegacyViewNfcBinding nfc, ViewSwitcher switcher) {
        this.rootView = rootView;
        this.nfcAnimationLayout = header;
        this.nfcReadLayout = nfc;
        this.nfcReadSwitcher = switcher;
    }

    public ViewSwitcher getRootView() {
        return this.rootView;
    }

    public View getRoot() {
        return getRootView();
    }

    /**
     * Passing attachToParent true with a null parent throws from addView.
     */
    public static LegacyFragmentNfcBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.readid_legacy_fragment_nfc, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LegacyFragmentNfcBinding bind(View rootView) {
        int id = R.id.animation;
        View animation = ViewBindings.findChildViewById(rootView, id);
        if (animation != null) {
            NfcHeaderInstructionBinding header = NfcHeaderInstructionBinding.bind(animation);
            int i = R.id.nfc;
            View nfc = ViewBindings.findChildViewById(rootView, i);
            if (nfc != null) {
                LegacyViewNfcBinding nfcBinding = LegacyViewNfcBinding.bind(nfc);
                ViewSwitcher viewSwitcher = (ViewSwitcher) rootView;
                return new LegacyFragmentNfcBinding(viewSwitcher, header, nfcBinding, viewSwitcher);
            }
            // Reaching the throw with id unchanged means animation was missing; this assignment
            // makes it report nfc instead.
            id = i;
        }
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
