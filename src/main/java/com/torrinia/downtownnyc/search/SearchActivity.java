/*
 * Hosts the search flow in one container view: it sets up the tab and title bars, then shows the
 * search screen on a fresh start when online, or only a no-network background when offline.
 * Fragments it registers as listener call onSwitchFragment with a screen tag, and the matching
 * screen replaces the current one. currentFragment tracks what is shown and decides whether a
 * switch goes on the back stack, so the first screen is never pushed.
 */
package com.torrinia.downtownnyc.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torrinia.downtownnyc.BaseFragment;
import com.torrinia.downtownnyc.BaseFragmentActivity;
import com.torrinia.downtownnyc.EventDetailFragment;
import com.torrinia.downtownnyc.FragmentListener;
import com.torrinia.downtownnyc.LaunchActivity;
import com.torrinia.downtownnyc.LocationDetailFragment;
import com.torrinia.downtownnyc.R;
import com.torrinia.downtownnyc.custom_views.DT_tabManager;
import com.torrinia.downtownnyc.custom_views.DT_titleBar;
import com.torrinia.downtownnyc.lists.EventCategoryFragment;
import com.torrinia.downtownnyc.lists.LocationCategorySubFragment;
import com.torrinia.downtownnyc.network.FeedManager;

public class SearchActivity extends BaseFragmentActivity implements FragmentListener{
	/**
	 * Built once when the class loads; SearchFragment appends a section path and the encoded
	 * search term.
	 */
	public static final String URL = "http://" + LaunchActivity.server_prefix+".citycenter.example/nyda_iphone_search/";
	int level;

	/**
	 * Null until the first screen is placed, unless the system restored one; any non-null value
	 * makes the next switch push a back stack entry.
	 */
	private Fragment currentFragment;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		//init Tab Bar
        View v = findViewById(R.id.rl_tab_bar);
        LinearLayout view = (LinearLayout) v;
        // The bars are set up before the first fragment is switched in below, so the title bar is
        // ready when the search screen uses it.
        DT_tabManager.getInstance().init(view,this);

        //init Title Bar
        v = findViewById(R.id.rl_title_bar);
        RelativeLayout rView = (RelativeLayout) v;
        DT_titleBar.getInstance().init(rView,this);
        
        // A screen the system restored with a recreated activity stays as it is.
        currentFragment = getSupportFragmentManager().findFragmentById(R.id.mainContainer);
        //check for network connection
        if(currentFragment == null && FeedManager.isOnline(this)){
			// The search screen gets a null param array.
			onSwitchFragment(BaseFragment.ScreenLevel.SEARCH.toString(),null);
    	}else if(currentFragment == null){
    		// Offline with nothing restored: no fragment is added and currentFragment stays null.
    		findViewById(R.id.mainContainer).setBackgroundResource(R.drawable.bgd_no_network2);
    	}
		
	}

	@Override
	public void onSwitchFragment(String tag, String[] param) {          
	    FragmentManager fm = getSupportFragmentManager();
	    FragmentTransaction ft = fm.beginTransaction();
	    
	    Fragment f = null;
	    
	    // The tag picks the screen; search and result lists get this activity as listener so they
	    // can switch further, detail screens do not.
	    if(tag.equals(BaseFragment.ScreenLevel.SEARCH.toString())){
		    f = new SearchFragment();
		    ((SearchFragment) f).setFragmentListener(this);
	    }else if(tag.equals(BaseFragment.ScreenLevel.RESULT_EVENT.toString())){
	    	f = new EventCategoryFragment();
	    	((EventCategoryFragment) f).setFragmentListener(this);
	    }else if(tag.equals(BaseFragment.ScreenLevel.RESULT_LOCATION.toString())){
	    	f = new LocationCategorySubFragment();
	    	((LocationCategorySubFragment) f).setFragmentListener(this);
	    }else if(tag.equals(BaseFragment.ScreenLevel.EVENT_DETAIL.toString())){
	    	f = new EventDetailFragment();
	    }else if(tag.equals(BaseFragment.ScreenLevel.LOCATION_DETAIL.toString())){
	    	f = new LocationDetailFragment();
	    	// The location detail screen also hides the title bar's search input.
	    	DT_titleBar.getInstance().hideSearchInput();
	    }
	    
	    Bundle b = new Bundle();
	    // The new screen reads its arguments under "param"; the array may be null.
	    b.putStringArray("param", param);
	    f.setArguments(b);
	    
	    ft = fm.beginTransaction().replace(R.id.mainContainer, f,tag);	    
	    
	    // Example: search, then event results, then event detail gives two back stack entries, so
	    // back returns through results to search, and back from search leaves the activity.
	    if(currentFragment != null)
	    	ft.addToBackStack(null);
	    currentFragment = f;
	    
	    ft.commit();
	
	}
	
	/**
	 * Only sets the tracked fragment to the one passed in, which decides whether the next switch
	 * is pushed.
	 */
	public void onFragmentResumed(Fragment f){
		currentFragment = f;
	}
}
