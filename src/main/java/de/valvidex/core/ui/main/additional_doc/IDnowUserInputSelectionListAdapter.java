/*
 * Shows a selectable list of labelled items with a case-insensitive prefix search. It keeps the
 * full list and a filtered view of it. Binding, clicks and selection all work on the filtered
 * view, and the Filter rebuilds that view from the full list. A click marks the row, redraws the
 * list and reports the item to the listener 300 ms later on the main thread.
 */
package de.valvidex.core.ui.main.additional_doc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.valvidex.core.data.SelectionItem;
import de.valvidex.core.ui.IDnowStyle;
import de.valvidex.core.util.CollectionUtils;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.render.DimenIds;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class IDnowUserInputSelectionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Full list from setData, which the filter always searches.
     */
    private List<SelectionItem> listCountry;
    /**
     * What the list shows. It is the same list object as the full list until a non-empty query
     * produces a new one.
     */
    private List<SelectionItem> listCountryFilter;
    /**
     * Index into the filtered list; -1 means nothing is marked. Filtering does not reset it.
     */
    private int selectedPosition;
    private CountryItemClickListener countryItemClickListener;

    public IDnowUserInputSelectionListAdapter(Context context) {
        this.listCountry = new ArrayList<>();
        this.listCountryFilter = new ArrayList<>();
        this.selectedPosition = -1;
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Styles only the row at selectedPosition as chosen, with primary color, bold font and a
     * visible check. Every other row is reset to regular style, because recycled views keep their
     * old styling.
     */
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CoutryViewHolder coutryViewHolder = (CoutryViewHolder) viewHolder;
        TextView countryText = coutryViewHolder.countryText;
        ImageView checkMark = coutryViewHolder.checkMark;
        countryText.setText(listCountryFilter.get(position).label);
        if (selectedPosition == position) {
            countryText.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY));
            IDnowCommonUtils.applyFont(context, countryText, "bold");
            checkMark.setVisibility(View.VISIBLE);
        } else {
            countryText.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.TEXT));
            IDnowCommonUtils.applyFont(context, countryText, "regular");
            checkMark.setVisibility(View.INVISIBLE);
        }
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            // Captured when the row is bound, so it is the position at that bind.
            public int position = viewHolder.getAdapterPosition();
            @Override
            public void onClick(View view) {
                IDnowUserInputSelectionListAdapter.this.selectedPosition = position;
                // Rebinds every row so the old mark is cleared and the new one drawn. For example,
                // clicking row 2 after row 0 moves the check from 0 to 2.
                IDnowUserInputSelectionListAdapter.this.notifyDataSetChanged();
                // Waits 300 ms so the check mark is drawn before the listener runs. The item is
                // read from the filtered list at click time, so a filter change in between does
                // not change what is reported.
                final int clickedPosition = position;
                final SelectionItem clickedItem = listCountryFilter.get(position);
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (countryItemClickListener != null) {
                        countryItemClickListener.onCountryItemClick(clickedPosition, clickedItem);
                    }
                },300);
            }
        });
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = layoutInflater.inflate(LayoutIds.itemUserInputSelection, viewGroup, false);
        return new CoutryViewHolder(inflate);
    }

    /**
     * Both lists start out as the same object, so a later empty query gives back this exact list.
     */
    public void setData(List<SelectionItem> listCoutry) {
        this.listCountry = listCoutry;
        this.listCountryFilter = listCoutry;
        notifyDataSetChanged();
    }

    public Filter getFilter() {
        return new Filter() {
            // An empty query returns the full list. Otherwise it keeps items whose lowercased
            // label starts with the lowercased query, in their original order. For example, "ge"
            // matches "Germany" but not "Niger".
            public Filter.FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<SelectionItem> result;
                if (charString.isEmpty()) {
                    // The result is built here on the filter's worker thread; the field is
                    // assigned and the adapter told about the change only in publishResults.
                    result = listCountry;
                } else {
                    ArrayList<SelectionItem> arrayList = new ArrayList<>();
                    for (SelectionItem selectionItem : listCountry) {
                        if (selectionItem.label.toLowerCase().startsWith(charString.toLowerCase())) {
                            arrayList.add(selectionItem);
                        }
                    }
                    result = arrayList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @SuppressWarnings("unchecked")
            public void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
                // Runs on the main thread, where the shown list may be swapped and the view told
                // to refresh.
                listCountryFilter = (ArrayList<SelectionItem>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public int getItemCount() {
        return CollectionUtils.sizeOf(listCountryFilter);
    }

    public class CoutryViewHolder extends RecyclerView.ViewHolder {
        public TextView countryText;
        public ImageView checkMark;

        /**
         * The check icon is set once per holder. Binding only toggles its visibility.
         */
        public CoutryViewHolder(View view) {
            super(view);
            this.countryText = view.findViewById(ViewIds.textCountry);
            this.checkMark = view.findViewById(ViewIds.imageCheckMark);
            checkMark.setImageResource(DimenIds.icCheckMark);
            IDnowCommonUtils.applyFont(context, this.countryText, "regular");
        }
    }

    public void setCountryItemClickListener(CountryItemClickListener countryItemClickListener) {
        this.countryItemClickListener = countryItemClickListener;
    }

    public interface CountryItemClickListener {
        void onCountryItemClick(int position, SelectionItem selectionItem);
    }
}
