/*
 * Publish screen whose button label depends on the login flag of a new UserInfoView. Both the back
 * view and the back key add one of two screens, chosen by the "tag" argument.
 */
package com.dranoria.app.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.dranoria.app.R;
import com.dranoria.app.entity.UserInfoView;

public class PublishFragment extends BackHandledFragment implements View.OnClickListener {

	private ImageView back;
	private Button publish;
	private FragmentManager frgm;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootview = inflater.inflate(R.layout.a_fragment_publish, container, false);
		initRootView(rootview);
		frgm = getFragmentManager();
		return rootview;
	}

	private void initRootView(View rootview) {

		back = (ImageView) rootview.findViewById(R.id.back);
		publish = (Button) rootview.findViewById(R.id.publish);
		UserInfoView userInfo = new UserInfoView();
		// The first label is used only when getIs_Login() returns "Y"; that value must be
		// non-null.
		if (userInfo != null && userInfo.getIs_Login().equals("Y")) {
			publish.setText("发布");
		} else {
			publish.setText("立即登录");
		}
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			// getArguments() must be non-null. A tag of "module" leads to
			// PersonInfoModuleListFragment, and any other value, null included, leads to
			// NewHomeFragment, added with a back-stack entry.
			if ("module".equals(getArguments().getString("tag"))) {
				frgm.beginTransaction()
						.add(R.id.usercontent,
								new PersonInfoModuleListFragment())
						.addToBackStack(null).commit();
			} else {
				frgm.beginTransaction()
						.add(R.id.usercontent, new NewHomeFragment())
						.addToBackStack(null).commit();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onBackPressed() {
		// Same branch as the back view, then returns true.
		if ("module".equals(getArguments().getString("tag"))) {
			frgm.beginTransaction()
					.add(R.id.usercontent, new PersonInfoModuleListFragment())
					.addToBackStack(null).commit();
		} else {
			frgm.beginTransaction()
					.add(R.id.usercontent, new NewHomeFragment())
					.addToBackStack(null).commit();
		}
		return true;
	}
}
