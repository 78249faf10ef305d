/*
 * Contract for one instruction topic: the fragments to move forward to and back to, the
 * instruction view to show, and per-document-type values for a preferences key plus text and image
 * resource IDs.
 */
package com.pelmelin.core.interfaces;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;

import com.pelmelin.core.animations.InstructionView;
import com.pelmelin.core.configuration.InternalDocumentType;

@Keep
public interface AnimationTopic {
    public Class<? extends Fragment> goToPage();
    public Class<? extends Fragment> goBackToPage();
    public InstructionView getInstructionView(Context context);
    public String getPreferencesKey(InternalDocumentType internalDocumentType);
    public int getTextId(InternalDocumentType internalDocumentType);
    public int getImageId(InternalDocumentType internalDocumentType);
}
