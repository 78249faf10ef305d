/*
 * Declares a final class named QrCodeKt with no members at all.
 */
package com.pelmelin.core.animations.uikit.images;

public final class QrCodeKt {
}
