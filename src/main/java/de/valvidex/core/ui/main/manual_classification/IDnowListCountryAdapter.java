/*
 * Binds country names to RecyclerView rows with a flag image, and reports a tapped row to a
 * CountryItemClickListener. Two lists are kept: listCountry holds every name given to setData and
 * is never changed by filtering, while listCountryFilter holds the rows actually shown and is
 * replaced by each filter run. The filter keeps names that start with the typed text, ignoring
 * case, and then redraws all rows. Flags are found by looking up each name in the document-option
 * map and using the part of its country code after the last dot.
 */
package de.valvidex.core.ui.main.manual_classification;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import de.valvidex.ai.websocket.DocumentOption;
import de.valvidex.core.data.Country;
import de.valvidex.core.data.DocumentOptionData;
import de.valvidex.core.ui.IDnowStyle;
import de.valvidex.core.util.CollectionUtils;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.render.ColorIds;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.ViewIds;

import java.util.ArrayList;
import java.util.Map;

public class IDnowListCountryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private LayoutInflater layoutInflater;
    private ArrayList<String> listCountry = new ArrayList<>();
    private ArrayList<String> listCountryFilter = new ArrayList<>();
    private CountryItemClickListener countryItemClickListener;
    /**
     * Written on each tap and reset to -1 by clearSelection; -1 equals RecyclerView.NO_POSITION.
     * The adapter only stores it, and the fragment reads it through getSelectedPosition.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    private DocumentOptionData documentOptionData;
    private Map<String, DocumentOption> unClassificationData;
    private Context context;
    /**
     * Shared by all binds and overwritten on each one, so it holds only the name of the row bound
     * last.
     */
    private String countryName;

    public IDnowListCountryAdapter(Context context, DocumentOptionData documentOptionData, Map<String, DocumentOption> unClassificationData) {
        this.layoutInflater = LayoutInflater.from(context);
        this.documentOptionData = documentOptionData;
        this.unClassificationData = unClassificationData;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Positions at or past getItemCount are skipped without binding.
        if (position < getItemCount()) {
            try {
                CountryViewHolder countryViewHolder = (CountryViewHolder) holder;
                TextView countryTextView = countryViewHolder.countryText;
                ImageView countryFlag = countryViewHolder.countryFlag;
                ConstraintLayout cl_root = countryViewHolder.rootLayout;

                if (position < listCountryFilter.size()) {
                    countryName = listCountryFilter.get(position);
                } else {
                    countryName = "";
                }

                if (unClassificationData != null) {
                    DocumentOption documentOption = unClassificationData.get(countryName);
                    if (documentOption != null && countryFlag != null) {
                        String countryCode = documentOption.getCountryCode();
                        try {
                            // Example: a country code "x.de" passes "de" to
                            // Country.getFlagResource; a code without a dot is passed whole. Any
                            // failure here is ignored, so the row still gets its name.
                            countryFlag.setImageResource(Country.getFlagResource(countryCode.substring(countryCode.lastIndexOf(".") + 1)));
                        } catch (Exception ignored) {
                        }

                    }
                }

                if (countryTextView != null) {
                    countryTextView.setText(countryName);
                    countryTextView.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.TEXT));
                    IDnowCommonUtils.applyFont(context, countryTextView, "regular");
                }
                if (cl_root != null) {
                    cl_root.setBackgroundColor(context.getResources().getColor(ColorIds.countryItemBackground));
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    // Captured once at bind time, so it is the row's position as of its last bind,
                    // not at the moment of the tap.
                    public int adapterPosition = holder.getBindingAdapterPosition();
                    @Override
                    public void onClick(View v) {
                        // Stored before the range check below, so it keeps the bind-time position
                        // even when the reported position is reset to 0.
                        selectedPosition = adapterPosition;
                        if (countryItemClickListener != null) {
                            // fall back to the first entry when the list shrank since binding
                            if (adapterPosition >= getItemCount()) {
                                // Example: a row bound at 5, then a filter leaves 3 rows; 5 >= 3,
                                // so position 0 and the first shown name are reported.
                                adapterPosition = 0;
                            }
                            countryItemClickListener.onCountryItemClick(adapterPosition, listCountryFilter.get(adapterPosition));
                        }
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(LayoutIds.itemCountry, parent, false);
        return new CountryViewHolder(view);
    }

    public void setData(ArrayList<String> listCountry) {
        // Both fields point to the same list object; filtering builds new lists and never mutates
        // it, so the full list stays intact.
        this.listCountry = listCountry;
        this.listCountryFilter = listCountry;
    }

    public void clearSelection() {
        this.selectedPosition = -1;
    }

    /**
     * Looks up the row's views once per created holder; any of them may be null if the layout
     * lacks it, which is why binding checks each one.
     */
    public static class CountryViewHolder extends RecyclerView.ViewHolder {

        public TextView countryText;
        public ImageView countryFlag;
        public View divider;
        public ConstraintLayout rootLayout;

        public CountryViewHolder(View view) {
            super(view);
            countryText = view.findViewById(ViewIds.countryText);
            countryFlag = view.findViewById(ViewIds.countryFlag);
            divider = view.findViewById(ViewIds.countryDivider);
            rootLayout = view.findViewById(ViewIds.countryRootLayout);
        }
    }

    @Override
    public Filter getFilter() {
        // A new Filter is returned on each call; under Android's Filter contract, performFiltering
        // runs on a worker thread and publishResults on the main thread.
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence charSequence) {
                String inputKey = charSequence.toString();

                ArrayList<String> filteredList = new ArrayList<>();

                // Empty text copies the whole list, which restores every row.
                if (inputKey.isEmpty()) {
                    filteredList.addAll(listCountry);
                } else {
                    for (String countryName : listCountry) {
                        // Case-insensitive prefix match: "ge" keeps "Germany" but not "Algeria".
                        if (countryName.toLowerCase().startsWith(inputKey.toLowerCase())) {
                            filteredList.add(countryName);
                        }
                    }
                }

                FilterResults results = new FilterResults();
                results.values = filteredList;
                results.count = filteredList.size();

                return results;
            }

            @Override
            public void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Swaps in the filtered list and redraws every row; listCountry is left as it is.
                listCountryFilter = (ArrayList<String>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.size(listCountryFilter);
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    public interface CountryItemClickListener {
        void onCountryItemClick(int position, String countryName);
    }

    public void setCountryItemClickListener(CountryItemClickListener countryItemClickListener) {
        this.countryItemClickListener = countryItemClickListener;
    }

}
