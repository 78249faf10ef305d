/*
 * Empty final class with no fields, methods or constructors declared.
 */
package com.pelmelin.mrz.composables;

public final class ReadIDThemeKt {
}
