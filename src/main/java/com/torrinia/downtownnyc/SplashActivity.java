package com.torrinia.downtownnyc;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.torrinia.downtownnyc.custom_views.DT_tabManager;

/**
 * Shown on a cold start for a moment, then opens the first tab as LaunchActivity's warm path does.
 */
public class SplashActivity extends Activity {
	
	public static final int SPLASH_TIME = 2000;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		
		new Handler().postDelayed(new Runnable() {
			public void run() {
				DT_tabManager.getInstance().setDefaultTabs();
				DT_tabManager.getInstance().switchTo(0, SplashActivity.this);
			}
		}, SPLASH_TIME);
	}
}
