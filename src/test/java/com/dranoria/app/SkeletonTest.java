/*
 * Checks under Robolectric that the home activity first shows XDHomeFragment in its usercontent
 * container, and that clicking each of three tab layouts starts the matching activity.
 */
package com.dranoria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dranoria.app.activity.HomeMainActivity;
import com.dranoria.app.activity.MessageCenterActivity;
import com.dranoria.app.activity.NewOrderActivity;
import com.dranoria.app.activity.PersonalCenterMainActivity;
import com.dranoria.app.activity.XDHomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SkeletonTest {

	@Test
	public void homeShowsXDHomeAndEachTabOpensItsHost() {
		// setup() drives the activity through create, start and resume, so its fragment is already
		// attached before the lookup below.
		HomeMainActivity home = Robolectric.buildActivity(HomeMainActivity.class).setup().get();
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.usercontent) instanceof XDHomeFragment);

		// tabs and hosts are parallel arrays: entry i of one pairs with entry i of the other, so
		// both must keep the same length and order.
		int[] tabs = { R.id.new_orderLayout, R.id.messageLayout, R.id.new_personCenterLayout };
		Class<?>[] hosts = { NewOrderActivity.class, MessageCenterActivity.class, PersonalCenterMainActivity.class };
		for (int i = 0; i < tabs.length; i++) {
			home.findViewById(tabs[i]).performClick();
			// Each call takes the oldest intent not yet taken, so each click is checked against
			// the activity it started; if none started, next is null and the next line throws.
			Intent next = shadowOf(home).getNextStartedActivity();
			assertEquals(hosts[i].getName(), next.getComponent().getClassName());
		}
	}
}
