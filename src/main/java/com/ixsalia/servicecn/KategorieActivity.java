/*
 * Shows a category tree fetched as JSON, lets the user drill into it by tapping rows, and lets
 * them search products from the action bar. onCreate, onQueryTextSubmit and the row tap handlers
 * each start a LoadAllProducts task with a language parameter, plus a search key or category ids.
 * The task shows a progress dialog and parses the "categories" array into productsList in the
 * background. It then rebuilds the table rows on the UI thread. The fields pDialog, products and
 * productsList are shared and replaced by every task run, and the static lastJsonUrl remembers
 * which category filter a tap last applied.
 */
package com.ixsalia.servicecn;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KategorieActivity extends Activity implements SearchView.OnQueryTextListener {
	public Activity activity;
	// Progress Dialog
    private ProgressDialog pDialog;
    /**
     * One parser instance serves every LoadAllProducts run.
     */
    JSONParser jParser = new JSONParser();
    /**
     * doInBackground assigns a new list here and onPostExecute reads it to build the rows, so the
     * table always shows whatever the last finished task left in this field.
     */
    ArrayList<HashMap<String, String>> productsList;
    private String all_categories = "http://www.shop.example/webshop/shop_app/get_category.php";
    private String search_product = "http://www.shop.example/webshop/shop_app/get_product.php";
    JSONArray products = null;
	/**
	 * Stays 640 until onCreate reads the real display width. Level 4 rows size their image to
	 * width/7 and their text to 95% of width; on a 1080 px display that is 154 px and 1026 px.
	 */
	int width = 640;
	/**
	 * Being static, this value survives across instances of this activity. It is only compared
	 * against and reassigned in the tap handlers and is never requested, so it records which
	 * kat/subkat filter was last opened.
	 */
	public static String lastJsonUrl = "";
	private SearchView mSearchView;

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // FLAG_ACTIVITY_CLEAR_TOP makes an IndexActivity already in the task come to the front and
        // closes the activities above it, instead of stacking another copy.
        case android.R.id.home:
            Intent intent = new Intent(this, IndexActivity.class);   
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.options_menu, menu);

        // Get the SearchView and set the searchable configuration
        MenuItem searchItem = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) searchItem.getActionView();

        // Must run after mSearchView is assigned, because setupSearchView dereferences it.
        setupSearchView(searchItem);
		
        return true;
    }
	
	/**
	 * Returns false here, so the search field collapses into an action bar icon; a subclass
	 * returning true keeps it expanded.
	 */
	protected boolean isAlwaysExpanded() {
		return false;
    }
    private void setupSearchView(MenuItem searchItem) {

        if (isAlwaysExpanded()) {
            mSearchView.setIconifiedByDefault(false);
        } else {
            searchItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM
                    | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if (searchManager != null) {
            List<SearchableInfo> searchables = searchManager.getSearchablesInGlobalSearch();

            // Try to use the "applications" global search provider
            SearchableInfo info = searchManager.getSearchableInfo(getComponentName());
            // The loop does not break, so the last global searchable whose suggest authority
            // starts with "applications" wins. When none matches, this activity's own searchable
            // info stays in place.
            for (SearchableInfo inf : searchables) {
                if (inf.getSuggestAuthority() != null
                        && inf.getSuggestAuthority().startsWith("applications")) {
                    info = inf;
                }
            }
            mSearchView.setSearchableInfo(info);
        }

        // Submitting a query routes to onQueryTextSubmit below.
        mSearchView.setOnQueryTextListener(this);
    }
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kategorie);
        
        TableLayout t1 = (TableLayout) findViewById(R.id.kategorie1);
        productsList = new ArrayList<HashMap<String, String>>();
        
     // Get the action bar and its custom views
    	ActionBar onSBar = getActionBar();
    	// setDisplayOptions replaces every display flag with custom view only. The setDisplay…
    	// calls that follow switch the home and up flags back on one by one.
    	onSBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    	onSBar.setCustomView(R.layout.actionbar_catagory);
    	TextView tv = (TextView)onSBar.getCustomView().findViewById(R.id.mytext);
    	TextView tvback = (TextView)onSBar.getCustomView().findViewById(R.id.myback);
    	tv.setText(R.string.index_products);
    	
		// Enabling Up / Back navigation
      onSBar.setDisplayHomeAsUpEnabled(true);
      onSBar.setDisplayUseLogoEnabled(true);
      onSBar.setDisplayShowHomeEnabled(true);
      onSBar.setHomeButtonEnabled(true);
      // The custom back text closes this screen exactly as the system back key would.
      tvback.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				onBackPressed();
				
			}});
      
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
	    params.add(new BasicNameValuePair("language", Data.getLanguage()));
        Display display = getWindowManager().getDefaultDisplay();
        // The width is read before the first task starts, so the first rows are already built with
        // the real screen width.
        width = display.getWidth();
	    // The first load has only the language filter, so it shows the top of the category tree.
	    new LoadAllProducts(all_categories, params).execute();
        
    }

    @Override
    protected void onDestroy() {
        // A loading dialog still up would outlive the screen and leak its window.
        pDialog.dismiss();
        super.onDestroy();
    }
    
	@Override
	public boolean onQueryTextChange(String newText) {
		// Returning false leaves typing to the SearchView's default handling; nothing is requested
		// until submit.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		Toast.makeText(this, "Search： " +query, Toast.LENGTH_SHORT).show();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    List<NameValuePair> params = new ArrayList<NameValuePair>();
	    params.add(new BasicNameValuePair("language", Data.getLanguage()));
	    // Search results go through the same task and are parsed from the same "categories" array,
	    // so the endpoint must return items with name, id and level fields.
	    params.add(new BasicNameValuePair("key", query));
	    new LoadAllProducts(search_product, params).execute();
	    
		// Returning true marks the query as handled, so the SearchView does not launch its own
		// search intent.
		return true;
	}
	
    @SuppressLint("SimpleDateFormat")
	class LoadAllProducts extends AsyncTask<String, String, String> {
    	String url;
    	List<NameValuePair> params;
    	public LoadAllProducts(String url, List<NameValuePair> params){
    		this.url = url;
    		this.params = params;
    	}
        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each run creates its own dialog and stores it in the shared pDialog field that
            // onPostExecute and onDestroy dismiss.
            pDialog = new ProgressDialog(KategorieActivity.this);
            pDialog.setMessage(getResources().getString(R.string.loading));
            pDialog.setIndeterminate(false);
            // Being cancelable, the dialog can be closed with back, but the task itself keeps
            // running.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * getting all categories or products from url
         * */
        @Override
        protected String doInBackground(String... args) {
            // getting JSON string from URL
            JSONObject json = jParser.makeHttpRequest(url, "GET", params);

            try {
                products = json.getJSONArray("categories");
                // The list is replaced only after "categories" is found. When that lookup throws,
                // the previous list is kept and the table is rebuilt from it.
                productsList =  new ArrayList<HashMap<String, String>>();
                // looping through All Products
                for (int i = 0; i < products.length(); i++) {
                    JSONObject c = products.getJSONObject(i);
                    
                    // Storing each json item in variable
                    HashMap<String, String> map = new HashMap<String, String>();

                    // adding each child node to HashMap key => value
                    map.put("name", c.getString("name").replace("_", " "));
                    map.put("id", c.getString("id"));
	            	// The level string drives both the row styling and what a tap does. "katid"
	            	// carries a level 2 item's parent category, and "bild" is the image source for
	            	// level 4 rows.
	            	map.put("level", c.getString("level"));
	            	if(c.has("katid")){
	            		map.put("katid", c.getString("katid"));
	            	}
                    if(c.has("bild")){
                    	map.put("bild", c.getString("bild"));
	            	}
// adding HashList to ArrayList
                    productsList.add(map);
                    
                }
            } catch (JSONException e) {
                // An item that fails to parse stops the loop, but the items parsed before it stay
                // in productsList and are still shown.
                e.printStackTrace();
            }

            return null;
        }

        /**
         * After completing background task
         * Updating parsed JSON data into the table
         * */
        @Override
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after getting all products
        	
            pDialog.dismiss();
            TableLayout t1 = (TableLayout) findViewById(R.id.kategorie1);
            // Keeps the first child of the table from the layout and removes every row from the
            // previous load; with only that child present, zero views are removed.
            t1.removeViews(1, t1.getChildCount()-1);
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard left open by a submitted search.
            imm.hideSoftInputFromWindow(t1.getWindowToken(), 0);
            // Counts the rows added so far so that even and odd rows get slightly different alphas
            // and form stripes.
            int i = 0;
            for(final HashMap<String, String> map  : productsList){
            	TableRow tr1 = new TableRow(KategorieActivity.this);
                tr1.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0,.25f));
            	TextView textview = new TextView(KategorieActivity.this);
            	textview.setBackgroundColor(Color.WHITE);
				textview.setPadding(45, 45, 5, 45);
            	// The white background's alpha deepens with level: 13/26 for level 1, 91/104 for
            	// level 2 and 169/182 otherwise. For example, a level 2 row at i=2 gets 91 and the
            	// next one gets 104.
            	String level = map.get("level");  		
				if(level.equals("1")){
					if(i%2 == 0)
						textview.getBackground().setAlpha(13);
					else 
						textview.getBackground().setAlpha(26);
					textview.setTypeface(null, Typeface.BOLD);
	            }else if(level.equals("2")){
	            	if(i%2 == 0)
						textview.getBackground().setAlpha(91);
					else 
						textview.getBackground().setAlpha(104);
	            	textview.setTextColor(Color.BLACK);
	            }else{
	            	if(i%2 == 0)
						textview.getBackground().setAlpha(169);
					else 
						textview.getBackground().setAlpha(182);
	            	textview.setTextColor(Color.BLACK);
	            }
				
		    	// Level 4 rows show a downloaded image with the name to its right on an opaque
		    	// white row, instead of plain text.
		    	if(level.equals("4")){
        		tr1.setBackgroundColor(Color.WHITE);
                tr1.getBackground().setAlpha(255);
                ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                
                // The image box is square, one seventh of the screen width on each side.
                params.height = width/7;
                params.width = width/7;
                ImageView imageview = new ImageView(KategorieActivity.this);
                ImageDownloader mDownload = new ImageDownloader();
    	        
                mDownload.download(map.get("bild"), imageview);
                imageview.setPadding(15, 35, 15, 0);
                // The large left padding keeps the text clear of the image placed in the same
                // RelativeLayout.
                textview.setPadding( 175, 45, 45, 45);
                textview.setSingleLine(false);
                
                textview.setText(map.get("name").replace("_"," "));
                textview.setTextColor(Color.BLACK);
                textview.setLinksClickable(false);
				textview.setWidth((int) (width*.95));
				// Clearing the text's own background lets the opaque white row show through.
				textview.getBackground().setAlpha(0);
				textview.setMaxLines(2);
				
                // Layout for a Header
				RelativeLayout ll = new RelativeLayout(KategorieActivity.this);

				// Add Image to Header Layout
				ll.addView(imageview, params);


				// Text View
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.RIGHT_OF, imageview.getId());

				// Add Text Header to Header Layout
				ll.addView(textview, lp);
				
				tr1.addView(ll);
            }else{
	    		textview.setText(map.get("name").replace("_"," "));
	            // Level 1 text is white on a nearly transparent background, unlike the black text
	            // of deeper levels.
	            if(level.equals("1"))
	            	textview.setTextColor(Color.WHITE);
	            else
	            	textview.setTextColor(Color.BLACK);
	            textview.setLinksClickable(false);
				tr1.addView(textview);
	        }
	            // Only the text view listens for taps. The listener captures this row's map, which
	            // is why map is declared final.
	            textview.setOnClickListener(new View.OnClickListener() {
	    			
	    			@Override
	    			public void onClick(View v) {
	    				String level = map.get("level");
	    				String id = map.get("id");
	    				List<NameValuePair> params = new ArrayList<NameValuePair>();
	    			    params.add(new BasicNameValuePair("language", Data.getLanguage()));
	    			    if(level.equals("1")){
	    			    	// If lastJsonUrl already names this category, "kat" is left out, so
	    			    	// the request returns the unfiltered category list instead of the same
	    			    	// sub-list again, and the next tap opens it again.
	    			    	if(!lastJsonUrl.equals(all_categories + "?kat="+id)){
	    			    		// Records the filtered state, so a second tap on the same category
	    			    		// hits the branch below.
	    			    		lastJsonUrl = all_categories + "?kat="+id;
	    			    		params.add(new BasicNameValuePair("kat", id));
	    			    	} else lastJsonUrl = all_categories;
	    			    	new LoadAllProducts(all_categories, params).execute();
	    			    }else if(level.equals("2")){
	    			    	// A level 2 tap always sends its parent katid and toggles subkat the
	    			    	// same way level 1 toggles kat. With katid 5 and id 12, the first tap
	    			    	// sends kat=5&subkat=12. A second tap sends only kat=5 and stores the
	    			    	// "?kat=5" key, so a later tap on level 1 category 5 then reloads the
	    			    	// unfiltered list.
	    			    	params.add(new BasicNameValuePair("kat", map.get("katid")));
	    			    	if(!lastJsonUrl.equals(all_categories + "?kat="+map.get("katid") + "&subkat="+map.get("id"))){
	    			    		lastJsonUrl = all_categories + "?kat="+map.get("katid") + "&subkat="+id;
	    			    		params.add(new BasicNameValuePair("subkat", map.get("id")));
	    			    	} else lastJsonUrl = all_categories + "?kat="+map.get("katid");
	    			    	new LoadAllProducts(all_categories, params).execute();
	    			    }
	    			    else{
	    			    	// Any level other than 1 or 2, including level 4 image rows, opens
	    			    	// ProdukteActivity with this item's id as "pid".
	    			    	Intent intent = new Intent(KategorieActivity.this, ProdukteActivity.class); // create intent
	    			    	Bundle b = new Bundle();
	                    	b.putString("pid", map.get("id")); //Your id
	                    	intent.putExtras(b); //Put your id to your next Intent
	    			    	startActivity(intent);    	
	    			    }
	    		
	    			}
	    		
	    			});
	        
	            
	            // The layout params passed here replace the ones set on tr1 when it was created:
	            // full width and height wrapped to content.
	            t1.addView(tr1, new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
	            i++;
            }
        }

    }

}
