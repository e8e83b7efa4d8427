/*
 * Base for activities that host one fragment in R.id.mainContainer inside the fixed
 * fragment_activity layout. After a recreation, onCreate picks the restored fragment back up as
 * currentFragment. Each resume reopens LocalStorage and rebinds the title bar and tab bar, because
 * DT_titleBar and DT_tabManager are shared instances that other screens rebind. cachedParam is
 * static, so every instance of the class shares it.
 */
package com.torrinia.downtownnyc;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torrinia.downtownnyc.custom_views.DT_tabManager;
import com.torrinia.downtownnyc.custom_views.DT_titleBar;
import com.torrinia.downtownnyc.database.LocalStorage;

public class BaseFragmentActivity extends FragmentActivity {		
	
	protected Fragment currentFragment; 
	protected static String[] cachedParam;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  
	  // The no-title feature has to be requested before setContentView.
	  requestWindowFeature(Window.FEATURE_NO_TITLE);
	  setContentView(R.layout.fragment_activity);
	  // The screen the system restored with a recreated activity; null on a fresh start.
	  currentFragment = getSupportFragmentManager().findFragmentById(R.id.mainContainer);
	  LocalStorage.getInstance().open(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		LocalStorage.getInstance().open(this);	
		
		// There is no null check here, unlike BaseActivity, so fragment_activity must contain both
		// the title bar and the tab bar.
		View v =  findViewById(R.id.rl_title_bar);
		RelativeLayout rView = (RelativeLayout)v;
		DT_titleBar.getInstance().init(rView,this);
		
		v =  findViewById(R.id.rl_tab_bar);
		LinearLayout view = (LinearLayout)v;		
		DT_tabManager.getInstance().init(view,this);
		
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
     super.onConfigurationChanged(newConfig);
  } 
}
