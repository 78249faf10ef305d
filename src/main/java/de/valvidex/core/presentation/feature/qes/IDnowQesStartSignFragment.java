/*
 * Shows a signing-consent screen where the user must tick every approval phrase before going on to
 * sign. The phrases live in the shared storage singleton, and each checkbox change is written back
 * there. The continue button is enabled only when every stored phrase is checked and the network
 * is up. It is rechecked on resume, after each checkbox change and on network events delivered
 * through the activity callback, which is registered in onViewCreated and cleared in
 * onDestroyView. Continue hands control to the activity with the consent-and-send-OTP session
 * state, cancel opens an abort popup, and close asks the activity for abort confirmation.
 */
package de.valvidex.core.presentation.feature.qes;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.data.dto.api.IDnowQesApprovalPhrase;
import de.valvidex.core.domain.network.OnNetworkChanged;
import de.valvidex.core.domain.storage.IDnowCustomerConfig;
import de.valvidex.core.domain.storage.IDnowDataStorageManager;
import de.valvidex.core.domain.storage.IDnowStyle;
import de.valvidex.core.domain.storage.IDnowTextData;
import de.valvidex.core.presentation.base.IDnowBaseActivity;
import de.valvidex.core.presentation.base.IDnowFragmentManager;
import de.valvidex.core.presentation.feature.IDnowActivityCallback;
import de.valvidex.core.presentation.feature.abort.IDnowAbortPopupFragment;
import de.valvidex.core.presentation.views.IDnowPrimaryButton;
import de.valvidex.core.util.IDnowCommonUtils;

import app.idnow.support.FontCache;
import app.idnow.support.InsightsTracker;
import app.idnow.support.LottieAnimationHelper;
import app.idnow.support.ViewInsets;

import app.res.LayoutIds;
import res.RawIds;
import app.res.StringIds;
import app.res.ViewIds;

/**
 * Acts as the click listener for the continue, cancel and close views, and as the adapter's
 * checkbox and link listener.
 */
