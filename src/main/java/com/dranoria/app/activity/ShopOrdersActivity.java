/*
 * Hosts ShopOrdersFragment, handing it this activity's intent extras as its arguments, and
 * registers itself with AppManager. Pressing back swaps the content to CardListsFragment with the
 * same extras and then finishes the activity, instead of the default back behaviour.
 */
package com.dranoria.app.activity;

import android.os.Bundle;

import com.dranoria.app.commons.AppManager;

public class ShopOrdersActivity extends BaseActivity implements
BackHandledInterface{
    private BackHandledFragment mBackHandledFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        ShopOrdersFragment fragment = new ShopOrdersFragment();
        Bundle data = this.getIntent().getExtras();
        fragment.setArguments(data);
        this.setContentLayout(fragment);
    }

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        // Stores the fragment passed in through BackHandledInterface; onBackPressed here does not
        // consult it.
        this.mBackHandledFragment = selectedFragment;
    }

    @Override
    public void onBackPressed() {
        CardListsFragment message = new CardListsFragment();
        Bundle data1 = this.getIntent().getExtras();
        message.setArguments(data1);
        this.setContentLayout(message);
        ShopOrdersActivity.this.finish();
    }
}
