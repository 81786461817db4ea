/*
 * Shows the wechat layout under a custom action bar; the custom back text and every options item,
 * home/up included, close the screen through onBackPressed.
 */
package com.ixsalia.servicecn;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

public class WechatActivity extends Activity
{
	
	/**
	 * Every menu item is handled as back; returning true marks it consumed.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		onBackPressed();
		return true;
	}
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wechat);
		ActionBar actionBar;

		actionBar = getActionBar();
		/*** 设置 actionbar 布局参数 ***/
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar);
		// Both lookups need the actionbar layout to contain mytext and myback.
		TextView tv = (TextView)actionBar.getCustomView().findViewById(R.id.mytext);
		TextView tvback = (TextView)actionBar.getCustomView().findViewById(R.id.myback);
		tv.setText(R.string.index_facebook);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);

		actionBar.setHomeButtonEnabled(true);
		tvback.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View p1)
				{
					onBackPressed();
				}
				
			});
	}


}
