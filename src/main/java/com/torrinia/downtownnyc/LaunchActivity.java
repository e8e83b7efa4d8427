/*
 * Entry activity that chooses the server prefix, opens local storage and then forwards the user.
 * On the first creation in a process it starts SplashActivity. On later ones it sets the default
 * tabs and switches to tab 0. It finishes itself in both cases, so it never stays on the back
 * stack.
 */
package com.torrinia.downtownnyc;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.torrinia.downtownnyc.custom_views.DT_tabManager;
import com.torrinia.downtownnyc.database.LocalStorage;

public class LaunchActivity extends ListActivity {
	/**
	 * Static, so it stays false for the rest of the process and resets only when the process
	 * restarts.
	 */
	private static boolean coldStart = true;
		
	public static final String DEVELOPMENT_STRING="staging";
	public static final String PRODUCTION_STRING="www";
	/**
	 * The detail fragments read this prefix to build share and image URLs, so it must be set here
	 * before they are created.
	 */
	public static String server_prefix; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		server_prefix = PRODUCTION_STRING;
		
	    try { 
	    	//Initialize database
	    	LocalStorage.getInstance().open(this);
	    }
	    catch (Exception e) {
			e.printStackTrace();
		}
	    
	    if (coldStart) {
	    	Intent myIntent = new Intent(this, SplashActivity.class);
	    	startActivity(myIntent);	    	
	    	finish();
	    }
	    else {
	    	DT_tabManager.getInstance().setDefaultTabs();
	    	DT_tabManager.getInstance().switchTo(0, this);
	    	finish();
	    	
	    	// The toast warns only when the prefix equals DEVELOPMENT_STRING.
	    	if (server_prefix.equals(DEVELOPMENT_STRING)) Toast.makeText(getApplicationContext(), "DATA FROM DEVELOPMENT SERVER!", Toast.LENGTH_LONG).show();
	    }
	    // Cleared after either branch, so later launches skip the splash screen.
	    coldStart = false;
	}
}
