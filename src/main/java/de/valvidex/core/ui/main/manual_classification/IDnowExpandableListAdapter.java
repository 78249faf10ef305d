/*
 * Feeds an ExpandableListView with one group per title string and one child row per DocumentType
 * listed under that title in the map. Group positions index expandableListGroup, and the title
 * found there is the map key for that group's children, so the list and the map must hold the same
 * keys. Group rows show the localized title, an icon animation chosen from the title's last
 * dot-separated part, and an indicator animation that matches the expanded state; child rows show
 * a localized document name. Views passed back as convertView are reused instead of being inflated
 * again.
 */
package de.valvidex.core.ui.main.manual_classification;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.DocumentType;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.RawIds;
import de.valvidex.render.ViewIds;

import java.util.LinkedHashMap;
import java.util.List;

class IDnowExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> expandableListGroup;
    private LinkedHashMap<String, List<DocumentType>> expandableListItems;

    public IDnowExpandableListAdapter(Context context, List<String> expandableListGroup, LinkedHashMap<String, List<DocumentType>> expandableListItems) {
        this.context = context;
        this.expandableListGroup = expandableListGroup;
        this.expandableListItems = expandableListItems;
    }

    /**
     * Turns a DocumentType into display text. Each type listed in the switch maps to a
     * localization key, and any other value falls back to its toString text.
     */
    private String documentTypeReadable(DocumentType documentType) {

        String key = null;

        switch (documentType) {
            case IDCARD:
                key = "idnow.platform.classification.idselection.idtype.v2.idcard";
                break;
            case IDCARD_PAPER:
                key = "idnow.platform.classification.idselection.idtype.v2.idcard.paper";
                break;
            case DRIVERS_LICENSE:
                key = "idnow.platform.classification.idselection.idtype.v2.dl";
                break;
            case PASSPORT:
                key = "idnow.platform.classification.idselection.idtype.v2.passport";
                break;
            case RESIDENCE_PERMIT:
                key = "idnow.platform.classification.idselection.idtype.v2.residencepermit";
                break;
            case RESIDENCE_PERMIT_PAPER:
                key = "idnow.platform.classification.idselection.idtype.v2.residencepermit.paper";
                break;
            case DRIVERS_LICENSE_PAPER:
                key = "idnow.platform.classification.idselection.idtype.v2.paperdl";
                break;
        }

        String documentTypeStr;
        if (key != null) {
            documentTypeStr = LocalizedStrings.get(key);
        } else {
            documentTypeStr = documentType.toString();
        }

        return documentTypeStr;
    }

    /**
     * Picks the icon animation from the text after the last dot of the title, compared
     * case-sensitively. Example: a title ending in ".passport" yields the passport animation and
     * one ending in ".driver" the driver license animation. A title without a dot is compared
     * whole, because lastIndexOf returns -1 and the substring then starts at 0. Anything else gets
     * the default animation.
     */
    private int getResource(String value) {
        value = value.substring(value.lastIndexOf(".")+1);
        if (value.equals("passport")) return RawIds.passportAnimation;
        else if (value.equals("driver")) return RawIds.driverLicenseAnimation;
        else if (value.equals("permit")) return RawIds.residencePermitAnimation;
        else return RawIds.defaultDocumentAnimation;
    }

    @Override
    public Object getChild(int listPosition, int expandedListPosition) {
        // Looks up the group's title, then takes the child by its position in that title's list.
        return expandableListItems.get(expandableListGroup.get(listPosition)).get(expandedListPosition);
    }

    @Override
    public long getChildId(int listPosition, int expandedListPosition) {
        // Ids are plain positions, consistent with hasStableIds returning false.
        return expandedListPosition;
    }

    @Override
    public View getChildView(int listPosition, int expandedListPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        DocumentType expandedListText = (DocumentType) getChild(listPosition, expandedListPosition);
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the layout attributes on the XML root element are not
            // applied.
            convertView = layoutInflater.inflate(LayoutIds.itemDocumentTypeChild, null);
        }

        TextView expandedListTextView = convertView.findViewById(ViewIds.documentTypeName);
        IDnowCommonUtils.applyFont(context, expandedListTextView, "regular");
        expandedListTextView.setText(documentTypeReadable(expandedListText));

        LottieAnimationView lottieAnimationView = convertView.findViewById(ViewIds.expandIndicator);
        // Child rows always get the collapsed indicator animation, whatever the state of their
        // group.
        lottieAnimationView.setAnimation(RawIds.collapsedIndicatorAnimation);

        return convertView;
    }

    @Override
    public int getChildrenCount(int listPosition) {
        return this.expandableListItems.get(this.expandableListGroup.get(listPosition)).size();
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
    public View getGroupView(int listPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String listTitle = (String) getGroup(listPosition);

        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(LayoutIds.itemDocumentTypeGroup, null);
        }

        TextView listTitleTextView = convertView.findViewById(ViewIds.documentGroupTitle);
        IDnowCommonUtils.applyFont(context, listTitleTextView, "regular");

        //risorse lottie
        LottieAnimationView lottieAnimationView_expandable = convertView.findViewById(ViewIds.documentGroupIcon);
        // The same title string serves both as the icon selector here and as the localization key
        // two lines below.
        int res = getResource(listTitle);
        lottieAnimationView_expandable.setAnimation(res);
        listTitleTextView.setText(LocalizedStrings.get(listTitle));

        LottieAnimationView lottieAnimationView = convertView.findViewById(ViewIds.expandIndicator);
        // Set on every call because a reused convertView may still carry another group's
        // indicator.
        if (isExpanded) {
            lottieAnimationView.setAnimation(RawIds.expandedIndicatorAnimation);
        } else {
            lottieAnimationView.setAnimation(RawIds.collapsedIndicatorAnimation);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int listPosition, int expandedListPosition) {
        // Keeps every child enabled, so taps on children reach the fragment's child click
        // listener.
        return true;
    }
}
