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
import android.view.ViewGroup;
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

public class BlogActivity extends Activity {

	JSONParser jParser = new JSONParser();
	private ProgressDialog pDialog;
    public static final String MyPREFERENCES = "MyPrefs" ;
	ArrayList<HashMap<String, String>> productsList;
	private String all_news = "http://shop.example/webshop/app/get_cert.php";
	JSONArray products = null;
	public SharedPreferences sharedpreferences;
	int width=640;
	public Activity activity;
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item, including home, acts as back.
		onBackPressed();
		return true;
	}
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String language=Locale.getDefault().getLanguage();
		Data.setLanguage(language);
		
		setContentView(R.layout.news);
		
		final ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar);
        
        final TextView tv = (TextView) actionBar.getCustomView().findViewById(R.id.mytext);
        final TextView tvback = (TextView) actionBar.getCustomView().findViewById(R.id.myback);
        
        ImageView imageview = (ImageView) findViewById(R.id.imageView);
		
		imageview.setImageResource(R.drawable.header_blog);
		
		tv.setText(R.string.index_blog);
		actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);
     
         
        tvback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	onBackPressed();
            }
        });
		
		productsList = new ArrayList<HashMap<String, String>>();
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("language", Data.getLanguage()));
		Display display = getWindowManager().getDefaultDisplay(); 
		// The width is read before the task starts because onPostExecute sizes the rows from it.
		width = display.getWidth();
		new LoadAllProducts(all_news,params).execute();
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
		// constructor
	    public LoadAllProducts(String url,List<NameValuePair> params){
	    	this.url=url;
	    	this.params=params;
	    }


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(BlogActivity.this);
			pDialog.setMessage(getResources().getString(R.string.loading));
			pDialog.setIndeterminate(false);
			// Cancelling the dialog only closes it and leaves the task running.
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {

			JSONObject json = jParser.makeHttpRequest(all_news, "GET", params);
			
			try {
			
				// The response must hold a "produkt" array whose first element carries the "blog"
				// array; a missing key, or a null response, lands in the catch below.
				products = json.getJSONArray("produkt");
				JSONObject x=products.getJSONObject(0);
				products = x.getJSONArray("blog");
				// A failure partway through the loop leaves the entries added so far in
				// productsList, and onPostExecute still draws them.
				productsList = new ArrayList<HashMap<String, String>>();
				for (int i = 0; i < products.length(); i++) {
					JSONObject resp = products.getJSONObject(i);
					HashMap<String,String> map = new HashMap<String,String>();
					String text=resp.getString("text");
					String news=resp.getString("title");
					// the server text arrives as ISO-8859-1 bytes of UTF-8 data
					String news_cn=new String(news.getBytes("ISO-8859-1"),"utf-8");
					String text_cn=new String(text.getBytes("ISO-8859-1"),"utf-8");
					map.put("news",news_cn );
					map.put("bild",resp.getString("bild"));
					map.put("bild_big",resp.getString("bild_big"));
					map.put("datum",resp.getString("datum"));
					// The date is stored under both "datum" and "date".
					map.put("date",resp.getString("datum"));
					map.put("text",text_cn);
					map.put("nid",resp.getString("nid"));
					productsList.add(map);
				}
				return null;

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Returns null on an I/O failure, and also when the stream cannot be decoded as an image.
		 */
		public Bitmap getBitmapFromURL(String src) {
		    try {
		        URL url = new URL(src);
		        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		        connection.setDoInput(true);
		        connection.connect();
		        InputStream input = connection.getInputStream();
		        Bitmap myBitmap = BitmapFactory.decodeStream(input);
		        return myBitmap;
		    } catch (IOException e) {
		    	e.printStackTrace();
		        return null;
		    }
		}
		protected void onPostExecute(String file_url) {
			
			pDialog.dismiss();
			TableLayout newsTable=(TableLayout)findViewById(R.id.newsTable);
			// Keeps the first child of the table and removes every row after it, so repeated loads
			// do not stack rows.
			newsTable.removeViews(1, (newsTable).getChildCount()-1);
			
			int i=0;
			for (final HashMap<String, String> map : productsList) {
				
				
				TableRow row=new TableRow(BlogActivity.this);
				row.setBackgroundColor(Color.WHITE);
				TableLayout.LayoutParams params = new TableLayout.LayoutParams(
						TableLayout.LayoutParams.MATCH_PARENT,
						TableLayout.LayoutParams.WRAP_CONTENT);
				row.setLayoutParams(params);
				row.setClickable(true);
								
				ViewGroup.LayoutParams para=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,1);
				// The thumbnail is a square one seventh of the screen width, e.g. 640 / 7 = 91 px.
				para.height=width/7;
				para.width=width/7;
				
				ImageView imageview = new ImageView(BlogActivity.this);
								
				ImageDownloader mDownload = new ImageDownloader();
				mDownload.download(map.get("bild"), imageview);
				imageview.setPadding(15, 35, 0, 0);
				
				TextView textview;
				textview = new TextView(BlogActivity.this);
				
		    	// The left padding of width / 6.2 (640 / 6.2 = 103 px) starts the text just right
		    	// of the thumbnail.
		    	textview.setPadding((int)(width/6.2), 10 , 45, 10);
				textview.setSingleLine(false);
				// The HTML is reduced to plain text, so links in the entry are not kept.
				textview.setText(Html.fromHtml(map.get("text")).toString()+"\n");
				textview.setTextColor(Color.WHITE);
				textview.setLinksClickable(false);
				textview.setWidth(width);
				textview.setMaxLines(10);
				
				sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
				// "news" holds a JSON array of objects whose "id" is compared with the entry's
				// "nid". If the value is missing or not a JSON array, parsing throws, found stays
				// false and the entry is bold.
				String news=sharedpreferences.getString("news", "");
				Boolean found=false;
				try {
					JSONArray jnews=new JSONArray(news);
					found=false;
					for(int k=0;k<jnews.length();k++){
						if(jnews.getJSONObject(k).getString("id").equals(map.get("nid")))
							found=true;			
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// entries not yet marked as read are shown in bold
				if(!found)
					textview.setTypeface(null, Typeface.BOLD);
				
				
				final RelativeLayout layout=new RelativeLayout(BlogActivity.this);
				layout.addView(imageview, para);
				layout.addView(textview);
				row.addView(layout);
				
				// Even and odd rows get different alphas (13 and 65 of 255) on the white
				// background, which alternates their shading.
				if(i%2==0)
					row.getBackground().setAlpha(13);
				else
					row.getBackground().setAlpha(65);
				
				Display display = getWindowManager().getDefaultDisplay();  
				DisplayMetrics metrics = new DisplayMetrics();
				display .getMetrics(metrics);
				int widthPixels = metrics.widthPixels;
				float xdpi = metrics.xdpi;
				
				
				
				textview.setOnClickListener(new View.OnClickListener() {
                    
					public void onClick(View v) {
						
						TextView tv=((TextView)v);
						RelativeLayout layout=(RelativeLayout) v.getParent();
						// The text view needs an id so that the image can be placed below it with
						// the BELOW rule. The id set second is the one that rule uses.
						tv.setId(Data.int_addcount());
						tv.setTypeface(null, Typeface.NORMAL);
						tv.setId(Data.int_addcount());
						// Swaps the thumbnail layout for the text followed by the large image, and
						// the text loses its bold style.
						layout.removeAllViews();
						RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(width,ViewGroup.LayoutParams.WRAP_CONTENT);
						para.addRule(RelativeLayout.BELOW,tv.getId());
						
						ImageView imageview = new ImageView(BlogActivity.this);
						
						imageview.setPadding(15, 100, 0, 0);
						ImageDownloader mDownload = new ImageDownloader();
						mDownload.download(map.get("bild_big"), imageview);
						
						layout.addView(tv);
						layout.addView(imageview, para);
						
						sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
						String news=sharedpreferences.getString("news", "");
					
					}
                });
				
				newsTable.addView(row,new TableLayout.LayoutParams(
				         TableLayout.LayoutParams.MATCH_PARENT, 
				         TableLayout.LayoutParams.WRAP_CONTENT));
				
				i++;
			}
			
		}
		
		/**
		 * Replaces a URLSpan with a ClickableSpan over the same range and flags. An empty result
		 * from Functions.stringAfter opens the URL in a browser. Any other result opens
		 * ProdukteActivity with it as "pid".
		 */
		protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span)
		{
		    int start = strBuilder.getSpanStart(span);
		    int end = strBuilder.getSpanEnd(span);
		    int flags = strBuilder.getSpanFlags(span);
		    ClickableSpan clickable = new ClickableSpan() {
		        public void onClick(View view) {
		        	String url=span.getURL();
		        	String id=Functions.stringAfter(span.getURL());
		        	if(id.equals("")){
		        		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		        		startActivity(browserIntent);
		        	}
		        	else{
		        		Intent intent = new Intent(BlogActivity.this, ProdukteActivity.class);
		                Bundle bundle = new Bundle();
		                bundle.putString("pid", id);
		                intent.putExtras(bundle);
		                startActivity(intent);
		        	}
		        }
		    };
		    strBuilder.setSpan(clickable, start, end, flags);
		    strBuilder.removeSpan(span);
		}

		/**
		 * Turns the HTML into spans and makes each link clickable through makeLinkClickable.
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
