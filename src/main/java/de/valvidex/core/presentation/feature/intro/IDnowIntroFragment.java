/*
 * Shows the introduction screen, listing the steps of the identification one row at a time before
 * the user starts. When the scroll view first gets a positive height, initData loads the intro
 * items from storage, sorts them by display order and schedules rows. Each row is added one second
 * after the previous one, through addIntroItemRows and addIntroItemRow, which share introItemCount
 * as the index of the next item and introItemSize as the total. Each row is sized from the scroll
 * view's height and carries a numbered step animation plus the item's own animation. One second
 * after the last row, the start button fades in. The fragment also registers with the activity
 * callback for network changes, disabling the start button on loss and re-enabling it a second
 * after recovery.
 */
package de.valvidex.core.presentation.feature.intro;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.core.data.dto.api.IDnowIntroItemData;
import de.valvidex.core.domain.network.OnNetworkChanged;
import de.valvidex.core.domain.storage.IDnowAnimationResource;
import de.valvidex.core.domain.storage.IDnowDataStorageManager;
import de.valvidex.core.domain.storage.IDnowStyle;
import de.valvidex.core.domain.storage.IDnowStyle.IDnowColor;
import de.valvidex.core.domain.storage.IDnowTextData;
import de.valvidex.core.presentation.base.IDnowBaseActivity;
import de.valvidex.core.presentation.base.IDnowFragmentManager;
import de.valvidex.core.presentation.feature.IDnowActivityCallback;
import de.valvidex.core.presentation.views.IDnowPrimaryButton;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import app.idnow.support.LottieTextLayerUpdater;
import app.idnow.support.LottieAnimationHelper;
import app.idnow.support.InsightsTracker;
import app.idnow.support.StringUtils;
import app.idnow.support.FontCache;
import app.idnow.support.ViewInsets;

import app.res.AnimRes;
import app.res.DimenIds2;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

public class IDnowIntroFragment extends Fragment implements OnNetworkChanged {

  private ScrollView introListLinear;
  private IDnowPrimaryButton introInstructionStart;
  private LinearLayout introListItemLayout;
  private IDnowActivityCallback activityCallback;
  /**
   * Overwritten with the item for each row as it is built.
   */
  private IDnowIntroItemData introItemData;
  private List<IDnowIntroItemData> introItemDatas = new ArrayList<>();
  /**
   * Total row count, fixed by initData; the row chain stops when introItemCount reaches it.
   */
  private int introItemSize;
  /**
   * Index of the next item to render; it stays below introItemSize whenever a row reads the list.
   */
  private int introItemCount = 0;
  private TextView introTitle;

  /**
   * Posts to the layout's queue, so each row appears 1000 ms after the previous one.
   */
  private void addIntroItemRows() {
    introListItemLayout.postDelayed(() -> addIntroItemRow(this), 1000);
  }

  /**
   * Maps known animation names to bundled resources; any other name gives 0, which callers treat
   * as "no bundled animation".
   */
  private int getDefaultImage(String json) {
    switch (json) {
      case "animation_intro_id_doc.json":
        {
          return StringIds.introIdDoc;
        }
      case "animation_intro_bank_transfer.json":
        {
          return StringIds.introBankTransfer;
        }
      case "animation_intro_selfie.json":
        {
          return StringIds.introSelfie;
        }
      case "animation_intro_sign_document.json":
        {
          return StringIds.introSignDocument;
        }
      case "animation_intro_lighting.json":
        {
          return StringIds.introLighting;
        }
      default:
    }

    return 0;
  }

  /**
   * introItemSize must be nonzero, since the first division runs before the range checks; initData
   * schedules rows only for a non-empty list. Example with a height of 1200: 2 items give 1200/3 =
   * 400, 3 give 400, 4 give 300, and 6 give 1200/4 - 20 = 280, so rows fill at most a third and,
   * beyond four items, overflow into scrolling.
   */
  private int getMaxItemHeight() {
    int itemHeight = introListLinear.getHeight() / introItemSize;
    if (introItemSize < 3) {
      itemHeight = introListLinear.getHeight() / 3;
    }
    if (introItemSize > 4) {
      itemHeight = introListLinear.getHeight() / 4 - 20;
    }
    return itemHeight;
  }

  /**
   * Steps 1 to 9 have a resource; any other step, such as a tenth row, gets 0 and no step
   * animation.
   */
  private int getStepImage(int step) {
    switch (step) {
      case 1:
        {
          return StringIds.step1;
        }
      case 2:
        {
          return StringIds.step2;
        }
      case 3:
        {
          return StringIds.step3;
        }
      case 4:
        {
          return StringIds.step4;
        }
      case 5:
        {
          return StringIds.step5;
        }
      case 6:
        {
          return StringIds.step6;
        }
      case 7:
        {
          return StringIds.step7;
        }
      case 8:
        {
          return StringIds.step8;
        }
      case 9:
        {
          return StringIds.step9;
        }
      default:
    }

    return 0;
  }

