/*
 * Shows OCR results as rows with a title and a text, and wires the redo and proceed buttons of a
 * footer layout passed in by the owner. Each row's title is looked up in the text store by its
 * field type, and its text is the result's plain text. The owner gets button clicks through its
 * listener, pushes lists in with setData, and toggles both buttons with enableButton.
 */
package de.valvidex.core.presentation.feature.ocr;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.idnow.support.FontCache;
import app.idnow.support.StringUtils;
import app.res.LayoutIds;
import app.res.ViewIds;

import de.valvidex.ai.websocket.OcrResult;
import de.valvidex.core.domain.storage.IDnowStyle;
import de.valvidex.core.domain.storage.IDnowTextData;
import de.valvidex.core.presentation.views.IDnowGhostButton;
import de.valvidex.core.presentation.views.IDnowPrimaryButton;

import java.util.ArrayList;
import java.util.List;

class IDnowOcrListAdapter extends RecyclerView.Adapter {

    /**
     * Kept for the view holders, which load their fonts from it after construction.
     */
    private Context context;
    private LayoutInflater layoutInflater;
    private final OnOCRResultListener onOCRResultListener;
    private IDnowGhostButton reject;
    private IDnowPrimaryButton confirm;
    private LinearLayout buttonLayout;
    private List<OcrResult> ocrResults = new ArrayList<>();

    public IDnowOcrListAdapter(Context context, OnOCRResultListener listener, LinearLayout buttonLayout) {
        this.layoutInflater = LayoutInflater.from(context);
        this.onOCRResultListener = listener;
        this.buttonLayout = buttonLayout;
        this.context = context;
        // Runs last because the click handlers need the listener. The given layout must contain
        // both button IDs.
        setupFooterButtons();
    }

    /**
     * Finds both buttons inside buttonLayout and labels them from the text store. Redo clicks go
     * to onRejectClick and proceed clicks go to onConfirmClick.
     */
    private void setupFooterButtons() {
        buttonLayout.setBackgroundColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.WHITE));

        reject = (IDnowGhostButton) buttonLayout.findViewById(ViewIds.ocr_id_cancel);
        reject.setText(IDnowTextData.getTextFromKey("idnow.platform.ocr.v2.checkscreen.redoButton"));
        reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOCRResultListener.onRejectClick();
            }
        });
        confirm = (IDnowPrimaryButton) buttonLayout.findViewById(ViewIds.ocr_id_ok);
        confirm.setText(IDnowTextData.getTextFromKey("idnow.platform.ocr.v2.checkscreen.proceedButton"));
        AppCompatButton confirmButton = confirm;
        ColorStateList tintList = new ColorStateList(IDnowStyle.idnowButtonState(), IDnowStyle.idnowStateColorEnable());
        if (confirmButton != null) {
            confirmButton.setSupportBackgroundTintList(tintList);
        } else {
            ViewCompat.setBackgroundTintList(confirmButton, tintList);
        }
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOCRResultListener.onConfirmClick();
            }
        });
    }

    /**
     * Each button is null-checked, so a button that was never found is skipped.
     */
    public void enableButton(boolean isEnabled) {
        if (reject != null) {
            reject.setEnabled(isEnabled);
        }
        if (confirm != null) {
            confirm.setEnabled(isEnabled);
        }
    }

    @Override
    public int getItemCount() {
        // Yields 0 whenever StringUtils.isEmpty reports the list as empty, otherwise the list
        // size.
        return StringUtils.isEmpty(ocrResults) ? 0 : ocrResults.size();
    }

    @Override
    public int getItemViewType(int position) {
        // There is a single row type, so onCreateViewHolder ignores viewType.
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BodyViewHolder bodyHolder = ((BodyViewHolder) holder);
        // A null or MRZ result still takes up a row, but the else branch blanks its title and text
        // so a recycled row shows no old values.
        OcrResult ocrResult = ocrResults.get(position);

        // MRZ entries are not shown
        if (StringUtils.isNotNull(ocrResult)
                && !"idnow.platform.ocr.checkscreenLabel.mrz".equals(ocrResult.getFieldType())) {
            String label = ocrResults.get(position).getFieldType();
            String displayTitle = IDnowTextData.getTextFromKey(label);
            String displayText = ocrResults.get(position).getPlainText();
            // Street and city values may wrap to five lines, and every other field is clipped to
            // one. The label match ignores case.
            if (label.equalsIgnoreCase("idnow.platform.ocr.checkscreenLabel.addressStreet") || label.equalsIgnoreCase("idnow.platform.ocr.checkscreenLabel.addressCity")) {
                bodyHolder.text.setMaxLines(5);
            } else {
                bodyHolder.text.setMaxLines(1);
            }
            bodyHolder.title.setText(displayTitle);
            bodyHolder.text.setText(displayText);
        } else {
            bodyHolder.title.setText("");
            bodyHolder.text.setText("");
        }
        // Hides the divider on the last row, so no line appears under the final entry.
        if (position == getItemCount() - 1) {
            bodyHolder.divider.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(LayoutIds.item_ocr_result, parent, false);
        return new BodyViewHolder(view);
    }

    /**
     * Stores the given list itself rather than a copy, then rebinds all rows.
     */
    public void setData(List<OcrResult> ocrResults) {
        this.ocrResults = ocrResults;
        notifyDataSetChanged();
    }

    /**
     * Not static, so it can use the adapter's context to load fonts.
     */
    public class BodyViewHolder extends RecyclerView.ViewHolder {

        public TextView text;
        public TextView title;
        private View divider;

        public BodyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(ViewIds.ocr_item_title);
            text = (TextView) view.findViewById(ViewIds.ocr_item_text);
            divider = view.findViewById(ViewIds.divider);
            // Title and text both use the "regular" face. A null from the cache leaves the
            // layout's default typeface.
            Typeface tfTitle = FontCache.loadTypeface(context, "regular");
            if (tfTitle != null) {
                title.setTypeface(tfTitle);
            }
            Typeface tfText = FontCache.loadTypeface(context, "regular");
            if (tfText != null) {
                text.setTypeface(tfText);
            }
        }
    }

    /**
     * Implemented by the hosting screen. Each method fires once per click on the matching footer
     * button.
     */
    public interface OnOCRResultListener {
        void onConfirmClick();

        void onRejectClick();
    }
}
