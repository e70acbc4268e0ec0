/*
 * Shows the app's label and version name, read from the package manager for this app's own
 * package, and hides the host activity's bottom menu while shown. Both the back row and the back
 * key swap the usercontent container back to a new MySettingsFragment.
 */
package com.dranoria.app.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranoria.app.R;

/**
 * 关于：应用名称和版本号
 */
public class AboutFragment extends BackHandledFragment implements View.OnClickListener {

	private FragmentManager fmgr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so that onClick and onBackPressed replace the content through the same manager.
		fmgr = getFragmentManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_about, container, false);
		initViews(rootView);
		return rootView;
	}

	private void initViews(View root) {
		// The bottom view lives in the host activity's layout, not in this fragment's, so it is
		// looked up through getActivity().
		getActivity().findViewById(R.id.bottom).setVisibility(View.GONE);
		root.findViewById(R.id.backlayout).setOnClickListener(this);

		TextView appName = (TextView) root.findViewById(R.id.appName);
		TextView appVersion = (TextView) root.findViewById(R.id.appVersion);
		PackageManager pm = getActivity().getPackageManager();
		try {
			PackageInfo packInfo = pm.getPackageInfo(getActivity().getPackageName(), 0);
			// The name comes from the installed application's label rather than from a fixed
			// string.
			appName.setText(packInfo.applicationInfo.loadLabel(pm));
			appVersion.setText("版本号：" + packInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backlayout:
			fmgr.beginTransaction().replace(R.id.usercontent, new MySettingsFragment()).commit();
			break;
		}
	}

	@Override
	public boolean onBackPressed() {
		fmgr.beginTransaction().replace(R.id.usercontent, new MySettingsFragment()).commit();
		return false;
	}

}
