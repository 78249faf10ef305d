/*
 * Shows a scrollable list of country names taken from the keys of a document-option map, and
 * reports the tapped country to an ItemSelectedListener. The map cannot go into the argument
 * Bundle, so newInstance puts it into a static ArgumentStore and saves only the returned index,
 * which onViewCreated uses to read it back. The view is built in two steps: onCreateView runs
 * initView to set up the RecyclerView, then onViewCreated loads the map and runs initData to
 * attach the adapter. Search text from the host reaches the adapter's filter through
 * onSearchInputChange.
 */
package de.valvidex.core.ui.main.manual_classification;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.valvidex.ai.websocket.DocumentOption;
import de.valvidex.core.data.DocumentOptionData;
import de.valvidex.core.store.ArgumentStore;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.ViewIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class IDnowCountryListFragment extends Fragment implements IDnowListCountryAdapter.CountryItemClickListener {

    /**
     * Static, so entries outlive any single fragment instance and are shared by all of them; each
     * fragment finds its own map by the index kept in its arguments.
     */
    private static ArgumentStore argsStore = new ArgumentStore();
    private IDnowListCountryAdapter listCountryAdapter;
    private LinearLayoutManager linearLayoutManager;
    private RecyclerView listCountry;
    private DocumentOptionData documentOptionData;
    private ItemSelectedListener itemSelectedListener;
    private ArrayList<String> countryList;
    private Map<String, DocumentOption> unClassificationData;

    /**
     * Needs listCountry from initView and unClassificationData from onViewCreated to be set first.
     * Rows follow the key iteration order of the map.
     */
    private void initData() {
        documentOptionData = new DocumentOptionData();

        //get country list
        countryList = new ArrayList<>(unClassificationData.keySet());

        //set data and list to country list
        listCountryAdapter = new IDnowListCountryAdapter(getContext(), documentOptionData, unClassificationData);
        listCountryAdapter.setCountryItemClickListener(this);
        listCountryAdapter.setData(countryList);
        listCountry.setAdapter(listCountryAdapter);
    }

    private void initView(View view) {
        listCountry = view.findViewById(ViewIds.countryRecyclerView);
        // Tells RecyclerView that changes to the adapter's contents do not change its own size, so
        // filtering only rebinds rows.
        listCountry.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        listCountry.setLayoutManager(linearLayoutManager);
        listCountry.setItemAnimator(new DefaultItemAnimator());
    }

    public static IDnowCountryListFragment newInstance(final Map<String, DocumentOption> unClassificationData) {
        IDnowCountryListFragment fragment = new IDnowCountryListFragment();

        Bundle args = new Bundle();
        long index = argsStore.store(unClassificationData);
        args.putLong("document_option_data", index);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCountryItemClick(int position, String countryName) {
        if (itemSelectedListener != null) {
            itemSelectedListener.onItemSelectedListener(position, countryName);
        }
        // The soft keyboard is closed after each tap, even when no listener is set.
        IDnowCommonUtils.hideKeyboard(requireContext(), listCountry);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        View view = inflater.inflate(LayoutIds.fragmentCountryList, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared here rather than in onDestroyView, so a listener set before the view exists
        // survives re-creation of the view.
        itemSelectedListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Once these are null, onSearchInputChange finds no adapter and does nothing until
        // initData runs again.
        listCountry = null;
        linearLayoutManager = null;
        listCountryAdapter = null;
    }

    public void onSearchInputChange(CharSequence s) {
        if (listCountryAdapter != null) {
            // A stored selection refers to a row of the old filtered list, so it is reset before
            // the rows change.
            if (listCountryAdapter.getSelectedPosition() != -1)
                listCountryAdapter.clearSelection();
            listCountryAdapter.getFilter().filter(s);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before initData, which reads unClassificationData; a missing entry falls back
        // to an empty map so the list is shown empty.
        unClassificationData = (Map<String, DocumentOption>) argsStore.entries.get(getMyDataIndex());
        if (unClassificationData == null) {
            unClassificationData = new HashMap<>();
        }
        initData();
    }

    private Long getMyDataIndex() {
        // Bundle.getLong returns 0 when the key is absent, so a missing key looks up index 0 in
        // argsStore.
        return getArguments().getLong("document_option_data");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public interface ItemSelectedListener {
        /**
         * position is the row in the current, possibly filtered, list, not an index into the full
         * country list.
         */
        void onItemSelectedListener(int position, String data);
    }

    public void setItemSelectedListener(ItemSelectedListener itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }
}
