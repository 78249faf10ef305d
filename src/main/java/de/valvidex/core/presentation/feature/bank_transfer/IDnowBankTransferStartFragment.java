/*
 * Shows the landing screen of the bank transfer step: an animation, a title, a message, a continue
 * button and a close button. If the host activity implements IDnowActivityCallback, tapping
 * continue sends it BANKTRANSFER_START and tapping close asks it to confirm the abort. The
 * fragment is registered for network changes from onViewCreated until onDestroyView. Losing the
 * network disables continue and shows an alert, and getting it back enables the button again.
 * onResume also disables the button if the device is offline. A timed insights event starts when
 * the view is created and ends in onDestroy.
 */
package de.valvidex.core.presentation.feature.bank_transfer;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import app.idnow.support.FontCache;
import app.idnow.support.InsightsTracker;
import app.idnow.support.LottieAnimationHelper;
import app.idnow.support.ViewInsets;
import app.res.DimenIds2;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.domain.network.OnNetworkChanged;
import de.valvidex.core.domain.storage.IDnowStyle;
import de.valvidex.core.domain.storage.IDnowTextData;
import de.valvidex.core.presentation.base.IDnowBaseActivity;
import de.valvidex.core.presentation.base.IDnowFragmentManager;
import de.valvidex.core.presentation.feature.IDnowActivityCallback;
import de.valvidex.core.presentation.views.IDnowPrimaryButton;
import de.valvidex.core.util.IDnowCommonUtils;

public class IDnowBankTransferStartFragment extends Fragment implements View.OnClickListener, OnNetworkChanged {

	private LottieAnimationView instructionAnimation;
	private TextView instructionTitle;
	private TextView instructionMessage;
	private IDnowPrimaryButton continueButton;
	private IDnowActivityCallback activityCallback;

	public static IDnowBankTransferStartFragment findMe(IDnowBaseActivity activity) {
		return (IDnowBankTransferStartFragment) IDnowFragmentManager.findFragment(activity, IDnowBankTransferStartFragment.class);
	}

	public static void hideMe(IDnowBaseActivity activity) {
		IDnowFragmentManager.hideFragment(activity, IDnowBankTransferStartFragment.class);
	}

	private void initView(View rootView) {
		instructionAnimation = rootView.findViewById(ViewIds.instructionAnimation);
		instructionTitle = rootView.findViewById(ViewIds.instructionTitle);
		Context context = getContext();
		// The title gets the medium font and the message the regular one; when loading a font
		// returns null, the view keeps its layout font.
		Typeface typeface = FontCache.loadTypeface(context, "medium");
		if (typeface != null) {
			instructionTitle.setTypeface(typeface);
		}
		instructionMessage = rootView.findViewById(ViewIds.instructionMessage);
		typeface = FontCache.loadTypeface(getContext(), "regular");
		if (typeface != null) {
			instructionMessage.setTypeface(typeface);
		}
		continueButton = rootView.findViewById(ViewIds.I);
		continueButton.setOnClickListener(this);

		LottieAnimationView closeButton = rootView.findViewById(ViewIds.closeButton);

		LottieAnimationHelper.playFromKeyOrRes(closeButton, "animation_close.json", StringIds.animation_close);
		// Tints the close animation's "disabledState" layer with the grey button color from the
		// style.
		LottieAnimationHelper.applyColorToLayer(closeButton, "disabledState", IDnowStyle.getColor(IDnowStyle.IDnowColor.BUTTON_GREY));

		// Gives the icon-only close button a spoken label for accessibility.
		closeButton.setContentDescription(IDnowTextData.getTextFromKey("idnow.platform.label.close"));
		closeButton.setOnClickListener(this);
	}

	public static void showMe(IDnowBaseActivity mActivity) {
		IDnowFragmentManager.showFragment(mActivity, IDnowBankTransferStartFragment.class);
	}

	private void updateData() {
		LottieAnimationHelper.playFromKeyOrRes(instructionAnimation, "animation_intro_bank_transfer.json", StringIds.introBankTransfer);
		instructionAnimation.setVisibility(View.VISIBLE);
		// Each text is looked up by key, and the English default is used when the key has no
		// value.
		instructionTitle.setText(IDnowTextData.getTextFromKey("idnow.platform.banktransfer.landing.header", "Bank Transfer"));
		instructionMessage.setText(IDnowTextData.getTextFromKey("idnow.platform.banktransfer.landing.message", "Login to your bank account and transfer 1 cent"));
		continueButton.setText(IDnowTextData.getTextFromKey("idnow.platform.banktransfer.landing.continueButton", "Start Bank Transfer"));
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutIds.R, container, false);
		ViewInsets.setupInsets(view);
		initView(view);
		return view;
	}

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Needs the views that initView found in onCreateView; calling it earlier would hit null
		// fields.
		updateData();
		if (activityCallback != null) {
			// Cleared again in onDestroyView, so network changes stop reaching this fragment once
			// its views are released.
			activityCallback.setOnNetworkChangedCallback(this);
		}

		InsightsTracker.recordEvent2("Bank transfer landing screen shown");
		// This start pairs with endEvent under the same name in onDestroy, which measures how long
		// the landing screen lived.
		InsightsTracker.startEvent("TS_Bank transfer landing screen");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		InsightsTracker.endEvent("TS_Bank transfer landing screen");
		activityCallback = null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releasing the views lets them be collected while the fragment waits on the back stack;
		// the network handlers check continueButton for null because of this.
		continueButton = null;
		instructionTitle = null;
		instructionMessage = null;
		instructionAnimation = null;
		if (activityCallback != null) {
			activityCallback.setOnNetworkChangedCallback(null);
		}
	}

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		if (context instanceof IDnowActivityCallback) {
			this.activityCallback = (IDnowActivityCallback) context;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ViewIds.I) {
			// Disabling the button stops a second tap from sending the start state twice; in this
			// class only onNetworkAvailable enables it again.
			continueButton.setEnabled(false);
			InsightsTracker.recordEvent2("Bank transfer landing button");
			if (activityCallback != null) {
				activityCallback.continueInstructionScreenButton(SessionState.BANKTRANSFER_START);
			}
		} else if (v.getId() == ViewIds.closeButton) {
				if (activityCallback != null) {
					activityCallback.showAbortConfirmation();
				}
		}
	}

	@Override
	public void onNetworkAvailable() {
		// The null check covers a callback that arrives after onDestroyView has released the
		// button.
		if (continueButton != null) {
			continueButton.setEnabled(true);
		}
	}

	@Override
	public void onNetworkLost() {
		// Going offline without a view shows no alert, since both the disable step and the alert
		// sit inside this check.
		if (continueButton != null) {
			continueButton.setEnabled(false);
			if (activityCallback != null) {
				activityCallback.showAlertMessage(getResources().getString(DimenIds2.W0));
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The button starts enabled, so this catches the device being offline when the screen
		// shows or resumes, before any network callback arrives.
		if (!IDnowCommonUtils.isNetworkConnected(getContext())) {
			continueButton.setEnabled(false);
		}
	}
}
