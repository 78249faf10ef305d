/*
 * Shows document types grouped by title key in an ExpandableListView and reports the chosen
 * DocumentType to an ItemSelectedListener. The newInstance flag is read in onCreate, before
 * onCreateView runs initView, so the header text and divider can be hidden and the flag passed on
 * to the adapter. Group data arrives later through updateData, which builds a new
 * IDnowExpandableListAdapter on each call. Every group or child click first checks connectivity;
 * when offline it shows a non-cancelable dialog and consumes the click.
 */
package de.valvidex.core.presentation.feature.manual_classification;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.idnow.support.FontCache;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.idnow.support.StringUtils;

import de.valvidex.ai.websocket.DocumentType;
import de.valvidex.core.domain.storage.IDnowStyle;
import de.valvidex.core.domain.storage.IDnowTextData;
import de.valvidex.core.util.IDnowCommonUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class IDnowDocumentTypeFragment extends Fragment {

    private static final String HIDE_SELECTION_ARROW = "hideSelectionArrowKey";

    private ExpandableListView expandableListView;

    private List<String> expandableListTitle;

    private IDnowExpandableListAdapter expandableListAdapter;

    private LinkedHashMap<String, List<DocumentType>> expandableListDetail;

    private ItemSelectedListener itemSelectedListener;

    /**
     * Stays false when there are no arguments or the key is absent.
     */
    private boolean hideSelectionArrow = false;

    /**
     * Kept so that a second offline click can dismiss the dialog already showing before a new one
     * is built.
     */
    private AlertDialog noConnectionAlertDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data;
        if (getArguments() != null) {
            data = getArguments();
            hideSelectionArrow = data.getBoolean(HIDE_SELECTION_ARROW, false);
        }
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        final View view = inflater.inflate(LayoutIds.fragmentDocumentType, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        expandableListView = null;
        expandableListAdapter = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.itemSelectedListener = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }

    /**
     * Called from onViewCreated, after initView has set expandableListView.
     */
    private void initData() {
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            public boolean onGroupClick(
                    ExpandableListView parent, View v, int groupPosition,
                    long id
            ) {
                if (!IDnowCommonUtils.isNetworkConnected(requireContext())) {
                    handleNetworkLost();
                    // Returning true consumes the click, so the group neither expands nor
                    // collapses while offline.
                    return true;
                }
                // When no data has been loaded, the click falls through to the default expand
                // handling.
                if (expandableListDetail != null
                        && !expandableListDetail.isEmpty()
                        && !StringUtils.isEmpty(expandableListTitle)) {

                    List<DocumentType> items = expandableListDetail.get(expandableListTitle.get(groupPosition));
                    // A group with exactly one type is chosen directly: the listener gets that
                    // type, and returning true stops expansion, so no one-row child list appears.
                    // With two or more types, false lets the list expand to show them.
                    if (items.size() == 1) {
                        if (itemSelectedListener != null) {
                            itemSelectedListener.onItemSelectedListener(
                                    groupPosition,
                                    items.get(0)
                            );
                        }
                        return true;
                    }
                    return false;
                }
                return false;
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(
                    ExpandableListView parent, View v, int groupPosition, int childPosition,
                    long id
            ) {
                if (!IDnowCommonUtils.isNetworkConnected(requireContext())) {
                    handleNetworkLost();
                    return true;
                }
                // groupPosition indexes expandableListTitle, which follows the map's insertion
                // order, and the title is then used as the map key.
                List<DocumentType> items = expandableListDetail.get(expandableListTitle.get(groupPosition));
                if (itemSelectedListener != null) {
                    itemSelectedListener.onItemSelectedListener(groupPosition, items.get(childPosition));
                }

                // Returning false leaves the click to default handling after the listener has been
                // told.
                return false;
            }
        });
    }

    /**
     * Only the header TextView is styled here; the list stays empty until updateData sets an
     * adapter.
     */
    private void initView(@NonNull View view) {
        final var documentExpandableListView = (ExpandableListView) view.findViewById(ViewIds.documentTypeList);
        expandableListView = documentExpandableListView;
        final var arrowLayout = view.findViewById(ViewIds.divider);
        final var documentCardTV = (TextView) view.findViewById(ViewIds.documentTypeTitle);
        // The bold face is applied only if FontCache returns one; otherwise the default typeface
        // stays.
        Typeface faceBold = FontCache.loadTypeface(getContext(), "bold");
        if (faceBold != null) {
            documentCardTV.setTypeface(faceBold);
        }
        documentCardTV.setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY));
        documentCardTV.setText(
                IDnowTextData.getTextFromKey("idnow.platform.classification.idselection.select.idtype")
        );
        // When the flag is set, both the divider and the header text are removed from layout.
        if (hideSelectionArrow) {
            arrowLayout.setVisibility(View.GONE);
            documentCardTV.setVisibility(View.GONE);
        }
    }

    public void setItemSelectedListener(
            ItemSelectedListener itemSelectedListener
    ) {
        this.itemSelectedListener = itemSelectedListener;
    }

    public static IDnowDocumentTypeFragment newInstance(boolean hideSelectionArrow) {
        IDnowDocumentTypeFragment fragment = new IDnowDocumentTypeFragment();
        Bundle mbundle = new Bundle();
        mbundle.putBoolean(HIDE_SELECTION_ARROW, hideSelectionArrow);
        fragment.setArguments(mbundle);
        return fragment;
    }

    /**
     * Must run while the view exists, since it sets the adapter on expandableListView. Titles come
     * from the LinkedHashMap key set, so group order is insertion order. A null map only clears
     * expandableListDetail and leaves the current adapter and titles in place, so later group
     * clicks fall through.
     */
    public void updateData(LinkedHashMap<String, List<DocumentType>> documentTypeList) {
        this.expandableListDetail = documentTypeList;
        if (documentTypeList != null) {
            expandableListTitle = new ArrayList<>(documentTypeList.keySet());
            expandableListAdapter = new IDnowExpandableListAdapter(
                    getActivity(),
                    expandableListTitle,
                    documentTypeList,
                    this.hideSelectionArrow
            );
            expandableListView.setAdapter(expandableListAdapter);
        }
    }

    /**
     * Dismissing any dialog already showing before building a new one keeps at most one on screen.
     * Because of setCancelable(false), back presses and outside taps don't close it; only the
     * positive button does.
     */
    private void handleNetworkLost() {
        if (noConnectionAlertDialog != null && noConnectionAlertDialog.isShowing()) {
            noConnectionAlertDialog.dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setMessage(StringIds.noConnectionMessage)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(StringIds.noConnectionDismiss), (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                });
        this.noConnectionAlertDialog = builder.create();

        noConnectionAlertDialog.show();
    }

    public interface ItemSelectedListener {
        void onItemSelectedListener(int position, DocumentType documentType);
    }
}
