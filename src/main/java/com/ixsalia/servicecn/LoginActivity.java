/*
 * Login screen that posts the entered user name and encoded password to a server and keeps the
 * logged-in name in the shared MyPrefs preferences. A click on the button does one of two things.
 * When log_status is 0 it starts a LoadAllProducts task, whose background step reads the JSON
 * success flag and calls succ_login or err_login. When log_status is already 1 it queues DoLogout
 * instead. The UI helpers only post work to view handlers, so they can be called from the task's
 * worker thread.
 */
package com.ixsalia.servicecn;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

	public EditText user;
	public EditText pass;
	public TextView textHint;
	public TextView loginAs;
	public Button buttonLogin;
	public Activity activity;
	/**
	 * 0 while logged out and 1 after a stored or confirmed login; onCreate and the click handler
	 * set it, and the click handler reads it to choose login or logout.
	 */
	public int log_status; 

	JSONParser jParser = new JSONParser();
	private ProgressDialog pDialog;
	
	/**
	 * Endpoint for the login POST; doInBackground reads this field directly rather than the url
	 * passed to the task.
	 */
	private String login_url = "https://shop.example/webshop/app/check_login.php";

	
	ArrayList<HashMap<String, String>> productsList;
	JSONArray products = null;
	/**
	 * Preferences file name, also used by NewsActivity; the key user here holds the logged-in
	 * name.
	 */
	public static final String MyPREFERENCES = "MyPrefs" ;
    public SharedPreferences sharedpreferences;
	
	int width=640;
	
	public int getLog_status() {
		return log_status;
	}

	public void setLog_status(int log_status) {
		this.log_status = log_status;
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	onBackPressed();
        return true;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions( ActionBar.DISPLAY_SHOW_CUSTOM );
		actionBar.setCustomView(R.layout.actionbar);
		TextView tv = (TextView) actionBar.getCustomView().findViewById(R.id.mytext);
		TextView tvback = (TextView) actionBar.getCustomView().findViewById(R.id.myback);
		tv.setText(R.string.index_login);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		
		tvback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {onBackPressed();}
		});
		

		user = (EditText) findViewById(R.id.textName);
		pass = (EditText) findViewById(R.id.textPass);
		textHint = (TextView) findViewById(R.id.textHinweis);
		loginAs = (TextView) findViewById(R.id.loginAs);
		buttonLogin = (Button) findViewById(R.id.buttonlogin);

		productsList = new ArrayList<HashMap<String, String>>();

		Display display = getWindowManager().getDefaultDisplay(); 
		width = display.getWidth(); 
		
		String s_user = "";
		sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		if (sharedpreferences.contains("user"))	s_user = sharedpreferences.getString("user","");
		
		// A stored name means an earlier login succeeded, so the logged-in view is shown without
		// asking the server again. The 30 ms post runs succ_login after onCreate returns, since
		// its getHandler() calls need the views attached to a window.
		if(!s_user.equals("")){
			android.os.Handler mHandler = new android.os.Handler(Looper.getMainLooper());
	  		mHandler.postDelayed(DoThings,30);
	  		setLog_status(1);
		}

		buttonLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			  List<NameValuePair> params = new ArrayList<NameValuePair>();
				
			  // Status 0 means this click is a login attempt. Both fields must be non-empty before
			  // anything is sent; otherwise only the hint text changes.
			  if(getLog_status()==0) {
				    
				  if(!user.getText().toString().equals("") && !pass.getText().toString().equals("")) {
				    String user = LoginActivity.this.user.getText().toString();
					String pass = LoginActivity.this.pass.getText().toString();
					// Only the encoded password is sent; the user name goes as typed.
					pass = Functions.loginEncode(pass);
	
					params.add(new BasicNameValuePair("user", user));
					params.add(new BasicNameValuePair("pwd", pass));
	
					// The request runs on a worker thread, and its result is handled inside
					// doInBackground, not onPostExecute.
					new LoadAllProducts(login_url, params).execute();
					
					} else {
						textHint.setText(R.string.please_fill);
					}
				  
			  } else {
		    	// Status 1 means this click logs out; the status drops to 0 at once, while the
		    	// view reset follows 30 ms later.
		    	android.os.Handler mHandler = new android.os.Handler(Looper.getMainLooper());
		  		mHandler.postDelayed(DoLogout,30);
		  		setLog_status(0);
			  }
			}

		});
		
	}
	
	
	private Runnable DoThings = new Runnable() { //DoLogin
        @Override
        public void run() {
            succ_login();
        }
    };

    private Runnable DoLogout = new Runnable() {
        @Override
        public void run() {
            loggout();
        }
    };    
	
    /**
     * Switches the screen to its logged-in look: the name is shown after the login_with label, the
     * fields are hidden and the button reads logout. Every change is posted to a view handler, so
     * the method also works when called from the task's worker thread. The success hint is set and
     * hidden in one step 2 seconds later.
     */
    public void succ_login () {
    	
	    loginAs.getHandler().post(new Runnable() {public void run(){
		    String s_user = "";
			if (sharedpreferences.contains("user")) s_user = sharedpreferences.getString("user","");
		    // The label is set first and read back so the stored name can be appended after a
		    // space, giving the label text, a space, then the name.
		    loginAs.setText(R.string.login_with);
		    loginAs.setText(loginAs.getText().toString()+" "+s_user);
		    loginAs.setVisibility(View.VISIBLE);
		}});
	    
	    user.getHandler().post(new Runnable() {public void run(){user.setVisibility(View.INVISIBLE);}});
	    pass.getHandler().post(new Runnable() {public void run(){pass.setVisibility(View.INVISIBLE);}});
			
	    textHint.postDelayed(new Runnable() {public void run(){textHint.setText(R.string.login_success);textHint.setVisibility(View.INVISIBLE);}},2000);
	    buttonLogin.getHandler().post(new Runnable() {public void run(){buttonLogin.setText(R.string.logout);}});
		
    }
	public void loggout () {
		
		// Removing the key makes the next onCreate show the login form instead of the stored name.
		sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedpreferences.edit();
		editor.remove("user");
		editor.commit();
		
		// succ_login's posts are queued first. The posts below are queued after them on the main
		// thread, so the end state has the fields visible, the name hidden and the button back on
		// the login label.
		succ_login();
		
	    loginAs.getHandler().post(new Runnable() {public void run(){loginAs.setVisibility(View.INVISIBLE);}});
	    user.getHandler().post(new Runnable() {public void run(){user.setVisibility(View.VISIBLE);}});
	    pass.getHandler().post(new Runnable() {public void run(){pass.setVisibility(View.VISIBLE);}});
	    textHint.getHandler().post(new Runnable() {public void run(){textHint.setText(R.string.success_logout);}});
	    textHint.getHandler().post(new Runnable() {public void run(){textHint.setVisibility(View.VISIBLE);}});
		// Hides the logout message 2 seconds after it is shown.
		textHint.postDelayed(new Runnable() {public void run(){textHint.setVisibility(View.INVISIBLE);}},2000);
		buttonLogin.getHandler().post(new Runnable() {public void run(){buttonLogin.setText(R.string.index_login);}});
		
	}
	
	/**
	 * Restores the login form and shows the error hint for 2 seconds, leaving log_status
	 * unchanged. Like succ_login it only posts, so the worker thread can call it.
	 */
	public void err_login () {
		
	    loginAs.getHandler().post(new Runnable() {public void run(){loginAs.setVisibility(View.INVISIBLE);}});
	    user.getHandler().post(new Runnable() {public void run(){user.setVisibility(View.VISIBLE);}});
	    pass.getHandler().post(new Runnable() {public void run(){pass.setVisibility(View.VISIBLE);}});
	    textHint.getHandler().post(new Runnable() {public void run(){textHint.setText(R.string.login_error);}});
	    textHint.getHandler().post(new Runnable() {public void run(){textHint.setVisibility(View.VISIBLE);}});
	    textHint.postDelayed(new Runnable() {public void run(){textHint.setVisibility(View.INVISIBLE);}},2000);
		buttonLogin.getHandler().post(new Runnable() {public void run(){buttonLogin.setText(R.string.index_login);}});
		
	}

	public int check_login () {
		
		if(!user.equals("") && pass.equals("")) //check fill in
		{
			
		}
		
		return 0;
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
		}

		protected String doInBackground(String... args) {

		// Sends user and pwd as POST fields; the reply must be a JSON object with an integer
		// success field.
		JSONObject json = jParser.makeHttpRequest(login_url, "POST", params);
	 
	  		try {
	  			
	  			// A missing or non-integer success field throws JSONException, which is only
	  			// printed, so the screen stays unchanged.
	  			int int_succ = json.getInt("success");
	  			
	  			//if Login successfull
	  			if(int_succ == 1) {
	  				
	  				// The name is saved before succ_login runs because succ_login reads it back
	  				// from preferences for the label.
	  				sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
	  				SharedPreferences.Editor editor = sharedpreferences.edit();
	  		        editor.putString("user", user.getText().toString());
	  		        editor.commit();
	  				
	  				succ_login();
	  				// log_status changes only after a confirmed success, so after a failed attempt
	  				// the next click is another login.
	  				setLog_status(1);
	  			}
	  			else {	  		
	  				err_login();
	  			}
	  	} catch (JSONException e) {
			e.printStackTrace();
		} 
	  		
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			
			for (HashMap<String, String> map : productsList) {			}
			
		}

	}
}
