/*
 * Shows the pre-liveness instruction screen for the FaceTec selfie check and prepares the FaceTec
 * SDK before the user starts. Static helpers open, hide and find the screen through the fragment
 * manager and pass the fragment type and session state as arguments. On the Android lifecycle, the
 * host activity callback is captured on attach, views are bound and sized on create view, and
 * arguments are read on view created. That same step starts SDK initialization, fills the texts
 * and registers for network changes. Connectivity then enables or disables the start button, and
 * clicks are forwarded to the host callback.
 */
package de.valvidex.core.presentation.feature.facetec;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.facetec.sdk.FaceTecAuditTrailImagesToReturn;
import com.facetec.sdk.FaceTecAuditTrailType;
import com.facetec.sdk.FaceTecSDK;

import app.idnow.support.FontCache;
import app.idnow.support.InsightsTracker;
import app.idnow.support.LottieAnimationHelper;
import app.idnow.support.ViewInsets;

import app.res.DimenIds2;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.data.model.FaceTecGlobalStateData;
import de.valvidex.core.data.model.FaceTecLicenseData;
import de.valvidex.core.domain.network.OnNetworkChanged;
import de.valvidex.core.domain.storage.IDnowStyle;
import de.valvidex.core.domain.storage.IDnowTextData;
import de.valvidex.core.presentation.base.IDnowBaseActivity;
import de.valvidex.core.presentation.base.IDnowFragmentManager;
import de.valvidex.core.presentation.feature.IDnowActivityCallback;
import de.valvidex.core.presentation.views.IDnowFaceTecOverlay;
import de.valvidex.core.presentation.views.IDnowPrimaryButton;
import de.valvidex.core.util.IDnowCommonUtils;

public class IDnowFaceTecFragment extends Fragment implements View.OnClickListener, OnNetworkChanged {

	private LottieAnimationView faceInstruction;
	private IDnowActivityCallback activityCallback;

	private IDnowFaceTecOverlay facTecOverlay;
	/**
	 * Read from the arguments in onViewCreated; it stays 0 when there are no arguments, and only 0
	 * fills the instruction texts and lets the start button reach the host.
	 */
	private int fragmentType;
	private IDnowPrimaryButton continueButton;
	private SessionState sessionState;
	private TextView facTecMessage;
	private ConstraintLayout rootLayout;

	/**
	 * Passes the full screen size to the overlay, which returns the face area; facTecOverlay must
	 * already be bound, which is why initView looks it up just before calling this.
	 */
	private RectF getFaceRect() {
		float screenWidth  = IDnowCommonUtils.getScreenWidth(requireContext());
		float screenHeight = IDnowCommonUtils.getScreenHeight(requireContext());
		return facTecOverlay.getFaceRect(screenWidth, screenHeight);
	}

	/**
	 * Only the two FaceTec states set the message, button label and selfie animation; any other
	 * state leaves these views as inflated.
	 */
	private void handleInstructionDataByState(SessionState sessionState) {
		switch (sessionState) {
			case SHOW_FACETEC_INSTRUCTION:
			case FACETEC_LIVENESS:
				facTecMessage.setText(IDnowTextData.getTextFromKey("idnow.platform.facetec.instruction.message"));
				continueButton.setText(IDnowTextData.getTextFromKey("idnow.platform.facetec.instruction.startButton"));
				LottieAnimationHelper.playFromKeyOrRes(faceInstruction, "animation_selfie.json", StringIds.animation_selfie);
				faceInstruction.setVisibility(View.VISIBLE);
				break;
		}
	}

