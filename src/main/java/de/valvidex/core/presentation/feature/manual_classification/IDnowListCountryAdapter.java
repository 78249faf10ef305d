/*
 * Drives a RecyclerView of country names with prefix search and reports taps through
 * CountryItemClickListener. setData installs the full list, and getFilter narrows it into
 * listCountryFilter, which getItemCount and binding read. Each row's flag comes from the
 * DocumentOption stored under that country name in unClassificationData. A tap records
 * selectedPosition, writes the current filtered list into the shared DocumentOptionData, and
 * passes the position and name to the listener.
 */
package de.valvidex.core.presentation.feature.manual_classification;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.idnow.support.FontCache;
import app.idnow.support.StringUtils;
import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.ViewIds;

import de.valvidex.ai.websocket.DocumentOption;
import de.valvidex.core.data.model.DocumentOptionData;
import de.valvidex.core.data.model.IDnowCountry;
import de.valvidex.core.domain.storage.IDnowStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IDnowListCountryAdapter extends RecyclerView.Adapter implements Filterable {

    /**
     * The full, unfiltered country list; the filter always searches this one.
     */
    private ArrayList<String> listCountry = new ArrayList<>();

    /**
     * The rows currently shown. It starts as the same object as listCountry and is replaced by a
     * new list on each filter result.
     */
    private ArrayList<String> listCountryFilter = new ArrayList<>();

    /**
     * A scratch field overwritten on every bind; its value has meaning only inside
     * onBindViewHolder.
     */
    private String countryName;
    private int selectedPosition = RecyclerView.NO_POSITION;
    private LayoutInflater layoutInflater;

    private CountryItemClickListener countryItemClickListener;

    private Map<String, DocumentOption> unClassificationData;

    private DocumentOptionData documentOptionData;

    private Context context;

    public IDnowListCountryAdapter(Context context, DocumentOptionData data,
                                   Map<String, DocumentOption> unclassificationData) {
        layoutInflater = LayoutInflater.from(context);
        this.documentOptionData = data;
        this.unClassificationData = unclassificationData;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(LayoutIds.countryItem, parent, false);
        return new CountryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Skips a position that is no longer valid after the filtered list has shrunk.
        final int itemCount = getItemCount();
        if (position >= itemCount) {
            return;
        }
        try {
            CountryViewHolder viewHolder = (CountryViewHolder) holder;
            final TextView textView = viewHolder.countryText;
            final ImageView imageView = viewHolder.countryFlag;
            final View rootLayout = viewHolder.rootLayout;
            if (position < listCountryFilter.size()) {
                countryName = listCountryFilter.get(position);
            } else {
                countryName = "";
            }
            if (unClassificationData != null) {
                // The shown name is also the map key. An empty name or an unknown country leaves
                // the flag view as it was, which on a reused holder is the previous row's flag.
                DocumentOption documentOption = unClassificationData.get(countryName);
                if (documentOption != null) {
                    if (imageView != null) {
                        String countryCode = documentOption.getCountryCode();
                        try {
                            // Only the part after the last dot is used as the flag code, so "x.AB"
                            // gives "AB". Any exception from this block leaves the flag unchanged.
                            int index = countryCode.lastIndexOf(".");
                            countryCode = countryCode.substring(index + 1);
                            int flag = IDnowCountry.getFlagByCode(countryCode);
                            imageView.setImageResource(flag);
                        } catch (Exception e) {
                            //ignore
                        }
                    }
                }
            }
            if (textView != null) {
                textView.setText(countryName);
                textView.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.TEXT));
                final Typeface face = FontCache.loadTypeface(context, "regular");
                if (face != null) {
                    textView.setTypeface(face);
                }
            }
            if (rootLayout != null) {
                final Resources resources = context.getResources();
                rootLayout.setBackgroundColor(resources.getColor(ColorIds.countryItemBackground));
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                // Captured once, when the listener is created at bind time, not when the row is
                // tapped.
                int position = holder.getBindingAdapterPosition();

                @Override
                public void onClick(View view) {
                    selectedPosition = position;
                    if (countryItemClickListener != null) {
                        documentOptionData.setCountryList(listCountryFilter);
                        // If the list has shrunk since binding, the tap falls back to the first
                        // row instead of indexing past the end.
                        if (position >= getItemCount()) {
                            position = 0;
                        }
                        countryItemClickListener.onCountryItemClick(
                                position,
                                listCountryFilter.get(position)
                        );
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 when StringUtils.isEmpty treats the filtered list as empty.
        if (StringUtils.isEmpty(listCountryFilter)) {
            return 0;
        }
        return listCountryFilter.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            // Runs off the main thread, as Android's Filter does. Matching is a case-insensitive
            // prefix test: "ge" keeps "Germany" and "Georgia" but not "Nigeria". An empty
            // constraint copies the whole list.
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String charString = constraint.toString();
                List<String> filteredList = new ArrayList<>();
                if (charString.isEmpty()) {
                    filteredList.addAll(listCountry);
                } else {
                    for (String country : listCountry) {
                        if (country.toLowerCase().startsWith(charString.toLowerCase())) {
                            filteredList.add(country);
                        }
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = (ArrayList<String>) filteredList;
                filterResults.count = filteredList.size();
                return filterResults;
            }

            // Runs on the main thread, swaps in the new list, and redraws every row.
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                listCountryFilter = (ArrayList<String>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * The same list object becomes both the source and the shown list until the first filter
     * result replaces listCountryFilter.
     */
    public void setData(ArrayList<String> countryList) {
        this.listCountry = countryList;
        this.listCountryFilter = countryList;
    }

    public static class CountryViewHolder extends RecyclerView.ViewHolder {
        TextView countryText;
        ImageView countryFlag;
        View divider;
        ConstraintLayout rootLayout;

        public CountryViewHolder(@NonNull View itemView) {
            super(itemView);
            countryText = itemView.findViewById(ViewIds.countryText);
            countryFlag = itemView.findViewById(ViewIds.countryFlag);
            divider = itemView.findViewById(ViewIds.divider);
            rootLayout = itemView.findViewById(ViewIds.rootLayout);
        }
    }

    public void setCountryItemClickListener(CountryItemClickListener countryItemClickListener) {
        this.countryItemClickListener = countryItemClickListener;
    }

    public interface CountryItemClickListener {
        void onCountryItemClick(int position, String countryName);
    }

    /**
     * Returns NO_POSITION until a row is tapped, and again after clearSelection.
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void clearSelection() {
        selectedPosition = RecyclerView.NO_POSITION;
    }
}
