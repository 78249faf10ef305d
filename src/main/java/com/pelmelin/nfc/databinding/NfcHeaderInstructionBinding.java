/*
 * Binds a ConstraintLayout holding a header include and an InstructionViewNFC, both required. bind
 * wraps the header in its own binding, looks up the instruction view, casts the root, and throws
 * naming the first missing ID. There is no inflate method, so callers pass an already inflated
 * view, as both fragment bindings do with their animation child.
 */
package com.pelmelin.nfc.databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.pelmelin.core.databinding.ReadidHeaderContainerBinding;
import com.pelmelin.nfc.R;
import com.pelmelin.nfc.animations.InstructionViewNFC;

public final class NfcHeaderInstructionBinding {
    public final ReadidHeaderContainerBinding header;
    public final InstructionViewNFC instructionView;
    private final ConstraintLayout rootLayout;

    private NfcHeaderInstructionBinding(ConstraintLayout rootLayout, ReadidHeaderContainerBinding header, InstructionViewNFC instructionView) {
        this.rootLayout = rootLayout;
        this.header = header;
        this.instructionView = instructionView;
    }

    public ConstraintLayout getRootLayout() {
        return this.rootLayout;
    }

    public View getRoot() {
        return getRootLayout();
    }

    public static NfcHeaderInstructionBinding bind(View rootView) {
        int id = R.id.header;
        View headerView = ViewBindings.findChildViewById(rootView, id);
        if (headerView != null) {
            ReadidHeaderContainerBinding header = ReadidHeaderContainerBinding.bind(headerView);
            int i = R.id.instructionView;
            InstructionViewNFC instructionView = (InstructionViewNFC) ViewBindings.findChildViewById(rootView, i);
            if (instructionView != null) {
                // The root must be a ConstraintLayout or this cast throws ClassCastException.
                return new NfcHeaderInstructionBinding((ConstraintLayout) rootView, header, instructionView);
            }
            // Makes the exception name instructionView when only that second lookup failed.
            id = i;
        }
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
