/*
 * Holds recording metadata: device and OS fields default from android.os.Build at construction,
 * while the mutable encoding fields start null and are filled in later.
 */
package com.bellera.sdk.core.internal

import android.os.Build

internal data class VideoMetadata(
  val sdkVersion: String = "1.0.2", // SDK version
  val osName: String = "Android",
  val osVersion: String = Build.VERSION.RELEASE + " " + Build.VERSION.CODENAME,
  val deviceModel: String = Build.DEVICE,
  val deviceVendor: String = Build.BRAND,
  var frameRate: Int? = null,
  var bitRate: Int? = null,
  var resolution: Pair<Int?, Int?> = Pair(null, null),
  var mimeType: String? = null,
)
