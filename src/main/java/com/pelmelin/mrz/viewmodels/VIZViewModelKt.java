/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package com.pelmelin.mrz.viewmodels;

public final class VIZViewModelKt {
}
