/*
 * Shows an order-added confirmation whose two buttons, pay and check, act the same way. Each one
 * adds a MyCenterOrderDetailFragment into R.id.usercontent with this fragment's arguments and a
 * back-stack entry.
 */
package com.dranoria.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dranoria.app.R;

public class ShowOrderAddSuccessFragment extends Fragment implements View.OnClickListener {


    private Button checkBtn;
    private Button payBtn;

    public ShowOrderAddSuccessFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only the superclass runs here; the fragment manager is looked up at click time instead.
        super.onCreate(savedInstanceState);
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
                // A fresh lookup on every click returns the manager that currently holds this
                // fragment.
                FragmentManager fmgr = getFragmentManager();
                MyCenterOrderDetailFragment f=new MyCenterOrderDetailFragment();
                Bundle data = getArguments();
                f.setArguments(data);
                // The transaction adds rather than replaces, so this confirmation stays under the
                // order detail and a back press pops back to it.
                fmgr.beginTransaction().add(R.id.usercontent,f).addToBackStack(null).commit();
                break;
            }
            case R.id.check:{
                FragmentManager fmgr = getFragmentManager();
                MyCenterOrderDetailFragment f=new MyCenterOrderDetailFragment();
                Bundle data = getArguments();
                f.setArguments(data);
                fmgr.beginTransaction().add(R.id.usercontent,f).addToBackStack(null).commit();
                break;
            }
        }
    }
}
