/*
 * Shows an error-coloured popup with an attention animation and text near an anchor view, and
 * closes it after five seconds. show builds the popup on the anchor's message queue, and a second
 * show while one is visible only restarts the timer. The auto-dismiss runnable calls destroy,
 * which dismisses the window and drops it, so isShowing turns false and a later show builds a new
 * one. If the window cannot be shown, the text falls back to a short Toast.
 */
package de.valvidex.core.presentation.views;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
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

import de.valvidex.core.domain.storage.IDnowStyle;

import app.idnow.support.LottieAnimationHelper;
import app.idnow.support.FontCache;

import app.res.DimenIds;
import app.res.ViewIds;
import app.res.LayoutIds;
import res.RawIds;
import res.StyleIds;

public class IDnowCustomToastPopup {

    private PopupWindow popupWindow = null;
    private final Handler autoDismissHandler = new Handler(Looper.getMainLooper());
    private final Runnable autoDismissRunnable = this::destroy;
    private final long autoDismissInterval = 5000;

    public IDnowCustomToastPopup() { }

    /**
     * showAsDropDown places the popup's top at the anchor's bottom plus this offset. The offset
     * lifts the popup by its own height and the anchor's, then lowers it by the dimension.
     * Example: a 200 px popup, a 100 px anchor and a 16 px dimension give -284, so the popup's
     * bottom lands 16 px below the anchor's top edge.
     */
    private int calculateYOffset(View aView, View aAnchorView) {
        aView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int dpOffset = aAnchorView.getContext().getResources().getDimensionPixelSize(DimenIds.toastVerticalOffset);
        return -aView.getMeasuredHeight() - aAnchorView.getMeasuredHeight() + dpOffset;
    }

    private PopupWindow createPopupWindow(View aView) {
        // Not focusable, so keys and focus stay with the activity.
        PopupWindow popupWin = new PopupWindow(aView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWin.setOutsideTouchable(false);
        popupWin.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWin.setAnimationStyle(StyleIds.popupAnimation);
        return popupWin;
    }

    private View inflate(Activity aActivity, String aText, String aLottieAnimation, String aLottieAnimationFallback) {
        View inflatePopup = LayoutInflater.from(aActivity).inflate(LayoutIds.customToastPopup, null, false);
        View toastContainer = inflatePopup.findViewById(ViewIds.toastContainer);
        LottieAnimationView lottie = inflatePopup.findViewById(ViewIds.toastAnimation);
        TextView textView = inflatePopup.findViewById(ViewIds.toastText);
        Typeface typeface = FontCache.loadTypeface(aActivity, "regular");
        if (typeface != null) { textView.setTypeface(typeface); }
        Drawable drawable = toastContainer.getBackground();
        if (drawable instanceof GradientDrawable) { ((GradientDrawable) drawable).setColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.ERROR)); }
        textView.setText(aText);
        LottieAnimationHelper.playWithFallbackKey(lottie, aLottieAnimation, aLottieAnimationFallback, RawIds.animationAttention);
        LottieAnimationHelper.applyColorToLayer(lottie, "attention", IDnowStyle.getColor(IDnowStyle.IDnowColor.WHITE));
        return inflatePopup;
    }

    public void destroy() {
        dismiss();
        popupWindow = null;
    }

    public void dismiss() {
        // Cancelling the timer first means an explicit dismiss leaves no pending auto-close
        // behind.
        autoDismissHandler.removeCallbacks(autoDismissRunnable);
        if (popupWindow != null) { popupWindow.dismiss(); }
    }

    public boolean isShowing() {
        if (popupWindow != null) { return popupWindow.isShowing(); }
        else { return false; }
    }

    public void show(Activity aActivity, View aAnchorView, String aText, String aLottieAnimation, String aLottieAnimationFallback) {
        // While a popup is visible, a new call keeps the current text and only restarts the
        // five-second timer.
        if (isShowing()) {
            autoDismissHandler.removeCallbacks(autoDismissRunnable);
            autoDismissHandler.postDelayed(autoDismissRunnable, autoDismissInterval);
            return;
        }
        aAnchorView.post(() -> {
            View popupView = inflate(aActivity, aText, aLottieAnimation, aLottieAnimationFallback);
            // The activity may have begun finishing between posting and running, in which case no
            // window is shown.
            if (aActivity.isFinishing()) return;
            // An earlier queued show has already put a popup on screen.
            if (isShowing()) return;

            try {
                popupWindow = createPopupWindow(popupView);
                int offset = calculateYOffset(popupView, aAnchorView);
                popupWindow.showAsDropDown(aAnchorView, 0, offset, Gravity.BOTTOM);
                autoDismissHandler.postDelayed(autoDismissRunnable, autoDismissInterval);
            } catch (Exception e) {
                Toast.makeText(aActivity, aText, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
