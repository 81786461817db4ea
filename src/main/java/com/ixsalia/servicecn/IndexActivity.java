/*
 * Start screen that ties each menu button to an explicit Intent for one activity, so a tap opens
 * that screen on top of this one.
 */
package com.ixsalia.servicecn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class IndexActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index);
		open(R.id.Button01, LoginActivity.class);
		open(R.id.topnews, NewsActivity.class);
		open(R.id.topblog, BlogActivity.class);
		open(R.id.Button02, KategorieActivity.class);
		open(R.id.Button03, PromosActivity.class);
		open(R.id.Button04, BonusActivity.class);
		open(R.id.Button05, KontaktActivity.class);
		open(R.id.Button06, WechatActivity.class);
	}

	/**
	 * The id must exist in R.layout.index, or findViewById returns null and setOnClickListener
	 * throws a NullPointerException. The class is captured as final so the listener can use it.
	 */
	private void open(int button, final Class<? extends Activity> screen) {
		findViewById(button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(IndexActivity.this, screen));
			}
		});
	}
}
