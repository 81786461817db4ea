/*
 * Shows a bonus screen. On start it fetches the bonus categories and the user's point total in one
 * GET request and fills a spinner with them. Each spinner selection then fetches a list of bonus
 * items and draws them as table rows that expand when tapped. The two AsyncTask inner classes
 * share the activity's fields: the background step replaces productsList and products, and
 * onPostExecute and the spinner listener read them on the UI thread. The first load opens the
 * progress dialog, and the item load that the spinner's first selection triggers closes it.
 */
package com.ixsalia.servicecn;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableLayout.LayoutParams;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BonusActivity extends Activity {
	
	private ProgressDialog pDialog;
	private ProgressDialog pDialog2;
	JSONParser jParser = new JSONParser();
	public Spinner spinner1;
	public Activity activity;
	TableLayout t1;
	/**
	 * Holds the parsed result of whichever request finished last: category maps after the first
	 * load, item maps after each item load.
	 */
	ArrayList<HashMap<String, String>> productsList = new ArrayList<HashMap<String, String>>();
	private String all_categories = "http://shop.example/webshop/app/get_bonus.php";
	JSONArray products = null;
	String language = "";
	/**
	 * Screen width in pixels, replaced in onCreate before any row is drawn; row, text and image
	 * sizes are all scaled from it.
	 */
	int width = 640;
	public SharedPreferences sharedpreferences;
	public static final String MyPREFERENCES = "MyPrefs";
	public String point = "";
	/**
	 * True only when a non-empty stored user was found and sent with the first request; decides
	 * whether the point total or the not-logged-in text is shown.
	 */
	boolean logged = false;

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	     // Every menu item, the home/up button included, acts as back; returning true marks the
	     // selection handled.
	     onBackPressed();
	      return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bonus);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar);
		
		TextView tv = (TextView) actionBar.getCustomView().findViewById(R.id.mytext);
		TextView tvback = (TextView) actionBar.getCustomView().findViewById(R.id.myback);
		tv.setText(R.string.index_bonus);
		
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		
		tvback.setOnClickListener(new View.OnClickListener() {
        	@Override
        	 public void onClick(View v) 
        	 {
        		onBackPressed();
        	  }
        });
		
		Display display = getWindowManager().getDefaultDisplay();
	    // With a 720 px wide display, for example, collapsed rows become 129 px high (720 * 0.18,
	    // truncated).
	    width = display.getWidth();

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("language", Data.getLanguage()));
		params.add(new BasicNameValuePair("type", "1"));
		sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		String s_user = "";
		// The user comes from the private MyPrefs file; an absent or empty value leaves the
		// request without a kunu parameter and logged false.
		if (sharedpreferences.contains("user")) 
		{
			s_user = sharedpreferences.getString("user", "");
		}
		if(s_user.equals("")==false)
		{
			params.add(new BasicNameValuePair("kunu", s_user));
			logged = true;
		}
		// Started before spinner1 and t1 are looked up; this works because onPostExecute is posted
		// to the UI thread and so runs only after onCreate has returned.
		new LoadAllProducts(all_categories, params).execute();
		
		spinner1 = (Spinner) findViewById(R.id.spinner1);
		t1 = (TableLayout) findViewById(R.id.kategorie1);
		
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
			this.url=url;
			this.params=params;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(BonusActivity.this);
			pDialog.setMessage(getResources().getString(R.string.loading));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			// Blocking request on the worker thread; the response must hold a categories array and
			// a point string, and a missing key lands in the catch with productsList as it was or
			// partly filled.
			JSONObject json = jParser.makeHttpRequest(url, "GET", params);
			try {
				products = json.getJSONArray("categories");
				point = json.getString("point");
				productsList = new ArrayList<HashMap<String, String>>();
				for (int i = 0; i < products.length(); i++) {
					JSONObject c = products.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("name", c.getString("name"));
					map.put("id", c.getString("id"));
					productsList.add(map);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String file_url) {
			
			List<String> list = new ArrayList<String>();
			int count = 0;
			// Entry 0 from the server is shown as the choose-a-category prompt instead of its
			// name, so spinner positions still line up one-to-one with indices in products.
			for (HashMap<String, String> map : productsList) {
				if(count==0)
					list.add(getResources().getString(R.string.Choose_bonus_category));
				else
					list.add(map.get("name"));
				count++;
			}
			// With no categories no selection starts the load that closes the dialog.
			if (productsList.isEmpty())
				pDialog.dismiss();
			
			TextView t_point = (TextView) findViewById(R.id.text1);
			if(logged)
			{
				// The point total appears only for a logged-in user; point stays empty otherwise.
				t_point.setText(getResources().getString(R.string.your_bonus_pointes)+" "+point);
			}
			else
				t_point.setText(getResources().getString(R.string.not_logged_in));
			
			ArrayAdapter<String> adp = new ArrayAdapter<String>(BonusActivity.this, android.R.layout.simple_spinner_item, list) {

			    @Override
			    public View getView(int position, View convertView, ViewGroup parent) 
			    {
			        // Both views are styled on every call because convertView may be a recycled
			        // view from the default layout.
			        View v = super.getView(position, convertView, parent);
			        ((TextView) v).setTextSize(16);
		            ((TextView) v).setTextColor(getResources().getColorStateList(R.color.list_item_title));
		            ((TextView) v).setGravity(Gravity.CENTER);
			        return v;
			    }

			    public View getDropDownView(int position, View convertView, ViewGroup parent) 
			    {
			        View v = super.getDropDownView(position, convertView, parent);
		            ((TextView) v).setGravity(Gravity.CENTER);
			        return v;
			    }
			};
			adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// Setting the adapter makes the spinner select position 0, which fires onItemSelected
			// once and so starts the first item load.
			spinner1.setAdapter(adp);
			
			final List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("language", Data.getLanguage()));
			params.add(new BasicNameValuePair("type", "1"));
			
			spinner1.setOnItemSelectedListener(new OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parentView,View selectedItemView, int position, long id) {
					
					TableLayout t1 = (TableLayout) findViewById(R.id.newsTable);
					// Position 0, the prompt, adds the top-10 intro text row above the items.
					if(position==0)
					{
						// Keeps the table's first child and removes every row a previous selection
						// added.
						t1.removeViews(1, t1.getChildCount() - 1);
						TableRow tr1 = new TableRow(BonusActivity.this);
						tr1.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
						
						TextView textview = new TextView(BonusActivity.this);
						textview.setPadding(5, 5, 5, 5);
						textview.setTextColor(Color.WHITE);
						textview.setTextSize(12);
						textview.setText(R.string.top10_text);
						tr1.addView(textview);
						
						t1.addView(tr1, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
					}
					else {
						t1.removeViews(1, t1.getChildCount() - 1);
					}
					try {
						// Position 0 asks for type 1 with no category; any other position asks for
						// type 2 with that entry's id, so position 3, for example, sends cat_id
						// taken from products[3].
						JSONObject c = products.getJSONObject(position);
						
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("language", Data.getLanguage()));
						
						if(position==0)
						{
							params.add(new BasicNameValuePair("type", "1"));
						}
						else
						{
							params.add(new BasicNameValuePair("type", "2"));
							params.add(new BasicNameValuePair("cat_id", c.get("id")+""));
						}
							
						// url is the category task's URL, so item loads go to the same endpoint
						// and differ only by their parameters.
						new LoadAllProducts2(url, params).execute();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			
		}
	}
    
    @SuppressLint("SimpleDateFormat")
	class LoadAllProducts2 extends AsyncTask<String, String, String> {
    	String url;
    	List<NameValuePair> params;
		public LoadAllProducts2(String url, List<NameValuePair> params) {
			this.url=url;
			this.params=params;
		}

		protected void onPreExecute() {
			super.onPreExecute();

		}

		protected String doInBackground(String... args) {
			// Expects a top10 array in which every item has all six keys; a missing key ends the
			// loop in the catch and keeps the items read before it.
			JSONObject json = jParser.makeHttpRequest(url, "GET", params);
			try {
				productsList = new ArrayList<HashMap<String, String>>();
				JSONArray jarray = json.getJSONArray("top10");
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject c = jarray.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					
					map.put("name", c.getString("name"));
					map.put("id", c.getString("id"));
					map.put("title", c.getString("title"));
					map.put("point", c.getString("point"));
					map.put("category", c.getString("category"));
					map.put("category_text", c.getString("category_text"));
					map.put("id", c.getString("id"));
					
					productsList.add(map);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
		

		protected void onPostExecute(String file_url) {
			// Closes the dialog from the first load; on later selections it is already dismissed.
			pDialog.dismiss();

			TableLayout t1 = (TableLayout) findViewById(R.id.newsTable);

			int count = 0;
			for (final HashMap<String, String> map : productsList) {
				TableRow tr1 = new TableRow(BonusActivity.this);
				tr1.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
				
				TextView textview = new TextView(BonusActivity.this);
				// Left padding 215 leaves room for the 180 px image and its 15 px padding; the
				// height of width*0.18 holds up to four lines, 115 px at a width of 640.
				textview.setPadding(215, 0, 45, 0);
				textview.setSingleLine(false);
				textview.setGravity(Gravity.CENTER_VERTICAL);
				textview.setTextColor(Color.WHITE);
				textview.setBackgroundColor(Color.WHITE);
				textview.setLinksClickable(false);
				textview.setWidth(width);
				textview.setHeight((int) (width*0.18));
				textview.setMaxLines(4);
				// A white background at alpha 0 keeps the text transparent over the row's tinted
				// layout.
				textview.getBackground().setAlpha(0);
				
				RelativeLayout ll = new RelativeLayout(BonusActivity.this);
				ll.setBackgroundColor(Color.WHITE);

				// Rows alternate alpha 13 and 65 over white as stripes; the first row (count 0) is
				// the fainter one.
				if(count%2==1)
				{
					ll.getBackground().setAlpha(65);
				}
				else {
					ll.getBackground().setAlpha(13);
				}
				String x = "";
				// The category text is prefixed only when it is longer than two characters.
				if(map.get("category_text").length()>2)
				{
					x = map.get("category_text")+"\n";
				}
				
				// String concatenation keeps only the plain text of the HTML-decoded title.
				textview.setText(x+Html.fromHtml(map.get("title"))+"\n"+map.get("point")+" "+getResources().getString(R.string.point));
				textview.setTextColor(Color.WHITE);
				textview.setLinksClickable(false);
				
				//ImageView
				ImageView imageview = new ImageView(BonusActivity.this);
				ImageDownloader mDownload = new ImageDownloader();
				// The picture is chosen by the item's id, and download is handed the view it
				// should fill.
				mDownload.download("http://shop.example/media/pix/bonus/"+map.get("id")+".jpg", imageview);
				imageview.setPadding(15, 15, 0, 0);
				imageview.setLayoutParams(new ViewGroup.LayoutParams(180, 180));
				imageview.setScaleType(ScaleType.FIT_CENTER);
				
				ll.addView(imageview);
				ll.addView(textview);
				tr1.addView(ll);
				 
				tr1.setOnClickListener(new View.OnClickListener() {
					@SuppressWarnings("deprecation")
					public void onClick(View v) {
						TableRow tr1 = (TableRow) v;
						String s =map.get("id");
						RelativeLayout ll = (RelativeLayout) tr1.getChildAt(0);
						// A collapsed row holds two children (image and text) and an expanded one
						// holds four, so more than two means it is open and is rebuilt in
						// collapsed form.
						if(ll.getChildCount()>2)
						{
							//Vollansicht verbergen
							try{
								ll.removeAllViews();
								tr1.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
								
								TextView textview = new TextView(BonusActivity.this);
								textview.setPadding(215, 0, 45, 0);
								textview.setSingleLine(false);
								textview.setGravity(Gravity.CENTER_VERTICAL);
								textview.setTextColor(Color.WHITE);
								textview.setBackgroundColor(Color.WHITE);
								textview.setLinksClickable(false);
								textview.setWidth(width);
								textview.setHeight((int) (width*0.18));
								textview.setMaxLines(4);
								textview.getBackground().setAlpha(0);
								
								String x = "";
								if(map.get("category_text").length()>2)
								{
									x = map.get("category_text")+"\n";
								}
								
								textview.setText(x+Html.fromHtml(map.get("title"))+"\n"+map.get("point")+" "+getResources().getString(R.string.point));
								textview.setTextColor(Color.WHITE);
								textview.setLinksClickable(false);
								
								//ImageView
								ImageView imageview = new ImageView(BonusActivity.this);
								ImageDownloader mDownload = new ImageDownloader();
								mDownload.download("http://shop.example/media/pix/bonus/"+map.get("id")+".jpg", imageview);
								imageview.setPadding(15, 15, 0, 0);
								imageview.setScaleType(ScaleType.FIT_CENTER);
								imageview.setLayoutParams(new ViewGroup.LayoutParams(180,180));
								
								ll.addView(imageview);
								ll.addView(textview);
								tr1.addView(ll);
							} catch(Exception ex){}
							
						}else
						{
							TextView childAt = (TextView) ll.getChildAt(1);
							
							TextView textview = new TextView(BonusActivity.this);
							// In the expanded view the large image is width*0.8 square, 512 px at
							// a width of 640, with top padding width/5.4 (118 px); the name text
							// is pushed below it by a top padding of width*0.8+10 (522 px).
							textview.setPadding(215, (int) (width*0.8)+10, 45, 10);
							textview.setSingleLine(false);
							textview.setText(map.get("name"));
							textview.setTextColor(Color.WHITE);
							textview.setBackgroundColor(Color.WHITE);
							textview.setLinksClickable(false);
							textview.setWidth(width);
							textview.setMaxLines(200);
							textview.getBackground().setAlpha(0);
							ll.addView(textview);
							
							//ImageView
							ImageView imageview = new ImageView(BonusActivity.this);
							ImageDownloader mDownload = new ImageDownloader();
							mDownload.download("http://shop.example/media/pix/bonus/"+map.get("id")+".jpg", imageview);
							imageview.setPadding(215, (int) (width/5.4), 0, 0);
							imageview.setScaleType(ScaleType.FIT_CENTER);
							imageview.setLayoutParams(new ViewGroup.LayoutParams((int)(width*0.8), (int)(width*0.8)));
							ll.addView(imageview);
						}
						
					}
				});

				t1.addView(tr1, new TableLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				// Row index that drives the alternating stripe alpha.
				count++;

			}
		}
	}
    
}
