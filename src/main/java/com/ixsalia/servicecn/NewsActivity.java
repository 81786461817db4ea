/*
 * News list screen. onCreate records the device language, sends it as a GET parameter to the news
 * endpoint, and LoadAllProducts shows a progress dialog while it fetches. The worker step turns
 * the JSON reply into productsList maps. onPostExecute then rebuilds the news table from them on
 * the UI thread, one tappable row per item. Read state is kept in the MyPrefs preferences under
 * news as a JSON array of objects with an id. Items whose nid is absent from that array are drawn
 * bold, and tapping a row expands or collapses its full text and records the item as read.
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
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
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
import org.json.JSONException;
import org.json.JSONObject;

public class NewsActivity extends Activity {

	public Activity activity;

	JSONParser jParser = new JSONParser();
	private ProgressDialog pDialog;
	
	private String all_news = "http://shop.example/webshop/app/get_news.php";
	
	ArrayList<HashMap<String, String>> productsList;

	JSONArray products = null;
	public static final String MyPREFERENCES = "MyPrefs" ;
    public SharedPreferences sharedpreferences;
		
	/**
	 * Screen width in pixels, read in onCreate; icon size and text indent are fractions of it,
	 * e.g. a width of 640 gives 91 px icons and a 103 px indent.
	 */
	int width=640;
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	onBackPressed();
        return true;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String language = Locale.getDefault().getLanguage();
		// Data keeps the language so that the request parameter built below sends the same value.
		Data.setLanguage(language);
		setContentView(R.layout.news);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions( ActionBar.DISPLAY_SHOW_CUSTOM );
		actionBar.setCustomView(R.layout.actionbar);
		TextView tv = (TextView) actionBar.getCustomView().findViewById(R.id.mytext);
		TextView tvback = (TextView) actionBar.getCustomView().findViewById(R.id.myback);
		tv.setText(R.string.index_news);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		
		tvback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {onBackPressed();}
		});
		
		productsList = new ArrayList<HashMap<String, String>>();

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("language", Data.getLanguage()));
		
		Display display = getWindowManager().getDefaultDisplay(); 
		width = display.getWidth(); 
		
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
			super();
			this.url = url;
			this.params = params;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(NewsActivity.this);
			 pDialog.setMessage(getResources().getString(R.string.loading));
			 pDialog.setIndeterminate(false);
			 pDialog.setCancelable(true);
			 pDialog.show();
		}

		protected String doInBackground(String... args) {

		// Uses the all_news field rather than the task's url, with the language pair sent as the
		// query.
		JSONObject json = jParser.makeHttpRequest(all_news, "GET", params);
	 
	  		try {
	  			
	  			// The reply is nested: produkt is an array whose first element holds the news
	  			// array, and only that element is read.
	  			products = json.getJSONArray("produkt");
	  			JSONObject x = products.getJSONObject(0);
				products = x.getJSONArray("news");
				
				// A fresh list is built and assigned here; onPostExecute iterates whatever list is
				// in place when it runs.
				productsList = new ArrayList<HashMap<String, String>>();
	  			
				for (int i = 0; i < products.length(); i++) {
					JSONObject c = products.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					String text = c.getString("text");
					String news = c.getString("news");
					// Each char's Latin-1 byte is re-read as UTF-8, so a multi-byte character that
					// arrived as several one-byte chars is joined back into one. The checked
					// charset exception falls into the catch below, as a missing field does,
					// leaving the items parsed so far in the list.
					String news_cn = new String(news.getBytes("ISO-8859-1"), "utf-8");
					String text_cn = new String(text.getBytes("ISO-8859-1"), "utf-8");
					map.put("news", news_cn);
					map.put("bild", c.getString("bild"));
					map.put("datum", c.getString("datum"));
					map.put("date", c.getString("date"));
					map.put("text", text_cn);
					map.put("nid", c.getString("nid"));
					productsList.add(map);
				 }

	  	} catch (Exception e) {
			e.printStackTrace();
		} 
	  		
			return null;
		}
		
		/**
		 * Opens a connection and decodes the stream into a Bitmap. Any IOException is printed and
		 * null is returned, and a stream BitmapFactory cannot decode also yields null.
		 */
		public Bitmap getBitmapFromURL(String src) {
			Bitmap bitmap;
			try {
			    URL url = new URL(src);
			    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			    connection.setDoInput(true);
			    connection.connect();
			    InputStream input = connection.getInputStream();
			    bitmap = BitmapFactory.decodeStream(input);
			    return bitmap;
			} catch (IOException e) {
			    e.printStackTrace();
			}
			return null;
		}	

		@Override
		protected void onPostExecute(String file_url) {
			
			// Dismissed before the table is rebuilt, including when parsing failed and the list is
			// empty.
			pDialog.dismiss();
			
			TableLayout t1 = (TableLayout) findViewById(R.id.newsTable);
	  		int rowCount = t1.getChildCount();
			
	  		// Keeps the first child row and drops the rest, e.g. 5 children leave only index 0, so
	  		// reloading does not stack old rows.
	  		t1.removeViews(1, rowCount-1);
			
			int count_color = 0;
			for (final HashMap<String, String> map : productsList) {

				TableRow tr1 = new TableRow(NewsActivity.this);
				tr1.setBackgroundColor(Color.WHITE);
				TableLayout.LayoutParams lp = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
				tr1.setLayoutParams(lp);
				tr1.setClickable(true); 
				
				ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,  1.0f ); 
		    	// Square icon sized at one seventh of the screen width.
		    	params.height = width/7;
		    	params.width = width/7;
				ImageView imageview = new ImageView(NewsActivity.this);
				ImageDownloader mDownload = new ImageDownloader();
				mDownload.download(map.get("bild"), imageview);
				imageview.setPadding(15,35,0,0);				

                final TextView textview = new TextView(NewsActivity.this);

                // A left padding of width/6.2 is larger than the width/7 icon, so the text sharing
                // the RelativeLayout starts right of the icon it overlaps, e.g. 103 px against 91
                // px at width 640.
                textview.setPadding((int) (width/6.2), 10, 45, 10);
				textview.setSingleLine(false);
				// Collapsed text: the date line, then the text field rendered from HTML to plain
				// text.
				textview.setText(map.get("date")+"\n"+Html.fromHtml(map.get("text")).toString()+"\n");
				textview.setTextColor(Color.WHITE);
				textview.setLinksClickable(false);
                textview.setWidth(width);
                textview.setMaxLines(10);
		    	
		    	sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		    	// The default empty string is not valid JSON, so with no stored list the
		    	// JSONException is caught, found stays false and every item is bold.
		    	String news = sharedpreferences.getString("news", "");
		    	boolean found = false;
				
		    	try {
					JSONArray jnews = new JSONArray(news);
					for (int m=0;m<jnews.length();m++)
					{
						// Marks the item read when any stored object's id string equals its nid.
						if(jnews.getJSONObject(m).getString("id").equals(map.get("nid"))) {
							found = true;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if(found==false) {
					textview.setTypeface(null, Typeface.BOLD);
				}
				
				RelativeLayout ll = new RelativeLayout(NewsActivity.this);
				ll.addView(imageview, params);
				ll.addView(textview);
				tr1.addView(ll);

				// Alternates row shading over the white background: alpha 13 on even rows and 65
				// on odd ones.
				if (count_color%2==0) {
					tr1.getBackground().setAlpha(13);
				} else {
					tr1.getBackground().setAlpha(65);
				} 

				Display display = getWindowManager(). getDefaultDisplay();
				DisplayMetrics metrics = new DisplayMetrics();
				display.getMetrics(metrics);
				int widthPixels = metrics.widthPixels;
				float xdpi = metrics.xdpi;
				
				textview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					
							   final TextView tv = (TextView) v;
					 		   RelativeLayout ll = (RelativeLayout) v.getParent();
					 		   // Gives the tapped text a fresh id from Data, which
					 		   // RelativeLayout.BELOW uses below to anchor the expanded body to
					 		   // it.
					 		   tv.setId(Data.int_addcount());
					 		   // More than two children means a body was added earlier, so this
					 		   // tap collapses the row. The layout is cleared and rebuilt with a
					 		   // new icon and the same text view in normal weight.
					 		   if(ll.getChildCount()>2) {
									tv.setTypeface(null, Typeface.NORMAL);
									tv.setId(Data.int_addcount());
									ll.removeAllViews();
									ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,  1.0f ); 
							    	params.height = width/7;
							    	params.width = width/7;
									ImageView imageview = new ImageView(NewsActivity.this);
									ImageDownloader mDownload = new ImageDownloader();
									mDownload.download(map.get("bild"), imageview);
									imageview.setPadding(15,35,0,0);
					 		   		ll.addView(imageview, params);
					 		   		ll.addView(tv);		
					 		   } else {
					 		   
									// Expanding: the news field, with newlines turned into br
									// tags, is rendered to plain text and loaded as HTML into a
									// transparent WebView placed below the tapped text.
									tv.setTypeface(null, Typeface.BOLD);
									
									String before = "<html><body style='font-size:12px;color:white;'>";
									String behinde = "</body></html>";
									
									WebView textview = new WebView(NewsActivity.this);

									textview.setPadding((int) (width/6.2), 10, 45, 10);								
									String sz = before+Html.fromHtml(map.get("news").replace("\n", "<br>")).toString()+"<br>"+behinde;
									textview.loadDataWithBaseURL("http://shop-de.example", sz, "text/html", "UTF-8", null);
									
									textview.setBackgroundColor(Color.TRANSPARENT);
									
									TextView tv_details = new TextView(NewsActivity.this);
									tv_details.setPadding((int) (width/6.2), 25, 45, 45);								
									tv_details.setSingleLine(false);
									tv_details.setText(Html.fromHtml(map.get("news")));									
									tv_details.setTextColor(Color.WHITE);
									tv_details.setLinksClickable(true);
					                tv_details.setWidth(width);
									tv_details.setMovementMethod(LinkMovementMethod.getInstance());
					                
									tv_details.setMaxLines(200);
									
					                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					                params.addRule(RelativeLayout.BELOW,tv.getId());
					                ll.addView(textview, params);
					 		   }
					 		   
						    	sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
						    	// The default here is an empty array so the first tap can parse
						    	// it. Functions.markNewsRead's result is stored back, and the bold
						    	// check on the next load reads it.
						    	String news = sharedpreferences.getString("news", "[]");					    			
								
					    		try {
									JSONArray jnews = new JSONArray(news);
									jnews = Functions.markNewsRead(jnews, map.get("nid"));
						    		SharedPreferences.Editor editor = sharedpreferences.edit();
						    		editor.putString("news", jnews.toString());
						    		editor.commit();
									
								} catch (JSONException e) {
									e.printStackTrace();								}
						    	}
						    }
				);
				
				t1.addView(tr1,new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
				count_color++;
			}
			

		}
		
		/**
		 * Swaps a URLSpan for a ClickableSpan over the same range and flags. A click opens the URL
		 * in a browser when Functions.stringAfter gives an empty string; otherwise it starts
		 * ProdukteActivity with that string as pid.
		 */
		protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) 
		{
		    int start = strBuilder.getSpanStart(span);
		    int end = strBuilder.getSpanEnd(span);
		    int flags = strBuilder.getSpanFlags(span);
		    ClickableSpan clickable = new ClickableSpan() {
		        public void onClick(View view) {

		        	final String url = span.getURL();
		        	final String id = Functions.stringAfter(span.getURL());
		        	
		            if(id.equals("")) { 
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(browserIntent);
						
		             }

		             else { 
		            	 
						Intent intent = new Intent(NewsActivity.this, ProdukteActivity.class);
						Bundle b = new Bundle();
						b.putString("pid", id);
						intent.putExtras(b);
						startActivity(intent);

		          }
		        }
		    };
		    strBuilder.setSpan(clickable, start, end, flags);
		    strBuilder.removeSpan(span);
		}

		/**
		 * Renders the HTML into a spannable copy and passes each URLSpan through makeLinkClickable
		 * before setting the result on the view.
		 */
		protected void setTextViewHTML(TextView text, String html)
		{
		    CharSequence sequence = Html.fromHtml(html);
		    SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
		    URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);    
		    for(URLSpan span : urls) {
		        makeLinkClickable(strBuilder, span);
		    }
		    text.setText(strBuilder);
		}
		
	}
	

}
