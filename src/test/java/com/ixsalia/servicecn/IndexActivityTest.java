/*
 * Checks how the start screen is wired and how the loading screens are torn down. The first test
 * taps each button and reads the next started intent. The second holds all background loads, then
 * opens and destroys each loading screen while its load is pending. It expects that screen's
 * progress dialog to be closed.
 */
package com.ixsalia.servicecn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProgressDialog;

@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {

	@Test
	public void eachButtonOpensItsScreen() {
		Activity index = Robolectric.setupActivity(IndexActivity.class);
		// The buttons and screens arrays are paired by index, so both must keep the same order.
		int[] buttons = { R.id.Button01, R.id.topnews, R.id.topblog, R.id.Button02, R.id.Button03,
				R.id.Button04, R.id.Button05, R.id.Button06 };
		Class<?>[] screens = { LoginActivity.class, NewsActivity.class, BlogActivity.class,
				KategorieActivity.class, PromosActivity.class, BonusActivity.class,
				KontaktActivity.class, WechatActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			index.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(),
					shadowOf(index).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void aScreenLeftWhileItLoadsClosesItsLoadingDialog() throws Exception {
		Activity index = Robolectric.setupActivity(IndexActivity.class);
		int[] buttons = { R.id.topnews, R.id.topblog, R.id.Button02, R.id.Button03, R.id.Button04,
				R.id.Button05 };
		// The latch is counted down in finally, so held loads are released even when an assertion
		// fails.
		CountDownLatch loads = Screens.holdLoads();
		try {
			for (int button : buttons) {
				index.findViewById(button).performClick();
				Intent intent = shadowOf(index).getNextStartedActivity();
				// The screen is built from the intent the button started, so it gets the same
				// component and extras.
				leaveWhileLoading(Class.forName(intent.getComponent().getClassName()), intent);
			}
			// ProdukteActivity has no button on the start screen, so it is opened directly with a
			// product id.
			leaveWhileLoading(ProdukteActivity.class, new Intent(index, ProdukteActivity.class).putExtra("pid", "101"));
		} finally {
			loads.countDown();
		}
	}

	private static void leaveWhileLoading(Class<?> screen, Intent intent) {
		// setup runs create through resume, and pause, stop and destroy end the activity while its
		// load is still held. The screen's simple name is the assertion message, so a failure
		// names the screen.
		Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().pause().stop().destroy();
		assertFalse(screen.getSimpleName(), ShadowProgressDialog.getLatestDialog().isShowing());
	}
}
