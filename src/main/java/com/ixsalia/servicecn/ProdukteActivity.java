/*
 * Shows the details of one product chosen by the "pid" extra of the launching intent. onCreate
 * wires the action bar, three segment buttons and pinch handling, then starts LoadAllProducts with
 * the language, that id and, when a user is stored, a user value. The task fills the shared fields
 * products, productsList, variantenliste and zubehoerliste off the UI thread; its onPostExecute
 * fills the header views, starts the image download and builds the variant and accessory tables.
 * The segment buttons clear both tables and rebuild one of three views from those fields, so they
 * show product data only after the task has finished. Pinch gestures on the scroll view resize and
 * re-centre the product image.
 */
package com.ixsalia.servicecn;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProdukteActivity extends Activity {

	public Activity activity;
	
	/**
	 * Used only by LoadAllProducts.doInBackground to make the GET request.
	 */
	JSONParser jParser = new JSONParser();
	/**
	 * Stays null until LoadAllProducts.onPreExecute creates it.
	 */
	private ProgressDialog pDialog;

	/**
	 * Holds one map per entry of the response's "produkt" array; LoadAllProducts replaces the
	 * whole list.
	 */
	ArrayList<HashMap<String, String>> productsList;

	private String produkt_details = "https://shop.example/webshop/app/get_artikel_details.php";

	/**
	 * Set from the response; showTableView2 and showTableView3 read only its first entry.
	 */
	JSONArray products = new JSONArray();
	/**
	 * Both arrays are overwritten for each product in the response loop, so they end up holding
	 * the last product's lists.
	 */
	JSONArray variantenliste = new JSONArray();
	JSONArray zubehoerliste = new JSONArray();

	/**
	 * Reused by every scale event; setScale replaces its previous contents rather than combining
	 * with them.
	 */
	private Matrix matrix = new Matrix();

	private ImageView img;

	/**
	 * Running zoom factor, kept between 0.1 and 5 by ScaleListener.
	 */
	private float scale = 1f;

	private ScaleGestureDetector SGD;

	/**
	 * Replaced in onCreate by the display's pixel width; every column width, row height and image
	 * padding is derived from it.
	 */
	int width = 640;

	ScrollView myScroll;

	SegmentedGroup segmented2;

	public SharedPreferences sharedpreferences;
	public static final String MyPREFERENCES = "MyPrefs";

	String s_user = "";
	/**
	 * Set only in onCreate when the preferences contain "user". It adds the list price to hidden
	 * row text and picks which price label is shown.
	 */
	boolean logged = false;

	/**
	 * Every menu item, including the home/up arrow enabled below, goes back; returning true marks
	 * the event handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		onBackPressed();
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.produkt_details);

		productsList = new ArrayList<HashMap<String, String>>();

		// get Details from prior Intent
		Intent extras = getIntent();
		// The launching intent must carry extras; the id is sent to the server as "kat_id".
		String pid = extras.getExtras().getString("pid");

		segmented2 = (SegmentedGroup) findViewById(R.id.segmented1);
		segmented2.setTintColor(Color.DKGRAY);

		ActionBar actionBar = getActionBar();

		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar);

		TextView tv = (TextView) actionBar.getCustomView().findViewById(
				R.id.mytext);
		TextView tvback = (TextView) actionBar.getCustomView().findViewById(
				R.id.myback);

		tv.setText(R.string.index_products);
		tvback.setText(R.string.back);

		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		tvback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Request parameters are built before the preferences check so the user value can be
		// appended only when one is stored.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("language", Data.getLanguage()));
		params.add(new BasicNameValuePair("kat_id", pid));

		sharedpreferences = getSharedPreferences(MyPREFERENCES,
				Context.MODE_PRIVATE);

		// contains() is the test, so a stored empty string still counts as logged in.
		if (sharedpreferences.contains("user")) {
			s_user = sharedpreferences.getString("user", "");
			logged = true;
			// The stored user is passed through Functions.encyptor before being sent as "kunu".
			params.add(new BasicNameValuePair("kunu", Functions.encyptor(s_user)));
		}

		Display display = getWindowManager().getDefaultDisplay();
		// Read before any rendering so column widths use the real screen width instead of the 640
		// default.
		width = display.getWidth();

		img = (ImageView) findViewById(R.id.imageView1);
		SGD = new ScaleGestureDetector(this, new ScaleListener());

		myScroll = (ScrollView) findViewById(R.id.myScrollView);

		// Returning false lets the ScrollView keep scrolling while the detector still sees every
		// touch for pinch detection.
		myScroll.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				SGD.onTouchEvent(event);
				return false;
			}
		});

		final RadioButton b1 = (RadioButton) findViewById(R.id.button1);
		final RadioButton b2 = (RadioButton) findViewById(R.id.button2);
		final RadioButton b3 = (RadioButton) findViewById(R.id.button3);

		// Each button clears both tables first; without that the rows of the previous view would
		// stay above the new ones.
		b1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clearTableView();
				showTableView1();
			}
		});

		b2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clearTableView();
				try {
					showTableView2();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		b3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clearTableView();
				try {
					showTableView3();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		// Loading products in Background Thread
		new LoadAllProducts(produkt_details, params).execute();

	}

	@Override
	protected void onDestroy() {
		// A loading dialog still up would outlive the screen and leak its window.
		pDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * Touches reaching the activity itself also feed the pinch detector; returning true consumes
	 * them.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Let the ScaleGestureDetector inspect all events.
		SGD.onTouchEvent(ev);
		return true;
	}

	/**
	 * Only the two tables are emptied; the disclaimer added by render_zubehoerliste and any view
	 * hidden by hideDesc stay as they are.
	 */
	public void clearTableView() {
		TableLayout tv = (TableLayout) findViewById(R.id.variantTable);
		TableLayout tv2 = (TableLayout) findViewById(R.id.accessoryTable);
		tv.removeAllViews();
		tv2.removeAllViews();
	}

	/**
	 * Rebuilds from the stored arrays without a new request; render_zubehoerliste also swaps in a
	 * fresh disclaimer.
	 */
	public void showTableView1() {
		render_variantenliste(variantenliste);
		render_zubehoerliste(zubehoerliste);
	}

	/**
	 * Reads the first product's "datenblatt" HTML. With an empty products array getJSONObject(0)
	 * throws, and the button handler only prints the trace.
	 */
	public void showTableView3() throws JSONException {
		TableLayout tl1 = (TableLayout) findViewById(R.id.variantTable);
		TableRow tr_header = new TableRow(this);

		WebView wv = new WebView(this);

		JSONObject c = products.getJSONObject(0);
		String datenblatt = c.getString("datenblatt");

		// The placeholder token "datenblatt_sp" in the HTML is swapped for the localized
		// R.string.datenblatt_sp text.
		datenblatt = datenblatt.replace("datenblatt_sp", getResources()
				.getString(R.string.datenblatt_sp));

		Log.e("nnnnnn", datenblatt);

		// The WebView gets the datasheet's own HTML. The base URL is used to resolve relative
		// references.
		wv.loadDataWithBaseURL("https://www.shop.example", datenblatt ,"text/html", "UTF-8", null);

		// The WebView goes into a single row of the variant table; the accessory table stays empty
		// in this view.
		tr_header.addView(wv);
		tl1.addView(tr_header);

		hideDesc();
	}

	/**
	 * Hides whatever view is last in the scroll view's RelativeLayout; once render_zubehoerliste
	 * has run, that is the disclaimer it appended.
	 */
	public void hideDesc() {
		try {
			RelativeLayout rl = (RelativeLayout) myScroll.getChildAt(0);
			final TextView tv=(TextView) rl.getChildAt(rl.getChildCount()-1);
			// The hide is posted to the view's handler, so it runs on a later pass of the UI
			// queue.
			tv.getHandler().post(new Runnable() {
				@Override
				public void run() {
					tv.setVisibility(View.INVISIBLE);
				}
			});
		}catch(Exception e1) {
		}	
	}
	
	/**
	 * Builds a list of bullet rows followed by the full headline. The outer loop runs once per
	 * productsList entry, and each pass reads the first product.
	 */
	public void showTableView2() throws JSONException {

		TableLayout tl1 = (TableLayout) findViewById(R.id.variantTable);
		TableRow tr_header = new TableRow(this);
		tr_header.setLayoutParams(new TableLayout.LayoutParams(
				TableLayout.LayoutParams.MATCH_PARENT,
				TableLayout.LayoutParams.MATCH_PARENT, 1.0f));

		for (HashMap<String, String> map : productsList) {
			JSONObject c = products.getJSONObject(0);
			JSONObject bullet = c.getJSONObject("bullet");

			// Reads keys "1" through "8" of the "bullet" object; a missing key throws and aborts
			// the rest of the method.
			for (int i = 1; i < 9; i++) {

				String bull = bullet.getString("" + i);

				try {
					// Reinterprets the text's characters as ISO-8859-1 bytes and decodes them as
					// UTF-8, so UTF-8 text read as Latin-1 becomes readable again; for example
					// "Ã¼" becomes "ü".
					bull = new String(bull.getBytes("ISO-8859-1"), "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// Empty bullets add no row.
				if (!bull.equals("")) {
					TextView tv = new TextView(this);
					tv.setText(Html.fromHtml(bull));
					tv.setPadding(35, 0, 35, 0);
					tv.setWidth(width);
					tv.setSingleLine(false);
					tv.setMaxLines(12);
					tv.setTextSize(12);

					TableRow tr_header1 = new TableRow(this);

					TableRow.LayoutParams tableRowLP = new TableRow.LayoutParams();
					tableRowLP.setMargins(2, 2, 2, 2);
					tableRowLP.weight = 1;

					// Row height is a tenth of the screen width, for example 108 px on a 1080 px
					// display.
					tableRowLP.height = width / 10;

					tv.setLayoutParams(tableRowLP);
					tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

					tr_header1.addView(tv);

					tr_header1.setBackgroundColor(Color.LTGRAY);

					// The shade follows the key number, not the visible row. Skipped empty bullets
					// can therefore leave two neighbouring rows with the same shade.
					if (i % 2 == 0)
						tr_header1.getBackground().setAlpha(60);
					else
						tr_header1.getBackground().setAlpha(120);

					tl1.addView(tr_header1, new TableLayout.LayoutParams(
							TableLayout.LayoutParams.MATCH_PARENT,
							TableLayout.LayoutParams.MATCH_PARENT));
				}
			}

			// The headline row comes after all bullet rows and has larger padding than they do.
			TableRow tr_desc = new TableRow(this);
			TextView tv = new TextView(this);
			tv.setText(Html.fromHtml(c.getString("headline_full")
					));
			tv.setPadding(45, 45, 45, 45);
			tv.setWidth(width);
			tv.setSingleLine(false);
			tv.setTextSize(12);
			tr_desc.addView(tv);
			tl1.addView(tr_desc);

			hideDesc();
		}
	}

	/**
	 * Applies the shared cell styling and returns the same instance, so the reassignments at call
	 * sites keep the same object. Callers set their own padding afterwards where needed.
	 */
	@SuppressWarnings("deprecation")
	public TextView format_textview(TextView tv) {
		tv.setPadding(20, 20, 5, 25);
		tv.setSingleLine(false);
		tv.setLinksClickable(false);
		tv.setTextSize(12);
		return tv;

	}

	/**
	 * Builds the variant table: a header row, then one row per variant with name, price, stock and
	 * warranty columns plus a hidden fifth cell. Tapping a row expands its name cell with the
	 * hidden text.
	 */
	@SuppressWarnings("deprecation")
	public void render_variantenliste(JSONArray variantenliste) {

		TableLayout tl1 = (TableLayout) findViewById(R.id.variantTable);
		TableRow tr_header = new TableRow(this);

		TextView text = new TextView(this);
		TextView text2 = new TextView(this);
		TextView text3 = new TextView(this);
		TextView text4 = new TextView(this);

		// Column widths are 51/17/17/14 percent of the screen width; for example, at 1000 px they
		// are 510, 170, 170 and 140.
		text.setWidth((int) (width * .51));
		text2.setWidth((int) (width * .17));
		text3.setWidth((int) (width * .17));
		text4.setWidth((int) (width * .14));

		text = format_textview(text);
		text2 = format_textview(text2);
		text3 = format_textview(text3);
		text4 = format_textview(text4);

		text.setPadding(45, 15, 5, 15);
		text2.setPadding(45, 15, 5, 15);
		text3.setPadding(45, 15, 5, 15);
		text4.setPadding(45, 15, 5, 15);

		text.setText(R.string.type);
		text2.setText(R.string.price);
		text3.setText(R.string.stock);
		text4.setText(R.string.warranty);

		tr_header.addView(text);
		tr_header.addView(text2);
		tr_header.addView(text3);
		tr_header.addView(text4);

		tr_header.setBackgroundColor(Color.DKGRAY);

		text.setTextColor(Color.WHITE);
		text2.setTextColor(Color.WHITE);
		text3.setTextColor(Color.WHITE);
		text4.setTextColor(Color.WHITE);

		// The alpha is set on the background drawable created by setBackgroundColor, so it must
		// come after that call.
		tr_header.getBackground().setAlpha(120);

		// An empty list adds no header, leaving the table blank.
		if (variantenliste.length() > 0)
			tl1.addView(tr_header, new TableLayout.LayoutParams(
					TableLayout.LayoutParams.MATCH_PARENT,
					TableLayout.LayoutParams.WRAP_CONTENT));

		for (int i = 0; i < variantenliste.length(); i++) {

			TextView textview = new TextView(this);
			TextView textview2 = new TextView(this);
			TextView textview3 = new TextView(this);
			TextView textview4 = new TextView(this);
			TextView textview_invis = new TextView(this);

			textview = format_textview(textview);
			textview2 = format_textview(textview2);
			textview3 = format_textview(textview3);
			textview4 = format_textview(textview4);

			TableLayout t1 = (TableLayout) findViewById(R.id.variantTable);
			TableRow tr1 = new TableRow(this);
			tr1.setLayoutParams(new TableLayout.LayoutParams(
					TableLayout.LayoutParams.MATCH_PARENT,
					TableLayout.LayoutParams.MATCH_PARENT, 1.0f));

			@SuppressWarnings("unused")
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			params.setMargins(10, 0, 0, 0);

			textview.setMaxLines(8);
			textview2.setMaxLines(1);
			textview3.setMaxLines(1);
			textview4.setMaxLines(1);

			// The hidden cell keeps its slot in the row but is never drawn; it only stores the
			// text that a tap reveals.
			textview_invis.setVisibility(View.INVISIBLE);
			textview.setWidth((int) (width * .51));
			textview2.setWidth((int) (width * .17));
			textview3.setWidth((int) (width * .17));
			textview4.setWidth((int) (width * .14));

			tr1.addView(textview);
			tr1.addView(textview2);
			tr1.addView(textview3);
			tr1.addView(textview4);
			tr1.addView(textview_invis);

			// A JSONException leaves this row's cells empty, but the row is still added below.
			try {
				JSONObject c = variantenliste.getJSONObject(i);

				String preis1 = c.getString("preis");
				String preis2 = c.getString("preis1");
				String modellname1 = c.getString("modellname1");
				String modellname2 = c.getString("modellname2");
				String currsign = c.getString("currsign");

				String modellname = "";

				// The two names are joined first so the ISO-8859-1 to UTF-8 re-decoding is applied
				// to both at once.
				try {
					modellname = modellname1 + "\n\n" + modellname2;
					modellname = new String(modellname.getBytes("ISO-8859-1"),
							"utf-8");
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				textview.setText(Html.fromHtml(modellname));
				textview3.setText(c.getString("lager"));
				textview4.setText(c.getString("garantie"));

				// A price of 0.01 or less leaves the price cell empty; the asterisk points to the
				// disclaimer line.
				if (Double.parseDouble(preis1) > 0.01)
					textview2.setText(preis1 + " "
							+ Html.fromHtml(c.getString("currsign")) + "*");

				// Logged-in users also get a list-price line from "preis1" in the expanded text.
				if (logged) {
					textview_invis.setText(modellname1 + "\n\n" + modellname2
							+ "\n" + getResources().getString(R.string.listprice) + " "
							+ preis2 + " " + Html.fromHtml(currsign) + "*");
				} else {
					textview_invis.setText(modellname1 + "\n\n" + modellname2);
				}

			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			tr1.setBackgroundColor(Color.LTGRAY);

			// Even rows get alpha 60 and odd rows 120, giving alternating light and dark stripes.
			if (i % 2 == 0)
				tr1.getBackground().setAlpha(60);
			else
				tr1.getBackground().setAlpha(120);

			// The listener finds its cells by position: index 0 is the name and index 4 the hidden
			// text. Changing the addView order above would break it.
			tr1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					TableRow tr = (TableRow) v;
					TextView tv = (TextView) tr.getChildAt(0);
					TextView tv_details = (TextView) tr.getChildAt(4);

					// Switching the row to WRAP_CONTENT lets it grow to fit up to 200 lines of
					// expanded text.
					tr.setLayoutParams(new TableLayout.LayoutParams(
							TableLayout.LayoutParams.MATCH_PARENT,
							TableLayout.LayoutParams.WRAP_CONTENT));

					tv.setMaxLines(200);
					tv.setText(tv_details.getText());
				}
			});

			t1.addView(tr1, new TableLayout.LayoutParams(
					TableLayout.LayoutParams.MATCH_PARENT,
					TableLayout.LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * Builds the accessory table the same way as the variant table, but its rows get no click
	 * listener, so their hidden text is never shown. It ends by appending the price disclaimer
	 * below the table.
	 */
	@SuppressWarnings("deprecation")
	public void render_zubehoerliste(JSONArray zubehoerliste) {

		TableLayout tl1 = (TableLayout) findViewById(R.id.accessoryTable);
		TableRow tr_header = new TableRow(this);

		TextView text = new TextView(this);

		text.setText(R.string.accessories);
		text = format_textview(text);

		tr_header.addView(text);

		tr_header.setBackgroundColor(Color.DKGRAY);

		text.setTextColor(Color.WHITE);
		tr_header.getBackground().setAlpha(120);

		if (zubehoerliste.length() > 0)
			tl1.addView(tr_header, new TableLayout.LayoutParams(
					TableLayout.LayoutParams.MATCH_PARENT,
					TableLayout.LayoutParams.WRAP_CONTENT));

		for (int i = 0; i < zubehoerliste.length(); i++) {

			TextView textview = new TextView(this);
			TextView textview2 = new TextView(this);
			TextView textview3 = new TextView(this);
			TextView textview4 = new TextView(this);
			TextView textview_invis = new TextView(this);

			textview = format_textview(textview);
			textview2 = format_textview(textview2);
			textview3 = format_textview(textview3);
			textview4 = format_textview(textview4);

			TableLayout t1 = (TableLayout) findViewById(R.id.accessoryTable);
			TableRow tr1 = new TableRow(this);
			tr1.setLayoutParams(new TableLayout.LayoutParams(
					TableLayout.LayoutParams.MATCH_PARENT,
					TableLayout.LayoutParams.MATCH_PARENT, 1.0f));

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			params.setMargins(10, 0, 0, 0);

			textview.setMaxLines(8);
			textview2.setMaxLines(1);
			textview3.setMaxLines(1);
			textview4.setMaxLines(1);

			textview_invis.setVisibility(View.INVISIBLE);
			textview.setWidth((int) (width * .51));
			textview2.setWidth((int) (width * .17));
			textview3.setWidth((int) (width * .17));
			textview4.setWidth((int) (width * .14));

			tr1.addView(textview);
			tr1.addView(textview2);
			tr1.addView(textview3);
			tr1.addView(textview4);
			tr1.addView(textview_invis);

			JSONObject c;
			try {
				c = zubehoerliste.getJSONObject(i);
				textview
						.setText(Html.fromHtml(c.getString("modellname1")
								+ "\n\n" + c.getString("modellname2") + "\n\n" + getResources().getString(R.string.more)));
				textview3.setText(c.getString("lager"));
				textview4.setText(c.getString("garantie"));

				String preis1 = c.getString("preis");
				String preis2 = c.getString("preis1");

				// Uses the same 0.01 threshold as the variant rows.
				if (Double.parseDouble(preis1) > 0.01)
					textview2.setText(preis1 + " "
							+ Html.fromHtml(c.getString("currsign")) + "*");

				// Logged-in users also get "modelltext1" and the list price in the hidden text.
				if (logged) {
					textview_invis.setText(c.getString("modellname1") + "\n\n"
							+ c.getString("modellname2") + "\n"
							+ c.getString("modelltext1") + "\n" + getResources().getString(R.string.listprice) + " "
							+ preis2 + " " + Html.fromHtml(c.getString("currsign"))
							+ "*");
				} else {
					textview_invis.setText(c.getString("modellname1") + "\n\n"
							+ c.getString("modellname2"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			tr1.setBackgroundColor(Color.LTGRAY);

			// Row shading alternates the same way as in the variant table.
			if (i % 2 == 0)
				tr1.getBackground().setAlpha(60);
			else
				tr1.getBackground().setAlpha(120);

			t1.addView(tr1, new TableLayout.LayoutParams(
					TableLayout.LayoutParams.MATCH_PARENT,
					TableLayout.LayoutParams.MATCH_PARENT));
		}

		// The disclaimer explains the asterisk shown next to prices in both tables.
		TextView tv_bot = new TextView(this);
		tv_bot.setText("* " + getResources().getString(R.string.descaimer));
		tv_bot.setTextSize(12);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(10, 0, 0, 30);
		// The disclaimer is placed below the accessory table. Each call replaces the one an earlier
		// call appended as the RelativeLayout's last view.
		params.addRule(RelativeLayout.BELOW, tl1.getId());

		// Assumes the ScrollView's only child is a RelativeLayout that also contains the accessory
		// table.
		RelativeLayout rl = (RelativeLayout) myScroll.getChildAt(0);
		rl.removeView(rl.findViewWithTag("disclaimer"));
		tv_bot.setTag("disclaimer");
		rl.addView(tv_bot, params);

	}

	/**
	 * Background Async Task to Load all product by making HTTP Request
	 * */
	@SuppressLint("SimpleDateFormat")
	class LoadAllProducts extends AsyncTask<String, String, String> {

		String url;
		List<NameValuePair> params;

		/**
		 * The parameter list built in onCreate is kept as is and sent with the request.
		 */
		public LoadAllProducts(String u, List<NameValuePair> p) {
			url = u;
			params = p;
		}

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is created on the UI thread before the request starts.
			pDialog = new ProgressDialog(ProdukteActivity.this);
			pDialog.setMessage(getResources().getString(R.string.loading));
			pDialog.setIndeterminate(false);
			// Back dismisses the dialog, but no cancel listener is set, so the task keeps running.
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * getting All products from url
		 * */
		protected String doInBackground(String... args) {
			// Runs on a worker thread; the UI is touched only in onPostExecute, which AsyncTask
			// runs after this method returns.
			JSONObject json = jParser.makeHttpRequest(produkt_details, "GET",
					params);
			try {

				// The array replaces the empty one from construction.
				products = json.getJSONArray("produkt");
				productsList = new ArrayList<HashMap<String, String>>();

				for (int i = 0; i < products.length(); i++) {
					JSONObject c = products.getJSONObject(i);

					HashMap<String, String> map = new HashMap<String, String>();

					String desc = "";
					String lowestprice_text = "";
					String datenblatt = "";

					// All three decodes share one try, so a failure on "desc" also leaves
					// lowestprice_text and datenblatt empty. An empty datenblatt then removes the
					// datasheet segment in onPostExecute.
					try {
						desc = new String(c.getString("desc").getBytes(
								"ISO-8859-1"), "utf-8");
						lowestprice_text = new String(c.getString(
								"lowestprice_text").getBytes("ISO-8859-1"),
								"utf-8");
						datenblatt = new String(c.getString("datenblatt")
								.getBytes("ISO-8859-1"), "utf-8");
					} catch (Exception e) {
						e.printStackTrace();
					}

					map.put("bild", c.getString("bild"));
					map.put("desc", desc);
					map.put("lowestprice_text", lowestprice_text);
					map.put("bezeichnung", c.getString("bezeichnung"));
					map.put("datenblatt", datenblatt);

					// A missing list key throws; the outer catch then ends the loop, keeping the
					// products already added.
					variantenliste = c.getJSONArray("variantenliste");
					zubehoerliste = c.getJSONArray("zubehoerliste");

					productsList.add(map);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The result is not used; onPostExecute reads the shared fields instead.
			return null;
		}

		public String stripHtml(String html) {
			return android.text.Html.fromHtml(html).toString();
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		@SuppressWarnings("deprecation")
		protected void onPostExecute(String file_url) {
			TableRow row = (TableRow) findViewById(R.id.tableRow1);
			row.setVisibility(1);

			// Every pass writes the same header views, so the last product's values are the ones
			// left showing.
			for (HashMap<String, String> map : productsList) {
				TextView tv = (TextView) findViewById(R.id.textView1);
				tv.setText(Html.fromHtml(map.get("bezeichnung")));

				TextView tv2 = (TextView) findViewById(R.id.textView2);
				tv2.setText(Html.fromHtml(map.get("desc")));

				TextView tv_preis = (TextView) findViewById(R.id.textView3);
				// Decimal points become commas; for example, "12.50" is shown as "12,50".
				String preis = Html.fromHtml(map.get("lowestprice_text"))
						.toString().replace(".", ",");

				TextView tv_preis_desc = (TextView) findViewById(R.id.textView4);

				// Without a datasheet, the third segment child is removed and the group's
				// background is redrawn to match the remaining buttons.
				if (map.get("datenblatt").equals("")) {
					segmented2.removeViewAt(2);
					segmented2.updateBackground();
				}

				if (preis.equals("")) {
					tv_preis.setText("");
					tv_preis_desc.setText("");
				} else {
					// Both branches show the price; only the label text differs between guests and
					// logged-in users.
					if (!logged) {
						tv_preis.setText(Html.fromHtml(preis + "*"));
						tv_preis_desc.setText(R.string.price_text);
					} else {
						tv_preis.setText(Html.fromHtml(preis + "*"));
						tv_preis_desc.setText(R.string.price_text1);
					}
				}

				ImageDownloader mDownload = new ImageDownloader();
				// The image loads into the same ImageView that ScaleListener later resizes.
				mDownload.download(map.get("bild"), img);

				// Rendering uses the field arrays from the last parsed product, not this map.
				render_variantenliste(variantenliste);
				render_zubehoerliste(zubehoerliste);

			}

			// Dismissed only after all views are built.
			pDialog.dismiss();
		}
	}

	/**
	 * Turns pinch gestures into a zoom on the product image.
	 */
	private class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Each event multiplies the running scale, so zoom builds up over one gesture and
			// across gestures.
			scale *= detector.getScaleFactor();
			// Don't let the object get too small or too large.
			scale = Math.max(0.1f, Math.min(scale, 5.0f));
			matrix.setScale(scale, scale);

			// The image changes only while the scale is between 1 and 3. The stored scale can
			// still drift to 5 or down to 0.1, and then it must be pinched back into range before
			// the image responds again.
			if (scale >= 1f && scale <= 3f) {

				img.setImageMatrix(matrix);
				img.requestLayout();
				// The height grows with the scale, for example 520 px at scale 2.
				img.getLayoutParams().height = (int) (260 * scale);

				// Centres a 350 × scale px wide image. At 1080 px and scale 2 the padding is (1080
				// - 700) / 2 = 190; at 640 px the result is -30, which is clamped to 0 below.
				int padding_left = (int) ((width - 350 * scale) / 2);

				if (padding_left < 0)
					padding_left = 0;

				img.setPadding(padding_left, 0, 0, 0);
			}
			return true;
		}
	}
}
