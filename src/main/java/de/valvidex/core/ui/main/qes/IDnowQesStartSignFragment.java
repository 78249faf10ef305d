/*
 * Shows the consent step for a qualified electronic signature: the user must tick every approval
 * phrase, and the device must be online, before the continue button sends the host to the signing
 * and SMS step. onCreateView binds the views, and onViewCreated then fills them from DataStore and
 * registers the fragment as the host's network listener. Checkbox taps, network loss and network
 * return each recompute the button state from the shared phrase array. The cancel text and the
 * close animation lead to the host's abort flows.
 */
package de.valvidex.core.ui.main.qes;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.data.DataStore;
import de.valvidex.core.data.rest.IDnowQesApprovalPhrase;
import de.valvidex.core.network.NetworkStateListener;
import de.valvidex.core.ui.IDnowStyle;
import de.valvidex.core.ui.base.IDnowBaseActivity;
import de.valvidex.core.ui.base.IDnowFragmentManager;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.ui.main.IDnowActivityCallback;
import de.valvidex.core.ui.main.abort.IDnowAbortPopupFragment;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.core.util.AnalyticsTracker;
import de.valvidex.render.ViewIds;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.RawIds;
import de.valvidex.render.StringIds;

public class IDnowQesStartSignFragment extends Fragment implements View.OnClickListener, IDnowQesStartSignAdapter.PhraseCheckboxListener, NetworkStateListener, IDnowQesStartSignAdapter.OnLinkClick {

	private IDnowActivityCallback activityCallback;
	private TextView headerText;
	private TextView mainText;
	private RecyclerView phrasesRecycler;
	private IDnowPrimaryButton continueButton;
	private TextView cancelText;

	public IDnowQesStartSignFragment() { }

	/**
	 * Returns false at the first unchecked phrase in the shared DataStore array and true
	 * otherwise. An empty array therefore counts as all checked, and with network available the
	 * continue button can then enable.
	 */
	private boolean allMarkedAsChecked() {
		IDnowQesApprovalPhrase[] phrases = DataStore.getInstance().approvalPhrases;
		for (IDnowQesApprovalPhrase phrase : phrases) {
			if (!phrase.isChecked()) {
				return false;
			}
		}
		return true;
	}

