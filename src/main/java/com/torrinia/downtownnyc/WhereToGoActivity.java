/*
 * Runs the location-browsing screens inside one activity, in four levels from the category list
 * through subcategories to a detail screen. Fragments request the next level through
 * onSwitchFragment with a tag and string parameters. The activity replaces the main container's
 * content with the matching fragment. onFragmentResumed keeps currentFragment in step when Back
 * brings an earlier fragment forward.
 */
package com.torrinia.downtownnyc;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.torrinia.downtownnyc.lists.LocationCategoriesFragment;
import com.torrinia.downtownnyc.lists.LocationCategoryFragment;
import com.torrinia.downtownnyc.lists.LocationCategorySubFragment;
import com.torrinia.downtownnyc.network.FeedManager;

public class WhereToGoActivity extends BaseFragmentActivity implements FragmentListener {
	
	/**
	 * The static final string is built once, when the class initializes, from whatever
	 * LaunchActivity.server_prefix holds at that moment.
	 */
	public static final String URL = "http://"+LaunchActivity.server_prefix+".citydistrict.example/nyda_iphone_location_taxonomy";
	
	public void onCreate ( Bundle savedInstanceState ) {
        super.onCreate ( savedInstanceState );
        
        // When offline, no fragment is added and currentFragment stays null, so only the
        // no-network background shows. A restored screen stays as it is.
        if ( currentFragment == null && FeedManager.isOnline ( this ) ) 
        	onSwitchFragment ( BaseFragment.ScreenLevel.LOCATION_CATEGORIES.toString(), null);
        else if ( currentFragment == null ) findViewById(R.id.mainContainer).setBackgroundResource(R.drawable.bgd_no_network);
	}

	public void onSwitchFragment( String tag, String[] param ) {
		FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Animations are set only when a screen is already showing: new screens slide in from the
        // right, and the reverse pair plays when Back pops the entry.
        if ( currentFragment != null )
        	ft.setCustomAnimations( R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
		Fragment f = null;
		if ( tag.equals( BaseFragment.ScreenLevel.LOCATION_CATEGORIES.toString() ) ){
			f = new LocationCategoriesFragment();
			( (LocationCategoriesFragment) f ).setFragmentListener(this);
		} else if ( tag.equals( BaseFragment.ScreenLevel.LOCATION_CATEGORY.toString()  ) ) {
			f = new LocationCategoryFragment();
			( (LocationCategoryFragment) f ).setFragmentListener(this);
		} else if ( tag.equals( BaseFragment.ScreenLevel.LOCATION_CATEGORY_SUB.toString()  ) ) {
			f = new LocationCategorySubFragment();
			( (LocationCategorySubFragment) f ).setFragmentListener(this);
		}  else if ( tag.equals( BaseFragment.ScreenLevel.LOCATION_DETAIL.toString()  ) ) {
			f = new LocationDetailFragment();
		}
		Bundle b = new Bundle();
		b.putStringArray( "param", param );
		f.setArguments(b);
		ft.replace(R.id.mainContainer, f, tag );
		// The first screen gets no back-stack entry, so Back from it finishes the activity instead
		// of leaving the container empty.
		if ( currentFragment != null )
	        ft.addToBackStack(null);
		currentFragment = f;
        ft.commit();
		
	}

	@Override
	public void onFragmentResumed(Fragment f) {
		currentFragment = f;
	}

}
