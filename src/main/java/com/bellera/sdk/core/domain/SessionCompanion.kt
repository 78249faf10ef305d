/*
 * Declares an empty singleton object in the domain package, with no members or state.
 */
package com.bellera.sdk.core.domain

object SessionCompanion {

}
