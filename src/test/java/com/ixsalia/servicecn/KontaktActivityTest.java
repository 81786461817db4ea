/*
 * Tests the contact screen. It checks the headquarters text and the version shown after loading, a
 * region's contacts loaded into a WebView when picked in the spinner, the map link, and how the
 * region text is escaped. The region helper picks a spinner position and waits until the WebView
 * gets new data. One test holds the background loads so the region is picked before the contacts
 * arrive.
 */
package com.ixsalia.servicecn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProgressDialog;

@RunWith(RobolectricTestRunner.class)
public class KontaktActivityTest {

	private static KontaktActivity open() throws Exception {
		KontaktActivity kontakt = Screens.open(R.id.Button05);
		// Loading counts as done once the latest progress dialog is no longer showing.
		Screens.waitFor(() -> !ShadowProgressDialog.getLatestDialog().isShowing());
		return kontakt;
	}

	private static String region(KontaktActivity kontakt, int position) throws Exception {
		final WebView page = (WebView) kontakt.findViewById(R.id.webView1);
		// The last load is kept so the wait ends only on a new one. != compares objects, so a
		// reload of equal text still counts as new.
		final Object before = shadowOf(page).getLastLoadDataWithBaseURL();
		((Spinner) kontakt.findViewById(R.id.spinner1)).setSelection(position);
		Screens.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != before);
		return shadowOf(page).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void showsHeadquartersVersionAndARegionsContacts() throws Exception {
		KontaktActivity kontakt = open();
		String headquarters = shadowOf((WebView) kontakt.findViewById(R.id.webView2)).getLastLoadDataWithBaseURL().data;
		assertTrue(headquarters.contains("tel:400-000-0000") && headquarters.contains("mailto:info@company.example")
				&& headquarters.contains("http://www.company.example") && headquarters.contains("传真: 0000-00000000"));
		assertEquals("Version 1.0", ((TextView) kontakt.findViewById(R.id.TextView17)).getText().toString());

		Spinner spinner = (Spinner) kontakt.findViewById(R.id.spinner1);
		assertEquals(0, spinner.getSelectedItemPosition());
		assertEquals("Choose a region", ((TextView) spinner.getSelectedView()).getText().toString());
		// Position 0 is the prompt "Choose a region", so position 7 is the seventh region.
		String wuhan = region(kontakt, 7);
		assertTrue(wuhan.contains("7 Example Road<br>Wuhan 430000<br>Office Wuhan<br>"));
		assertTrue(wuhan.contains("tel:400-000-0007") && wuhan.contains("mailto:hb@company.example"));

		kontakt.findViewById(R.id.TextView01).performClick();
		Intent map = shadowOf(kontakt).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		// The address tap starts an ACTION_VIEW intent whose URI has the geo scheme.
		assertEquals("geo", map.getData().getScheme());
	}

	@Test
	public void aRegionPickedWhileTheContactsLoadShowsNoNull() throws Exception {
		CountDownLatch loads = Screens.holdLoads();
		try {
			// With the loads held, the region is chosen before the contacts exist, and its page
			// must not contain the text null.
			assertFalse(region(Screens.open(R.id.Button05), 2).contains("null"));
		} finally {
			loads.countDown();
		}
	}

	@Test
	public void buildsARegionFromTheFieldsItHasEncoded() throws Exception {
		KontaktActivity kontakt = open();
		String headquarters = region(kontakt, 1);
		// Region text comes out HTML-escaped: & becomes &amp; and the apostrophe in Xi'an becomes
		// &#39;.
		assertTrue(headquarters.contains("Sales &amp; Service <br>"));
		String xian = region(kontakt, 10);
		assertTrue(xian.contains("Office Xi&#39;an<br>"));
		// The fax and mobile labels are left out for a region that has no such fields.
		assertFalse(xian.contains("传真") || xian.contains("手机"));
	}
}
