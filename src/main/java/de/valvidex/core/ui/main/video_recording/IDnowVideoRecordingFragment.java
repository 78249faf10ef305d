/*
 * Shows one of three full screens about screen recording, chosen by an int type that showMe stores
 * in the fragment arguments under "fragment_type". onCreateView binds and styles the views, and
 * onViewCreated reads the type and calls updateData to fill the title, message and button. onClick
 * branches on the same type: 0 and 1 end the identification through the host callbacks, while 2
 * launches the system screen-capture consent. The host is reached only through the two callback
 * interfaces captured in onAttach and cleared in onDestroy.
 */
package de.valvidex.core.ui.main.video_recording;

import android.app.Activity;
import android.content.Context;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.ui.IDnowStyle;
import de.valvidex.core.ui.base.IDnowBaseActivity;
import de.valvidex.core.ui.base.IDnowFragmentManager;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.ui.main.IDnowActivityCallback;
import de.valvidex.core.ui.viewinterface.IDnowAbortCallback;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.render.ViewIds;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.RawIds;

/**
 * Displays a screen around the screen video recording in three flavours
 * 0. Device check failed
 * 1. Recording failed
 * 2. Permission request for the screen video recording
 */
public class IDnowVideoRecordingFragment extends Fragment implements View.OnClickListener {

	private TextView title;
	private TextView message;
	private IDnowPrimaryButton mainBtn;
	private LottieAnimationView abortButton;
	/**
	 * Screen type from the arguments. It stays 0, the device-check screen, when there are no
	 * arguments, and getInt also returns 0 when the key is missing.
	 */
	private int fragmentType;

	/**
	 * Both are taken from the same host context in onAttach. Each stays null when the host does
	 * not implement its interface.
	 */
	private IDnowAbortCallback abortCallback;
	private IDnowActivityCallback activityCallback;

	public IDnowVideoRecordingFragment() {
	}

	/**
	 * Shows the fragment with the given screen type
	 *
	 * @param activity host activity
	 * @param type     screen type
	 */
	public static void showMe(IDnowBaseActivity activity, int type) {
		Bundle args = new Bundle();
		args.putInt("fragment_type", type);
		// Uses the manager's default placement. The type in the bundle alone decides which screen
		// appears.
		IDnowFragmentManager.showFragment(activity, IDnowVideoRecordingFragment.class, args);
	}

	/**
	 * Shows the fragment with the given screen type in the given container
	 *
	 * @param activity  host activity
	 * @param container container view id
	 * @param type      screen type
	 */
	public static void showMe(IDnowBaseActivity activity, int container, int type) {
		Bundle args = new Bundle();
		args.putInt("fragment_type", type);
		// Places the fragment into the given container view instead of the default one, with the
		// same type bundle.
		IDnowFragmentManager.showFragment(activity, container, IDnowVideoRecordingFragment.class, args, true, 0, 0);
	}

    /**
     * Hides the fragment from activity
     *
     * @param activity host activity
     */
    public static void hideMe(IDnowBaseActivity activity) {
        IDnowFragmentManager.hideFragment(activity, IDnowVideoRecordingFragment.class);
    }

