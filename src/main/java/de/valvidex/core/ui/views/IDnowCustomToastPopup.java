package de.valvidex.core.ui.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.core.ui.IDnowStyle;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.render.DimenIds;
import de.valvidex.render.ViewIds;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.RawIds;
import de.valvidex.render.StyleIds;

/**
 * Error-styled popup over an anchor view that dismisses itself after autoDismissInterval. A call
 * while it is showing only restarts the timer and keeps the old text.
 */
public class IDnowCustomToastPopup {
    private PopupWindow popupWindow = null;
    private final Handler autoDismissHandler = new Handler(Looper.getMainLooper());
    private final Runnable autoDismissRunnable = this::destroy;
    /**
     * 5 * 1000 ms, so five seconds.
     */
    private final long autoDismissInterval = 5 * 1000;

    /**
     * @param contentHeight content view
     * @param anchor        anchor view
     * @return y offset for popup
     */
    private int calculateYOffset(View contentHeight, View anchor) {
        contentHeight.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int toolbarMargin = anchor.getContext().getResources().getDimensionPixelSize(DimenIds.toolbarMargin);
        // Moves the popup up by its own height plus the anchor's height, then back down by the
        // toolbar margin. For example, content 200 px, anchor 150 px and margin 40 px give -310.
        return -contentHeight.getMeasuredHeight() - anchor.getMeasuredHeight() + toolbarMargin;
    }

    /**
     * @param contentView popup content
     * @return created popup window
     */
    private PopupWindow createPopupWindow(View contentView) {
        // Not focusable and not outside-touchable, so touches pass through and the popup closes
        // only by timer or by code.
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setOutsideTouchable(false);
        // A non-null background drawable, transparent here, so the layout's own rounded background
        // shows.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setAnimationStyle(StyleIds.popupAnimation);
        return popupWindow;
    }

    /**
     * @param activity        current activity
     * @param description     the popup description
     * @param animation       name of assets lottie file
     * @param imageFolderName name of folder in assets containing image json
     * @return inflated popup layout
     */
    private View inflate(Activity activity, String description, String animation, String imageFolderName) {
        @SuppressLint("InflateParams") View rootView = LayoutInflater.from(activity).inflate(LayoutIds.customToastPopup, null, false);
        View backgroundColor = rootView.findViewById(ViewIds.toastBackground);
        LottieAnimationView checkBoxImage = rootView.findViewById(ViewIds.toastIcon);
        TextView messageView = rootView.findViewById(ViewIds.toastMessage);
        IDnowCommonUtils.setFont(activity, messageView, "regular");
        Drawable background = backgroundColor.getBackground();
        // Recolors only when the background is a GradientDrawable; any other drawable keeps its
        // layout color.
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.ERROR));
        }
        messageView.setText(description);
        LottieHelper.setAnimationWithImages(checkBoxImage, animation, imageFolderName, RawIds.animationAttention);
        LottieHelper.setLayerColor(checkBoxImage, "attention", IDnowStyle.getColor(IDnowStyle.IDnowColor.WHITE));
        return rootView;
    }

    /**
     * destroys the toast
     */
    public void destroy() {
        dismiss();
        // Clearing the reference makes isShowing false, so the next show builds a new window.
        popupWindow = null;
    }

    public void dismiss() {
        // Cancels the pending auto-dismiss first, so it cannot close a popup shown later.
        autoDismissHandler.removeCallbacks(autoDismissRunnable);
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * @return true if toast is being showed on screen
     */
    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * Shows toast on current running activity
     *
     * @param activity        current activity
     * @param anchor          the view on which you want to show toast
     * @param description     the toast description
     * @param animation       name of assets lottie file
     * @param imageFolderName name of folder in assets containing image json
     */
    public void show(Activity activity, View anchor, String description, String animation, String imageFolderName) {
        if (isShowing()) {
            autoDismissHandler.removeCallbacks(autoDismissRunnable);
            autoDismissHandler.postDelayed(autoDismissRunnable, autoDismissInterval);
            return;
        }
        // Posted so the anchor is laid out and measured before the offset uses its height.
        anchor.post(() -> {
            if (isShowing()) {
                autoDismissHandler.removeCallbacks(autoDismissRunnable);
                autoDismissHandler.postDelayed(autoDismissRunnable, autoDismissInterval);
                return;
            }
            View contentView = inflate(activity, description, animation, imageFolderName);
            // A finishing activity cannot host a popup window, so nothing is shown.
            if (activity.isFinishing()) {
                return;
            }
            try {
                popupWindow = createPopupWindow(contentView);
                // Failures here, such as a window that is no longer valid, fall back to a system
                // toast with the same text.
                popupWindow.showAsDropDown(anchor, 0, calculateYOffset(contentView, anchor), Gravity.BOTTOM);
                autoDismissHandler.postDelayed(autoDismissRunnable, autoDismissInterval);
            } catch (Exception ignored) {
                // Fall back to a plain toast if the popup cannot be shown
                Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
