/*
 * Singleton AnimationTopic for the MRZ scan step. It names MRZFragment as the next page and gives
 * the instruction image and text resources for each document type. It also supplies the
 * preferences key that InstructionsUtils uses for the "understood" flag and creates an
 * MRZInstructionView. The back destination depends on the MRZ configuration held by ReadIDData.
 */
package com.pelmelin.mrz.components;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;

import com.pelmelin.core.ReadIDData;
import com.pelmelin.core.animations.InstructionView;
import com.pelmelin.core.configuration.InternalDocumentType;
import com.pelmelin.core.configuration.MRZConfiguration;
import com.pelmelin.core.fragments.Cancel;
import com.pelmelin.core.interfaces.AnimationTopic;
import com.pelmelin.mrz.R;
import com.pelmelin.mrz.animations.MRZInstructionView;
import com.pelmelin.mrz.fragments.DocumentSelectionFragment;
import com.pelmelin.mrz.fragments.MRZFragment;

import java.io.Serializable;

@Keep
public class MRZAnimationTopic implements AnimationTopic, Serializable {

    private static AnimationTopic instance;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static AnimationTopic getInstance() {
        if (instance == null) {
            instance = new MRZAnimationTopic();
        }
        return instance;
    }

    private MRZAnimationTopic() {
    }

    @Override
    public Class<? extends Fragment> goToPage() {
        return MRZFragment.class;
    }

    @Override
    public int getImageId(InternalDocumentType documentType) {
        // documentType must not be null, because a switch on a null enum throws
        // NullPointerException. Only VISA and VEHICLE_REGISTRATION have resources; every other
        // type returns 0, which is not a valid resource id.
        switch (documentType) {
            case VISA:
                return R.drawable.readid_static_mrz_visa;
            case VEHICLE_REGISTRATION:
                return R.drawable.readid_static_mrz_vehicle;
            default:
                return 0;
        }
    }

    @Override
    public int getTextId(InternalDocumentType documentType) {
        switch (documentType) {
            case VEHICLE_REGISTRATION:
                return R.string.readid_mrz_vehicle_registration_explanation;
            case VISA:
                return R.string.readid_mrz_visa_explanation;
            default:
                return 0;
        }
    }

    @Override
    public String getPreferencesKey(InternalDocumentType documentType) {
        // The key embeds the enum's string form, so each document type keeps its own flag. For
        // example, VISA gives "preferences_mrz_key_VISA" if the enum keeps its default toString.
        return "preferences_mrz_key_" + documentType;
    }

    @Override
    public Class<? extends Fragment> goBackToPage() {
        MRZConfiguration configuration = ReadIDData.getMRZConfiguration();
        // With more than one shown document type button, back returns to the selection screen.
        // With a null configuration or at most one button, all data is cleared (argument false)
        // and back goes to Cancel.
        if (configuration != null && configuration.getShownDocumentTypeButtons().size() > 1) {
            return DocumentSelectionFragment.class;
        } else {
            ReadIDData.clearAllData(false);
            return Cancel.class;
        }
    }

    @Override
    public InstructionView getInstructionView(Context context) {
        return new MRZInstructionView(context);
    }
}
