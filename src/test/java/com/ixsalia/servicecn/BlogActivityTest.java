/*
 * Checks the blog screen against the served data. The test waits for the list to fill and reads
 * the first entry's thumbnail and text. It then taps the text and expects a bigger picture to take
 * the thumbnail's place.
 */
package com.ixsalia.servicecn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlogActivityTest {

	@Test
	public void listsEntriesAndShowsTheBigPictureOnATap() throws Exception {
		BlogActivity blog = Screens.open(R.id.topblog);
		final TableLayout table = (TableLayout) blog.findViewById(R.id.newsTable);
		// The table has three children, with the entries read from row 1 on.
		Screens.waitFor(() -> table.getChildCount() == 3);
		final RelativeLayout layout = (RelativeLayout) ((TableRow) table.getChildAt(1)).getChildAt(0);
		final ImageView thumb = (ImageView) layout.getChildAt(0);
		TextView text = (TextView) layout.getChildAt(1);
		assertEquals("Keep your devices dry and dust-free.\n", text.getText().toString());
		Screens.waitFor(() -> thumb.getDrawable() != null);
		// The intrinsic widths 8 and 32 tell the thumbnail from the big picture, so the served
		// images must keep those sizes.
		assertEquals(8, thumb.getDrawable().getIntrinsicWidth());

		text.performClick();
		// After the tap, the text sits at index 0 and the big picture takes index 1, where the
		// thumbnail was.
		assertSame(text, layout.getChildAt(0));
		final ImageView big = (ImageView) layout.getChildAt(1);
		Screens.waitFor(() -> big.getDrawable() != null);
		assertEquals(32, big.getDrawable().getIntrinsicWidth());
	}
}
