/*
 * Creates a fresh, empty accessibility event through one static call.
 */
package com.pelmelin.core.utils;

import android.view.accessibility.AccessibilityEvent;

public abstract class AccessibilityEventFactory {
    public static AccessibilityEvent createEvent() {
        return new AccessibilityEvent();
    }
}
