/*
 * Checks that the screen behind the start screen's Button06 shows its title in the action bar's
 * custom view. It also checks that the screen finishes both through that view's back control and
 * through the home menu item.
 */
package com.ixsalia.servicecn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WechatActivityTest {

	@Test
	public void opensWithItsTitleAndLeavesByBackOrHome() throws Exception {
		WechatActivity wechat = Screens.open(R.id.Button06);
		TextView title = (TextView) wechat.getActionBar().getCustomView().findViewById(R.id.mytext);
		assertEquals("WeChat", title.getText().toString());
		wechat.getActionBar().getCustomView().findViewById(R.id.myback).performClick();
		assertTrue(wechat.isFinishing());

		// A second instance is opened fresh through the start screen, because the first one is
		// already finishing.
		WechatActivity again = Screens.open(R.id.Button06);
		shadowOf(again).clickMenuItem(android.R.id.home);
		assertTrue(again.isFinishing());
	}
}
