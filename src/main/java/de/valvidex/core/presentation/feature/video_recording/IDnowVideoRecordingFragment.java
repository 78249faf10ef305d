/*
 * Shows one of three full-screen messages about screen recording, chosen by an integer argument.
 * Type 2 explains the screen-capture request, and its button launches the system capture consent.
 * Types 1 (recording failed) and 0 (device check failed) hide the close icon, and their button
 * cancels the ident over REST when an activity callback exists, then tells the abort callback.
 * Views are built in onCreateView and filled in onViewCreated once the argument is read.
 */
package de.valvidex.core.presentation.feature.video_recording;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.data.dto.api.IDnowCancelRequest;
import de.valvidex.core.domain.network.IDnowRestRequestFramework;
import de.valvidex.core.domain.storage.IDnowStyle;
import de.valvidex.core.domain.storage.IDnowTextData;
import de.valvidex.core.presentation.base.IDnowBaseActivity;
import de.valvidex.core.presentation.base.IDnowFragmentManager;
import de.valvidex.core.presentation.feature.IDnowActivityCallback;
import de.valvidex.core.presentation.viewinterface.IDnowAbortCallback;
import de.valvidex.core.presentation.views.IDnowPrimaryButton;

import app.ident.ui.EmptyResponseCallback;

import app.idnow.support.FontCache;
import app.idnow.support.LottieAnimationHelper;
import app.idnow.support.ViewInsets;

import app.res.LayoutIds;
import res.RawIds;
import app.res.ViewIds;

public class IDnowVideoRecordingFragment extends Fragment implements View.OnClickListener {

  private TextView title;
  private TextView message;
  private IDnowPrimaryButton mainBtn;
  private LottieAnimationView abortButton;

  private IDnowAbortCallback abortCallback;
  private IDnowActivityCallback activityCallback;


  /**
   * Stays 0 when there are no arguments or no key, which selects the device-check screen.
   */
  private int fragmentType;

  public static void showMe(IDnowBaseActivity activity, int typeOfFragment) {
    Bundle bundle = new Bundle();
    bundle.putInt("fragment_type", typeOfFragment);
    IDnowFragmentManager.showFragment(activity, IDnowVideoRecordingFragment.class, bundle);
  }

  /**
   * Like the first overload, but places the fragment into the given container with the extra
   * options passed through to the fragment manager.
   */
  public static void showMe(IDnowBaseActivity activity, int containerId, int typeOfFragment) {
    Bundle bundle = new Bundle();
    bundle.putInt("fragment_type", typeOfFragment);
    IDnowFragmentManager.showFragment(activity, containerId, IDnowVideoRecordingFragment.class,
        bundle, true, 0, 0);
  }

