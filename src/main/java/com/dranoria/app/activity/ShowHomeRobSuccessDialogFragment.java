/*
 * Shows a success screen with two buttons. One replaces the content of R.id.usercontent with a
 * DemandInfoDetailsFragment, handing it this fragment's own arguments and pushing the change onto
 * the back stack. The other opens PersonalCenterMainActivity.
 */
package com.dranoria.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dranoria.app.R;

public class ShowHomeRobSuccessDialogFragment extends Fragment implements
		View.OnClickListener {
	private Context mContext;
	private Button backBtn;
	private Button listBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_en_success_show_dialog,
				container, false);
		initView(rootView);
		return rootView;
	}

	private void initView(View view) {
		backBtn = (Button) view.findViewById(R.id.backPrevious);
		listBtn = (Button) view.findViewById(R.id.queryList);
		backBtn.setOnClickListener(this);
		listBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		FragmentManager fmgr = getFragmentManager();
		switch (v.getId()) {
		case R.id.backPrevious:
			DemandInfoDetailsFragment f = new DemandInfoDetailsFragment();
			// The details fragment receives exactly the arguments this fragment was given, so the
			// caller must supply whatever the details fragment reads.
			Bundle data = getArguments();
			f.setArguments(data);
			// Because the transaction is added to the back stack, pressing back returns to this
			// success screen.
			fmgr.beginTransaction().replace(R.id.usercontent, f).addToBackStack(null).commit();
			break;
		case R.id.queryList:
			Intent intent = new Intent(mContext,
					PersonalCenterMainActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}
}