	private void initView(View rootView) {
		this.headerText = rootView.findViewById(ViewIds.x1);
		IDnowCommonUtils.applyFont(this.getContext(), this.headerText, "regular");

		this.mainText = rootView.findViewById(ViewIds.U2);
		IDnowCommonUtils.applyFont(this.getContext(), this.mainText, "regular");
		this.mainText.setLinkTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY));
		Linkify.addLinks(this.mainText, Linkify.WEB_URLS);

		this.phrasesRecycler = rootView.findViewById(ViewIds.G2);
		this.phrasesRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
		this.phrasesRecycler.setItemAnimator(new DefaultItemAnimator());

		this.continueButton = rootView.findViewById(ViewIds.K);
		// Starts disabled. Only updateContinueButtonStatus turns it on, once every phrase is
		// checked and the network is reported available.
		this.continueButton.setEnabled(false);
		this.continueButton.setOnClickListener(this);

		this.cancelText = rootView.findViewById(ViewIds.V);
		IDnowCommonUtils.applyFont(this.getContext(), this.cancelText, "regular");
		this.cancelText.setOnClickListener(this);

		// Configure color list for cancel text
		int[][] states = new int[][]{
				new int[]{android.R.attr.state_pressed}, // Pressed
				new int[]{} // Default
		};
		// Colors pair with states by index: pressed shows GRAY_2 and anything else shows PRIMARY.
		// The empty state set matches every state, so it must stay last, or the pressed entry
		// would never be reached.
		int[] colors = new int[]{
				IDnowStyle.getColor(IDnowStyle.IDnowColor.GRAY_2),
				IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY)
		};
		this.cancelText.setTextColor(new ColorStateList(states, colors));

		// Setup click listener for animated close button
		LottieAnimationView closeButton = rootView.findViewById(ViewIds.Y1);
		LottieHelper.setAnimation(closeButton, "animation_close.json", RawIds.j);
		LottieHelper.setColorValue(closeButton, "disabledState", IDnowStyle.getColor(IDnowStyle.IDnowColor.BUTTON_GREY));
		closeButton.setContentDescription(LocalizedStrings.get("idnow.platform.label.close"));
		closeButton.setOnClickListener(this);
	}

	/**
	 * Builds a fresh adapter over the DataStore phrases for each new view and sets the fixed
	 * texts. The fragment is registered as the checkbox listener, so ticks come back to
	 * onPhraseCheckboxClicked, and it is also passed to the adapter constructor as the link-click
	 * target.
	 */
	private void updateData(String approvalType) {
		IDnowQesStartSignAdapter adapter = new IDnowQesStartSignAdapter(this.requireContext(), this);
		adapter.setPhraseCheckboxListener(this);
		adapter.setData(DataStore.getInstance().approvalPhrases);
		this.phrasesRecycler.setAdapter(adapter);

		this.headerText.setText(LocalizedStrings.get("idnow.platform.qes.contract.approval.header"));
		this.continueButton.setText(LocalizedStrings.get("idnow.platform.qes.contract.approval.continueButton"));
		this.cancelText.setText(LocalizedStrings.get("idnow.platform.qes.contract.approval.cancelButton"));

		// Only QES_ONLY and CONTRACT set the main text. The two bank-transfer types, and any other
		// value, leave whatever text the layout gave it.
		switch (approvalType) {
			case "QES_ONLY":
				this.mainText.setText(LocalizedStrings.get("idnow.platform.qes.only.approval.message", "To complete identification, please review the documents and sign digitally by entering the verification code that you will receive via SMS in the next step."));
				break;
			case "CONTRACT":
				// Produces text such as "<userName>, You are signing 1 document." The "1 document"
				// part is formatted as a link to DataStore.documentName and handed to the adapter
				// to render.
				adapter.setTextViewHTML(this.mainText, DataStore.getInstance().userName + ", " +
						LocalizedStrings.get("idnow.platform.qes.contract.approval.message", "You are signing") + " " +
						IDnowCommonUtils.formatLink("1 " + LocalizedStrings.get("idnow.platform.qes.contract.approval.document.text", "document"), DataStore.getInstance().documentName) + ".");
				break;
			case "QES_AND_BANKTRANSFER":
				break;
			case "CONTRACT_AND_BANKTRANSFER":
				break;
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host is used only through this interface. If it does not implement it, the field
		// stays null and every guarded callback below is skipped.
		if (context instanceof IDnowActivityCallback) {
			this.activityCallback = (IDnowActivityCallback) context;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ViewIds.K) {
			// The phrases are checked again before advancing. Network state is not re-read here,
			// because the button is already disabled while offline.
			if (this.allMarkedAsChecked()) {
				AnalyticsTracker.trackEvent("Signing data_Continue Button");
				if (this.activityCallback != null) {
					this.activityCallback.continueInstructionScreenButton(SessionState.ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS);
				}
			}
		} else if (v.getId() == ViewIds.V) {
			// The cast requires the host to be an IDnowBaseActivity. The abort popup is given the
			// reason code for a user rejecting the signing step.
			IDnowAbortPopupFragment.showMe((IDnowBaseActivity) this.requireActivity(), "USER_CANCELLATION_ESIGNING_REJECTED");
		} else if (v.getId() == ViewIds.Y1) {
			if (this.activityCallback != null) {
				this.activityCallback.showAbortConfirmation();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(LayoutIds.X, container, false);
		this.initView(fragmentView);
		return fragmentView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the screen timer that onViewCreated started.
		AnalyticsTracker.stopTimer("TS_Signing data Screen");
		this.activityCallback = null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The fragment instance can outlive its view, so the views are dropped here. Work that
		// runs later, such as the posted button update, checks for null.
		this.headerText = null;
		this.mainText = null;
		this.phrasesRecycler = null;
		this.continueButton = null;
		this.cancelText = null;

		if (this.activityCallback != null) {
			// This clears the registration so network callbacks no longer arrive after the views
			// are gone; onViewCreated registers the fragment again when a new view is created.
			this.activityCallback.setOnNetworkChangedCallback(null);
		}
	}

	@Override
	public void onNetworkLost() {
		// Disables continue whatever the phrases are, then asks the host to show the offline
		// alert.
		this.updateContinueButtonStatus(false);
		if (this.activityCallback != null) {
			this.activityCallback.showAlertMessage(this.getResources().getString(StringIds.Q0));
		}
	}

	@Override
	public void onPhraseCheckboxClicked(int position, boolean checked) {
		IDnowQesApprovalPhrase[] phrases = DataStore.getInstance().approvalPhrases;
		// The array is edited in place, so writing it back stores the same reference. The position
		// comes from the adapter and must lie within the array.
		phrases[position].setChecked(checked);
		DataStore.getInstance().approvalPhrases = phrases;

		// Re-evaluates the button against current connectivity, so ticking the last phrase while
		// offline still leaves it disabled.
		this.updateContinueButtonStatus(IDnowCommonUtils.isNetworkAvailable(this.getContext()));
	}

	@Override
	public void onResume() {
		super.onResume();

		// This only ever disables. When online, the button keeps whatever state the checkbox and
		// network callbacks last set.
		if (!IDnowCommonUtils.isNetworkAvailable(this.getContext())) {
			this.continueButton.setEnabled(false);
		}
	}

	@Override
	public void onViewCreated(View rootView, Bundle savedInstanceState) {
		super.onViewCreated(rootView, savedInstanceState);
		// Runs after onCreateView, so the views that updateData fills already exist.
		this.updateData(DataStore.getInstance().approvalType);

		if (this.activityCallback != null) {
			// This registration pairs with the clearing in onDestroyView, so each new view
			// registers again.
			this.activityCallback.setOnNetworkChangedCallback(this);
		}

		AnalyticsTracker.trackEvent("Signing data screen shown");
		AnalyticsTracker.startTimer("TS_Signing data Screen");
	}

	/**
	 * Each of the three static helpers passes the class to IDnowFragmentManager, which finds,
	 * hides or shows this fragment on the given activity.
	 */
	public static IDnowQesStartSignFragment findMe(IDnowBaseActivity activity) {
		return (IDnowQesStartSignFragment) IDnowFragmentManager.findFragment(activity, IDnowQesStartSignFragment.class);
	}

	public static void hideMe(IDnowBaseActivity activity) {
		IDnowFragmentManager.hideFragment(activity, IDnowQesStartSignFragment.class);
	}

	public static void showMe(IDnowBaseActivity activity) {
		IDnowFragmentManager.showFragment(activity, IDnowQesStartSignFragment.class);
	}

	private void updateContinueButtonStatus(boolean isNetworkAvailable) {
		// Posted to the UI thread because the network callbacks call this, and their thread is not
		// fixed here; runOnUiThread runs the task at once when already on that thread.
		// requireActivity throws if the fragment is detached.
		this.requireActivity().runOnUiThread(() -> {
			if (this.continueButton != null) {
				// Enabled only when every phrase is checked and the caller reports network. For
				// example, all phrases checked followed by onNetworkLost passes false and disables
				// the button.
				this.continueButton.setEnabled(this.allMarkedAsChecked() && isNetworkAvailable);
			}
		});
	}

	@Override
	public void onNetworkAvailable() {
		this.updateContinueButtonStatus(true);
	}

	@Override
	public void openLink(String link) {
		// Opens the tapped link in the PDF web view fragment on the host activity.
		IDnowPdfWebviewFragment.showMe((IDnowBaseActivity) this.requireActivity(), link);
	}
}
