/*
 * Opens the promotions screen through the start screen's button, then checks the news table's
 * first promotion both before and after a tap on its text.
 */
package com.ixsalia.servicecn;

import static org.junit.Assert.assertEquals;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PromosActivityTest {

	@Test
	public void listsPromotionsAndShowsTheFullTextOnATap() throws Exception {
		PromosActivity promos = Screens.open(R.id.Button03);
		final TableLayout table = (TableLayout) promos.findViewById(R.id.newsTable);
		Screens.waitFor(() -> table.getChildCount() == 3);
		// Row 1 is the first promotion. Its RelativeLayout holds the thumbnail at position 0 and,
		// before the tap, a text view with only the headline at position 1.
		RelativeLayout layout = (RelativeLayout) ((TableRow) table.getChildAt(1)).getChildAt(0);
		final ImageView thumb = (ImageView) layout.getChildAt(0);
		TextView text = (TextView) layout.getChildAt(1);
		assertEquals("20 % off all scanners – until 31 December\n", text.getText().toString());
		Screens.waitFor(() -> thumb.getDrawable() != null);

		text.performClick();
		assertEquals("All scanners are 20 % cheaper until 31 December 2026, while stocks last.",
				text.getText().toString());
		// After the tap, position 1 holds an image view instead of the text, and its drawable
		// loads in the background.
		final ImageView big = (ImageView) layout.getChildAt(1);
		Screens.waitFor(() -> big.getDrawable() != null);
		assertEquals(32, big.getDrawable().getIntrinsicWidth());
	}
}
