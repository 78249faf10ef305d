/*
 * Lets a host supply its own header view, inside a given container, for each flow screen.
 */
package com.pelmelin.core.interfaces;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;

import com.pelmelin.core.results.Screen;

@Keep
public interface UIViewOverrides {

    View getHeaderOverride(ViewGroup container, Screen screen);
}
