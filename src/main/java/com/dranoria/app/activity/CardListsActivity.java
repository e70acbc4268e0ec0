/*
 * Hosts a CardListsFragment in the shared main layout with the bottom bar hidden, passing the
 * intent's extras to it as arguments. As a BackHandledInterface, it keeps one registered fragment
 * and sends back presses to it.
 */
package com.dranoria.app.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dranoria.app.R;
import com.dranoria.app.commons.AppManager;

public class CardListsActivity extends FragmentActivity implements
		BackHandledInterface {

	private BackHandledFragment mBackHandledFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(CardListsActivity.this);
		setContentView(R.layout.main);
		findViewById(R.id.bottom).setVisibility(View.GONE);

		CardListsFragment message = new CardListsFragment();
		// The argument bundle is the intent's own extras, with channel, goods_id and tag written
		// again under the same keys.
		Bundle bundle = getIntent().getExtras();
		bundle.putString("channel", this.getIntent().getStringExtra("channel"));
		bundle.putString("goods_id", this.getIntent().getStringExtra("goods_id"));
		bundle.putString("tag", this.getIntent().getStringExtra("tag"));
		message.setArguments(bundle);
		setContentLayout(message);

	}

	@Override
	public void setSelectedFragment(BackHandledFragment selectedFragment) {
		// Stores the fragment that onBackPressed delegates to; it stays null until this is called.
		this.mBackHandledFragment = selectedFragment;
	}

	@Override
	public void onBackPressed() {
		if (mBackHandledFragment != null) {
			mBackHandledFragment.onBackPressed();
		} else {
			super.onBackPressed();
		}
		// Runs after either branch, so every back press closes this activity.
		finish();
	}

	public void setContentLayout(BackHandledFragment fragment) {
		// The fragment goes into R.id.usercontent and onto the back stack.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.usercontent, fragment).addToBackStack(null).commit();
	}
}
