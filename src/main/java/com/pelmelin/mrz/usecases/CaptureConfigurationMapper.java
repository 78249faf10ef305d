/*
 * Turns a flow description into a capture request configuration for the VIZ capture library.
 * create picks a builder by the flow's interface type, and a flow matching none of the first three
 * checks goes to the NFC-with-VIZ builder. Each builder sets a name, an option list, an MRZ
 * validation level and an optional manual-capture delay. Some start from a library preset and
 * adjust it; others build the options from scratch. Every builder except the one-page VIZ path
 * uses the requireQR flag, while the one-page path reads its QR need from the flow.
 */
package com.pelmelin.mrz.usecases;

import com.pelmelin.core.configuration.FeatureRequirement;
import com.pelmelin.core.flows.base.Flow;
import com.pelmelin.core.flows.base.NFCWithAccessControlFlowInterface;
import com.pelmelin.core.flows.base.NFCWithVIZBothSidesFlowInterface;
import com.pelmelin.core.flows.base.NFCWithVIZFallbackFlowInterface;
import com.pelmelin.core.flows.base.VIZOnlyBothSidesFlowInterface;
import com.pelmelin.core.flows.base.VIZOnlyOnePageFlowInterface;
import com.pelmelin.mrz.utils.BaseUIMappingExtensionsKt;

import java.util.ArrayList;
import java.util.List;

import nl.galtatia.ocr.vizcapture.api.CaptureRequestConfiguration;
import nl.galtatia.ocr.vizcapture.api.CaptureRequestOption;
import nl.galtatia.ocr.vizcapture.api.MRZValidation;

import kotlin.collections.ArraysKt;

public final class CaptureConfigurationMapper {

  /**
   * The order of checks decides the builder when a flow implements several interfaces. For
   * example, a flow that is both VIZ-only one-page and NFC access control gets the one-page
   * configuration.
   */
  public final CaptureRequestConfiguration create(Flow flow, boolean requireQR) {
    if (flow instanceof VIZOnlyOnePageFlowInterface) {
      return createVizOnlyOnePageConfiguration((VIZOnlyOnePageFlowInterface) flow);
    }
    if (flow instanceof VIZOnlyBothSidesFlowInterface) {
      return createVizOnlyBothSidesConfiguration(requireQR);
    }
    if (flow instanceof NFCWithAccessControlFlowInterface) {
      return createAccessControlConfiguration((NFCWithAccessControlFlowInterface) flow, requireQR);
    }
    return createNfcWithVizConfiguration(flow, requireQR);
  }

  /**
   * True only when both QR and face are NOT_REQUIRED. The MRZ requirement is ignored, and the
   * result is used only to gate fast capture mode.
   */
  private final boolean isQrAndFaceNotRequired(VIZOnlyOnePageFlowInterface flow) {
    return flow.getQRCodeFeatureRequirement() == FeatureRequirement.NOT_REQUIRED && flow.getFaceImageFeatureRequirement() == FeatureRequirement.NOT_REQUIRED;
  }

  private final CaptureRequestConfiguration createAccessControlConfiguration(NFCWithAccessControlFlowInterface flow, boolean requireQr) {
    String name = "NFCWithAccessControlFlow";
    MRZValidation mrzValidation = CaptureRequestConfiguration.ACCESS_CONTROL.getMRZValidation();
    Long timeout = CaptureRequestConfiguration.ACCESS_CONTROL.getAllowManualCaptureAfter();
    // Kotlin's toMutableList returns a new list, so the removals and additions below do not alter
    // the ACCESS_CONTROL preset's array.
    List options = ArraysKt.toMutableList(CaptureRequestConfiguration.ACCESS_CONTROL.getCaptureOptions());
    // Fast capture is dropped whenever a QR code or a personal number is needed. QR options are
    // added only for requireQr, so a flow that only needs a personal number just loses fast mode.
    // remove does nothing if the preset lacks that option.
    if (requireQr || flow.shouldRequirePersonalNumber()) {
      options.remove(CaptureRequestOption.FAST_CAPTURE_MODE);
      if (requireQr) {
        options.add(CaptureRequestOption.REQUIRE_QR_CODE);
        options.add(CaptureRequestOption.ALLOW_DISREGARDING_QR_CODE_REQUIREMENT);
      }
    }
    // The list is converted back to an array in insertion order, so any preset options come before
    // the added QR options.
    return new CaptureRequestConfiguration(name, (CaptureRequestOption[]) options.toArray(new CaptureRequestOption[0]), mrzValidation, timeout);
  }

