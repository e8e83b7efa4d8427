/*
 * Shows a fixed HTML description under the shared title bar: onCreate binds the layout's title bar
 * view to the DT_titleBar singleton and loads a string resource into a WebView, and onResume sets
 * the title.
 */
package com.torrinia.downtownnyc;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.torrinia.downtownnyc.custom_views.DT_titleBar;

/**
 * Opened by READ MORE on the Where to Go header: the Downtown Connection description.
 */
public class DowntownConnectionActivity extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.downtown_connection_content);
		
		View v =  findViewById(R.id.rl_title_bar);
		RelativeLayout rView = (RelativeLayout)v;
		DT_titleBar.getInstance().init(rView,this);
		
		WebView webView = (WebView)findViewById(R.id.webview);
		webView.loadData(getString(R.string.downtown_connection_desc), "text/html", "utf-8");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Set here rather than in onCreate so the title is applied again each time this screen
		// returns to the front.
		DT_titleBar.getInstance().setTitle(getString(R.string.downtown_connection_title));
	}
}
