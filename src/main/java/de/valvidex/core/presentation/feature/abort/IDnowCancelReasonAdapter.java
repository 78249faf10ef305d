/*
 * Binds the cancel reasons to rows that each hold a text label and a radio button, with at most
 * one row shown as selected. The adapter holds the selected index itself. A row click stores that
 * index, rebinds every row so the old radio unchecks, and forwards the clicked reason to the
 * registered ReasonClickListener.
 */
package de.valvidex.core.presentation.feature.abort;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.valvidex.core.data.dto.api.IDnowCancelReason;
import de.valvidex.core.domain.storage.IDnowTextData;

import java.util.ArrayList;

import app.idnow.support.StringUtils;
import app.idnow.support.FontCache;

import app.res.ViewIds;
import app.res.LayoutIds;

public class IDnowCancelReasonAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * A value of -1 means no row is selected, so no radio starts checked.
     */
    private int selectedPosition = -1;
    private ArrayList<IDnowCancelReason> reasonsList = new ArrayList<>();
    private final LayoutInflater layoutInflater;
    private ReasonClickListener reasonClickListener;

    /**
     * Keeps the caller's list reference and does not reset selectedPosition, so the previously
     * selected index stays checked in the new data.
     */
    public void setData(ArrayList<IDnowCancelReason> reasonsList) {
        this.reasonsList = reasonsList;
        notifyDataSetChanged();
    }

    public IDnowCancelReasonAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // Yields 0 when StringUtils.isNullOrEmpty flags the list, and otherwise the list's size.
        return StringUtils.isNullOrEmpty(reasonsList) ? 0 : reasonsList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ReasonViewHolder reasonViewHolder = (ReasonViewHolder) holder;
        reasonViewHolder.reasonText.setText(IDnowTextData.getTextFromKey(reasonsList.get(position).getLabel()));

        // Both branches are needed because rows are recycled; otherwise a reused holder would keep
        // the checked state of another reason.
        if (selectedPosition == position) {
            reasonViewHolder.reasonRadio.setChecked(true);
        } else {
            reasonViewHolder.reasonRadio.setChecked(false);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            // The position is read once at bind time and kept in the listener; every bind replaces
            // the listener, so it follows the row as rebound.
            int pos = holder.getAdapterPosition();
            @Override
            public void onClick(View v) {
                selectedPosition = pos;
                // The full rebind is what unchecks the previous row. For example, selecting row 2
                // after row 0 sets selectedPosition to 2, and both rows are redrawn.
                notifyDataSetChanged();

                if (reasonClickListener != null) {
                    reasonClickListener.onReasonItemClicked(reasonsList.get(pos));
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(LayoutIds.cancel_reason_item, parent, false);
        return new ReasonViewHolder(view);
    }

    /**
     * An inner class, so it can read the adapter's context to load the regular font for each
     * created holder.
     */
    public class ReasonViewHolder extends RecyclerView.ViewHolder {
        TextView reasonText;
        RadioButton reasonRadio;

        public ReasonViewHolder(View itemView) {
            super(itemView);
            reasonText = itemView.findViewById(ViewIds.cancel_reason_text);
            reasonRadio = itemView.findViewById(ViewIds.cancel_reason_radio);
            Typeface typeface = FontCache.loadTypeface(context, "regular");
            if(typeface != null) {
                reasonText.setTypeface(typeface);
            }
        }
    }

    public interface ReasonClickListener {

        void onReasonItemClicked(IDnowCancelReason cancelReason);
    }

    public void setReasonClickListener(ReasonClickListener listener) {
        this.reasonClickListener = listener;
    }
}
