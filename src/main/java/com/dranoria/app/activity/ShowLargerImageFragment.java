/*
 * Shows a dialog with a title from its arguments and a grid of categories built from a fixed list
 * of three. Tapping a cell reports that entry's id and name to the static callback and closes the
 * dialog. getInstance must run first, because it stores the callback and the title argument that
 * initViews reads.
 */
package com.dranoria.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dranoria.app.R;
import com.dranoria.app.adapter.CategorySelectorAdapter;
import com.dranoria.app.entity.CategoryInfo;
import com.dranoria.app.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class ShowLargerImageFragment extends DialogFragment  {
	public static final String ARG_TITLE = "title";
	public static final String ARG_CID = "cid";
	private MyGridView mListView;
	private TextView titleText;
	private List<CategoryInfo> mList;
	private CategorySelectorAdapter csAdapter;
	/**
	 * Static, so the latest getInstance call decides who receives the selection, even for an
	 * instance created earlier.
	 */
	private static OnCategorySelectDialogCallBack categorySelectorCallBack;
	private Context mContext;

	public static ShowLargerImageFragment getInstance(String title, String cid,
			OnCategorySelectDialogCallBack callback) {
		categorySelectorCallBack = callback;
		ShowLargerImageFragment fragment = new ShowLargerImageFragment();
		Bundle b = new Bundle();
		b.putString(ARG_TITLE, title);
		b.putString(ARG_CID, cid);
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// STYLE_NORMAL keeps a regular dialog frame, themed with Holo Light and a dark action bar.
		setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_Light_DarkActionBar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_publish_category_selector, container, false);
		initViews(rootView);
		return rootView;
	}

	private void initViews(View rootView) {
		String title = getArguments().getString(ARG_TITLE);
		titleText = (TextView) rootView.findViewById(R.id.title);
		titleText.setText(title);
		mListView = (MyGridView) rootView.findViewById(R.id.categoryList);
		// The click handler below resolves taps against this list, not against any data held by
		// the adapter.
		mList = initCategoryListData();
		csAdapter = new CategorySelectorAdapter(mContext);
		mListView.setAdapter(csAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				// The tapped grid index is used directly as a position in mList, e.g. index 1
				// reports catid "1" with the second name.
				categorySelectorCallBack.onCategorySelector(mList.get(index)
						.getCatid(), mList.get(index).getCatname());
				dismiss();
			}
		});

	}

	/**
	 * Builds the fixed choices in order, with ids "0", "1" and "2" for buying cars, car parts and
	 * car accessories. The ids equal the list positions.
	 */
	private List<CategoryInfo> initCategoryListData() {
		List<CategoryInfo> list = new ArrayList<CategoryInfo>();
		CategoryInfo info = new CategoryInfo();
		info.setCatid("0");
		info.setCatname("买汽车");
		list.add(info);

		CategoryInfo info1 = new CategoryInfo();
		info1.setCatid("1");
		info1.setCatname("买汽车配件");
		list.add(info1);

		CategoryInfo info2 = new CategoryInfo();
		info2.setCatid("2");
		info2.setCatname("买汽车用品");
		list.add(info2);
		return list;
	}

	public interface OnCategorySelectDialogCallBack {
		void onCategorySelector(String catid, String catname);
	}
}
