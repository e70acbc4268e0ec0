/*
 * Hosts one tab per info state in a ViewPager for the module named in its arguments, and is the
 * row-click callback for those tabs. A row click opens MyInfoDetailsFragment over the usercontent
 * container and writes the current tab index under "position" into the shared argument bundle, so
 * a recreated pager opens on that tab. The back layout and the back key both start
 * MyPublishMenuMainActivity.
 */
package com.dranoria.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.InfoStatePagerAdapter;
import com.dranoria.app.entity.Info;
import com.dranoria.app.widget.CategoryTabStrip;

public class MyInfoListPagerFragment extends BackHandledFragment implements View.OnClickListener, MyInfoListFragment.OnItemClickCallback {

    private TextView title, publish;
    private ViewPager viewPager;
    private InfoStatePagerAdapter pagerAdapter;
    private CategoryTabStrip tabs;
    private Context mContext;
    private RelativeLayout back;
    private FragmentManager fm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Child manager for the tab fragments; frgm keeps the parent manager.
        fm = getChildFragmentManager();
        frgm = getFragmentManager();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_info_list_pager, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View view) {

        // Hides the hosting activity's bottom bar while this screen is built.
        getActivity().findViewById(R.id.bottom).setVisibility(View.GONE);

        back = (RelativeLayout) view.findViewById(R.id.backlayout);
        back.setOnClickListener(this);
        title = (TextView) view.findViewById(R.id.title);
        title.setText(getArguments().getString("modulename"));
        Bundle data = getArguments();
        if (data != null) {
            // The adapter gets the whole argument bundle and this fragment as the row-click
            // callback.
            pagerAdapter = new InfoStatePagerAdapter(fm, data, this);
        } else {
            Toast toast = Toast.makeText(mContext, "没有模块信息", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.show();
            }
        }

        publish = (TextView) view.findViewById(R.id.publish);
        publish.setOnClickListener(this);
        tabs = (CategoryTabStrip) view.findViewById(R.id.category_strip);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);
        tabs.setViewPager(viewPager);
        // Restores the tab saved by OnItemClick: "2" selects the third tab in both the strip and
        // the pager.
        if (!TextUtils.isEmpty(data.getString("position"))) {
            tabs.setCurrentPosition(Integer.parseInt(data.getString("position")));
            viewPager.setCurrentItem(Integer.parseInt(data.getString("position")));
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backlayout:
                Intent intent=new Intent(getActivity(), MyPublishMenuMainActivity.class);
                startActivity(intent);
                break;

            case R.id.publish:
                PublishKindFragment publishFragment = new PublishKindFragment();
                // Reuses this fragment's own bundle, so "from" is overwritten to "publish" here as
                // well.
                Bundle b = getArguments();
                b.putString("from", "publish");
                b.putString("tag", getArguments().getString("tag"));
                b.putString("moduleid", getArguments().getString("moduleid"));
                publishFragment.setArguments(b);
                getFragmentManager().beginTransaction().add(R.id.usercontent, publishFragment).addToBackStack(null).commit();

                break;
        }

    }

    private FragmentManager frgm;

    @Override
    public void OnItemClick(Info info, String moduleid) {
        MyInfoDetailsFragment f = new MyInfoDetailsFragment();
        // The same Bundle object as this fragment's arguments, so the "position" written below is
        // also seen when this pager is rebuilt.
        Bundle data = getArguments();
        if (data == null)
            data = new Bundle();
        data.putString("from", "MyInfoDetails");
        data.putString("moduleid", moduleid);
        data.putString("itemid", info.getInfoId());
        data.putString("position", String.valueOf(tabs.getCurrentPosition()));
        f.setArguments(data);
        getFragmentManager().beginTransaction().add(R.id.usercontent, f).addToBackStack(null).commit();
    }

    @Override
    public boolean onBackPressed() {
        Intent intent=new Intent(getActivity(), MyPublishMenuMainActivity.class);
        startActivity(intent);
        // Starts the menu activity first, then returns false to the caller.
        return false;
    }
}