	/**
	 * Updates the screen according to the intent (type) it was opened
	 */
	private void updateData() {
		// Types other than 0, 1 and 2 leave the layout's texts in place. Only 0 and 1 hide the
		// close animation, so on the error screens the main button is the way out, while the
		// permission screen keeps it.
		switch (fragmentType) {
			case 0: // device check failed
				this.title.setText(LocalizedStrings.get("idnow.platform.recording.deviceCheck.title", "Sorry"));
				this.message.setText(LocalizedStrings.get("idnow.platform.recording.deviceCheck.message", "Your device does not meet minimum requirements for camera resolution to comply with local regulations for remote identification. Please try again with a different device."));
				this.mainBtn.setText(LocalizedStrings.get("idnow.platform.label.close"));
				this.abortButton.setVisibility(View.GONE);
				break;
			case 1: // recording failed
				this.title.setText(LocalizedStrings.get("idnow.platform.recording.error.title", "Sorry"));
				this.message.setText(LocalizedStrings.get("idnow.platform.recording.error.message", "We were not able to complete the identification due to not being able to record your screen. Please try again later or with a different device."));
				this.mainBtn.setText(LocalizedStrings.get("idnow.platform.label.close"));
				this.abortButton.setVisibility(View.GONE);
				break;
			case 2: // permission request
				this.title.setText(LocalizedStrings.get("idnow.platform.recording.screenCapturePermission.title", "Recording permission"));
				this.message.setText(LocalizedStrings.get("idnow.platform.recording.screenCapturePermission.message",
						"We will request to record your screen to comply with local regulations. Please allow permission in the next screen to continue your identification. \n\nAll recorded videos are encryped and transferred securely. They are not stored on your device. Recordings will only be viewed by local authorities in case of audits."));
				this.mainBtn.setText(LocalizedStrings.get("idnow.platform.recording.screenCapturePermission.continueButton", "Continue"));
				break;
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof IDnowAbortCallback) {
			this.abortCallback = (IDnowAbortCallback) context;
		}

		if (context instanceof IDnowActivityCallback) {
			this.activityCallback = (IDnowActivityCallback) context;
		}
	}

	@Override
	public void onClick(View v) {
		// Fetched first because case 2 needs it both for the system service and for starting the
		// consent screen.
		Activity activity = this.requireActivity();
		if (v.getId() == ViewIds.S2) {
			switch (this.fragmentType) {
				case 0:
				case 1:
					// The orchestrator call runs only when the host is an activity callback.
					// abortIdent then runs separately with an empty reason when the host is an
					// abort callback, so one tap can trigger both.
					if (this.activityCallback != null) {
						IDnowOrchestrator.getInstance().j("");
					}
					if (this.abortCallback != null) {
						this.abortCallback.abortIdent("");
					}
					break;
				case 2:
					MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
					// Started on the activity, not the fragment, so the result with request code
					// 102 arrives in the activity's onActivityResult. This fragment does nothing
					// with the outcome.
					activity.startActivityForResult(manager.createScreenCaptureIntent(), 102);
					break;
			}
		} else if (v.getId() == ViewIds.Y1) {
			// The close animation defers to the host's abort confirmation instead of aborting at
			// once.
			if (this.activityCallback != null) {
				this.activityCallback.showAbortConfirmation();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(LayoutIds.b0, container, false);

		// Title
		this.title = fragmentView.findViewById(ViewIds.f5);
		IDnowCommonUtils.applyFont(this.getContext(), this.title, "bold");

		// Abort button
		this.abortButton = fragmentView.findViewById(ViewIds.Y1);
		LottieHelper.setAnimation(this.abortButton, "animation_close.json", RawIds.j);
		this.abortButton.setContentDescription(LocalizedStrings.get("idnow.platform.label.close"));
		this.abortButton.setOnClickListener(this);

		// Animation
		LottieAnimationView animation = fragmentView.findViewById(ViewIds.j);
		// Passes two asset names and a raw resource to the helper, which picks what the animation
		// shows.
		LottieHelper.setAnimationWithFallback(animation, "animation_video_recording.json", "video_recording.json", RawIds.Z);

		// Message
		this.message = fragmentView.findViewById(ViewIds.W2);
		this.message.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.TEXT));
		IDnowCommonUtils.applyFont(this.getContext(), this.message, "regular");

		// Button
		this.mainBtn = fragmentView.findViewById(ViewIds.S2);
		this.mainBtn.setOnClickListener(this);

		return fragmentView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the host references so that a destroyed fragment instance holds no activity.
		this.activityCallback = null;
		this.abortCallback = null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Released together with the view. updateData and onClick only run while a view exists.
		this.title = null;
		this.message = null;
		this.mainBtn = null;
		this.abortButton = null;
	}

	@Override
	public void onViewCreated(View rootView, Bundle savedInstanceState) {
		super.onViewCreated(rootView, savedInstanceState);
		// Read here, before updateData, each time a view is created. Fragment arguments survive
		// recreation, so the same screen returns after a configuration change.
		if (this.getArguments() != null) {
			this.fragmentType = this.getArguments().getInt("fragment_type");
		}
		this.updateData();
	}
}
