/*
 * Lets fragments ask their host activity to switch screens and report when they resume.
 */
package com.torrinia.downtownnyc;

import android.support.v4.app.Fragment;

public interface FragmentListener {	
	public void onSwitchFragment(String screenLevel, String[] param);
	public void onFragmentResumed(Fragment f);
}
