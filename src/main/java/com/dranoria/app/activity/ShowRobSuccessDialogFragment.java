/*
 * Shows a success screen with two buttons. "backPrevious" replaces R.id.usercontent with
 * EnInfoDetailsFragment, passing this fragment's arguments and adding a back-stack entry.
 * "queryList" starts PersonalCenterMainActivity. Since this is a plain Fragment, a back press
 * falls to the host's default handling.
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

public class ShowRobSuccessDialogFragment extends Fragment implements View.OnClickListener {


    private Button backBtn;
    private Button listBtn;
    private Context mContext;

    public ShowRobSuccessDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity is kept to serve as the Intent context in onClick.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_en_success_show_dialog, container, false);
        initView(rootView);
        return rootView;
    }

    private void initView(View view) {
        backBtn=(Button)view.findViewById(R.id.backPrevious);
        listBtn=(Button)view.findViewById(R.id.queryList);

        backBtn.setOnClickListener(this);
        listBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A fresh lookup on every click gets the manager that currently holds this fragment.
        FragmentManager fmgr = getFragmentManager();
        switch (v.getId()){
            case R.id.backPrevious:{
                EnInfoDetailsFragment f=new EnInfoDetailsFragment();
                Bundle data = getArguments();
                f.setArguments(data);
                fmgr.beginTransaction().replace(R.id.usercontent,f).addToBackStack(null).commit();
                break;
            }
            case R.id.queryList:{
                Intent intent = new Intent(mContext, PersonalCenterMainActivity.class);
                // The activity is started on top without finishing the host, so back returns to
                // this screen.
                startActivity(intent);
                break;
            }
        }
    }
}
