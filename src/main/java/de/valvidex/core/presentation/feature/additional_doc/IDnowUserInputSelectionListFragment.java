/*
 * Shows a titled, searchable list of options and returns the user's pick to the host activity.
 * showMe packs an input position, a title and the option list into the arguments. onCreateView
 * builds the list and search box through initView before onViewCreated feeds the arguments to the
 * adapter, so that order must hold. Every edit of the search text runs the adapter's filter. When
 * the adapter reports a tap, the fragment sends the host a new option that carries the stored
 * input position with the chosen label and value, then pops itself from the back stack.
 */
package de.valvidex.core.presentation.feature.additional_doc;

import android.content.Context;
import android.graphics.Typeface;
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

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.idnow.support.FontCache;
import app.res.AnimRes;
import app.res.LayoutIds;
import app.res.ViewIds;

import de.valvidex.core.data.model.IDnowDataOption;
import de.valvidex.core.presentation.base.IDnowBaseActivity;
import de.valvidex.core.presentation.base.IDnowFragmentManager;
import de.valvidex.core.util.IDnowCommonUtils;

import java.util.ArrayList;
import java.util.List;

public class IDnowUserInputSelectionListFragment extends Fragment implements
		IDnowUserInputSelectionListAdapter.CountryItemClickListener {

	private TextView title;
	private IDnowUserInputSelectionListAdapter listCountryAdapter;
	private OnOptionListClickListener listClickListener;
	private int userInputPosition;

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);

		// Picks are only reported when the host activity implements the interface; otherwise a tap
		// still closes the list but nothing receives the choice.
		if (context instanceof OnOptionListClickListener) {
			this.listClickListener = (OnOptionListClickListener) context;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		listClickListener = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutIds.K, container, false);

		initView(view);

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		title = null;
	}

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Without arguments the list stays empty and the title keeps its layout text.
		if (getArguments() != null) {
			String titleData = getArguments().getString("title_data");
			// Bundle.getInt returns 0 when the key is absent, so a missing position reads as input
			// 0.
			userInputPosition = getArguments().getInt("position_data");
			ArrayList<IDnowDataOption> listCountry = getArguments().getParcelableArrayList("list_country_data");
			listCountryAdapter.setData(listCountry);
			title.setText(titleData);
		}

	}

	private void initView(View rootView) {
		title = rootView.findViewById(ViewIds.textTitle);
		RecyclerView countryList = rootView.findViewById(ViewIds.G2);
		countryList.setLayoutManager(new LinearLayoutManager(getActivity()));
		countryList.setItemAnimator(new DefaultItemAnimator());

		listCountryAdapter = new IDnowUserInputSelectionListAdapter(getContext());
		listCountryAdapter.setCountryItemClickListener(this);
		countryList.setAdapter(listCountryAdapter);

		EditText searchText = rootView.findViewById(ViewIds.searchText);

		searchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every edit; the adapter filters asynchronously and refreshes the rows
				// when the result is published.
				listCountryAdapter.getFilter().filter(s);
			}
		});

		searchText.setOnEditorActionListener((v, actionId, event) -> {
			// Done action or Enter key hides the keyboard
			if (actionId == EditorInfo.IME_ACTION_DONE
					|| actionId == KeyEvent.KEYCODE_ENTER) {
				IDnowCommonUtils.hideKeyboard(requireContext(), v);
				// Returning true consumes the action so the editor does not also handle it.
				return true;
			}
			return false;
		});

		Context context = getContext();
		Typeface typeSemiBold = FontCache.loadTypeface(context, "regular");
		if (typeSemiBold != null) {
			title.setTypeface(typeSemiBold);
		}
	}

	public static void showMe(IDnowBaseActivity activity, int position, String title, List<IDnowDataOption> listCountry) {
		Bundle bundle = new Bundle();
		bundle.putInt("position_data", position);
		bundle.putString("title_data", title);
		// The cast requires the caller to pass an ArrayList; any other List implementation throws
		// ClassCastException here.
		bundle.putParcelableArrayList("list_country_data", (ArrayList<? extends Parcelable>) listCountry);
		IDnowFragmentManager.showFragment(activity, IDnowUserInputSelectionListFragment.class, bundle, true,
				AnimRes.enterAnimation, AnimRes.exitAnimation);
	}

	@Override
	public void onCountryItemClick(int position, IDnowDataOption option) {
		if (listClickListener != null) {
			// The adapter's row position is ignored; userInputPosition tells the host which input
			// field the chosen label and value belong to.
			listClickListener.onUserInputSelectionListClickListener(new IDnowDataOption(userInputPosition, option.getLabel(), option.getValue()));
		}

		// The adapter reports a tap 300 ms after it happens, so the fragment may already be hidden
		// or have no view; in that case it skips the pop.
		if (isVisible() && getView() != null) {
			getParentFragmentManager().popBackStack();
		}
	}

	public interface OnOptionListClickListener {
		void onUserInputSelectionListClickListener(IDnowDataOption option);
	}
}
