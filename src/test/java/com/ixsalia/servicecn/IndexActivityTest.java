package com.ixsalia.servicecn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {

	@Test
	public void eachButtonOpensItsScreen() {
		Activity index = Robolectric.setupActivity(IndexActivity.class);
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
}
