/*
 * Drives the bonus screen. The helper stores a customer number under "user" in MyPrefs, opens the
 * screen from the start screen and waits until the points text is filled. The first test covers
 * the points, the category spinner, the top-ten table, filtering by category and opening and
 * closing a reward's details. The second covers an unknown customer and the case with no stored
 * login.
 */
package com.ixsalia.servicecn;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BonusActivityTest {

	private static BonusActivity open(String customer) throws Exception {
		// With null, nothing is written and the preferences keep whatever they hold. The second
		// test clears them first to get the logged-out case.
		if (customer != null) {
			RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
					.edit().putString("user", customer).commit();
		}
		final BonusActivity bonus = Screens.open(R.id.Button04);
		// The points text starts empty, so any text there means the answer has arrived.
		Screens.waitFor(() -> points(bonus).length() > 0);
		return bonus;
	}

	private static String points(BonusActivity bonus) {
		return ((TextView) bonus.findViewById(R.id.text1)).getText().toString();
	}

	private static RelativeLayout reward(TableLayout table, int row) {
		return (RelativeLayout) ((TableRow) table.getChildAt(row)).getChildAt(0);
	}

	private static String text(RelativeLayout reward, int child) {
		return ((TextView) reward.getChildAt(child)).getText().toString();
	}

	@Test
	public void showsPointsTopTenAndCategoriesAndOpensAReward() throws Exception {
		BonusActivity bonus = open("10001");
		assertEquals("Your bonus points: 1250", points(bonus));
		// The spinner holds four entries: the top-ten prompt at 0 and the three categories after
		// it.
		assertEquals(4, bonus.spinner1.getCount());
		assertEquals("Top 10 – choose a bonus category", bonus.spinner1.getItemAtPosition(0));
		assertEquals("Household", bonus.spinner1.getItemAtPosition(2));

		final TableLayout table = (TableLayout) bonus.findViewById(R.id.newsTable);
		// The table has twelve children: a first row, the intro line at row 1 and the ten rewards
		// from row 2 on.
		Screens.waitFor(() -> table.getChildCount() == 12);
		assertEquals("The ten rewards our customers redeem most often:",
				((TextView) ((TableRow) table.getChildAt(1)).getChildAt(0)).getText().toString());
		// A reward's second child joins the category, the name and the points with newlines.
		assertEquals("Vouchers\nShop voucher 50\n500 points", text(reward(table, 2), 1));

		bonus.spinner1.setSelection(2);
		// Picking a category replaces the table's contents: five children, with that category's
		// first reward now at row 1.
		Screens.waitFor(() -> table.getChildCount() == 5);
		assertEquals("Household\nCoffee mug set\n700 points", text(reward(table, 1), 1));

		// A tap on the row adds two children to the reward, with the description at index 2, and a
		// second tap takes them away again.
		table.getChildAt(1).performClick();
		assertEquals(4, reward(table, 1).getChildCount());
		assertEquals("Four porcelain mugs in a gift box.", text(reward(table, 1), 2));
		table.getChildAt(1).performClick();
		assertEquals(2, reward(table, 1).getChildCount());
	}

	@Test
	public void showsNoPointsForAnUnknownCustomerOrNoLogin() throws Exception {
		assertEquals("Your bonus points: 0", points(open("99999")));
		RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
				.edit().clear().commit();
		assertEquals("Log in to see your bonus points.", points(open(null)));
	}
}
