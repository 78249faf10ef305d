/*
 * Shows the keys of a country-to-DocumentOption map as a filterable list and passes the tapped
 * country to an ItemSelectedListener. newInstance places the map in a static BigArgsStore and puts
 * only the returned long index in the arguments Bundle. onViewCreated fetches the map back by that
 * index. onCreateView builds the RecyclerView, and onViewCreated then builds the adapter from the
 * map's keys, so the adapter exists only from then until onDestroyView. The host drives filtering
 * through onSearchInputChange.
 */
package de.valvidex.core.presentation.feature.manual_classification;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.LayoutIds;
import app.res.ViewIds;

import de.valvidex.ai.websocket.DocumentOption;
import de.valvidex.core.data.model.DocumentOptionData;
import de.valvidex.core.domain.storage.BigArgsStore;
import de.valvidex.core.util.IDnowCommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class IDnowCountryListFragment extends Fragment implements IDnowListCountryAdapter.CountryItemClickListener {

    private static final String DOCUMENT_OPTION_DATA = "document_option_data";

    private RecyclerView listCountry;
    private LinearLayoutManager linearLayoutManager;
    private IDnowListCountryAdapter listCountryAdapter;
    private DocumentOptionData documentOptionData;
    private ArrayList<String> countryList;
    private Map<String, DocumentOption> unClassificationData;

    private ItemSelectedListener itemSelectedListener;

    /**
     * Static so that the instance made in newInstance and the one whose view is built share it;
     * the Bundle holds only an index into it.
     */
    private static BigArgsStore argsStore = new BigArgsStore();

    /**
     * Reads back the index that newInstance stored under DOCUMENT_OPTION_DATA.
     */
    private Long getMyDataIndex() {
        Bundle args = getArguments();
        long index = args.getLong(DOCUMENT_OPTION_DATA);
        return index;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        final View view = inflater.inflate(LayoutIds.fragmentCountryList, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null result is replaced by an empty map below, so the list then shows no rows instead
        // of failing in initData.
        unClassificationData = (Map<String, DocumentOption>)argsStore.retryData(getMyDataIndex());
        if (unClassificationData == null) {
            unClassificationData = new HashMap<>();
        }
        initData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listCountry = null;
        linearLayoutManager = null;
        listCountryAdapter = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        itemSelectedListener = null;
    }

    /**
     * Relies on initView having set listCountry during onCreateView. Country order is the map's
     * key-set iteration order, and the same countryList object goes into both DocumentOptionData
     * and the adapter's setData.
     */
    private void initData() {
        documentOptionData = new DocumentOptionData();
        countryList = new ArrayList<>(unClassificationData.keySet());
        documentOptionData.setCountryList(countryList);
        listCountryAdapter = new IDnowListCountryAdapter(
                getContext(),
                documentOptionData,
                unClassificationData
        );
        listCountryAdapter.setCountryItemClickListener(this);
        listCountryAdapter.setData(countryList);
        listCountry.setAdapter(listCountryAdapter);
    }

    private void initView(View view) {
        listCountry = view.findViewById(ViewIds.listCountry);
        listCountry.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        listCountry.setLayoutManager(linearLayoutManager);
        listCountry.setItemAnimator(new DefaultItemAnimator());
    }

    public void setItemSelectedListener(
            ItemSelectedListener itemSelectedListener
    ) {
        this.itemSelectedListener = itemSelectedListener;
    }

    /**
     * Does nothing before the view exists or after onDestroyView has nulled the adapter. Any
     * stored selection is cleared first, because row positions change once the filter publishes
     * its results.
     */
    public void onSearchInputChange(CharSequence value) {
        if (listCountryAdapter != null) {
            if (listCountryAdapter.getSelectedPosition() != RecyclerView.NO_POSITION) {
                listCountryAdapter.clearSelection();
            }
            listCountryAdapter.getFilter().filter(value);
        }
    }

    /**
     * The listener is told first, and then IDnowCommonUtils hides the soft keyboard using the list
     * view.
     */
    @Override
    public void onCountryItemClick(int position, String countryName) {
        if (this.itemSelectedListener != null) {
            this.itemSelectedListener.onItemSelectedListener(position, countryName);
        }
        IDnowCommonUtils.hideKeyboard(requireContext(), listCountry);
    }

    /**
     * The caller's map is not put in the Bundle; argsStore.storeData returns a long key, and that
     * key is saved instead.
     */
    public static IDnowCountryListFragment newInstance(
            Map<String, DocumentOption> unClassificationData
    ) {
        IDnowCountryListFragment fragment = new IDnowCountryListFragment();
        Bundle mbundle = new Bundle();
        mbundle.putLong(DOCUMENT_OPTION_DATA, argsStore.storeData(unClassificationData));
        fragment.setArguments(mbundle);
        return fragment;
    }

    public interface ItemSelectedListener {
        void onItemSelectedListener(int position, String countryName);
    }
}
