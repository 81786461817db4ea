/*
 * Tests the news list and its read marks. Unread entries are bold. Tapping an entry opens its text
 * in a WebView below and stores its id in the "news" JSON array in MyPrefs, and a reopened list
 * shows that entry in plain type. The end checks that loading the blog and the promotions, which
 * use the same table id, keeps the stored read entries.
 */
package com.ixsalia.servicecn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Typeface;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {

	private static TextView entry(NewsActivity news, int row) throws Exception {
		final TableLayout table = (TableLayout) news.findViewById(R.id.newsTable);
		// The table has three children, with two entries from row 1 on.
		Screens.waitFor(() -> table.getChildCount() == 3);
		return (TextView) ((RelativeLayout) ((TableRow) table.getChildAt(row)).getChildAt(0)).getChildAt(1);
	}

	private static boolean bold(TextView view) {
		// A null typeface counts as not bold.
		return view.getTypeface() != null && (view.getTypeface().getStyle() & Typeface.BOLD) != 0;
	}

	@Test
	public void listsNewsOpensAnEntryAndMarksItRead() throws Exception {
		NewsActivity news = Screens.open(R.id.topnews);
		TextView newest = entry(news, 1);
		assertEquals("20.11.2026\nNew café-style showroom opened\n", newest.getText().toString());
		assertTrue(bold(newest));

		RelativeLayout layout = (RelativeLayout) newest.getParent();
		newest.performClick();
		// The tap adds a third child, the WebView, and a second tap removes it.
		assertEquals(3, layout.getChildCount());
		assertTrue(layout.getChildAt(2) instanceof WebView);
		String read = news.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("news", "");
		// The newest entry has id n2; it is the first one marked, so it is the array's first
		// object.
		assertEquals("n2", new JSONArray(read).getJSONObject(0).getString("id"));
		newest.performClick();
		assertEquals(2, layout.getChildCount());

		NewsActivity again = Screens.open(R.id.topnews);
		assertFalse(bold(entry(again, 1)));
		assertTrue(bold(entry(again, 2)));

		// Loading the news, the blog or the promotions keeps the read entries.
		for (int screen : new int[] { R.id.topblog, R.id.Button03 }) {
			final TableLayout table = (TableLayout) Screens.open(screen).findViewById(R.id.newsTable);
			Screens.waitFor(() -> table.getChildCount() == 3);
		}
		// After the other screens have loaded, the newest entry must still be shown in plain type.
		assertFalse(bold(entry(Screens.open(R.id.topnews), 1)));
	}
}
