package com.pelmelin.mrz.core;

public final class R {
  private R() {}

  public static final class attr {
    public static int boxColor = 0x7f040089;

    public static int guidanceIndicatorCornerRadius = 0x7f040275;

    public static int guidanceIndicatorPercentage = 0x7f040276;

    public static int letterColor = 0x7f040328;

    public static int overallBoxColor = 0x7f0403e8;

    public static int rotation = 0x7f04043a;

    public static int showBoxes = 0x7f040464;

    public static int showLetters = 0x7f040467;

    public static int showOverallBox = 0x7f04046a;

    public static int shutterSoundEnabled = 0x7f040470;

    public static int statusUpdateFrequency = 0x7f0404ab;

    public static int statusUpdateInterval = 0x7f0404ac;

    public static int touchToFocusEnabled = 0x7f040568;

    private attr() {}
  }

  public static final class raw {
    public static int readid_rtfm_model11_v5 = 0x7f110045;

    public static int readid_tflite_model2_v5 = 0x7f110046;

    private raw() {}
  }

  public static final class styleable {
    public static int VIZCaptureView_boxColor;

    public static int VIZCaptureView_guidanceIndicatorCornerRadius = 1;

    public static int VIZCaptureView_guidanceIndicatorPercentage = 2;

    public static int VIZCaptureView_letterColor = 3;

    public static int VIZCaptureView_overallBoxColor = 4;

    public static int VIZCaptureView_rotation = 5;

    public static int VIZCaptureView_showBoxes = 6;

    public static int VIZCaptureView_showLetters = 7;

    public static int VIZCaptureView_showOverallBox = 8;

    public static int VIZCaptureView_shutterSoundEnabled = 9;

    public static int VIZCaptureView_statusUpdateFrequency = 10;

    public static int VIZCaptureView_statusUpdateInterval = 11;

    public static int VIZCaptureView_touchToFocusEnabled = 12;

    public static int[] VIZCaptureView = { 0x7f040089, 0x7f040275, 0x7f040276, 0x7f040328, 0x7f0403e8, 0x7f04043a, 0x7f040464, 0x7f040467, 0x7f04046a, 0x7f040470, 0x7f0404ab, 0x7f0404ac, 0x7f040568 };

    private styleable() {}
  }
}
