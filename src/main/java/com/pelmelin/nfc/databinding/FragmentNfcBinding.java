/*
 * Holds typed references to the NFC fragment layout, whose root is a ViewSwitcher containing an
 * animation child and an nfc child, each wrapped in its own nested binding. inflate always
 * inflates detached, attaches by hand if asked, then binds the inflated root, so bind sees the
 * same subtree either way. bind looks the two children up by ID in order and throws naming the
 * first one that is absent.
 */
package com.pelmelin.nfc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import androidx.viewbinding.ViewBindings;

import com.pelmelin.nfc.R;

public final class FragmentNfcBinding {
    public final NfcHeaderInstructionBinding header;
    public final NfcContentBinding nfc;
    private final ViewSwitcher rootView;
    /**
     * Same object as rootView, since the layout root is itself the switcher.
     */
    public final ViewSwitcher viewSwitcher;

    private FragmentNfcBinding(ViewSwitcher rootView, NfcHeaderInstructionBinding header, NfcContentBinding nfc, ViewSwitcher switcher) {
        this.rootView = rootView;
        this.header = header;
        this.nfc = nfc;
        this.viewSwitcher = switcher;
    }

    public ViewSwitcher getRootView() {
        return this.rootView;
    }

    public View getRoot() {
        return getRootView();
    }

    public static FragmentNfcBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attach false the inflater returns the layout's own root rather than parent, which
        // is what bind needs; addView then does the attaching.
        View root = inflater.inflate(R.layout.readid_fragment_nfc, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentNfcBinding bind(View rootView) {
        int id = R.id.animation;
        View animation = ViewBindings.findChildViewById(rootView, id);
        if (animation != null) {
            NfcHeaderInstructionBinding header = NfcHeaderInstructionBinding.bind(animation);
            int i = R.id.nfc;
            View nfc = ViewBindings.findChildViewById(rootView, i);
            if (nfc != null) {
                NfcContentBinding nfcBinding = NfcContentBinding.bind(nfc);
                // A root that is not a ViewSwitcher throws ClassCastException here rather than the
                // NullPointerException below.
                ViewSwitcher viewSwitcher = (ViewSwitcher) rootView;
                return new FragmentNfcBinding(viewSwitcher, header, nfcBinding, viewSwitcher);
            }
            // Switches the reported ID so a missing nfc child is named instead of animation.
            id = i;
        }
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
