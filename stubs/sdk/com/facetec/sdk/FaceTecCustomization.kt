// Stand-in for the FaceTec SDK's customization classes (com.facetec:facetec-sdk, not served by any
// registry): only the fields and calls the app makes (ThemeHelper). FaceTecSessionActivity applies
// the overlay, guidance and cancel-button settings to its own plain screen.
package com.facetec.sdk

import android.graphics.Rect
import android.graphics.Typeface

class FaceTecCustomization {
    @JvmField var vocalGuidanceCustomization = FaceTecVocalGuidanceCustomization()
    val overlayCustomization = FaceTecOverlayCustomization()
    val guidanceCustomization = FaceTecGuidanceCustomization()
    val resultScreenCustomization = FaceTecResultScreenCustomization()
    val feedbackCustomization = FaceTecFeedbackCustomization()
    val frameCustomization = FaceTecFrameCustomization()
    val ovalCustomization = FaceTecOvalCustomization()
    val cancelButtonCustomization = FaceTecCancelButtonCustomization()
}

class FaceTecVocalGuidanceCustomization {
    enum class VocalGuidanceMode { NO_VOCAL_GUIDANCE, MINIMAL_VOCAL_GUIDANCE, FULL_VOCAL_GUIDANCE }

    @JvmField var mode = VocalGuidanceMode.MINIMAL_VOCAL_GUIDANCE
}

class FaceTecOverlayCustomization {
    @JvmField var backgroundColor = 0xFFFFFFFF.toInt()
    @JvmField var showBrandingImage = true
    @JvmField var brandingImage = 0
}

class FaceTecGuidanceCustomization {
    @JvmField var backgroundColors = 0xFFFFFFFF.toInt()
    @JvmField var foregroundColor = 0xFF000000.toInt()
    @JvmField var buttonTextNormalColor = 0
    @JvmField var buttonBackgroundNormalColor = 0
    @JvmField var buttonTextHighlightColor = 0
    @JvmField var buttonBackgroundHighlightColor = 0
    @JvmField var buttonTextDisabledColor = 0
    @JvmField var buttonBackgroundDisabledColor = 0
    @JvmField var buttonBorderColor = 0
    @JvmField var buttonBorderWidth = 0
    @JvmField var buttonCornerRadius = 0
    @JvmField var readyScreenOvalFillColor = 0
    @JvmField var readyScreenTextBackgroundColor = 0
    @JvmField var readyScreenTextBackgroundCornerRadius = 0
    @JvmField var retryScreenImageBorderColor = 0
    @JvmField var retryScreenImageBorderWidth = 0
    @JvmField var retryScreenImageCornerRadius = 0
    @JvmField var retryScreenOvalStrokeColor = 0
    @JvmField var retryScreenSlideshowInterval = 0
    @JvmField var enableRetryScreenSlideshowShuffle = false
    @JvmField var headerFont: Typeface? = null
    @JvmField var subtextFont: Typeface? = null
    @JvmField var buttonFont: Typeface? = null
    @JvmField var readyScreenHeaderFont: Typeface? = null
    @JvmField var readyScreenSubtextFont: Typeface? = null
    @JvmField var retryScreenHeaderFont: Typeface? = null
    @JvmField var retryScreenSubtextFont: Typeface? = null
}

class FaceTecResultScreenCustomization {
    @JvmField var backgroundColors = 0
    @JvmField var foregroundColor = 0
    @JvmField var activityIndicatorColor = 0
    @JvmField var customActivityIndicatorRotationInterval = 0
    @JvmField var resultAnimationBackgroundColor = 0
    @JvmField var resultAnimationForegroundColor = 0
    @JvmField var showUploadProgressBar = false
    @JvmField var uploadProgressTrackColor = 0
    @JvmField var uploadProgressFillColor = 0
    @JvmField var messageFont: Typeface? = null
}

class FaceTecFeedbackCustomization {
    @JvmField var backgroundColors = 0
    @JvmField var textColor = 0
    @JvmField var cornerRadius = 0
    @JvmField var elevation = 0
    @JvmField var textFont: Typeface? = null
}

class FaceTecFrameCustomization {
    @JvmField var backgroundColor = 0
    @JvmField var borderColor = 0
    @JvmField var borderWidth = 0
    @JvmField var cornerRadius = 0
    @JvmField var elevation = 0
}

class FaceTecOvalCustomization {
    @JvmField var strokeColor = 0
    @JvmField var progressColor1 = 0
    @JvmField var progressColor2 = 0
}

class FaceTecCancelButtonCustomization {
    enum class ButtonLocation { TOP_LEFT, TOP_RIGHT, CUSTOM, DISABLED }

    @JvmField var customImage = 0
    var location = ButtonLocation.TOP_LEFT
    /** Position and size in dp, used when the location is CUSTOM. */
    var customLocation = Rect(16, 16, 48, 48)
}

enum class FaceTecAuditTrailType { HEIGHT_640, FULL_RESOLUTION }

enum class FaceTecAuditTrailImagesToReturn(internal val count: Int) { ONE(1), UP_TO_SIX(6) }
