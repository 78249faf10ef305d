/*
 * Binds cancel reasons to radio-button rows and keeps one selection by position. A click stores
 * its row's position, rebinds every row so that only that row is checked, then passes the reason
 * to the listener. setData swaps the list and refreshes; each label is passed through
 * LocalizedStrings when the row is bound.
 */
package de.valvidex.core.ui.main.abort;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.valvidex.core.data.rest.IDnowCancelReason;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.core.util.CollectionUtils;
import de.valvidex.render.ViewIds;
import de.valvidex.render.LayoutIds;

import java.util.ArrayList;

/***
 *
 * IDnowCancelReasonAdapter extends RecyclerView.Adapter, This adapter class will set the list of reason
 * list to the recyclerView of the IDnowCancelFeedbackFragment
 */

public class IDnowCancelReasonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater layoutInflater;
    private ArrayList<IDnowCancelReason> reasonsList;
    /**
     * -1 matches no row, so nothing is checked until the first click.
     */
    private int selectedPosition = -1;
    private Context context;
    private ReasonClickListener reasonClickListener;

    public IDnowCancelReasonAdapter(Context context) {
        reasonsList = new ArrayList<>();
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ReasonViewHolder reasonViewHolder = (ReasonViewHolder) viewHolder;
        // The stored label is used as a lookup key in LocalizedStrings, not shown as it is.
        reasonViewHolder.reasonText.setText(LocalizedStrings.get(reasonsList.get(position).getLabel()));

        // The checked state is set both ways because a recycled holder keeps whatever state it was
        // last given.
        if (selectedPosition == position) {
            reasonViewHolder.reasonRadio.setChecked(true);
        } else {
            reasonViewHolder.reasonRadio.setChecked(false);
        }


        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            // The position is captured at bind time; each click calls notifyDataSetChanged, so
            // every row rebinds and captures its position again.
            public int pos = viewHolder.getAdapterPosition();

            @Override
            public void onClick(View v) {
                selectedPosition = pos;
                // Rebinding all rows is what clears the radio on the previously selected row.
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
        View v = layoutInflater.inflate(LayoutIds.cancelReasonItem, parent, false);
        return new ReasonViewHolder(v);
    }

    /**
     * @param reasonsList reason list acordingly
     */
    public void setData(ArrayList<IDnowCancelReason> reasonsList) {
        // The list is kept by reference, and the fragment passes CancelReasonStore's shared lists
        // directly.
        this.reasonsList = reasonsList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.size(reasonsList);
    }

    /**
     * @param reasonClickListener set click listener
     */
    public void setReasonClickListener(ReasonClickListener reasonClickListener) {
        this.reasonClickListener = reasonClickListener;
    }

    /**
     * Interface called when a reason item is clicked, with the reason at that position.
     */
    public interface ReasonClickListener {
        // If user clicks on a reason item, the selected reason is passed.
        void onReasonItemClicked(IDnowCancelReason position);
    }

    public class ReasonViewHolder extends RecyclerView.ViewHolder {
        public RadioButton reasonRadio;
        public TextView reasonText;

        /**
         * @param itemView set view of recycler view item
         */
        public ReasonViewHolder(View itemView) {
            super(itemView);
            reasonText = itemView.findViewById(ViewIds.reasonText);
            reasonRadio = itemView.findViewById(ViewIds.reasonRadio);
            // The font is applied once when the holder is created, not on every bind.
            IDnowCommonUtils.applyFont(context, reasonText, "regular");
        }
    }
}
