/*
 * Base for the plain activities. It opens LocalStorage on create and again on every resume. On
 * resume it also binds the layout's tab bar, if there is one, to DT_tabManager. The lookup waits
 * for onResume because subclasses call setContentView after super.onCreate.
 */
package com.torrinia.downtownnyc;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.torrinia.downtownnyc.custom_views.DT_tabManager;
import com.torrinia.downtownnyc.database.LocalStorage;

public class BaseActivity extends Activity {
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  LocalStorage.getInstance().open(this);
	}
			
	@Override
	public void onResume() {
		super.onResume();
		LocalStorage.getInstance().open(this);		
		View v =  findViewById(R.id.rl_tab_bar);
		// Layouts without a tab bar are allowed here; their tab bar is simply not bound.
		if (v != null) {
			LinearLayout view = (LinearLayout)v;		
			DT_tabManager.getInstance().init(view,this);
		}
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
     super.onConfigurationChanged(newConfig);
   }	 
}
