/*
 * The class declares no members, so there is nothing here to call.
 */
package com.pelmelin.mrz.fragments;

public final class VIZAnimationFragmentKt {
}
