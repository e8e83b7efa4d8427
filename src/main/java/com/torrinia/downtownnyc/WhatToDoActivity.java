/*
 * Runs the event-browsing screens inside one activity by swapping fragments into the main
 * container. Fragments call onSwitchFragment with a screen tag and string parameters, and the
 * activity builds the matching fragment and hands those parameters to it under "param". After the
 * first screen, each switch animates and is pushed on the back stack. onFragmentResumed resets
 * currentFragment to whichever fragment resumes, so it stays correct after Back pops a screen.
 */
package com.torrinia.downtownnyc;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.torrinia.downtownnyc.lists.EventCategoriesFragment;
import com.torrinia.downtownnyc.lists.EventCategoryFragment;

public class WhatToDoActivity extends BaseFragmentActivity implements FragmentListener {
	
	public void onCreate ( Bundle savedInstanceState ) {
        super.onCreate ( savedInstanceState );
        // The categories screen is opened only when no fragment is current after super.onCreate,
        // so an existing screen is not covered by a second one.
        if ( currentFragment == null )
        	onSwitchFragment ( BaseFragment.ScreenLevel.EVENT_CATEGORIES.toString(), null);
	}
	
	protected void restoreFragment() {
	}

	public void onSwitchFragment( String tag, String[] param ) {
		FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if ( currentFragment != null )
        	ft.setCustomAnimations( R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
		Fragment f = null;
		if ( tag.equals( BaseFragment.ScreenLevel.EVENT_CATEGORIES.toString() ) ){
			// Both list fragments get this activity as listener so they can call onSwitchFragment
			// for the next level; the detail fragment gets none.
			f = new EventCategoriesFragment();
			( (EventCategoriesFragment) f ).setFragmentListener(this);
		} else if ( tag.equals( BaseFragment.ScreenLevel.EVENT_CATEGORY.toString()  ) ) {
			f = new EventCategoryFragment();
			( (EventCategoryFragment) f ).setFragmentListener(this);
		} else if ( tag.equals( BaseFragment.ScreenLevel.EVENT_DETAIL.toString()  ) ) {
			f = new EventDetailFragment();
		}
		Bundle b = new Bundle();
		b.putStringArray( "param", param );
		f.setArguments(b);
		ft.replace(R.id.mainContainer, f, tag );
		if ( currentFragment != null )
	        ft.addToBackStack(null);
		currentFragment = f;
        cachedParam = param;
        ft.commit();
		
	}

	@Override
	public void onFragmentResumed(android.support.v4.app.Fragment f) {
		currentFragment = f;
	}

}
