/*
 * Tests the category screen as a tree that opens and closes. A tap on a category inserts its
 * subcategories or products below it, and a second tap removes them. A product row opens
 * ProdukteActivity with its pid. The helpers read a row's text whether the row is a bare text or a
 * picture with text, and wait for the table to reach an expected size. A search from the options
 * menu replaces the tree with the matching products.
 */
package com.ixsalia.servicecn;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KategorieActivityTest {

	/** The row's text: the row's own view, or the text beside a product's picture. */
	private static TextView text(TableLayout table, int row) {
		View child = ((TableRow) table.getChildAt(row)).getChildAt(0);
		// Category rows are a bare TextView. Product rows are a RelativeLayout with the picture at
		// index 0 and the text at index 1.
		return child instanceof TextView ? (TextView) child : (TextView) ((RelativeLayout) child).getChildAt(1);
	}

	/** Waits for the table to list count rows below its first one and returns their texts. */
	private static List<String> rows(final TableLayout table, final int count) throws Exception {
		// Row 0 is not counted, so count + 1 children are awaited; rows(table, 0) therefore waits
		// for a table holding only that row.
		Screens.waitFor(() -> table.getChildCount() == count + 1);
		List<String> names = new ArrayList<String>();
		for (int i = 1; i <= count; i++) {
			names.add(text(table, i).getText().toString());
		}
		return names;
	}

	private static String opened(KategorieActivity shop) {
		Intent intent = shadowOf(shop).getNextStartedActivity();
		// The result reads like ".ProdukteActivity 101"; a missing extra prints as "null", as in
		// the home check.
		return intent.getComponent().getShortClassName() + " " + intent.getStringExtra("pid");
	}

	@Before
	public void noCategoryOpenYet() {
		// The static field outlives a single test, so it is cleared before each one.
		KategorieActivity.lastJsonUrl = "";
	}

	@Test
	public void browsesTheCatalogueToAProduct() throws Exception {
		KategorieActivity shop = Screens.open(R.id.Button02);
		TableLayout table = (TableLayout) shop.findViewById(R.id.kategorie1);
		assertEquals(asList("Printers", "Scanners"), rows(table, 2));
		text(table, 1).performClick();
		// Opening Printers inserts its two subcategories right below it, ahead of Scanners.
		assertEquals(asList("Printers", "Laser printers", "Inkjet printers", "Scanners"), rows(table, 4));
		text(table, 2).performClick();
		// Opening Laser printers inserts its products below it, ahead of the next subcategory.
		assertEquals(asList("Printers", "Laser printers", "Laser Printer LP-200", "Color Laser CL-500",
				"Inkjet printers", "Scanners"), rows(table, 6));
		final ImageView picture = (ImageView) ((RelativeLayout) ((TableRow) table.getChildAt(3)).getChildAt(0)).getChildAt(0);
		// The test waits until the first product's picture has loaded, which shows that product
		// rows fetch their images.
		Screens.waitFor(() -> picture.getDrawable() != null);

		text(table, 3).performClick();
		assertEquals(".ProdukteActivity 101", opened(shop));
		// The home button starts IndexActivity, which has no pid extra.
		shadowOf(shop).clickMenuItem(android.R.id.home);
		assertEquals(".IndexActivity null", opened(shop));
	}

	@Test
	public void aSecondTapClosesAnOpenCategoryAndAThirdOpensItAgain() throws Exception {
		KategorieActivity shop = Screens.open(R.id.Button02);
		TableLayout table = (TableLayout) shop.findViewById(R.id.kategorie1);
		rows(table, 2);
		text(table, 1).performClick();
		rows(table, 4);
		text(table, 2).performClick();
		rows(table, 6);
		// A second tap on the open Laser printers removes its two products again.
		text(table, 2).performClick();
		assertEquals(asList("Printers", "Laser printers", "Inkjet printers", "Scanners"), rows(table, 4));
		// With Laser printers already closed, a tap on Printers removes its two subcategories.
		text(table, 1).performClick();
		assertEquals(asList("Printers", "Scanners"), rows(table, 2));
		// A third tap on Printers opens it again with its two subcategories.
		text(table, 1).performClick();
		rows(table, 4);
	}

	@Test
	public void searchesProductsByName() throws Exception {
		KategorieActivity shop = Screens.open(R.id.Button02);
		TableLayout table = (TableLayout) shop.findViewById(R.id.kategorie1);
		rows(table, 2);
		SearchView search = (SearchView) shadowOf(shop).getOptionsMenu().findItem(R.id.action_search).getActionView();
		// Passing true submits the query. "laser printer" finds "Laser Printer LP-200", so the
		// match ignores case.
		search.setQuery("laser printer", true);
		assertEquals(asList("Laser Printer LP-200"), rows(table, 1));
		text(table, 1).performClick();
		assertEquals(".ProdukteActivity 101", opened(shop));

		search.setQuery("plotter", true);
		// A query with no match leaves only row 0.
		rows(table, 0);
	}
}