	private void initView(View rootView) {
		facTecMessage = rootView.findViewById(ViewIds.instructionMessage);
		continueButton = rootView.findViewById(ViewIds.I);
		rootLayout = rootView.findViewById(ViewIds.rootLayout);
		LottieAnimationView close =rootView.findViewById(ViewIds.closeButton);
		LottieAnimationHelper.playFromKeyOrRes(close, "animation_close.json", StringIds.animation_close);
		LottieAnimationHelper.applyColorToLayer(close, "disabledState", IDnowStyle.getColor(IDnowStyle.IDnowColor.WHITE));
		close.setContentDescription(IDnowTextData.getTextFromKey("idnow.platform.label.close"));
		faceInstruction = rootView.findViewById(ViewIds.instructionAnimation);
		facTecOverlay = rootView.findViewById(ViewIds.overlay);
		// The animation is pushed below the top of the face area and made taller than it; for
		// example, with a top of 300 px, a height of 400 px and 2 px per dp, the top margin
		// becomes 340 px and the height 470 px.
		RectF faceRect = getFaceRect();
		if (faceRect != null) {
			int faceTop =  (int) faceRect.top;
			ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) faceInstruction.getLayoutParams();
			// A face area starting at or above the top edge keeps the layout's own margins and
			// height.
			if (faceTop > 0) {
				params.topMargin = faceTop + IDnowCommonUtils.dpToPx(requireContext(),20);
				int faceHeight = (int) faceRect.height();
				params.height = faceHeight + IDnowCommonUtils.dpToPx(requireContext(),35);
				faceInstruction.setLayoutParams(params);
			}
		}

		// adjust the layout on screens with an aspect ratio below 1.8
		if (IDnowCommonUtils.getScreenAspectRatio(getActivity()) < 1.8) {
			// Copies the current constraints, narrows the instruction block to 90% of the parent
			// width and writes them back; a 16:9 screen (about 1.78) takes this path.
			final ConstraintSet constraintSet = new ConstraintSet();
			constraintSet.clone(rootLayout);
			constraintSet.constrainPercentWidth(ViewIds.instructionLayout, 0.9f);
			constraintSet.applyTo(rootLayout);
		}


		// Both views share onClick, which tells them apart by view id.
		close.setOnClickListener(this);
		continueButton.setOnClickListener(this);

		Context context = getContext();
		TextView viewPlay = facTecMessage;
		Typeface typeface = FontCache.loadTypeface(context, "medium");

