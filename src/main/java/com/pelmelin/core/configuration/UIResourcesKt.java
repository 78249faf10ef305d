/*
 * Declares a final class with no fields or methods.
 */
package com.pelmelin.core.configuration;

public final class UIResourcesKt {
}
