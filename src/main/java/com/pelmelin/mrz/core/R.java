package com.pelmelin.mrz.core;

public final class R {
  private R() {}

  // aapt v1 gives attrs the first type id, so the attrs take the ids the app's R gives them.
  public static final class attr {
    public static int boxColor = res.R.attr.boxColor;

    public static int guidanceIndicatorCornerRadius = res.R.attr.guidanceIndicatorCornerRadius;

    public static int guidanceIndicatorPercentage = res.R.attr.guidanceIndicatorPercentage;

    public static int letterColor = res.R.attr.letterColor;

    public static int overallBoxColor = res.R.attr.overallBoxColor;

    public static int rotation = res.R.attr.rotation;

    public static int showBoxes = res.R.attr.showBoxes;

    public static int showLetters = res.R.attr.showLetters;

    public static int showOverallBox = res.R.attr.showOverallBox;

    public static int shutterSoundEnabled = res.R.attr.shutterSoundEnabled;

    public static int statusUpdateFrequency = res.R.attr.statusUpdateFrequency;

    public static int statusUpdateInterval = res.R.attr.statusUpdateInterval;

    public static int touchToFocusEnabled = res.R.attr.touchToFocusEnabled;

    private attr() {}
  }

  public static final class raw {
    public static int readid_rtfm_model11_v5 = 0x7f110045;

    public static int readid_tflite_model2_v5 = 0x7f110046;

    private raw() {}
  }

  public static final class styleable {
    public static int VIZCaptureView_boxColor = res.R.styleable.VIZCaptureView_boxColor;

    public static int VIZCaptureView_guidanceIndicatorCornerRadius = res.R.styleable.VIZCaptureView_guidanceIndicatorCornerRadius;

    public static int VIZCaptureView_guidanceIndicatorPercentage = res.R.styleable.VIZCaptureView_guidanceIndicatorPercentage;

    public static int VIZCaptureView_letterColor = res.R.styleable.VIZCaptureView_letterColor;

    public static int VIZCaptureView_overallBoxColor = res.R.styleable.VIZCaptureView_overallBoxColor;

    public static int VIZCaptureView_rotation = res.R.styleable.VIZCaptureView_rotation;

    public static int VIZCaptureView_showBoxes = res.R.styleable.VIZCaptureView_showBoxes;

    public static int VIZCaptureView_showLetters = res.R.styleable.VIZCaptureView_showLetters;

    public static int VIZCaptureView_showOverallBox = res.R.styleable.VIZCaptureView_showOverallBox;

    public static int VIZCaptureView_shutterSoundEnabled = res.R.styleable.VIZCaptureView_shutterSoundEnabled;

    public static int VIZCaptureView_statusUpdateFrequency = res.R.styleable.VIZCaptureView_statusUpdateFrequency;

    public static int VIZCaptureView_statusUpdateInterval = res.R.styleable.VIZCaptureView_statusUpdateInterval;

    public static int VIZCaptureView_touchToFocusEnabled = res.R.styleable.VIZCaptureView_touchToFocusEnabled;

    public static int[] VIZCaptureView = res.R.styleable.VIZCaptureView;

    private styleable() {}
  }
}