		// If the font cannot be loaded, the message keeps its default typeface.
		if (typeface != null) {
			viewPlay.setTypeface(typeface);
		}
	}

	private void initializeFaceTecSdk() {
		// The configuration setters below run straight after the initialize call returns and do
		// not wait for its callback.
		initFacetec();
		// Configure FaceTec's audit trail and customization options
		FaceTecSDK.setAuditTrailType(FaceTecAuditTrailType.FULL_RESOLUTION);
		FaceTecSDK.setMaxAuditTrailImages(FaceTecAuditTrailImagesToReturn.UP_TO_SIX);
		FaceTecSDK.setCustomization(ThemeHelper.getCustomization(requireActivity()));
		FaceTecSDK.setLowLightCustomization(ThemeHelper.getLowLightCustomization(requireActivity()));
		FaceTecSDK.setDynamicDimmingCustomization(ThemeHelper.getDynamicDimmingCustomization(requireActivity()));
	}

	/**
	 * The bundle keys must match the ones read in onViewCreated, or the fragment falls back to
	 * type 0 and no session state.
	 */
	public static void showMe(IDnowBaseActivity activity, int fragmentType, SessionState data) {
		Bundle bundle = new Bundle();
		bundle.putInt("fragment_type", fragmentType);
		bundle.putSerializable("session_state", data);
		IDnowFragmentManager.showFragment(activity, IDnowFaceTecFragment.class, bundle);
	}

	public static void hideMe(IDnowBaseActivity activity) {
		IDnowFragmentManager.hideFragment(activity, IDnowFaceTecFragment.class);

	}

	public static IDnowFaceTecFragment findMe(IDnowBaseActivity activity) {
		return (IDnowFaceTecFragment) IDnowFragmentManager.findFragment(activity, IDnowFaceTecFragment.class);
	}
	private void updateData() {
		if(fragmentType == 0) {
			handleInstructionDataByState(sessionState);
		}
	}


	public void initFacetec(){
		InsightsTracker.recordEvent2("Video_selfie begin initialize");

		// Initialization finishes asynchronously, so the result is only recorded while this
		// fragment still has a view.
		FaceTecSDK.InitializeCallback initializeCallback = success -> {
			if(getView()!=null){
				if(!success){
					InsightsTracker.recordEvent2("Video_selfie facetec failed initialized");
				} else {
					InsightsTracker.recordEvent2("Video_selfie initialized");
				}
			}
		};

		// With no license text the SDK starts in development mode with just the key; otherwise
		// both the text and the key are used for production mode.
		if (TextUtils.isEmpty(FaceTecLicenseData.getFacetecLicenseTxt())){
			// Development mode
			FaceTecSDK.initializeInDevelopmentMode(requireActivity(), FaceTecLicenseData.getFacetecLicenseKey(), FaceTecGlobalStateData.PublicFaceMapEncryptionKey, initializeCallback);
		} else {
			// Initialize the SDK in Production Mode
			FaceTecSDK.initializeInProductionMode(requireActivity(), FaceTecLicenseData.getFacetecLicenseTxt(), FaceTecLicenseData.getFacetecLicenseKey(), FaceTecGlobalStateData.PublicFaceMapEncryptionKey, initializeCallback);
		}
	}

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		// A host that does not implement the callback leaves it null, so every use below checks
		// for null first.
		if (context instanceof IDnowActivityCallback) {
			activityCallback = (IDnowActivityCallback) context;
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == ViewIds.I) {
			// The start button only reaches the host for type 0 and passes the current session
			// state along.
			if (fragmentType == 0) {
				InsightsTracker.recordEvent2("Video_selfie_Start button");
				if (this.activityCallback != null) {
					this.activityCallback.continueInstructionScreenButton(sessionState);
				}
			}
		} else if (view.getId() == ViewIds.closeButton) {
			InsightsTracker.recordEvent2("Video_selfie_Cancel button");
			if (activityCallback != null) {
				activityCallback.showAbortConfirmation();
			}
		}
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutIds.G, container, false);
		// Insets are applied before initView, so the later margin changes build on the
		// inset-adjusted view.
		ViewInsets.setupInsets(view);
		initView(view);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		InsightsTracker.endEvent("TS_Video Selfie instruction screen");
		// Cleared here rather than in onDestroyView because the callback is tied to attachment and
		// not to the view.
		activityCallback = null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The view references are dropped with the view; the network handlers null-check
		// continueButton because they may still be called afterwards.
		facTecOverlay = null;
		continueButton = null;
		facTecMessage = null;
		faceInstruction = null;
		rootLayout = null;

		if (activityCallback != null) {
			// Unregisters this fragment so the host stops sending network events to a fragment
			// without a view.
			activityCallback.setOnNetworkChangedCallback(null);
		}
	}

	@Override
	public void onNetworkAvailable() {
		if (continueButton != null) {
			continueButton.setEnabled(true);
		}
	}

	@Override
	public void onNetworkLost() {
		if (continueButton != null) {
			continueButton.setEnabled(false);
		}
		if (activityCallback != null) {
			// The button is disabled first, so the user cannot start while the alert is shown.
			activityCallback.showAlertMessage(getResources().getString(DimenIds2.W0));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-syncs the button with the current connection, covering changes that happened while
		// the screen was paused.
		continueButton.setEnabled(IDnowCommonUtils.isNetworkConnected(getContext()));
	}

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (getArguments() != null) {
			fragmentType = getArguments().getInt("fragment_type");
			sessionState = (SessionState) getArguments().getSerializable("session_state");

		}
		if ( sessionState != null) {
			// initialize FaceTec SDK only when needed
			if (sessionState == SessionState.FACETEC_LIVENESS || sessionState == SessionState.SHOW_FACETEC_INSTRUCTION){
				initializeFaceTecSdk();
			}
		}

		// Runs after the arguments are read, because both fragmentType and sessionState come from
		// them.
		updateData();
		if (activityCallback != null) {
			// Registration happens only after the views exist, so network events can safely touch
			// the button.
			activityCallback.setOnNetworkChangedCallback(this);
		}
		InsightsTracker.recordEvent2("Video_selfie_pre_Instruction screen shown");
		// Starts the timed event that onDestroy ends.
		InsightsTracker.startEvent("TS_Video Selfie instruction screen");
	}
}
