package de.valvidex.core.data.model;

import java.util.ArrayList;

/**
 * The country codes offered for manual document selection, as currently filtered.
 */
public class DocumentOptionData {

    private ArrayList<String> countryList = new ArrayList<>();

    public ArrayList<String> getCountryList() {
        return countryList;
    }

    public void setCountryList(ArrayList<String> countryList) {
        // Stores the list itself, not a copy, so later changes by the caller show here.
        this.countryList = countryList;
    }
}