  public static void hideMe(IDnowBaseActivity frag) {
    IDnowFragmentManager.hideFragment(frag, IDnowIntroFragment.class);
  }

  /**
   * Resets the counter so the rows restart from the first item. The list is sorted in place, so
   * the storage manager's list itself is reordered. The sort runs only for a non-null list.
   */
  private void initData() {
    introItemCount = 0;
    introItemDatas = IDnowDataStorageManager.getInstance().getIntroItemDatas();
    if (introItemDatas != null) {
      introItemDatas.sort(Comparator.comparingInt(IDnowIntroItemData::getDisplayOrder));
      introItemSize = introItemDatas.size();
      // A null or empty list schedules no rows, so showContinueButton is never called from this
      // path.
      if (!introItemDatas.isEmpty()) {
        addIntroItemRows();
      }
    }
  }

  private void initView(View view) {
    introInstructionStart = view.findViewById(ViewIds.introStartButton);
    introListLinear = view.findViewById(ViewIds.introListScroll);
    introTitle = view.findViewById(ViewIds.introTitle);
    introListItemLayout = view.findViewById(ViewIds.introListItemLayout);
    // Rows are started only after a layout pass gives a positive height, because getMaxItemHeight
    // divides that height, which is 0 before layout. The flag makes this happen once; later layout
    // changes are ignored.
    introListLinear.addOnLayoutChangeListener(
        new View.OnLayoutChangeListener() {
          boolean isFirstTime = true;

          @Override
          public void onLayoutChange(
              View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (isFirstTime) {
              if ((bottom - top) > 0) {
                isFirstTime = false;
                startAddingItems();
              }
            }
          }
        });
    introTitle.setText(IDnowTextData.getTextFromKey("idnow.platform.intro.header"));

    Typeface typeface = FontCache.loadTypeface(getContext(), "medium");
    if (typeface != null) {
      introTitle.setTypeface(typeface);
    }
    LottieAnimationView btnExit = view.findViewById(ViewIds.introCloseButton);
    LottieAnimationHelper.playFromKeyOrRes(btnExit, "animation_close.json", StringIds.animationClose);
    LottieAnimationHelper.applyColorToLayer(btnExit, "disabledState", IDnowStyle.getColor(IDnowColor.BUTTON_GREY));
    btnExit.setContentDescription(IDnowTextData.getTextFromKey("idnow.platform.label.close"));
    btnExit.setOnClickListener(
        b -> {
          // Clicks do nothing while no callback is attached; the same holds for the start button.
          if (activityCallback != null) {
            InsightsTracker.recordEvent2("Intro_Cancel Button");
            activityCallback.showAbortConfirmation();
          }
        });
    introInstructionStart.setText(IDnowTextData.getTextFromKey("idnow.platform.intro.button.ready"));
    introInstructionStart.setOnClickListener(
        b -> {
          if (activityCallback != null) {
            InsightsTracker.recordEvent2("Intro_Ready Button");
            activityCallback.startIdent();
          }
        });
  }

  private void showContinueButton() {
    introInstructionStart.postDelayed(
        () -> {
          // The post runs a second later, by which time the fragment may be detached or its view
          // destroyed.
          if (getActivity() != null && getView() != null) {
            Animation startAnimation = AnimationUtils.loadAnimation(getActivity(), AnimRes.itemAppear);
            introInstructionStart.startAnimation(startAnimation);
            introInstructionStart.setVisibility(View.VISIBLE);
          }
        },
        1000);
  }

  public static void showMe(IDnowBaseActivity frag) {
    IDnowFragmentManager.showFragment(frag, IDnowIntroFragment.class);
  }

  private void startAddingItems() {
    initData();
  }

