/*
 * Holds an optional data string that defaults to null, so IadConfig() needs no arguments.
 */
package com.bellera.sdk.core.model

data class IadConfig(val data: String? = null)
