/*
 * Supplies the country rows for a flag spinner, backed by one shared country array that is sorted
 * once when the class loads. Position 0 of the spinner is an extra placeholder row, so every other
 * position maps to countries[position - 1]. getCount, getView and getDropDownView all apply that
 * offset, and callers that read items by position must subtract one as well.
 */
package de.valvidex.core.ui.main.qes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.valvidex.core.data.Country;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.render.ViewIds;
import de.valvidex.render.LayoutIds;

import java.util.Arrays;

public class IDnowFlagSpinnerAdapter extends ArrayAdapter<Country> {

    private LayoutInflater layoutInflater;

    public static Country[] countries;

    static {
        // Arrays.sort works in place, so Country.ALL_COUNTRIES itself ends up sorted; countries
        // refers to that same array, not a copy.
        Country[] tmpAllCountries = Country.ALL_COUNTRIES;
        Arrays.sort(tmpAllCountries, new Country.CountryComparator());
        countries = tmpAllCountries;
    }

    public IDnowFlagSpinnerAdapter(Context context) {
        super(context, LayoutIds.SPINNER_ITEM_FLAG, countries);
        layoutInflater = LayoutInflater.from(context);
    }

    private View initialSelection(boolean dropdown) {
        View textView;
        if (dropdown) {
            // Init dropdown view
            TextView emptyView = new TextView(getContext());
            emptyView.setHeight(0);
            textView = emptyView;
        } else {
            textView = layoutInflater.inflate(LayoutIds.SPINNER_ITEM_FLAG, null);
        }
        return textView;
    }

    @Override
    public int getCount() {
        // One extra slot for the placeholder, so with N countries the spinner has N + 1 rows.
        return super.getCount() + 1; // Adjust for initial selection item
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        // The dropdown placeholder is a zero-height TextView, so it takes no visible space in the
        // open list.
        if (position == 0) {
            return initialSelection(true);
        }

        position = position - 1;

        // A recycled placeholder is a TextView, so it is replaced by a freshly inflated row
        // instead of being filled with flag data.
        if (convertView == null || convertView instanceof TextView) {
            convertView = layoutInflater.inflate(LayoutIds.SPINNER_DROPDOWN_FLAG, null);
        }

        ImageView imageView = convertView.findViewById(ViewIds.FLAG_IMAGE);
        imageView.setImageResource(countries[position].flagResId);

        TextView textView = convertView.findViewById(ViewIds.COUNTRY_NAME);
        textView.setText(countries[position].name);
        IDnowCommonUtils.applyFont(getContext(), textView,"regular");
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            // The collapsed placeholder is the normal item layout with no flag image set.
            return initialSelection(false);
        }

        position = position - 1;

        // Same recycling rule as the dropdown: a placeholder view is never reused for a country
        // row.
        if (convertView == null || convertView instanceof TextView) {
            convertView = layoutInflater.inflate(LayoutIds.SPINNER_ITEM_FLAG, null);
        }

        ImageView imageView = convertView.findViewById(ViewIds.FLAG_IMAGE);
        imageView.setImageResource(countries[position].flagResId);

        return convertView;
    }
}