  public static void hideMe(IDnowBaseActivity activity) {
    IDnowFragmentManager.hideFragment(activity, IDnowVideoRecordingFragment.class);
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    View view = inflater.inflate(LayoutIds.fragment_video_recording, container, false);

    ViewInsets.setupInsets(view);

    this.title = view.findViewById(ViewIds.title_text);
    Typeface typeface = FontCache.loadTypeface(getContext(), "bold");
    if (typeface != null) {
      title.setTypeface(typeface);
    }

    // The close button is hidden later for types 0 and 1, so it can only be tapped on the type-2
    // screen.
    this.abortButton = view.findViewById(ViewIds.close_button);
    LottieAnimationHelper.playFromKeyOrRes(abortButton, "animation_close.json", RawIds.animation_close);
    abortButton.setContentDescription(IDnowTextData.getTextFromKey("idnow.platform.label.close"));
    abortButton.setOnClickListener(this);

    LottieAnimationView loadingAni = view.findViewById(ViewIds.animation_view);
    LottieAnimationHelper.playWithFallbackKey(
        loadingAni,
        "animation_video_recording.json",
        "video_recording.json",
        RawIds.animation_video_recording
    );

    this.message = view.findViewById(ViewIds.message_text);
    message.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.TEXT));
    typeface = FontCache.loadTypeface(getContext(), "regular");
    if (typeface != null) {
      message.setTypeface(typeface);
    }

    this.mainBtn = view.findViewById(ViewIds.main_button);
    mainBtn.setOnClickListener(this);

    return view;
  }

  @Override
  public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // The type is read here, after onCreateView, so updateData runs with both the views and the
    // type ready.
    if (getArguments() != null) {
      fragmentType = getArguments().getInt("fragment_type");
    }
    updateData();
  }

  private void updateData() {

    // Any value other than 0, 1 or 2 matches no case and keeps the layout's texts.
    switch (fragmentType) {
      // screen capture permission request
      case 2:
        title.setText(
            IDnowTextData.getTextFromKey("idnow.platform.recording.screenCapturePermission.title",
                "Recording permission"));
        message.setText(IDnowTextData.getTextFromKey(
            "idnow.platform.recording.screenCapturePermission.message",
            "We will request to record your screen to comply with local regulations. Please allow permission in the next screen to continue your identification. \n\nAll recorded videos are encryped and transferred securely. They are not stored on your device. Recordings will only be viewed by local authorities in case of audits."));
        mainBtn.setText(IDnowTextData.getTextFromKey(
            "idnow.platform.recording.screenCapturePermission.continueButton", "Continue"));
        break;
      // recording failed
      case 1:
        title.setText(IDnowTextData.getTextFromKey("idnow.platform.recording.error.title", "Sorry"));
        message.setText(IDnowTextData.getTextFromKey("idnow.platform.recording.error.message",
            "We were not able to complete the identification due to not being able to record your screen. Please try again later or with a different device."));
        mainBtn.setText(IDnowTextData.getTextFromKey("idnow.platform.label.close"));
        // The close icon is hidden because the main button already ends the session on this
        // screen.
        abortButton.setVisibility(View.GONE);
        break;
      // device does not meet the requirements
      case 0:
        title.setText(
            IDnowTextData.getTextFromKey("idnow.platform.recording.deviceCheck.title", "Sorry"));
        message.setText(IDnowTextData.getTextFromKey("idnow.platform.recording.deviceCheck.message",
            "Your device does not meet minimum requirements for camera resolution to comply with local regulations for remote identification. Please try again with a different device."));
        mainBtn.setText(IDnowTextData.getTextFromKey("idnow.platform.label.close"));
        abortButton.setVisibility(View.GONE);
        break;
    }
  }

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    // Each callback is captured on its own, so a host may implement either, both or neither.
    if (context instanceof IDnowAbortCallback) {
      this.abortCallback = (IDnowAbortCallback) context;
    }
    if (context instanceof IDnowActivityCallback) {
      this.activityCallback = (IDnowActivityCallback) context;
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    activityCallback = null;
    abortCallback = null;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    this.title = null;
    this.message = null;
    this.mainBtn = null;
    this.abortButton = null;
  }

  @Override
  public void onClick(View v) {
    // Thrown if the fragment is detached when the click arrives.
    final Activity activity = requireActivity();
    if (v.getId() == ViewIds.main_button) {
      switch (fragmentType) {
        case 2:
          MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) activity
              .getSystemService(Context.MEDIA_PROJECTION_SERVICE);
          // Started from the activity, so the result with request code 102 goes to the activity's
          // onActivityResult, not to this fragment.
          activity.startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), 102);
          break;
        case 1:
        case 0:
          // The REST cancel runs only when the host is an activity callback, using the stored
          // token and shortName with an empty cancel request.
          if (activityCallback != null) {
            IDnowOrchestrator instance = IDnowOrchestrator.getInstance();
            IDnowRestRequestFramework.cancelIdent(IDnowOrchestrator.config.token,
                instance.shortName, new IDnowCancelRequest(""), new EmptyResponseCallback());
          }
          if (abortCallback != null) {
            // The local abort runs whether or not the REST cancel was sent, passing an empty
            // reason.
            abortCallback.abortIdent("");
          }
          break;
      }
    } else if (v.getId() == ViewIds.close_button) {
      if (activityCallback != null) {
        // Close asks the activity to confirm rather than aborting directly.
        activityCallback.showAbortConfirmation();
      }
    }
  }

}
