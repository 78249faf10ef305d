/*
 * Lists document types grouped under title strings in an ExpandableListView, and reports the
 * chosen DocumentType to an ItemSelectedListener. The view is set up in onCreateView and click
 * handlers are installed in onViewCreated; the grouped data arrives later through updateData,
 * which builds the adapter. Every group or child tap first checks network access; without it the
 * tap is consumed and a non-cancelable notice dialog is shown instead. A group holding a single
 * document type is chosen directly, while larger groups expand so that one of their children can
 * be picked.
 */
package de.valvidex.core.ui.main.manual_classification;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import de.valvidex.ai.websocket.DocumentType;
import de.valvidex.core.ui.IDnowStyle;
import de.valvidex.core.util.CollectionUtils;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.StringIds;
import de.valvidex.render.ViewIds;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class IDnowDocumentTypeFragment extends Fragment {

    private IDnowExpandableListAdapter expandableListAdapter;
    private ExpandableListView expandableListView;
    private LinkedHashMap<String, List<DocumentType>> expandableListDetail;
    private List<String> expandableListTitle;
    private ItemSelectedListener itemSelectedListener;
    private AlertDialog noConnectionAlertDialog;


    /**
     * Any dialog still showing is dismissed first, so repeated taps while offline leave only one
     * dialog on screen.
     */
    private void handleNetworkLost() {
        if (noConnectionAlertDialog != null && noConnectionAlertDialog.isShowing()) {
            noConnectionAlertDialog.dismiss();
        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(requireActivity());
        dialogBuilder.setMessage(StringIds.noConnectionMessage).setCancelable(false)
                .setPositiveButton(getResources().getString(StringIds.noConnectionButton), (dialog, id) -> dialog.dismiss());
        noConnectionAlertDialog = dialogBuilder.create();
        noConnectionAlertDialog.show();
    }

    private void initData() {
        // The handlers read expandableListDetail and expandableListTitle at tap time, so they
        // reflect the latest updateData call.
        expandableListView.setOnGroupClickListener((parent, v, groupPosition, id) -> {
            if (!IDnowCommonUtils.isNetworkAvailable(requireContext())) {
                handleNetworkLost();
                // Returning true marks the tap as handled, so the group neither expands nor
                // collapses while offline.
                return true;
            }
            // a group with exactly one document type is selected directly instead of expanding
            if (!CollectionUtils.isEmpty(expandableListDetail) && !expandableListDetail.isEmpty()
                    && !CollectionUtils.isEmpty(expandableListTitle)
                    && expandableListDetail.get(expandableListTitle.get(groupPosition)).size() == 1
            ) {
                if (itemSelectedListener != null) {
                    itemSelectedListener.onItemSelectedListener(groupPosition, expandableListDetail.get(expandableListTitle.get(groupPosition)).get(0));
                }
                // Consuming the tap keeps a single-item group from expanding. Example: titles [A,
                // B] with A mapped to [PASSPORT]; tapping group 0 reports (0, PASSPORT) and A
                // stays closed.
                return true;
            }
            // Groups with two or more types fall through to the default expand or collapse.
            return false;
        });

        expandableListView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            if (!IDnowCommonUtils.isNetworkAvailable(requireContext())) {
                handleNetworkLost();
                return true;
            }

            if (itemSelectedListener != null && expandableListDetail != null) {
                // Passes the group position together with the child DocumentType; the child
                // position itself is not reported.
                itemSelectedListener.onItemSelectedListener(groupPosition, expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition));
            }
            return false;
        });
    }

    private void initView(View view) {
        expandableListView = view.findViewById(ViewIds.documentTypeList);

        TextView tvTitle = view.findViewById(ViewIds.documentTypeTitle);
        IDnowCommonUtils.applyFont(getContext(), tvTitle, "bold");
        tvTitle.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY));
        tvTitle.setText(LocalizedStrings.get("idnow.platform.classification.idselection.select.idtype"));

    }

    public static IDnowDocumentTypeFragment newInstance() {
        IDnowDocumentTypeFragment fragment = new IDnowDocumentTypeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(LayoutIds.fragmentDocumentType, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        itemSelectedListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, updateData must not run until onCreateView has run again, because it sets
        // the adapter on this view.
        expandableListView = null;
        expandableListAdapter = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }

    public void updateData(LinkedHashMap<String, List<DocumentType>> data) {
        // Stored even when null; in that case child taps report nothing while the previous adapter
        // stays on screen.
        expandableListDetail = data;
        if (data != null) {
            // The title list follows the LinkedHashMap's insertion order, so group position i maps
            // to the i-th inserted key, which both click handlers rely on.
            expandableListTitle = new ArrayList<>(expandableListDetail.keySet());
            expandableListAdapter = new IDnowExpandableListAdapter(getActivity(), expandableListTitle, expandableListDetail);
            expandableListView.setAdapter(expandableListAdapter);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public interface ItemSelectedListener {
        /**
         * groupItem is the group position; childItem is the chosen document type.
         */
        void onItemSelectedListener(int groupItem, DocumentType childItem);
    }

    public void setItemSelectedListener(ItemSelectedListener itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }
}
