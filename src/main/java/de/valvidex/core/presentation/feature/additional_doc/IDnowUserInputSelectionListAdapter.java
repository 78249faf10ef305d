/*
 * Shows a list of options by label, narrows it by a case-insensitive prefix typed by the user, and
 * marks one tapped row as selected. setData stores the full list and also makes it the shown list.
 * The Filter from getFilter builds a new shown list from the full one and swaps it in when it
 * publishes. Binding styles the row at selectedPosition with the primary color, a bold font and a
 * visible check mark. A tap records the row's position, rebinds every row and, 300 ms later on the
 * main thread, reports the option to the registered listener.
 */
package de.valvidex.core.presentation.feature.additional_doc;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.idnow.support.FontCache;
import app.idnow.support.StringUtils;
import app.res.DrawableRes;
import app.res.LayoutIds;
import app.res.ViewIds;

import de.valvidex.core.data.model.IDnowDataOption;
import de.valvidex.core.domain.storage.IDnowStyle;

import java.util.ArrayList;
import java.util.List;

public class IDnowUserInputSelectionListAdapter extends
		RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * The full list that filtering starts from; listCountryFilter is the subset currently shown.
	 */
	private List<IDnowDataOption> listCountry = new ArrayList<>();
	List<IDnowDataOption> listCountryFilter = new ArrayList<>();
	/**
	 * Index into the shown list, not the full one; -1 means nothing is selected yet.
	 */
	int selectedPosition = -1;

	CountryItemClickListener countryItemClickListener;

	public IDnowUserInputSelectionListAdapter(Context context) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public Filter getFilter() {

		return new Filter() {
			@Override
			public FilterResults performFiltering(CharSequence constraint) {

				// Filter calls this off the main thread, so it only reads listCountry and builds a
				// new list without touching the views.
				String filterString = constraint.toString();
				List<IDnowDataOption> result;

				// Empty search text hands back the full list itself, so clearing the search box
				// restores every option.
				if (filterString.isEmpty()) {
					result = listCountry;

				} else {

					ArrayList<IDnowDataOption> filteredList = new ArrayList<>();

					for (IDnowDataOption country : listCountry) {

						// This is a prefix test: "ger" keeps "Germany" but drops "Algeria", and
						// "GER" matches the same rows because both sides are lowercased.
						if (country.getLabel().toLowerCase().startsWith(filterString.toLowerCase())) {
							filteredList.add(country);
						}
					}

					result = filteredList;
				}

				FilterResults filterResults = new FilterResults();
				filterResults.values = result;

				return filterResults;
			}

			@Override
			public void publishResults(CharSequence constraint, FilterResults results) {
				// Filter calls this on the UI thread, so swapping the shown list and notifying the
				// RecyclerView is done on that thread.
				listCountryFilter = (ArrayList<IDnowDataOption>) results.values;
				notifyDataSetChanged();
			}
		};
	}

	@Override
	public int getItemCount() {
		// The count comes from the shown list, so the RecyclerView only sees rows that passed the
		// filter.
		return StringUtils.isEmpty(listCountryFilter) ? 0 : listCountryFilter.size();
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
		final CoutryViewHolder coutryViewHolder = (CoutryViewHolder) holder;
		final TextView countryView = coutryViewHolder.countryText;
		final ImageView checkMarkView = coutryViewHolder.checkMark;
		countryView.setText(listCountryFilter.get(position).getLabel());

		// Both branches set color, font and check mark visibility, because recycled holders keep
		// whatever style an earlier binding gave them.
		if (selectedPosition == position) {
			countryView.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY));
			Typeface boldTypeFace = FontCache.loadTypeface(context, "bold");
			if (boldTypeFace != null) {
				countryView.setTypeface(boldTypeFace);
			}
			checkMarkView.setVisibility(View.VISIBLE);
		}
		else {
			countryView.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.TEXT));
			Typeface regularTypeFace = FontCache.loadTypeface(context, "regular");
			if (regularTypeFace != null) {
				countryView.setTypeface(regularTypeFace);
			}
			checkMarkView.setVisibility(View.INVISIBLE);
		}

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			// The position is captured once, when the listener is created during binding, not when
			// the row is tapped.
			final int position = holder.getAdapterPosition();

			@Override
			public void onClick(View view) {
				selectedPosition = position;
				final IDnowDataOption option = listCountryFilter.get(position);
				// Rebinding every row moves the check mark: the old selected row returns to the
				// plain style and the tapped one becomes bold.
				notifyDataSetChanged();

				Handler main = new Handler(Looper.getMainLooper());
				// The 300 ms delay lets the check mark show before the listener reacts. The row is
				// looked up at tap time, so the tapped option is reported.
				main.postDelayed(() -> {
					if (countryItemClickListener != null) {
						countryItemClickListener.onCountryItemClick(position, option);
					}
				}, 300);
			}
		});
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int pos) {
		// attachToRoot is false because the RecyclerView adds the row view to the parent itself.
		View view = layoutInflater.inflate(LayoutIds.item_user_input_selection, parent, false);
		return new CoutryViewHolder(view);
	}

	public void setCountryItemClickListener(CountryItemClickListener countryItemClickListener) {
		this.countryItemClickListener = countryItemClickListener;
	}

	public void setData(List<IDnowDataOption> listCountry) {
		this.listCountry = listCountry;
		// Both fields point to the same list until a filter with non-empty text replaces the shown
		// one.
		this.listCountryFilter = listCountry;
		notifyDataSetChanged();
	}

	public interface CountryItemClickListener {
		void onCountryItemClick(int position, IDnowDataOption option);
	}


	/**
	 * Finds the row's views once. Sets the check mark image and a regular font at creation;
	 * onBindViewHolder then replaces the font according to the selection.
	 */
	public class CoutryViewHolder extends RecyclerView.ViewHolder {
		TextView countryText;
		ImageView checkMark;

		public CoutryViewHolder(View itemView) {
			super(itemView);
			countryText = itemView.findViewById(ViewIds.itemText);
			checkMark = itemView.findViewById(ViewIds.itemCheckMark);
			checkMark.setImageResource(DrawableRes.G);

			Context context = IDnowUserInputSelectionListAdapter.this.context;
			Typeface typeSemiBold = FontCache.loadTypeface(context, "regular");
			if (typeSemiBold != null) {
				countryText.setTypeface(typeSemiBold);
			}
		}
	}
}
