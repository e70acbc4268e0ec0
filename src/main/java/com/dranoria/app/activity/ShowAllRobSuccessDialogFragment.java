/*
 * Shows two buttons on the screen that follows a successful action. The back button replaces the
 * R.id.usercontent container with AllInfoDetailsFragment, passes it this fragment's arguments and
 * adds the change to the back stack. The list button opens PersonalCenterMainActivity. The hosting
 * activity is captured in onCreate for use when the buttons are clicked.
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

public class ShowAllRobSuccessDialogFragment extends Fragment implements View.OnClickListener{

    private Context mContext;
    private Button backBtn;
    private Button listBtn;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity is kept here so onClick can build its Intent.
        mContext = getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_en_success_show_dialog,container,false);

        initView(mView);

        return  mView;
    }

    private void initView(View view) {
        backBtn = (Button)view.findViewById(R.id.backPrevious);
        listBtn = (Button)view.findViewById(R.id.queryList);


        backBtn.setOnClickListener(this);
        listBtn.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        FragmentManager fmgr = getFragmentManager();
        switch (v.getId()){
            case R.id.backPrevious:
                // The same arguments bundle is passed on, so the details fragment receives
                // whatever this fragment was given.
                AllInfoDetailsFragment f =new AllInfoDetailsFragment();
                Bundle data = this.getArguments();
                f.setArguments(data);
                // The host layout must contain R.id.usercontent. addToBackStack lets back return
                // to this fragment.
                fmgr.beginTransaction().replace(R.id.usercontent,f)
                        .addToBackStack(null).commit();
                break;

            case R.id.queryList:
                Intent intent = new Intent(mContext,PersonalCenterMainActivity.class);
                startActivity(intent);
                break;

        }
    }
}
