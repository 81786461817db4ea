/*
 * Fetches a list of promotions as JSON in the background and shows each one as a table row with a
 * thumbnail and short text. onCreate sets up the action bar, records the display width and starts
 * LoadAllProducts with the device language as a request parameter. The task shows a progress
 * dialog, parses the response into productsList in doInBackground, then dismisses the dialog and
 * builds rows in onPostExecute. The activity fields pDialog, productsList and width are shared
 * between the activity and the task. Tapping a row's text swaps in the full HTML text with the
 * large image below it.
 */
package com.ixsalia.servicecn;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class PromosActivity extends Activity {
	public Activity activity;

	// Progress Dialog
	private ProgressDialog pDialog;

	// Creating JSON Parser object
	JSONParser jParser = new JSONParser();

	/**
	 * One map per promotion with the keys news, bild, bild_big, datum, date, text, short_text and
	 * nid. doInBackground fills it and onPostExecute reads it.
	 */
	ArrayList<HashMap<String, String>> productsList;

	// url to get the promotions list
	private String all_news = "http://promos.example/webshop/app/get_promos.php";

	// products JSONArray
	JSONArray products = null;
	/**
	 * Starts at 640 and is replaced by the real display width in onCreate before the task runs.
	 * Thumbnails, text padding and text width are derived from it.
	 */
	int width = 640;

	/**
	 * Name of the private preferences file opened when a row is tapped.
	 */
	public static final String MyPREFERENCES = "MyPrefs";
	public SharedPreferences sharedpreferences;

	/**
	 * Every menu item, including the home/up button, acts as Back.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		onBackPressed();
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A language code such as "en" is stored in Data and then sent as the "language" request
		// parameter.
		String language = Locale.getDefault().getLanguage();
		Data.setLanguage(language);

		setContentView(R.layout.promos);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar);
		TextView tv = (TextView) actionBar.getCustomView().findViewById(R.id.mytext);
		TextView tvback = (TextView) actionBar.getCustomView().findViewById(R.id.myback);
	    ImageView imgView = (ImageView) findViewById(R.id.imageView);
	    imgView.setImageResource(R.drawable.header_promos); 
		tv.setText(R.string.index_promotions);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		tvback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		

		// list of promotion entries
		productsList = new ArrayList<HashMap<String, String>>();

		// Loading products in Background Thread
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("language", Data.getLanguage()));
		// The width is read before execute() so that onPostExecute can use it when it sizes the
		// rows.
		Display display = getWindowManager().getDefaultDisplay();
		@SuppressWarnings("deprecation")
		int displayWidth = display.getWidth();
		width = displayWidth;
		new LoadAllProducts(all_news, params).execute();
		
		
		
	}

	@Override
	protected void onDestroy() {
		// A loading dialog still up would outlive the screen and leak its window.
		pDialog.dismiss();
		super.onDestroy();
	}

	@SuppressLint("SimpleDateFormat")
	class LoadAllProducts extends AsyncTask<String, String, String> {
		String url;
		List<NameValuePair> params;

		public LoadAllProducts(String url, List<NameValuePair> params) {
			this.url = url;
			this.params = params;
		}

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is created on the UI thread, and onPostExecute and onDestroy dismiss this
			// same instance.
			pDialog = new ProgressDialog(PromosActivity.this);
			pDialog.setMessage(getResources().getString(R.string.loading));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * getting All products from url
		 * */
		protected String doInBackground(String... args) {
			// getting JSON string from URL
			JSONObject json = jParser.makeHttpRequest(all_news, "GET", params);

			// The expected shape is an object with a "produkt" array whose first element holds a
			// "blog" array of entries. A null response or any missing key throws here and the
			// error is only logged. productsList then keeps either the empty list from onCreate or
			// the entries added before the failure, and onPostExecute renders whatever it holds.
			try {
				// Getting Array of Products
				products = json.getJSONArray("produkt");
				JSONObject x = products.getJSONObject(0);
				products = x.getJSONArray("blog");
				productsList = new ArrayList<HashMap<String, String>>();
				// looping through All Products
				for (int i = 0; i < products.length(); i++) {
					JSONObject c = products.getJSONObject(i);

					// Storing each json item in variable
					HashMap<String, String> map = new HashMap<String, String>();

					String text = c.getString("text");
					String short_text = c.getString("short_text");
					String news = c.getString("title");
					// The string's characters are turned back into ISO-8859-1 bytes and decoded as
					// UTF-8. This repairs UTF-8 text that was read one byte per character, so the
					// two characters 0xC3 0xA9 become "é". The image, date and id fields are not
					// re-decoded.
					String news_cn = new String(news.getBytes("ISO-8859-1"),
							"utf-8");
					String short_text_cn = new String(
							short_text.getBytes("ISO-8859-1"), "utf-8");
					String text_cn = new String(text.getBytes("ISO-8859-1"),
							"utf-8");
					map.put("news", news_cn);
					map.put("bild", c.getString("bild"));
					map.put("bild_big", c.getString("bild_big"));
					// The date is stored under both "datum" and "date".
					map.put("datum", c.getString("datum"));
					map.put("date", c.getString("datum"));
					map.put("text", text_cn);
					map.put("short_text", short_text_cn);
					map.put("nid", c.getString("nid"));
					// adding HashList to ArrayList
					productsList.add(map);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The result is not used, because onPostExecute reads productsList directly.
			return null;
		}

		/**
		 * Blocking network read that decodes the response body into a Bitmap. It returns null when
		 * an IOException occurs, and also when BitmapFactory cannot decode the data.
		 */
		public Bitmap getBitmapFromURL(String src) {
			Bitmap bitmap;
			try {
				URL url = new URL(src);
				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();
				connection.setDoInput(true);
				connection.connect();
				InputStream input = connection.getInputStream();
				bitmap = BitmapFactory.decodeStream(input);
			} catch (IOException e) {
				e.printStackTrace();
				bitmap = null;
			}
			return bitmap;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		@SuppressWarnings("deprecation")
		@SuppressLint({ "NewApi", "InflateParams" })
		protected void onPostExecute(String file_url) {
			// dismiss the dialog after getting all products
			pDialog.dismiss();

			final TableLayout t1 = (TableLayout) findViewById(R.id.newsTable);
			// Keeps the first child of the table and removes all the rows after it, so rebuilding
			// does not duplicate entries.
			t1.removeViews(1, t1.getChildCount() - 1);

			int i = 0;
			for (final HashMap<String, String> map : productsList) {
				TableRow tr1 = new TableRow(PromosActivity.this);
				tr1.setBackgroundColor(Color.WHITE);
				tr1.setLayoutParams(new TableLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tr1.setClickable(true);

				LayoutParams params = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						1);
				// Square thumbnail of one seventh of the display width, for example 720 / 7 = 102
				// px.
				params.height = width / 7;
				params.width = width / 7;

				// create the ImageView
				ImageView imageview = new ImageView(PromosActivity.this);

				// load the image into the ImageView
				ImageDownloader mDownload = new ImageDownloader();
				mDownload.download(map.get("bild"), imageview);

				imageview.setPadding(15, 35, 0, 0);

				// create the TextView
				final TextView textview = new TextView(PromosActivity.this);

				String short_text = map.get("short_text");
				// The left padding of width / 6.2 puts the text to the right of the thumbnail, for
				// example 720 / 6.2 ≈ 116 px against a 102 px image plus 15 px padding.
				textview.setPadding((int) (width / 6.2), 10, 45, 10);
				textview.setSingleLine(false);
				// toString() drops the HTML markup and spans, leaving plain text, and the added
				// newline gives spacing under it.
				textview.setText(Html.fromHtml(short_text).toString() + "\n");

				textview.setTextColor(Color.WHITE);
				textview.setLinksClickable(false);
				textview.setWidth(width);
				textview.setMaxLines(10);

				// create a Layout
				final RelativeLayout ll = new RelativeLayout(PromosActivity.this);
				ll.addView(imageview, params);
				ll.addView(textview);
				tr1.addView(ll);
				// Alternating rows get white backgrounds of different transparency: alpha 13 of
				// 255 for even rows and 65 for odd rows.
				if (i % 2 == 0) {
					tr1.getBackground().setAlpha(13);

				} else {
					tr1.getBackground().setAlpha(65);

				}

				Display display = getWindowManager().getDefaultDisplay();
				final DisplayMetrics metrics = new DisplayMetrics();
				display.getMetrics(metrics);
				int widthPixels = metrics.widthPixels;
				float xdpi = metrics.xdpi;

				// on click: show the full text with the big image below it
				textview.setOnClickListener(new View.OnClickListener() {

					// Replaces the row's content with the full HTML text and places the large
					// image below it.
					public void onClick(View v) {

						TextView tv = (TextView) v;

						RelativeLayout ll = (RelativeLayout) v.getParent();
						// The text needs an id so that the BELOW rule added further down has a
						// view to anchor to.
						tv.setId(Data.int_addcount());
						tv.setText(Html.fromHtml(map.get("text")));
						tv.setTypeface(null, Typeface.NORMAL);
						tv.setId(Data.int_addcount());
						
						// The text view is detached here before it is re-added, because adding a
						// view that still has a parent throws an exception.
						ll.removeAllViews();
						

						 // The large image spans the full display width and is placed below the
						 // text by its id.
						 android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						 width, LayoutParams.WRAP_CONTENT);
						
						 params.addRule(RelativeLayout.BELOW,tv.getId());
						
						
						ImageView headerImg = new ImageView(
								PromosActivity.this);

						headerImg.setPadding(15, 15, 0, 0);
						// set image to ImageView
						ImageDownloader mDownload = new ImageDownloader();
						mDownload.download(map.get("bild_big"), headerImg);

						ll.addView(tv);
						ll.addView(headerImg, params);
						

						sharedpreferences = getSharedPreferences(MyPREFERENCES,
								Context.MODE_PRIVATE);
						sharedpreferences.getString("news","");

					}

				});

				// Each row fills the table width and wraps its content height.
				t1.addView(tr1, new TableLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				i++;
			}

		}

		/**
		 * Swaps a URLSpan for a ClickableSpan over the same range with the same flags. The click
		 * handler passes the URL to Functions.stringAfter. An empty result opens the URL with
		 * ACTION_VIEW, and any other result starts ProdukteActivity with that value as the "pid"
		 * extra.
		 */
		protected void makeLinkClickable(
				SpannableStringBuilder strBuilder, final URLSpan span) {
			int start = strBuilder.getSpanStart(span);
			int end = strBuilder.getSpanEnd(span);
			int flags = strBuilder.getSpanFlags(span);
			ClickableSpan clickable = new ClickableSpan() {
				public void onClick(View view) {

					String url = span.getURL();
					String id = Functions.stringAfter(span.getURL());
					if (id.equals("")) {

						Intent browserIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						startActivity(browserIntent);
					} else {

						Intent intent = new Intent(PromosActivity.this,
								ProdukteActivity.class);
						Bundle b = new Bundle();
						b.putString("pid", id);
						intent.putExtras(b);
						startActivity(intent);
					}
				}
			};
			// Start, end and flags were read before this point, since the old span's position can
			// no longer be queried once it has been removed.
			strBuilder.setSpan(clickable, start, end, flags);
			strBuilder.removeSpan(span);
		}

		/**
		 * Parses the HTML, converts every link span with makeLinkClickable, then shows the result
		 * in the given TextView.
		 */
		protected void setTextViewHTML(TextView text, String html) {
			CharSequence sequence = Html.fromHtml(html);
			SpannableStringBuilder strBuilder = new SpannableStringBuilder(
					sequence);
			URLSpan[] urls = strBuilder.getSpans(0, sequence.length(),
					URLSpan.class);
			for (URLSpan span : urls) {
				makeLinkClickable(strBuilder, span);
			}
			text.setText(strBuilder);
		}

	}
}