public class IDnowQesStartSignFragment extends Fragment implements View.OnClickListener,
    IDnowQesStartSignAdapter.PhraseCheckboxListener, OnNetworkChanged,
    IDnowQesStartSignAdapter.OnLinkClick {

  private TextView headerText;
  private TextView mainText;
  private RecyclerView phrasesRecycler;
  private IDnowPrimaryButton continueButton;
  private TextView cancelText;
  /**
   * Set in onAttach only when the host implements the interface and cleared in onDestroy, so every
   * use checks it for null first.
   */
  private IDnowActivityCallback activityCallback;

  public static void showMe(IDnowBaseActivity activity) {
    IDnowFragmentManager.showFragment(activity, IDnowQesStartSignFragment.class);
  }

  public static void hideMe(IDnowBaseActivity activity) {
    IDnowFragmentManager.hideFragment(activity, IDnowQesStartSignFragment.class);
  }

  public static IDnowQesStartSignFragment findMe(IDnowBaseActivity activity) {
    return (IDnowQesStartSignFragment) IDnowFragmentManager.findFragment(activity, IDnowQesStartSignFragment.class);
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    View view = inflater.inflate(LayoutIds.fragment_qes_start_sign, container, false);

    ViewInsets.setupInsets(view);

    initView(view);
    return view;
  }

  private void initView(View view) {
    headerText = view.findViewById(ViewIds.header_text);
    // A null typeface leaves the layout's default font; the same pattern repeats for the main and
    // cancel texts.
    Typeface typeface = FontCache.loadTypeface(getContext(), "regular");
    if (typeface != null) {
      headerText.setTypeface(typeface);
    }

    mainText = view.findViewById(ViewIds.main_text);
    typeface = FontCache.loadTypeface(getContext(), "regular");
    if (typeface != null) {
      mainText.setTypeface(typeface);
    }

    mainText.setLinkTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY));
    // Link spans in this view take the style's primary colour, and Linkify turns the web URLs it
    // finds into clickable links.
    android.text.util.Linkify.addLinks(mainText, Linkify.WEB_URLS);

    phrasesRecycler = view.findViewById(ViewIds.phrases_recycler);
    phrasesRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
    phrasesRecycler.setItemAnimator(new DefaultItemAnimator());

    continueButton = view.findViewById(ViewIds.continue_button);
    // Starts disabled; updateContinueButtonStatus, first run from onResume, decides when it
    // becomes usable.
    continueButton.setEnabled(false);
    continueButton.setOnClickListener(this);

    cancelText = view.findViewById(ViewIds.cancel_text);
    typeface = FontCache.loadTypeface(getContext(), "regular");
    if (typeface != null) {
      cancelText.setTypeface(typeface);
    }
    cancelText.setOnClickListener(this);
    // State lists are matched in order, so a pressed view gets GRAY_2 and the empty set matches
    // every other state with PRIMARY; putting the empty set first would make it win always.
    cancelText.setTextColor(new ColorStateList(
        new int[][]{
            new int[]{android.R.attr.state_pressed},
            new int[]{}
        },
        new int[]{
            IDnowStyle.getColor(IDnowStyle.IDnowColor.GRAY_2),
            IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY)
        }
    ));

    LottieAnimationView abort = view.findViewById(ViewIds.close_button);
    LottieAnimationHelper.playFromKeyOrRes(abort, "animation_close.json", RawIds.animation_close);
    LottieAnimationHelper.applyColorToLayer(
        abort,
        "disabledState",
        IDnowStyle.getColor(IDnowStyle.IDnowColor.BUTTON_GREY)
    );
    abort.setContentDescription(IDnowTextData.getTextFromKey("idnow.platform.label.close"));
    abort.setOnClickListener(this);
  }

  @Override
  public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // The signing-flow string chooses the main text in updateData.
    updateData(IDnowDataStorageManager.getInstance().getQesSigningFlow());

    if (activityCallback != null) {
      activityCallback.setOnNetworkChangedCallback(this);
    }

    InsightsTracker.recordEvent2(
        "Signing data screen shown"
    );
    // Opens a timed event that onDestroy ends under the identical name, so both strings must stay
    // equal.
    InsightsTracker.startEvent(
        "TS_Signing data Screen"
    );
  }

  private void updateData(String qesSigningFlow) {

    // Builds a fresh adapter that gets this fragment both as link handler, through the
    // constructor, and as checkbox listener.
    IDnowQesStartSignAdapter adapter = new IDnowQesStartSignAdapter(requireContext(), this);
    adapter.setPhraseCheckboxListener(this);

    // Adapter positions index this same stored array in onPhraseCheckboxClicked, so its order must
    // match what getQesApprovalPhrases returns later.
    adapter.setData(IDnowDataStorageManager.getInstance().getQesApprovalPhrases());

    phrasesRecycler.setAdapter(adapter);

    headerText
        .setText(IDnowTextData.getTextFromKey("idnow.platform.qes.contract.approval.header"));

    // The alternate label is used only when both the QTSP flow and the config's checkbox-removal
    // flag are true; the second argument is a default text.
    if (IDnowDataStorageManager.getInstance().isIDnowQtspFlow() && IDnowCustomerConfig.getInstance().isRemoveSigningApprovalPhrasesCheckboxes() ) {
      continueButton.setText(IDnowTextData.getTextFromKey("idnow.platform.qes.contract.approval.qtsp.continueButton", "Confirm and Sign"));
    } else {
      continueButton.setText(IDnowTextData.getTextFromKey("idnow.platform.qes.contract.approval.continueButton"));
    }

    cancelText
        .setText(IDnowTextData.getTextFromKey("idnow.platform.qes.contract.approval.cancelButton"));

    // Bank-transfer flows and any unlisted value leave the main text from the layout; CONTRACT
    // swaps the document-list placeholder for HTML and sets it through the adapter's HTML helper;
    // QES_ONLY sets plain text.
    switch (qesSigningFlow) {
      case "CONTRACT_AND_BANKTRANSFER":
      case "QES_AND_BANKTRANSFER":
        break;
      case "CONTRACT": {
        String text = IDnowTextData.getTextFromKey("idnow.platform.esigning.signingContract.message");
        text = text.replace("{listOfDocNames}",IDnowDataStorageManager.getInstance().getDocumentsToSignAsHtmlText());
        adapter.setTextViewHTML(mainText, text);
        break;
      }
      case "QES_ONLY":
        mainText.setText(IDnowTextData.getTextFromKey("idnow.platform.qes.only.approval.message",
            "To complete identification, please review the documents and sign digitally by entering the verification code that you will receive via SMS in the next step."));
        break;
    }
  }

  /**
   * Returns true for an empty phrase array, so with no phrases the button depends only on
   * connectivity.
   */
  private boolean allMarkedAsChecked() {
    for (IDnowQesApprovalPhrase qesApprovalPhrase : IDnowDataStorageManager.getInstance()
        .getQesApprovalPhrases()) {
      if (!qesApprovalPhrase.isChecked()) {
        return false;
      }
    }
    return true;
  }


  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    if (context instanceof IDnowActivityCallback) {
      activityCallback = (IDnowActivityCallback) context;
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    InsightsTracker.endEvent(
        "TS_Signing data Screen"
    );
    // Dropping the host reference after the timed event ends keeps later code from calling into a
    // destroyed activity.
    activityCallback = null;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    headerText = null;
    mainText = null;
    phrasesRecycler = null;
    continueButton = null;
    cancelText = null;
    if (activityCallback != null) {
      // Clears the callback so network events no longer reach this fragment after its views are
      // nulled; onViewCreated registers it again.
      activityCallback.setOnNetworkChangedCallback(null);
    }
  }

  /**
   * Reads the stored array, updates the entry at the adapter position, saves the whole array back,
   * then recomputes the button. Example: with three phrases where 0 and 2 are already checked,
   * checking position 1 makes allMarkedAsChecked true, and the button enables if the network is
   * connected.
   */
  @Override
  public void onPhraseCheckboxClicked(int position, boolean checkBoxStatus) {
    IDnowQesApprovalPhrase[] phraseData = IDnowDataStorageManager.getInstance()
        .getQesApprovalPhrases();
    phraseData[position].setChecked(checkBoxStatus);
    IDnowDataStorageManager.getInstance().saveQesApprovalPhrases(phraseData);
    updateContinueButtonStatus(
        IDnowCommonUtils.isNetworkConnected(getContext())
    );
  }

  @Override
  public void openLink(String linkUrl) {
    // requireActivity throws if the fragment is no longer attached when a link is tapped.
    IDnowPdfWebviewFragment.showMe((IDnowBaseActivity) requireActivity(), linkUrl);
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == ViewIds.continue_button) {
      // The click does nothing unless every stored phrase is still checked at the moment of the
      // tap.
      if (allMarkedAsChecked()) {
        InsightsTracker.recordEvent2(
            "Signing data_Continue Button"
        );
        if (activityCallback != null) {
          activityCallback.continueInstructionScreenButton(
              SessionState.ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS);
        }
      }
    } else if (v.getId() == ViewIds.cancel_text) {
      // The string tells the abort popup which cancellation reason to use.
      IDnowAbortPopupFragment.showMe(
          (IDnowBaseActivity) requireActivity(),
          "USER_CANCELLATION_ESIGNING_REJECTED");
    } else if (v.getId() == ViewIds.close_button) {
      if (activityCallback != null) {
        activityCallback.showAbortConfirmation();
      }
    }

  }

  @Override
  public void onResume() {
    super.onResume();
    // Phrases or connectivity may have changed while paused, so the state is recomputed from a
    // fresh connectivity check.
    updateContinueButtonStatus(
        IDnowCommonUtils.isNetworkConnected(getContext())
    );
  }

  @Override
  public void onNetworkAvailable() {
    updateContinueButtonStatus(true);
  }

  @Override
  public void onNetworkLost() {
    updateContinueButtonStatus(false);
    if (activityCallback != null) {
      // Besides disabling continue, a lost connection shows an alert built from a string resource.
      activityCallback.showAlertMessage(getResources().getString(StringIds.network_lost_message));
    }
  }

  private void updateContinueButtonStatus(boolean status) {
    // Runs on the UI thread so callers on other threads can use it; the null check covers calls
    // that arrive after onDestroyView has cleared the button.
    requireActivity().runOnUiThread(() -> {
      if (continueButton != null) {
        continueButton.setEnabled(
            allMarkedAsChecked() && status
        );
      }
    });
  }


}
