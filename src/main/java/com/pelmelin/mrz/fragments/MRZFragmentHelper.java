/*
 * Maps each ReflectionUtils.MRZFragment constant to its fragment class in the MRZ module. A
 * constant with no case throws IllegalStateException naming it, and a null argument fails with
 * NullPointerException at the switch.
 */
package com.pelmelin.mrz.fragments;

import androidx.annotation.Keep;

import com.pelmelin.core.fragments.BaseFragment;
import com.pelmelin.core.utils.ReflectionUtils;

@Keep
public class MRZFragmentHelper {

    public static Class<? extends BaseFragment> getFragmentClass(ReflectionUtils.MRZFragment fragment) {
        switch (fragment) {
            case DOCUMENT_SELECTION:
                return DocumentSelectionFragment.class;
            case MRZ_ANIMATION:
                return MRZAnimationFragment.class;
            case MRZ_HELP:
                return MRZHelpFragment.class;
            case MRZ:
                return MRZFragment.class;
            case MRZ_MANUAL_INPUT:
                return MRZManualInputFragment.class;
            case MRZ_RESULT:
                return MRZResultFragment.class;
            default:
                throw new IllegalStateException("Unknown fragment: " + fragment.name());
        }
    }
}
