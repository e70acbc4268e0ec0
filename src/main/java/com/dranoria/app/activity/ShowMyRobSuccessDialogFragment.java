/*
 * Shows a success screen with two buttons inside R.id.usercontent. "backPrevious" and the back key
 * both replace the container with MyInfoDetailsFragment, carrying this fragment's arguments and
 * adding a back-stack entry. "queryList" swaps in MyInfoListPagerFragment without a back-stack
 * entry.
 */
package com.dranoria.app.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dranoria.app.R;

public class ShowMyRobSuccessDialogFragment extends BackHandledFragment implements View.OnClickListener {


    private Button backBtn;
    private Button listBtn;
    FragmentManager fmgr;

    public ShowMyRobSuccessDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager is captured once here and shared by onClick and onBackPressed.
        fmgr = getFragmentManager();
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
        switch (v.getId()){
            case R.id.backPrevious:{
                MyInfoDetailsFragment f=new MyInfoDetailsFragment();
                Bundle data = getArguments();
                // The arguments Bundle is handed on as the same object, so the details fragment
                // sees exactly what this fragment was given.
                f.setArguments(data);
                fmgr.beginTransaction().replace(R.id.usercontent,f).addToBackStack(null).commit();
                break;
            }
            case R.id.queryList:{
                MyInfoListPagerFragment listFragment = new MyInfoListPagerFragment();
	            // Because there is no addToBackStack here, a back press cannot undo this
	            // replacement through the stack.
	            fmgr.beginTransaction().replace(R.id.usercontent,listFragment).commit();
                break;
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        MyInfoDetailsFragment f=new MyInfoDetailsFragment();
        Bundle data = getArguments();
        f.setArguments(data);
        fmgr.beginTransaction().replace(R.id.usercontent,f).addToBackStack(null).commit();
        // Returning true marks the press as consumed, although ShowMessageActivity ignores the
        // returned value.
        return true;
    }
}
