/*
 * Base for the app's fragments, holding request parameters, a listener and a FeedManager. When the
 * fragment leaves the screen it cancels any feed request still running. When it returns, it starts
 * an alert fetch if the last one is older than a minute. ScreenLevel lists the screens a fragment
 * can represent.
 */
package com.torrinia.downtownnyc;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.torrinia.downtownnyc.network.FeedManager;
import com.torrinia.downtownnyc.utils.Debug;

public class BaseFragment extends Fragment {
	
	protected String[] param;
	protected FragmentListener fragmentListener;
	protected FeedManager feedManager;
	
	public enum ScreenLevel {
	    EVENT_CATEGORIES,
	    EVENT_CATEGORY,
	    EVENT_DETAIL,
	    LOCATION_CATEGORIES,
	    LOCATION_CATEGORY,
	    LOCATION_CATEGORY_SUB,
	    LOCATION_DETAIL,
	    FAVORITES,
	    SEARCH,
	    RESULT_EVENT,
	    RESULT_LOCATION
	}
	
	public void setFragmentListener(FragmentListener fl) {
		this.fragmentListener = fl;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A fragment the system restored with its activity reports to that activity again.
		if (activity instanceof FragmentListener) setFragmentListener((FragmentListener) activity);
	}
	
	@Override
  public void onPause() {
     super.onPause();
     
     // This applies only when a subclass has assigned feedManager and its request is still
     // running.
     if (feedManager != null && feedManager.isTaskRunning()) {
    	 Debug.print( "Cancel");
         feedManager.cancelTask();
     }
  }
	
	@Override
	public void onResume() {
		super.onResume();
		if (AlertManager.getInstance().expired()) {
			// The hosting activity becomes the one AlertManager uses for its shared preferences.
			AlertManager.getInstance().update(this.getActivity());
		}
	}
}
