/*
 * Runs IndexActivity under Robolectric and prints its title and the text of each top-level child
 * of its layout. It asserts nothing, so it passes whenever the screen builds.
 */
package com.ixsalia.servicecn;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, its host here: opens IndexActivity and prints what it shows.
 * Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		Activity index = Robolectric.setupActivity(IndexActivity.class);
		System.out.println(index.getTitle());
		// android.R.id.content holds the inflated layout as its first child. Each child of that
		// layout is cast to TextView, so a non-text child there ends the run with a
		// ClassCastException.
		ViewGroup screen = (ViewGroup) ((ViewGroup) index.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < screen.getChildCount(); i++) {
			System.out.println("  [" + ((TextView) screen.getChildAt(i)).getText() + "]");
		}
	}
}
