/*
 * Supplies the two pages of the classification pager, a country list at position 0 and a
 * document-type list for any other position, and relays their selections to the fragment's
 * listener. Both page fragments are created once in the constructor and returned again on every
 * getItem call. On a country pick it looks up that country's DocumentOption, sends the code and
 * name upward, then groups the country's document types under four localized headings and passes
 * them to the document page. setItemSelectedListener must be called before any selection arrives,
 * because both relay methods call the listener without a null check.
 */
package de.valvidex.core.ui.main.manual_classification;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.j0;

import de.valvidex.ai.websocket.DocumentOption;
import de.valvidex.ai.websocket.DocumentType;
import de.valvidex.core.data.DocumentTypeGroups;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class IDnowManualClassificationPagerAdaper extends j0 implements IDnowDocumentTypeFragment.ItemSelectedListener, IDnowCountryListFragment.ItemSelectedListener {

    private List<DocumentType> documentTypeList = new ArrayList<>();

    private IDnowCountryListFragment countryListFragment;
    private IDnowDocumentTypeFragment documentTypeFragment;
    private ItemSelectedListener itemSelectedListener;

    private Map<String, DocumentOption> unClassificationData;
    private String countryCode;

    public IDnowManualClassificationPagerAdaper(FragmentManager fm, Map<String, DocumentOption> unClassificationData) {
        super(fm);
        this.unClassificationData = unClassificationData;
        countryListFragment = IDnowCountryListFragment.newInstance(unClassificationData);
        documentTypeFragment = IDnowDocumentTypeFragment.newInstance();
        countryListFragment.setItemSelectedListener(this);
        documentTypeFragment.setItemSelectedListener(this);
    }

    @Override
    public Fragment getItem(int position) {
        // getCount limits positions to 0 and 1, so the else branch always returns the document
        // page.
        if (position == 0) {
            return countryListFragment;
        } else {
            return documentTypeFragment;
        }
    }

    @Override
    public int getCount() {
        return 2;
    }

    public void onSearchTextChange(CharSequence query) {
        countryListFragment.onSearchInputChange(query);
    }

    public void setItemSelectedListener(ItemSelectedListener listener) {
        this.itemSelectedListener = listener;
    }

    @Override
    public void onItemSelectedListener(int position, String countryName) {
        // The selected name is the key into the document-option map, which gives both the country
        // code and the document types offered for that country.
        countryCode = unClassificationData.get(countryName).getCountryCode();
        documentTypeList = unClassificationData.get(countryName).getDocumentTypes();
        // The listener is told before the document page is filled, so the fragment switches to
        // page 1 and then updateData fills it.
        itemSelectedListener.onCountrySelectedListener(position, countryCode, countryName);
        DocumentTypeGroups docTypes = new DocumentTypeGroups(documentTypeList);

        IDnowDocumentTypeFragment documentTypeFragmentInstance = documentTypeFragment;

        LinkedHashMap<String, List<DocumentType>> groupedList = new LinkedHashMap<>();
        // Groups are added in the order passport, driver's licence, residence permit, ID document,
        // and LinkedHashMap keeps that order for the document page. Each pairs a card type with
        // its paper variant, except passport, which passes the same type twice.
        docTypes.addGroup(groupedList, docTypes.collectTypes(new ArrayList<>(), DocumentType.PASSPORT, DocumentType.PASSPORT), "idnow.platform.classification.idselection.typegroup.passport");
        docTypes.addGroup(groupedList, docTypes.collectTypes(new ArrayList<>(), DocumentType.DRIVERS_LICENSE, DocumentType.DRIVERS_LICENSE_PAPER), "idnow.platform.classification.idselection.typegroup.license.driver");
        docTypes.addGroup(groupedList, docTypes.collectTypes(new ArrayList<>(), DocumentType.RESIDENCE_PERMIT, DocumentType.RESIDENCE_PERMIT_PAPER), "idnow.platform.classification.idselection.typegroup.residence.permit");
        docTypes.addGroup(groupedList, docTypes.collectTypes(new ArrayList<>(), DocumentType.IDCARD, DocumentType.IDCARD_PAPER),"idnow.platform.classification.idselection.typegroup.id.document");
        documentTypeFragmentInstance.updateData(groupedList);
    }

    @Override
    public void onItemSelectedListener(int position, DocumentType documentType) {
        itemSelectedListener.onDocumentSelectedListener(position, documentType);
    }

    /**
     * Implemented by the hosting fragment: the country callback drives the page switch, and the
     * document callback ends the selection.
     */
    public interface ItemSelectedListener {
        void onCountrySelectedListener(int position, String countryCode, String countryName);
        void onDocumentSelectedListener(int position, DocumentType documentType);
    }
}
