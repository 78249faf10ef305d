/*
 * Feeds an ExpandableListView from a list of group title keys and a map from each key to its
 * DocumentType entries. Both group and child lookups go from the title list into the map, so every
 * title must be a map key with a non-null list. Group rows get a translated title, an icon
 * animation chosen from the key's last dot-separated segment, and an expand arrow. Child rows show
 * a translated name for the DocumentType. Row views are reused through convertView, so each field
 * is set again on every bind.
 */
package de.valvidex.core.presentation.feature.manual_classification;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import app.idnow.support.FontCache;
import app.res.LayoutIds;
import res.RawIds;
import app.res.ViewIds;

import de.valvidex.ai.websocket.DocumentType;
import de.valvidex.core.domain.storage.IDnowTextData;

import java.util.LinkedHashMap;
import java.util.List;

class IDnowExpandableListAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<String> expandableListGroup;
    private LinkedHashMap<String, List<DocumentType>> expandableListItems;
    private boolean hideSelectionArrow;

    /**
     * Stores references to the caller's list and map, not copies.
     */
    public IDnowExpandableListAdapter(Context context,
                                      List<String> expandableListGroup, LinkedHashMap<String,
            List<DocumentType>> expandableListItems, boolean hideSelectionArrow) {
        this.context = context;
        this.expandableListGroup = expandableListGroup;
        this.expandableListItems = expandableListItems;
        this.hideSelectionArrow = hideSelectionArrow;
    }

    @Override
    public Object getChild(int listGroupPosition, int expandedListPosition) {
        return expandableListItems.get(expandableListGroup.get(listGroupPosition))
                .get(expandedListPosition);
    }

    @Override
    public long getChildId(int listPosition, int expandedListPosition) {
        // Ids are simply positions, which matches hasStableIds returning false.
        return expandedListPosition;
    }

    @Override
    public View getChildView(int listGroupPosition, final int expandedListPosition,
                              boolean isLastChild, View convertView, ViewGroup parent) {
        // getChild finds the group title in expandableListGroup and then indexes that title's list
        // in the map with the child position.
        DocumentType expandedListText = (DocumentType) getChild(listGroupPosition, expandedListPosition);
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(LayoutIds.documentTypeItem, null);
        }
        TextView expandedListTextView = (TextView) convertView
                .findViewById(ViewIds.documentTypeName);
        // The font is looked up on every bind; if FontCache returns null, the view keeps its
        // current typeface.
        Typeface faceRegular = FontCache.loadTypeface(context, "regular");
        if (faceRegular != null) {
            expandedListTextView.setTypeface(faceRegular);
        }
        expandedListTextView.setText(documentTypeReadable(expandedListText));
        LottieAnimationView lottiearrow = convertView.findViewById(ViewIds.arrow);
        // Child rows always show the collapsed arrow, whatever hideSelectionArrow is.
        lottiearrow.setAnimation(RawIds.arrowCollapsed);

        return convertView;
    }

    @Override
    public int getChildrenCount(int listPosition) {
        return this.expandableListItems.get(this.expandableListGroup.get(listPosition))
                .size();
    }

    @Override
    public Object getGroup(int listPosition) {
        return this.expandableListGroup.get(listPosition);
    }

    @Override
    public int getGroupCount() {
        return this.expandableListGroup.size();
    }

    @Override
    public long getGroupId(int listPosition) {
        return listPosition;
    }

    @Override
    public View getGroupView(int listPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String listTitle = (String) getGroup(listPosition);
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(LayoutIds.documentTypeGroup, null);
        }
        TextView listTitleTextView = (TextView) convertView
                .findViewById(ViewIds.groupTitle);
        Typeface faceRegular = FontCache.loadTypeface(context, "regular");
        if (faceRegular != null) {
            listTitleTextView.setTypeface(faceRegular);
        }
        LottieAnimationView icon = convertView.findViewById(ViewIds.groupIcon);
        icon.setAnimation(getResource(listTitle));
        // The group title is a text key, translated here through IDnowTextData.
        listTitleTextView.setText(IDnowTextData.getTextFromKey(listTitle));
        LottieAnimationView lottiearrow = convertView.findViewById(ViewIds.arrow);
        // Visibility is set only in the collapsed branch, so an expanded row keeps the visibility
        // its reused view last had.
        if (isExpanded) {
            lottiearrow.setAnimation(RawIds.arrowExpanded);
        } else {
            lottiearrow.setAnimation(RawIds.arrowCollapsed);
            lottiearrow.setVisibility(this.hideSelectionArrow ? View.INVISIBLE : View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int listPosition, int expandedListPosition) {
        // Every child is clickable, which lets the fragment's child click listener fire.
        return true;
    }

    /**
     * Takes the part after the last dot and maps it to an icon. For "a.b.driver", lastIndexOf
     * gives 3, the suffix is "driver", and driverLicense is returned. With no dot, lastIndexOf is
     * -1 and the whole title is compared. Any other value falls back to documentDefault.
     */
    private int getResource(String listTitle) {
        String _name = listTitle.substring(listTitle.lastIndexOf(".") + 1);
        if (_name.equals("passport")) {
            return RawIds.passport;
        }
        if (_name.equals("driver")) {
            return RawIds.driverLicense;
        }
        if (_name.equals("permit")) {
            return RawIds.residencePermit;
        }
        return RawIds.documentDefault;
    }

    /**
     * Maps the seven listed types to v2 text keys and translates them. Any other value passes
     * through default with key still null and is shown as its toString() text.
     */
    private String documentTypeReadable(DocumentType documentType) {
        String key = null;
        switch (documentType) {
            case PASSPORT:
                key = "idnow.platform.classification.idselection.idtype.v2.passport";
                break;
            case IDCARD:
                key = "idnow.platform.classification.idselection.idtype.v2.idcard";
                break;
            case IDCARD_PAPER:
                key = "idnow.platform.classification.idselection.idtype.v2.idcard.paper";
                break;
            case RESIDENCE_PERMIT:
                key = "idnow.platform.classification.idselection.idtype.v2.residencepermit";
                break;
            case RESIDENCE_PERMIT_PAPER:
                key = "idnow.platform.classification.idselection.idtype.v2.residencepermit.paper";
                break;
            case DRIVERS_LICENSE:
                key = "idnow.platform.classification.idselection.idtype.v2.dl";
                break;
            case DRIVERS_LICENSE_PAPER:
                key = "idnow.platform.classification.idselection.idtype.v2.paperdl";
                break;
            default:
        }
        if (key != null) {
            return IDnowTextData.getTextFromKey(key);
        }

        return documentType.toString();
    }
}