  private final CaptureRequestConfiguration createVizOnlyOnePageConfiguration(VIZOnlyOnePageFlowInterface flow) {
    String name = "VIZOnlyOnePageFlow";
    MRZValidation mrzValidation = BaseUIMappingExtensionsKt.toMrzValidation(flow.getMRZValidation());
    Long manualCaptureTimer;
    // A negative value means no manual-capture fallback and becomes null. Zero or more is passed
    // through as is, for example -1 gives null and 5000 gives 5000.
    if (flow.allowManualCaptureAfterTimeout() >= 0) {
      manualCaptureTimer = flow.allowManualCaptureAfterTimeout();
    } else {
      manualCaptureTimer = null;
    }
    List options = new ArrayList<>();
    if (flow.shouldRequireNoFingerOnDocument()) {
      options.add(CaptureRequestOption.REQUIRE_NO_FINGER_ON_DOCUMENT);
    }
    if (flow.shouldRequireNoGlareOnDocument()) {
      options.add(CaptureRequestOption.REQUIRE_NO_GLARE_ON_DOCUMENT);
    }
    if (flow.shouldRequireSharpImage()) {
      options.add(CaptureRequestOption.REQUIRE_SHARP_IMAGE);
    }
    // Each feature gets its REQUIRE option unless it is NOT_REQUIRED, and its ALLOW_DISREGARDING
    // option below unless it is REQUIRED. So REQUIRED yields only REQUIRE, NOT_REQUIRED yields
    // only ALLOW_DISREGARDING, and any other value yields both.
    if (flow.getMRZFeatureRequirement() != FeatureRequirement.NOT_REQUIRED) {
      options.add(CaptureRequestOption.REQUIRE_MRZ);
    }
    if (flow.getFaceImageFeatureRequirement() != FeatureRequirement.NOT_REQUIRED) {
      options.add(CaptureRequestOption.REQUIRE_FACE_IMAGE);
    }
    if (flow.getQRCodeFeatureRequirement() != FeatureRequirement.NOT_REQUIRED) {
      options.add(CaptureRequestOption.REQUIRE_QR_CODE);
    }
    if (flow.shouldAllowLoweringQualityRequirements()) {
      options.add(CaptureRequestOption.ALLOW_LOWERING_QUALITY_REQUIREMENTS);
    }
    if (flow.getMRZFeatureRequirement() != FeatureRequirement.REQUIRED) {
      options.add(CaptureRequestOption.ALLOW_DISREGARDING_MRZ_REQUIREMENT);
    }
    if (flow.getFaceImageFeatureRequirement() != FeatureRequirement.REQUIRED) {
      options.add(CaptureRequestOption.ALLOW_DISREGARDING_FACE_IMAGE_REQUIREMENT);
    }
    if (flow.getQRCodeFeatureRequirement() != FeatureRequirement.REQUIRED) {
      options.add(CaptureRequestOption.ALLOW_DISREGARDING_QR_CODE_REQUIREMENT);
    }
    // Fast mode needs both the flow's own switch and no QR or face requirement. An MRZ requirement
    // does not block it.
    if (flow.getFastCaptureMode() && isQrAndFaceNotRequired(flow)) {
      options.add(CaptureRequestOption.FAST_CAPTURE_MODE);
    }
    return new CaptureRequestConfiguration(name, (CaptureRequestOption[]) options.toArray(new CaptureRequestOption[0]), mrzValidation, manualCaptureTimer);
  }

  /**
   * The name is taken from the most specific interface, with both-sides checked before fallback.
   * Any other flow is named as plain NFC with VIZ.
   */
  private final CaptureRequestConfiguration createNfcWithVizConfiguration(Flow flow, boolean requireQr) {
    String name;
    if (flow instanceof NFCWithVIZBothSidesFlowInterface) {
      name = "NFCWithVIZBothSidesFlow";
    } else if (flow instanceof NFCWithVIZFallbackFlowInterface) {
      name = "NFCWithVIZFallbackFlow";
    } else {
      name = "NFCWithVIZFlow";
    }
    // The option set is fixed: full MRZ validation, MRZ required with no way to disregard it, face
    // required but disregardable, and no manual-capture delay (null).
    MRZValidation mrzValidation = MRZValidation.FULL;
    List options = new ArrayList();
    options.add(CaptureRequestOption.REQUIRE_MRZ);
    options.add(CaptureRequestOption.REQUIRE_FACE_IMAGE);
    options.add(CaptureRequestOption.ALLOW_DISREGARDING_FACE_IMAGE_REQUIREMENT);
    options.add(CaptureRequestOption.ALLOW_LOWERING_QUALITY_REQUIREMENTS);
    options.add(CaptureRequestOption.REQUIRE_SHARP_IMAGE);
    options.add(CaptureRequestOption.REQUIRE_NO_GLARE_ON_DOCUMENT);
    options.add(CaptureRequestOption.REQUIRE_NO_FINGER_ON_DOCUMENT);
    if (requireQr) {
      options.add(CaptureRequestOption.REQUIRE_QR_CODE);
      options.add(CaptureRequestOption.ALLOW_DISREGARDING_QR_CODE_REQUIREMENT);
    }
    return new CaptureRequestConfiguration(name, (CaptureRequestOption[]) options.toArray(new CaptureRequestOption[0]), mrzValidation, null);
  }

  private final CaptureRequestConfiguration createVizOnlyBothSidesConfiguration(boolean requireQr) {
    String name = "VIZOnlyBothSidesFlow";
    MRZValidation mrzValidation = CaptureRequestConfiguration.DEFAULT_AUTO.getMRZValidation();
    Long manualCaptureTimer = CaptureRequestConfiguration.DEFAULT_AUTO.getAllowManualCaptureAfter();
    // Starts from a copy of the DEFAULT_AUTO preset's options, validation and manual-capture
    // delay, adding only the QR options when requireQr is true.
    List options = ArraysKt.toMutableList(CaptureRequestConfiguration.DEFAULT_AUTO.getCaptureOptions());
    if (requireQr) {
      options.add(CaptureRequestOption.REQUIRE_QR_CODE);
      options.add(CaptureRequestOption.ALLOW_DISREGARDING_QR_CODE_REQUIREMENT);
    }
    return new CaptureRequestConfiguration(name, (CaptureRequestOption[]) options.toArray(new CaptureRequestOption[0]), mrzValidation, manualCaptureTimer);
  }
}
