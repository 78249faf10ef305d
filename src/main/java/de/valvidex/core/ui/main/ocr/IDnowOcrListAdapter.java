/*
 * Lists OCR results as title and text rows in a RecyclerView and wires the redo and proceed
 * buttons of a separate footer layout to a listener. The constructor looks up and labels both
 * footer buttons at once, so the layout passed in must already contain them. setData replaces the
 * list and refreshes every row. Each row's title is the localized field type key and its text is
 * the plain value, while the MRZ field and null items are shown blank.
 */
package de.valvidex.core.ui.main.ocr;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.valvidex.ai.websocket.OcrResult;
import de.valvidex.core.ui.IDnowStyle;
import de.valvidex.core.ui.component.IDnowGhostButton;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.util.CollectionUtils;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.ViewIds;

import java.util.ArrayList;
import java.util.List;

class IDnowOcrListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final OnOCRResultListener onOCRResultListener;
    /**
     * Starts empty. setData stores the caller's list reference, and getItemCount treats a null
     * list as zero rows.
     */
    private List<OcrResult> ocrResults = new ArrayList<>();
    private LayoutInflater layoutInflater;

    private IDnowGhostButton reject;
    private IDnowPrimaryButton confirm;

    private LinearLayout buttonLayout;
    private Context context;

    public IDnowOcrListAdapter(Context context, OnOCRResultListener onOCRResultListener, LinearLayout buttonLayout) {
        layoutInflater = LayoutInflater.from(context);
        this.onOCRResultListener = onOCRResultListener;
        this.buttonLayout = buttonLayout;
        this.context = context;
        setupFooterButtons();
    }

    /**
     * Enables or disables both footer buttons together.
     */
    public void enableButton(boolean enabled) {
        if (reject != null) {
            reject.setEnabled(enabled);
        }
        if (confirm != null) {
            confirm.setEnabled(enabled);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BodyViewHolder bodyHolder = (BodyViewHolder) holder;
        OcrResult item = ocrResults.get(position);
        // MRZ rows and null items get an empty title and text, since the holder may be recycled
        // from another row.
        if (CollectionUtils.isNotNull(item) && !"idnow.platform.ocr.checkscreenLabel.mrz".equals(item.getFieldType())) {
            String fieldType = ocrResults.get(position).getFieldType();
            String title = LocalizedStrings.getString(fieldType);
            String text = ocrResults.get(position).getPlainText();
            // Street and city values may wrap up to five lines and all other fields are limited to
            // one. Both cases are set on every bind because a recycled holder keeps its previous
            // limit.
            if (fieldType.equalsIgnoreCase("idnow.platform.ocr.checkscreenLabel.addressStreet") ||
                    fieldType.equalsIgnoreCase("idnow.platform.ocr.checkscreenLabel.addressCity")) {
                bodyHolder.text.setMaxLines(5);
            } else {
                bodyHolder.text.setMaxLines(1);
            }
            bodyHolder.title.setText(title);
            bodyHolder.text.setText(text);
        } else {
            bodyHolder.title.setText("");
            bodyHolder.text.setText("");
        }

        // Only the last row hides its divider; for example, with 4 items, position 3 hides it and
        // positions 0 to 2 show it.
        if (position == getItemCount() - 1) {
            bodyHolder.divider.setVisibility(View.GONE);
        } else {
            bodyHolder.divider.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(LayoutIds.ocrListItem, parent, false);
        return new BodyViewHolder(view);
    }

    /**
     * Replaces the whole list with no diffing, so every visible row is bound again.
     */
    public void setData(List<OcrResult> ocrResults) {
        this.ocrResults = ocrResults;
        notifyDataSetChanged();
    }

    private void setupFooterButtons() {
        buttonLayout.setBackgroundColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.WHITE));
        reject = buttonLayout.findViewById(ViewIds.ocrRejectButton);
        reject.setText(LocalizedStrings.getString("idnow.platform.ocr.v2.checkscreen.redoButton"));
        reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOCRResultListener.onRejectClick();
            }
        });

        confirm = buttonLayout.findViewById(ViewIds.ocrConfirmButton);
        confirm.setText(LocalizedStrings.getString("idnow.platform.ocr.v2.checkscreen.proceedButton"));
        // Tints confirm from a state list so that its enabled and disabled looks differ when
        // enableButton toggles it.
        IDnowCommonUtils.setBackgroundTint(confirm, new ColorStateList(IDnowStyle.idnowButtonState(), IDnowStyle.idnowStateColorEnable()));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOCRResultListener.onConfirmClick();
            }
        });
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.isNullOrEmpty(ocrResults) ? 0 : ocrResults.size();
    }

    @Override
    public int getItemViewType(int position) {
        // There is one view type, so every holder is a BodyViewHolder, which onBindViewHolder
        // relies on when it casts.
        return 1;
    }

    public interface OnOCRResultListener {
        void onRejectClick();

        void onConfirmClick();
    }

    /**
     * An inner class, so it can use the adapter's context to apply the regular font to both text
     * views.
     */
    public class BodyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView text;
        private View divider;

        public BodyViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(ViewIds.ocrItemTitle);
            text = itemView.findViewById(ViewIds.ocrItemText);
            divider = itemView.findViewById(ViewIds.ocrItemDivider);
            IDnowCommonUtils.applyFont(context, title, "regular");
            IDnowCommonUtils.applyFont(context, text, "regular");
        }
    }
}
