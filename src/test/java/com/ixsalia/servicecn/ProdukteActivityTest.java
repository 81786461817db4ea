/*
 * Drives the product screen under Robolectric and checks what it shows for products that the shop
 * answers for, and for one it does not. Each test opens the screen with a "pid" extra. It uses
 * either open, which returns as soon as the activity is set up, or product, which also waits until
 * the first text view has been filled by the background load. Assertions read views by id and
 * table cells by row and column through cell, and tabs are switched by clicking their buttons. The
 * pinch test builds raw multi-touch events with pinch and sends them to the scroll view.
 */
package com.ixsalia.servicecn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProgressDialog;

@RunWith(RobolectricTestRunner.class)
public class ProdukteActivityTest {

	/** Opens the product as the catalogue does, with its id as "pid", and waits for it. */
	private static ProdukteActivity product(String pid) throws Exception {
		final ProdukteActivity product = open(pid);
		// The load runs off the main thread, so this text view is still empty right after setup;
		// waitFor lets the looper run until text arrives.
		Screens.waitFor(() -> text(product, R.id.textView1).length() > 0);
		return product;
	}

	private static ProdukteActivity open(String pid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProdukteActivity.class);
		intent.putExtra("pid", pid);
		// setup() takes the activity through create, start and resume, so its views exist when
		// this returns.
		return Robolectric.buildActivity(ProdukteActivity.class, intent).setup().get();
	}

	private static String text(ProdukteActivity product, int id) {
		return ((TextView) product.findViewById(id)).getText().toString();
	}

	private static String cell(TableLayout table, int row, int column) {
		// Every cell is expected to be a TextView inside a TableRow; a row of any other kind fails
		// here with a ClassCastException.
		return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(column)).getText().toString();
	}

	@Test
	public void showsTheProductItsTabsAndDatasheet() throws Exception {
		final ProdukteActivity product = product("101");
		assertEquals("Laser Printer LP-200", text(product, R.id.textView1));
		assertEquals("Mono laser printer – 40 pages a minute, duplex.", text(product, R.id.textView2));
		assertEquals("199,00*", text(product, R.id.textView3));
		assertEquals("from, list price", text(product, R.id.textView4));
		// The picture arrives separately from the texts, so it needs a wait of its own.
		Screens.waitFor(() -> ((ImageView) product.findViewById(R.id.imageView1)).getDrawable() != null);

		TableLayout variants = (TableLayout) product.findViewById(R.id.variantTable);
		TableLayout accessories = (TableLayout) product.findViewById(R.id.accessoryTable);
		assertEquals(3, variants.getChildCount());
		// Row 1 holds the first variant, with its price in column 1.
		assertEquals("249.00 €*", cell(variants, 1, 1));
		assertEquals(2, accessories.getChildCount());
		ViewGroup details = (ViewGroup) accessories.getParent();
		// The disclaimer is taken as the last child of the view that holds the accessory table,
		// and is kept as a reference across the tab switch below.
		final View disclaimer = details.getChildAt(details.getChildCount() - 1);
		assertEquals("* Prices plus VAT and shipping; subject to change.", ((TextView) disclaimer).getText().toString());
		// Tapping a variant row expands its first cell to the name, a blank line and the details.
		variants.getChildAt(2).performClick();
		assertEquals("LP-200n\n\nLAN, 500 sheets", cell(variants, 2, 0));

		product.findViewById(R.id.button2).performClick();
		assertEquals(4, variants.getChildCount());
		assertEquals("Paper tray for 250 sheets – up to 500", cell(variants, 2, 0));
		assertEquals("The office printer for every day.", cell(variants, 3, 0));
		// The disclaimer is hidden some time after the tab switch rather than at once, so this
		// waits instead of asserting.
		Screens.waitFor(() -> disclaimer.getVisibility() == View.INVISIBLE);

		product.findViewById(R.id.button3).performClick();
		// On the third tab, row 0 holds a WebView, and its shadow records the markup last passed
		// to loadDataWithBaseURL.
		WebView sheet = (WebView) ((TableRow) variants.getChildAt(0)).getChildAt(0);
		assertTrue(shadowOf(sheet).getLastLoadDataWithBaseURL().data.contains("Datasheet LP-200: <a href='http://shop.example/media/pdf/101.pdf'>PDF</a>"));
	}

	@Test
	public void itsTabsStayEmptyForAProductTheShopDoesNotKnow() throws Exception {
		ProdukteActivity product = open("999");
		// No name ever arrives for this id, so the test waits until the latest progress dialog
		// stops showing, which marks the end of the load.
		Screens.waitFor(() -> !ShadowProgressDialog.getLatestDialog().isShowing());
		product.findViewById(R.id.button1).performClick();
		product.findViewById(R.id.button3).performClick();
		// Neither tab click adds rows when the shop does not know the product.
		assertEquals(0, ((TableLayout) product.findViewById(R.id.variantTable)).getChildCount());
	}

	@Test
	public void aCustomerSeesTheirOwnPricesAndTheListPrice() throws Exception {
		// Storing "user" in "MyPrefs" before the screen opens makes it load customer prices;
		// commit writes synchronously, so the value is present at create.
		RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
				.edit().putString("user", "10001").commit();
		ProdukteActivity product = product("101");
		// The expected customer prices are nine tenths of the list prices: 199.00 gives 179.10,
		// and 249.00 gives 224.10.
		assertEquals("179,10*", text(product, R.id.textView3));
		assertEquals("from, your price", text(product, R.id.textView4));
		TableLayout variants = (TableLayout) product.findViewById(R.id.variantTable);
		assertEquals("224.10 €*", cell(variants, 1, 1));
		variants.getChildAt(1).performClick();
		// For a customer, the expanded cell adds the list price as its last line.
		assertEquals("LP-200\n\nUSB, 250 sheets\nList price: 249.00 €*", cell(variants, 1, 0));
	}

	@Test
	public void aProductWithoutDatasheetHasNoThirdTab() throws Exception {
		ProdukteActivity product = product("102");
		ViewGroup tabs = (ViewGroup) product.findViewById(R.id.segmented1);
		// Without a datasheet only two tab buttons exist, and the second is button2.
		assertEquals(2, tabs.getChildCount());
		assertEquals(R.id.button2, tabs.getChildAt(1).getId());
	}

	@Test
	public void aPinchZoomsThePicture() throws Exception {
		ProdukteActivity product = product("101");
		View scroll = product.findViewById(R.id.myScrollView);
		ImageView picture = (ImageView) product.findViewById(R.id.imageView1);
		long down = SystemClock.uptimeMillis();
		// The first finger goes down alone, then a second one as pointer index 1. Each move widens
		// the gap between them by 20 pixels, from 200 to 300, which is a factor of 1.5.
		scroll.dispatchTouchEvent(pinch(down, MotionEvent.ACTION_DOWN, 1, 100));
		scroll.dispatchTouchEvent(pinch(down, MotionEvent.ACTION_POINTER_DOWN
				| (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 100));
		for (int span = 110; span <= 150; span += 10) {
			scroll.dispatchTouchEvent(pinch(down, MotionEvent.ACTION_MOVE, 2, span));
		}
		// The zoom shows in the picture's layout height.
		assertTrue(picture.getLayoutParams().height > 260);
	}

	/** A touch of one or two fingers, span pixels either side of the picture's middle. */
	private static MotionEvent pinch(long down, int action, int fingers, int span) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
		for (int i = 0; i < fingers; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			// Finger 0 sits span pixels left of x 160 and finger 1 span pixels right of it, so
			// their distance is twice span.
			coords[i].x = 160 + (i == 0 ? -span : span);
			coords[i].y = 100;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// All events share the same down time, as events of one gesture must. The trailing
		// arguments give no meta or button state, a precision of 1, and zero device id, edge
		// flags, source and flags.
		return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, fingers, properties, coords,
				0, 0, 1, 1, 0, 0, 0, 0);
	}
}
