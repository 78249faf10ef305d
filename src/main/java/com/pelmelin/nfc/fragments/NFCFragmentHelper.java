/*
 * Maps the ReflectionUtils.NFCFragment constants NFC, NFC_MANUAL_INPUT and NFC_RESULT to their
 * fragment classes. Any other constant throws IllegalStateException naming it.
 */
package com.pelmelin.nfc.fragments;

import androidx.annotation.Keep;

import com.pelmelin.core.fragments.BaseFragment;
import com.pelmelin.core.utils.ReflectionUtils;

@Keep
public class NFCFragmentHelper {

    public static Class<? extends BaseFragment> getFragmentClass(ReflectionUtils.NFCFragment fragment) {
        switch (fragment) {
            case NFC:
                return NFCFragment.class;
            case NFC_MANUAL_INPUT:
                return NFCManualInputFragment.class;
            case NFC_RESULT:
                return NFCResultFragment.class;
            default:
                throw new IllegalStateException("Unknown fragment: " + fragment.name());
        }
    }
}
