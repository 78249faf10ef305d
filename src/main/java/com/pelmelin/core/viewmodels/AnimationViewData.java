package com.pelmelin.core.viewmodels;

import androidx.annotation.Keep;

import com.pelmelin.core.configuration.UIResources;

@Keep
public interface AnimationViewData {

    UIResources getUiResources();

    /**
     * The count of plays for the animation; the allowed range is set by whoever implements this.
     */
    int getPlayCount();
}
