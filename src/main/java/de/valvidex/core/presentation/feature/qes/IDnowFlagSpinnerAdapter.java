/*
 * Backs the country picker with the name-sorted country list plus one leading placeholder row, so
 * adapter position n maps to countries[n - 1]. The closed spinner shows only a flag. The dropdown
 * shows a flag and the country name. Position 0 renders an unbound item layout when the spinner is
 * closed, and a zero-height view in the dropdown so the placeholder cannot be picked from the
 * list.
 */
package de.valvidex.core.presentation.feature.qes;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.valvidex.core.data.model.IDnowCountry;

import app.idnow.support.FontCache;

import app.res.ViewIds;
import app.res.LayoutIds;

public class IDnowFlagSpinnerAdapter extends ArrayAdapter<IDnowCountry> {
    /**
     * Shared sorted array that both this adapter and the confirm-phone screen index into; spinner
     * positions are these indices shifted up by one.
     */
    public static IDnowCountry[] countries = IDnowCountry.getCountriesSortedByName();

    private LayoutInflater layoutInflater;

    public IDnowFlagSpinnerAdapter(Context context) {
        super(context, LayoutIds.flag_spinner_item, countries);
        this.layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Builds the row for placeholder position 0: a zero-height TextView when hidden, otherwise the
     * plain item layout with no flag bound.
     */
    private View initialSelection(boolean hidePlaceholder) {
        if (hidePlaceholder) {
            TextView textView = new TextView(getContext());
            textView.setHeight(0);
            return textView;
        } else {
            return layoutInflater.inflate(LayoutIds.flag_spinner_item, null);
        }
    }
    @Override
    public int getCount() {
        // One extra row makes room for the placeholder; for example, 200 countries give 201 rows.
        return super.getCount() + 1;
    }
    @NonNull
    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        if (position == 0) {
            return initialSelection(true);
        }

        // Shifts back past the placeholder, so position 3 shows countries[2].
        int posTmp = position - 1;

        // A recycled view may be the zero-height placeholder TextView, which has no flag or name
        // child, so a fresh dropdown row is inflated in its place.
        if (convertView == null || convertView instanceof TextView) { //in first run convert view == null, otherwise this will crash
            convertView = layoutInflater.inflate(LayoutIds.flag_spinner_dropdown_item, null);
        }

        ((ImageView) convertView.findViewById(ViewIds.flag_image)).setImageResource(countries[posTmp].getFlag());
        TextView tv = convertView.findViewById(ViewIds.country_name);
        tv.setText(countries[posTmp].getName());

        Typeface typeface = FontCache.loadTypeface(getContext(), "regular");
        if (typeface != null) {
            tv.setTypeface(typeface);
        }

        return convertView;
    }
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        if (position == 0) {
            return initialSelection(false);
        }

        int posTmp = position - 1;

        if (convertView == null || convertView instanceof TextView) { //in first run convert view == null, otherwise this will crash
            convertView = layoutInflater.inflate(LayoutIds.flag_spinner_item, null);
        }

        ((ImageView) convertView.findViewById(ViewIds.flag_image)).setImageResource(countries[posTmp].getFlag());

        return convertView;
    }
}
