/*
 * Pager adapter with exactly two pages, the country list at position 0 and the document types at
 * position 1, both created once in the constructor and returned by getItem. It relays selections
 * between the child fragments and the parent. A country pick looks up that country's
 * DocumentOption, keeps its code and types, notifies the parent and pushes the types into the
 * document fragment. A document pick is passed straight through. setItemSelectedListener must be
 * called before either child reports a selection, because both relays call the listener without a
 * null check.
 */
package de.valvidex.core.presentation.feature.manual_classification;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import de.valvidex.ai.websocket.DocumentOption;
import de.valvidex.ai.websocket.DocumentType;
import de.valvidex.core.data.model.ExpandableListData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as listener on both child fragments, so all selection traffic passes through
 * here.
 */
class IDnowManualClassificationPagerAdaper extends FragmentPagerAdapter
        implements IDnowDocumentTypeFragment.ItemSelectedListener, IDnowCountryListFragment.ItemSelectedListener {

    public interface ItemSelectedListener {
        void onCountrySelectedListener(int sPosition, String countryCode, String countryName);
        void onDocumentSelectedListener(int position, DocumentType type);
    }

    private Map<String, DocumentOption> unClassificationData;
    private IDnowDocumentTypeFragment documentTypeFragment;
    private IDnowCountryListFragment countryListFragment;
    private ItemSelectedListener itemSelectedListener;
    private String countryCode;
    private List<DocumentType> documentTypeList = new ArrayList<>();

    public IDnowManualClassificationPagerAdaper(FragmentManager fm, Map<String, DocumentOption> unClassificationData, boolean isDocumentNotAllowedBlockUser) {
        super(fm);
        this.unClassificationData = unClassificationData;
        countryListFragment = IDnowCountryListFragment.newInstance(unClassificationData);
        documentTypeFragment = IDnowDocumentTypeFragment.newInstance(isDocumentNotAllowedBlockUser);
        countryListFragment.setItemSelectedListener(this);
        documentTypeFragment.setItemSelectedListener(this);
    }

    @Override
    public int getCount() {
        // Fixed at two, which matches the fragment's checks for page 0 and page 1.
        return 2;
    }

    @Override
    public Fragment getItem(int position) {

        if(position == 0) {
            return  countryListFragment;
        }
        return documentTypeFragment;
    }

    @Override
    public void onItemSelectedListener(int sPosition, DocumentType documentTypes) {

        itemSelectedListener.onDocumentSelectedListener(sPosition, documentTypes);

    }

    public void onSearchTextChange(CharSequence text) {
        countryListFragment.onSearchInputChange(text);
    }

    public void setItemSelectedListener(ItemSelectedListener itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }

    @Override
    public void onItemSelectedListener(int sPosition, String countryCode) {
        // The reported key must be present in the map; otherwise get returns null and this line
        // throws. The key itself is also passed on as the country name that the fragment shows in
        // the search field.
        this.countryCode = unClassificationData.get(countryCode).getCountryCode();
        this.documentTypeList = unClassificationData.get(countryCode).getDocumentTypes();
        itemSelectedListener.onCountrySelectedListener(sPosition, this.countryCode, countryCode);
        // Converts the selected country's document types into the expandable-list structure that
        // the document fragment displays.
        ExpandableListData expandableListData = new ExpandableListData(documentTypeList);

        documentTypeFragment.updateData(expandableListData.getData());
    }

}
