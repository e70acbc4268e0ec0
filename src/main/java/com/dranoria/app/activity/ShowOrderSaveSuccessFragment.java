/*
 * Reuses the order-added confirmation layout but gives its buttons different targets. Pay starts
 * PersonalCenterMainActivity. Check adds MyMenuOrderDetailFragment into R.id.usercontent with this
 * fragment's arguments marked "from" = "show" and a back-stack entry.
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

public class ShowOrderSaveSuccessFragment extends Fragment implements View.OnClickListener {


    private Button checkBtn;
    private Button payBtn;
    private Context mContext;
    private FragmentManager fmgr;

    public ShowOrderSaveSuccessFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both the manager and the host activity are captured in onCreate, once the fragment is
        // attached, and onClick then uses them.
        fmgr = getFragmentManager();
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_order_add_success_dialog, container, false);
        initView(rootView);
        return rootView;
    }

    private void initView(View view) {
        checkBtn=(Button)view.findViewById(R.id.check);
        payBtn=(Button)view.findViewById(R.id.pay);
        payBtn.setOnClickListener(this);
        checkBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.pay:{
                Intent intent = new Intent(mContext, PersonalCenterMainActivity.class);
                // The new activity is started on top, and this fragment stays in place beneath it.
                startActivity(intent);
                break;
            }
            case R.id.check:{
                MyMenuOrderDetailFragment detailFragment = new MyMenuOrderDetailFragment();
                Bundle data = getArguments();
                // The marker is written into this fragment's own arguments Bundle, so it stays set
                // here as well. The Bundle must be non-null or putString throws.
                data.putString("from","show");
                detailFragment.setArguments(data);
                // The transaction adds with a back-stack entry, so back removes the detail and
                // shows this confirmation again.
                fmgr.beginTransaction().add(R.id.usercontent,detailFragment).addToBackStack(null).commit();
                break;
            }
        }
    }
}
