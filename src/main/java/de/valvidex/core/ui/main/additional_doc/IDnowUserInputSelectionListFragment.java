/*
 * Shows a searchable pick list for one user input field, in a fragment opened through showMe.
 * showMe passes the field position, the title and the items in the arguments Bundle, and
 * onViewCreated reads them into the adapter. Text typed in the search box filters the adapter. A
 * tapped item is reported to the host activity with the field position attached, then the fragment
 * calls l1 on its parent fragment manager.
 */
package de.valvidex.core.ui.main.additional_doc;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.valvidex.core.data.SelectionItem;
import de.valvidex.core.ui.base.IDnowBaseActivity;
import de.valvidex.core.ui.base.IDnowFragmentManager;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.render.AnimIds;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class IDnowUserInputSelectionListFragment extends Fragment implements IDnowUserInputSelectionListAdapter.CountryItemClickListener {

    /**
     * Taken from the arguments, and 0 when there are none. It is copied into every reported item
     * so the receiver knows which form field the choice belongs to.
     */
    private int userInputPosition;

    private TextView title;
    private IDnowUserInputSelectionListAdapter listCountryAdapter;
    private OnOptionListClickListener listClickListener;

    /**
     * Creates the adapter that onViewCreated later fills, so onCreateView must run first, as the
     * fragment lifecycle ensures.
     */
    private void initView(View rootView) {
        title = rootView.findViewById(ViewIds.textTitle);

        RecyclerView listCountry = rootView.findViewById(ViewIds.listCountry);
        listCountry.setLayoutManager(new LinearLayoutManager(getActivity()));
        listCountry.setItemAnimator(new DefaultItemAnimator());
        listCountryAdapter = new IDnowUserInputSelectionListAdapter(getContext());
        listCountryAdapter.setCountryItemClickListener(this);
        listCountry.setAdapter(listCountryAdapter);

        EditText edt_search = rootView.findViewById(ViewIds.editSearch);
        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Filters again on every edit with the whole current text. Clearing the box brings
                // back the full list.
                IDnowUserInputSelectionListFragment.this.listCountryAdapter.getFilter().filter(editable);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }
        });
        // Returning true consumes the action after the keyboard is hidden. Other actions fall
        // through to default handling.
        edt_search.setOnEditorActionListener((textView, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == KeyEvent.KEYCODE_ENTER) {
                IDnowCommonUtils.hideKeyboard(requireContext(), textView);
                return true;
            }
            return false;
        });

        IDnowCommonUtils.applyFont(getContext(), title, "regular");
    }

    /**
     * The list is cast to ArrayList for the Bundle, so a caller passing another List type gets a
     * ClassCastException.
     */
    public static void showMe(IDnowBaseActivity idnowBaseActivity, int position, String title, List<SelectionItem> selectionItemList) {
        Bundle args = new Bundle();
        args.putInt("position_data", position);
        args.putString("title_data", title);
        args.putParcelableArrayList("list_country_data", (ArrayList<? extends Parcelable>) selectionItemList);
        IDnowFragmentManager.showFragment(idnowBaseActivity, IDnowUserInputSelectionListFragment.class, args, true, AnimIds.fragmentEnter, AnimIds.fragmentExit);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnOptionListClickListener) {
            listClickListener = (OnOptionListClickListener) context;
        }
    }

    @Override
    public void onCountryItemClick(int position, SelectionItem selectionItem) {
        if (listClickListener != null) {
            listClickListener.onUserInputSelectionListClickListener(new SelectionItem(userInputPosition, selectionItem.label, selectionItem.value));
        }
        // Calls l1 only while the fragment is visible and still has a view, since the click is
        // reported after a 300 ms delay.
        if (isVisible() && getView() != null) {
            getParentFragmentManager().l1();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(LayoutIds.fragmentUserInputSelectionList, container, false);
        initView(mainView);
        return mainView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listClickListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        title = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            String title = getArguments().getString("title_data");
            userInputPosition = getArguments().getInt("position_data");
            List<SelectionItem> selectionItemList = getArguments().getParcelableArrayList("list_country_data");
            listCountryAdapter.setData(selectionItemList);
            this.title.setText(title);
        }
    }

    public interface OnOptionListClickListener {
        void onUserInputSelectionListClickListener(SelectionItem selectionItem);
    }
}
