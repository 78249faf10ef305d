/*
 * Declares an empty singleton object in the internal package, with no members or state.
 */
package com.bellera.sdk.core.internal

object CoreCompanion {

}
