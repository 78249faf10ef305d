/*
 * Groups a list of document types into four labelled sections for an expandable list. getData
 * scans the list once per group, collecting the group's card and paper variants. It puts each
 * group under its string key in a LinkedHashMap, so insertion order fixes the order: passport,
 * driver license, residence permit, ID document.
 */
package de.valvidex.core.data.model;

import de.valvidex.ai.websocket.DocumentType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import app.idnow.support.StringUtils;

public class ExpandableListData {
    private List<DocumentType> documentTypeList;
    public static final String PASSPORT = "passport";
    public static final String DRIVER_LICENSE = "driver";
    public static final String RESIDENCE_PERMIT = "permit";
    public static final String ID_DOCUMENT = "idcard";

    /**
     * Keeps the caller's list by reference, so later changes to it show up in getData, and a null
     * list fails there.
     */
    public ExpandableListData(List<DocumentType> documentTypeList) {
        new ArrayList<>();
        this.documentTypeList = documentTypeList;
    }

    /**
     * Skips groups StringUtils reports as empty, so the map holds only groups with matches.
     */
    private void addData(LinkedHashMap<String, List<DocumentType>> data, List<DocumentType> types, String type) {
        if (!StringUtils.isEmpty(types)) {
            data.put(type, types);
        }
    }

    /**
     * Appends matches to the given list in source order and returns that same list. For source
     * [IDCARD, PASSPORT, IDCARD_PAPER] and the ID pair, the result is [IDCARD, IDCARD_PAPER].
     */
    private List<DocumentType> collectData(List<DocumentType> types, DocumentType documentType, DocumentType documentTypePaper) {
        for (DocumentType type : documentTypeList) {
            if (type.equals(documentType) || type.equals(documentTypePaper)) {
                types.add(type);
            }
        }
        return types;
    }

    public LinkedHashMap<String, List<DocumentType>> getData() {
        LinkedHashMap<String, List<DocumentType>> expandableListDetail = new LinkedHashMap<>();

        // Passport has no paper variant here, so the same type is passed twice and only PASSPORT
        // matches.
        addData(expandableListDetail, collectData(new ArrayList<>(), DocumentType.PASSPORT , DocumentType.PASSPORT), "idnow.platform.classification.idselection.typegroup.passport");
        addData(expandableListDetail, collectData(new ArrayList<>(), DocumentType.DRIVERS_LICENSE, DocumentType.DRIVERS_LICENSE_PAPER), "idnow.platform.classification.idselection.typegroup.license.driver");
        addData(expandableListDetail, collectData(new ArrayList<>(), DocumentType.RESIDENCE_PERMIT, DocumentType.RESIDENCE_PERMIT_PAPER), "idnow.platform.classification.idselection.typegroup.residence.permit");
        addData(expandableListDetail, collectData(new ArrayList<>(), DocumentType.IDCARD, DocumentType.IDCARD_PAPER), "idnow.platform.classification.idselection.typegroup.id.document");

        return expandableListDetail;
    }
}
