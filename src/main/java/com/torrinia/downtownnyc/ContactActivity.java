/*
 * Shows the contact screen under the shared title bar. It offers two actions: looking up a fixed
 * street address in a map app and composing a feedback email. Both are public methods that take a
 * View, so they have the shape of click handlers. The title is set on every resume because other
 * screens retitle the same DT_titleBar instance.
 */
package com.torrinia.downtownnyc;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.torrinia.downtownnyc.custom_views.DT_titleBar;

public class ContactActivity extends BaseActivity {
	
	private static final String STREET_ADDRESS = "1 Example Plaza Suite 100 Sampletown, XX 00000";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact);
		
		View v =  findViewById(R.id.rl_title_bar);
		RelativeLayout rView = (RelativeLayout)v;
		DT_titleBar.getInstance().init(rView,this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		DT_titleBar.getInstance().setTitle("Contact");
	}		
		
	public void onLocationClicked(View view) {
		// A geo URI with 0,0 coordinates and a q parameter asks the map app to search for the
		// address text rather than go to a point.
		String uri = "geo:0,0?q="+STREET_ADDRESS;
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(uri));
	    startActivity(intent); 
	}
	
	public void onFeedbackClicked(View view) {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		// EXTRA_EMAIL takes an array of addresses, here holding one.
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{ "feedback@developer.example"});
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT," Downtown NYC App Feedback");
	    // The chooser asks which app should send the email each time, instead of using a default
	    // app.
	    startActivity(Intent.createChooser(emailIntent, "Please select"));
	}		
}