  public static void addIntroItemRow(IDnowIntroFragment fragment) {
    // If the fragment lost its activity or view before this delayed call, it returns without
    // scheduling another row, which ends the chain.
    if (fragment.getActivity() != null && fragment.getView() != null) {
      // Computed before inflating, from the scroll view's current height.
      int height = fragment.getMaxItemHeight();
      // Inflating against the parent gives the row layout params, but the row is attached later by
      // addView.
      View introItem = fragment.getLayoutInflater().inflate(LayoutIds.introListItem, fragment.introListItemLayout, false);
      fragment.introItemData = fragment.introItemDatas.get(fragment.introItemCount);
      TextView textIstructionItem = introItem.findViewById(ViewIds.introItemText);
      textIstructionItem.setTextColor(IDnowStyle.getColor(IDnowColor.BLACK));
      textIstructionItem.setText(IDnowTextData.getTextFromKey(fragment.introItemData.getTitle()));
      Typeface typeface = FontCache.loadTypeface(fragment.getContext(), "regular");
      if (typeface != null) {
        textIstructionItem.setTypeface(typeface);
      }
      // Step numbers are 1-based, so the first row shows step 1.
      int images = fragment.getStepImage(fragment.introItemCount + 1);
      LottieAnimationView imageStepAnimationView = introItem.findViewById(ViewIds.introItemStepAnimation);
      if (images != 0) {
        int primaryVariantColor = IDnowStyle.getColor(IDnowColor.PRIMARY_VARIANT);
        String stepImageJson = "";
        // Animation JSON supplied under the key takes precedence; with no content, the bundled
        // step resource is used.
        String content = IDnowAnimationResource.getJsonContentFromKey(stepImageJson);
        if (!StringUtils.isBlank(content)) {
          imageStepAnimationView.setAnimationFromJson(content, null);
        } else {
          imageStepAnimationView.setAnimation(images);
        }

        // The recolouring listener is added only when a non-default colour is set, so default
        // styling leaves the animation as bundled.
        if (primaryVariantColor != IDnowStyle.IDNOW_COLOR_DEFAULT) {
          String primaryVariantKey = "[PRIMARY-VARIANT]";
          if (!android.text.TextUtils.isEmpty(primaryVariantKey)) {
            imageStepAnimationView.addLottieOnCompositionLoadedListener(
                new LottieTextLayerUpdater(imageStepAnimationView, primaryVariantKey, primaryVariantColor));
          }
        }
        imageStepAnimationView.playAnimation();
      }
      String images2JsonName = fragment.introItemData.getLottieName();
      LottieAnimationView imageStepAnimationView2 = introItem.findViewById(ViewIds.introItemAnimation);
      // With no animation name, the view shows a transparent image and nothing is played.
      if (android.text.TextUtils.isEmpty(images2JsonName)) {
        imageStepAnimationView2.setImageResource(android.R.color.transparent);
      } else {
        int defaultImage = fragment.getDefaultImage(images2JsonName);
        int primaryColor = IDnowStyle.getColor(IDnowColor.PRIMARY);
        String jsonContent = IDnowAnimationResource.getJsonContentFromKey(images2JsonName);
        if (!StringUtils.isBlank(jsonContent)) {
          imageStepAnimationView2.setAnimationFromJson(jsonContent, null);
        } else if (defaultImage != 0) {
          // For an unrecognised name, defaultImage is 0, and no bundled animation is set.
          imageStepAnimationView2.setAnimation(defaultImage);
        }

        if (primaryColor != IDnowStyle.IDNOW_COLOR_DEFAULT) {
          String primaryKey = "[PRIMARY]";
          if (!android.text.TextUtils.isEmpty(primaryKey)) {
            imageStepAnimationView2.addLottieOnCompositionLoadedListener(
                new LottieTextLayerUpdater(imageStepAnimationView2, primaryKey, primaryColor));
          }
        }
        imageStepAnimationView2.playAnimation();
      }
      fragment.introListItemLayout.addView(introItem);
      ViewGroup.LayoutParams layoutParams = introItem.getLayoutParams();
      // Every row gets the height computed above, overriding the layout's own height.
      layoutParams.height = height;
      introItem.setLayoutParams(layoutParams);
      // Incremented after the row is built, so the test below counts finished rows. With 3 items,
      // the third row makes it 3 and calls showContinueButton instead of scheduling another row.
      fragment.introItemCount++;
      Animation animation = AnimationUtils.loadAnimation(fragment.getContext(), AnimRes.itemAppear);
      introItem.startAnimation(animation);
      if (fragment.introItemCount < fragment.introItemSize) {
        fragment.addIntroItemRows();
      } else {
        fragment.showContinueButton();
      }
    }
  }

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    if (context instanceof IDnowActivityCallback) {
      activityCallback = (IDnowActivityCallback) context;
    }
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(LayoutIds.introFragment, container, false);
    ViewInsets.setupInsets(view);
    initView(view);
    return view;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Closes the timed event that onViewCreated starts.
    InsightsTracker.endEvent("TS_Introduction Screen");
    activityCallback = null;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    introInstructionStart = null;
    introListLinear = null;
    introTitle = null;
    introListItemLayout = null;
    // Undoes the registration from onViewCreated so the callback no longer reaches this fragment
    // once its view is gone.
    if (activityCallback != null) {
      activityCallback.setOnNetworkChangedCallback(null);
    }
  }

  @Override
  public void onNetworkAvailable() {
    if (getView() != null) {
      introInstructionStart.postDelayed(
          () -> {
            // Checked again because onDestroyView may have nulled the button during the one-second
            // delay.
            if (introInstructionStart != null) introInstructionStart.setEnabled(true);
          },
          1000);
    }
  }

  @Override
  public void onNetworkLost() {
    // Once the view is destroyed, the button is null and no alert is shown.
    if (introInstructionStart != null) {
      introInstructionStart.setEnabled(false);
      if (activityCallback != null) {
        activityCallback.showAlertMessage(getResources().getString(DimenIds2.networkLostMessage));
      }
    }
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Registers for network changes; onDestroyView clears the registration.
    if (activityCallback != null) activityCallback.setOnNetworkChangedCallback(this);
    InsightsTracker.recordEvent2("Introduction screen shown");
    InsightsTracker.startEvent("TS_Introduction Screen");
  }
}
