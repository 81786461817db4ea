/*
 * Shows a contact screen: headquarters contact details built locally as HTML, plus a spinner of
 * ten regions whose contact HTML comes from a JSON download. onCreate fills slot 0 of all_city
 * with the headquarters text, shows it in webView2, wires the spinner to render all_city[position
 * - 1] in webview1, and only then starts LoadAllProducts. The task shows pDialog, fetches JSON off
 * the UI thread, flattens each product into map, builds one HTML string per region code, and swaps
 * a finished array into all_city. all_city, map and pDialog are the state the UI thread and the
 * task share.
 */
package com.ixsalia.servicecn;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KontaktActivity extends Activity {
	public int Position;
	
	private Spinner spinner1;
	/**
	 * Flat key/value view of the product being processed, rebuilt by the background task for each
	 * product.
	 */
	HashMap<String, String> map;
	/**
	 * Volatile so the spinner listener on the UI thread sees the array reference the worker thread
	 * assigns; index k holds the HTML for spinner row k + 1.
	 */
	volatile String[] all_city;
	// JSON Node names
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_PRODUCTS = "product";
	TextView adresse1, adresse2;
	WebView webview1,webView2,webView3;
	private ProgressDialog pDialog;

	// url to get the imprint data
	private static String url_all_country = "http://company.example/webshop/app/get_imprint.php";

	// JSON parser class
	JSONParser jParser = new JSONParser();

	// products JSONArray
	JSONArray products = null;
	public ArrayList<HashMap<String, String>> productsList;
	String sz = "", sc = "", gd = "", fj = "", sh = "", bj = "", hb = "",
			js = "", db = "", sx = "";
	public Activity activity;
	/**
	 * Literal, case-sensitive replacements applied in this order to every occurrence, e.g.
	 * "Telefon: 1" becomes "Phone number: 1".
	 */
	public String getEnglishImprint(String str)
	{
		str = str.replace("Telefon", "Phone number");
		str=str.replace("Freephone Vertrieb","Freephone Distribution");
		str=str.replace("Webseite","Website");
		str = str.replace("Headquarter", "Headquarters");
		return str;
	}
	/**
	 * Every menu item, including the home/up button enabled in onCreate, acts as back; returning
	 * true marks the event handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		KontaktActivity.this.onBackPressed();
		return true;
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_whats_hot);

		ActionBar actionBar = getActionBar();

		// setDisplayOptions with one flag replaces all display options, which is why home, logo
		// and up are switched back on below.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar);

		// Both text views live in the custom action bar view, so they are looked up through
		// getCustomView rather than the activity's layout.
		TextView tv = (TextView) actionBar.getCustomView().findViewById(
				R.id.mytext);
		final TextView tvback = (TextView) actionBar.getCustomView()
				.findViewById(R.id.myback);
		tv.setText(R.string.index_contact);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		
		tvback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KontaktActivity.this.onBackPressed();
			}
		});
		Data.setPage(2);
		// Any language other than "de" gets the English title.
		if (!Data.getLanguage().equals("de")) {
			getActionBar().setTitle("CONTACT");
		} else {
			getActionBar().setTitle("KONTAKT");
		}

		this.adresse1 = (TextView) findViewById(R.id.TextView01);
		this.adresse2 = (TextView) findViewById(R.id.TextView02);
		TextView versionnumber = (TextView) findViewById(R.id.TextView17);
		// Label text is the tv17 string plus the package versionName; if either lookup fails, only
		// the stack trace is logged and the view keeps its layout text.
		try {
			versionnumber.setText(getResources().getString(R.string.tv17)
					+ " "
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		String kontakt_de_adresse = "示例计算机系统有限公司<br>示例市示例区示例街道示例工业区1栋1楼<br>邮编：000000";
		String kontakt_de_freephone_support_nummer = "400-000-0000";
		String kontakt_de_fax = "0000-00000000";
		String kontakt_de_email = "info@company.example";
		String kontakt_de_url = "http://www.company.example";

		// The eight %s are filled in order: address, phone twice (link target and label), fax,
		// email twice, URL twice. The 5px non-breaking spans add small vertical gaps.
		sz = String
				.format("%s  <br><span style='font-size:5px;color:white'>&nbsp;</span>"
						+ "<br>电话: <a href='tel:%s' style='color:white'>%s</a>  <br>传真: %s<br>"
						+ "<span style='font-size:5px'>&nbsp;</span><br>"
						+ "E-Mail: <a href='mailto:%s'  style='color:white'>%s</a><br>"
						+ "网站: <a target='_blank' style='color:white' href='%s'>%s</a>",
						kontakt_de_adresse, kontakt_de_freephone_support_nummer,
						kontakt_de_freephone_support_nummer, kontakt_de_fax,
						kontakt_de_email, kontakt_de_email, kontakt_de_url,
						kontakt_de_url);

		// Ten slots, one per spinner region. Slot 0 starts with the headquarters text and may be
		// replaced by the downloaded data; the others stay empty until it arrives.
		this.all_city = new String[10];
		// Filled with "" so a region picked before the download finishes renders an empty body;
		// concatenating a null slot would show the text "null".
		Arrays.fill(all_city, "");
		all_city[0] = sz;
		
		String before = "<html><body style='font-size:12px;color:white'>";
		String behinde = "</body></html>";

		webView2 = (WebView) findViewById(R.id.webView2);
		// Loaded as UTF-8 text/html so the Chinese text renders; the base URL gives links in the
		// HTML a base to resolve against.
		webView2.loadDataWithBaseURL("http://company-de.example", before + sz
				+ behinde, "text/html", "UTF-8", null);
		// Transparent, so the white text is drawn over the layout's own background.
		webView2.setBackgroundColor(Color.TRANSPARENT);
		// Tapping either address line opens a geo: search for both lines joined by a space,
		// handled by whichever app resolves ACTION_VIEW.
		this.adresse1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent geoIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("geo:0,0?q="
								+ adresse1.getText().toString() + " "
								+ adresse2.getText().toString()));
				startActivity(geoIntent);
			}
		});
		this.adresse2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent geoIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("geo:0,0?q="
								+ adresse1.getText().toString() + " "
								+ adresse2.getText().toString()));
				startActivity(geoIntent);
			}
		});

		spinner1 = (Spinner) findViewById(R.id.spinner1);

		webview1 = (WebView) findViewById(R.id.webView1);
		webview1.setBackgroundColor(Color.TRANSPARENT);
		
		List<String> list = new ArrayList<String>();

		String currentlanguage = Locale.getDefault().getLanguage();
		

		spinner1.setPrompt("选择代理处");
		// Row order must match the region codes in doInBackground, since list index n is shown
		// from all_city[n]; the first row matches slot 0, which holds the headquarters text until
		// the download replaces it.
		list.add("深圳总部");
		list.add("深圳/珠海/四川/云南");
		list.add("广东（除深圳/珠海）");
		list.add("福建/湖南/重庆/贵州/广西/海南");
		list.add("上海/安徽/江西");
		list.add("北京/河北/山西/内蒙古");
		list.add("湖北&山东");
		list.add("江苏&浙江");
		list.add("东北三省&天津");
		list.add("陕西/河南/宁夏/青海/甘肃/新疆/西藏");

		// getView styles the closed spinner's text (16sp, colour state list, centred);
		// getDropDownView only centres the open list's rows.
		ArrayAdapter<String> adp = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list) {
			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				((TextView) v).setTextSize(16);
				((TextView) v).setTextColor(KontaktActivity.this
						.getResources().getColorStateList(
								R.color.list_item_title));
				((TextView) v).setGravity(Gravity.CENTER);
				return v;
			}

			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				View v = super.getDropDownView(position, convertView, parent);
				((TextView) v).setGravity(Gravity.CENTER);
				return v;
			}
		};
		adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// The wrapping adapter adds a leading nothing-selected row with a language-dependent
		// layout, so every real row sits one position below its list index.
		if (!Data.getLanguage().equals("de")) {
			spinner1.setAdapter(new NothingSelectedSpinnerAdapter(adp,
					R.layout.contact_spinner_row_nothing_selected_en, this));
		} else {
			spinner1.setAdapter(new NothingSelectedSpinnerAdapter(adp,
					R.layout.contact_spinner_row_nothing_selected, this));
		}

		spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parentView,
							View selectedItemView, int position, long id) {
						String before = "<html> <body style='font-size:12px;color:white'>";
						String behinde = "</body></html>";
						
						// position 0 is the "nothing selected" row
						if (position > 0) {
							
							// all_city is read at selection time, so picks made after the download
							// show the new text; a region already on screen is not redrawn when
							// the download lands.
							webview1.loadDataWithBaseURL("http://company-de.example",
									before + all_city[position - 1] + behinde,
									"text/html", "UTF-8", null);

						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parentView) {

					}

				});

		// Loading products in Background Thread, once all_city, which it fills, exists
		new LoadAllProducts().execute();
	}

	@Override
	protected void onDestroy() {
		// A loading dialog still up would outlive the screen and leak its window.
		pDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * Background Async Task to Load all product by making HTTP Request
	 * */
	@SuppressLint("SimpleDateFormat")
	class LoadAllProducts extends AsyncTask<String, String, String> {

		String myserial;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Created on the UI thread before the request; being cancelable, back can close it,
			// but the task itself keeps running.
			pDialog = new ProgressDialog(KontaktActivity.this);
			pDialog.setMessage(getResources().getString(R.string.loading));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * Flattens nested JSON into one map: for a child object getJSONObject succeeds and parse
		 * recurses into it; for any other value it throws and the value is read with getString.
		 * Nested keys go in unprefixed, so a repeated key name keeps the last value visited.
		 */
		public HashMap<String, String> parse(JSONObject jObject,
				HashMap<String, String> map) throws JSONException {
			Iterator<?> keys = jObject.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				String value = null;
				try {
					JSONObject child = jObject.getJSONObject(key);
					parse(child, map);
				} catch (Exception e) {
					value = jObject.getString(key);
				}
				// value stays null for child objects, so only leaf values are stored.
				if (value != null)
					map.put(key, value);
			}
			return map;
		}

		/**
		 * getting All products from url
		 * */
		@Override
		protected String doInBackground(String... args) {
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// getting JSON string from URL
			
			params.add(new BasicNameValuePair("pid", "a"));
			JSONObject json = jParser.makeHttpRequest(url_all_country, "GET",
					params);

			try {
				// Checking for SUCCESS TAG
				int success = json.getInt(TAG_SUCCESS);

				// Any other success value leaves all_city as it was: headquarters text in slot 0,
				// empty strings elsewhere.
				if (success == 1) {
					// products found
					// Getting Array of Products
					products = json.getJSONArray(TAG_PRODUCTS);

					// looping through All Products
					for (int i = 0; i < products.length(); i++) {
						JSONObject c = products.getJSONObject(i);

						// Storing each json item in variable
						map = new HashMap<String, String>();
						map = parse(c, map);
						
						// The keys are reset to city codes on every product because the loop below
						// replaces each entry with its HTML. Each product builds all ten entries in
						// a new array that is shown once whole, so the last product decides.
						String[] all_city = new String[10];
						all_city[0] = "sz";
						all_city[1] = "sc";
						all_city[2] = "gd";
						all_city[3] = "fj";
						all_city[4] = "sh";
						all_city[5] = "bj";
						all_city[6] = "hb";
						all_city[7] = "js";
						all_city[8] = "db";
						all_city[9] = "sx";

						for (int k = 0; k < all_city.length; k++) {

							String city = all_city[k];

							// Each field is appended only when its key exists, so missing fields
							// drop out and a region with none of them becomes an empty string;
							// e.g. only kontakt_gd_fax = "0" yields "传真: 0 <br>" in slot 2.
							String str = "";
							String temp_add;
							temp_add = map.get("kontakt_" + city + "_adresse");
							if (temp_add != null) {
								// Escaping comes before the newline replacement; the other order
								// would escape the inserted <br> tags into visible text.
								temp_add = TextUtils.htmlEncode(temp_add).replace("\n","<br>");
								str += temp_add + "<br>";
							}
							String temp_name = map.get("kontakt_" + city
									+ "_name");
							if (temp_name != null)
								str += TextUtils.htmlEncode(temp_name) + "<br>";
							String temp_sales = map.get("kontakt_" + city
									+ "_sales");
							if (temp_sales != null)
								str += TextUtils.htmlEncode(temp_sales) + " <br>";
							String temp_freephone = map.get("kontakt_" + city
									+ "_freephone");
							// The number is escaped both in the tel: link and in the visible
							// label, since either could contain markup characters.
							if (temp_freephone != null)
								str += "电话: <a href='tel:" + TextUtils.htmlEncode(temp_freephone)
										+ "' style='color:white'>"
										+ TextUtils.htmlEncode(temp_freephone) + "</a>    <br>";

							String temp_fax = map.get("kontakt_" + city
									+ "_fax");
							if (temp_fax != null)
								str += "传真: " + TextUtils.htmlEncode(temp_fax) + " <br>";
							String temp_phone = map.get("kontakt_" + city
									+ "_phone");
							if (temp_phone != null)
								str += "手机: <a href='tel:" + TextUtils.htmlEncode(temp_phone)
										+ "' style='color:white'>" + TextUtils.htmlEncode(temp_phone)
										+ "</a>    <br>";
							String temp_email = map.get("kontakt_" + city
									+ "_email");
							if (temp_email != null)
								str += "E-Mail: <a href='mailto:" + TextUtils.htmlEncode(temp_email)
										+ "'  style='color:white'>"
										+ TextUtils.htmlEncode(temp_email) + "</a>    <br>";

							all_city[k] = str;

						}
						// The whole array is published at once, so the UI thread never reads a
						// half-built one.
						KontaktActivity.this.all_city = all_city;

					}
				}
			} catch (JSONException e) {

				// A parse failure keeps whatever array was last published.
				e.printStackTrace();
			}

			return null;
		}

		@SuppressLint("SimpleDateFormat")
		public String stripHtml(String html) {
			// Html.fromHtml parses the markup and toString keeps only the text, dropping tags.
			return Html.fromHtml(html).toString();
		}

		public String convertUTF8EncodedStringToNormalString(
				String utf8EncodedString) {
			// Encodes to UTF-8 bytes and decodes them with the platform default charset; null
			// input, or an encoding error, returns "".
			String normalString = "";
			if (utf8EncodedString != null) {
				try {
					byte[] bytes1 = utf8EncodedString.getBytes("UTF-8");
					normalString = new String(bytes1);
				} catch (Exception e) {
					if (e != null)
						e.printStackTrace();
				}
			}
			return normalString;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		@Override
		protected void onPostExecute(String file_url) {

			// dismiss the dialog after getting all products
			pDialog.dismiss();
		}

	}

}
