/*
 * Hosts the favorites list and the event and location detail screens in mainContainer.
 * onSwitchFragment builds a fragment from a screen-level tag and hands it the param array as its
 * "param" argument. currentFragment from the base class tracks the visible screen, and fragments
 * update it through onFragmentResumed. A list item's cancel button calls onCancelClicked, which
 * asks for confirmation, removes the favorite and refreshes the list.
 */
package com.torrinia.downtownnyc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.torrinia.downtownnyc.database.LocalStorage;
import com.torrinia.downtownnyc.lists.FavoriteFragment;

public class FavoriteActivity extends BaseFragmentActivity implements FragmentListener {	
	/**
	 * Keeps the activity as a Context for the dialog builder inside anonymous listeners.
	 */
	private final Context context = this;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// currentFragment is null here unless the system restored a screen, which then stays; the
		// list opens without animation and is not put on the back stack.
		if (currentFragment == null)
			onSwitchFragment(BaseFragment.ScreenLevel.FAVORITES.toString(), null);
	}

	/**
	 * tag must be one of the FAVORITES, EVENT_DETAIL or LOCATION_DETAIL names; param may be null,
	 * as it is for the first list screen.
	 */
	public void onSwitchFragment(String tag, String[] param) {				
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		if (currentFragment != null) {
			// The four animations are enter, exit, pop-enter and pop-exit, so Back slides the
			// other way.
			ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
		}

		Fragment f=null;
		if (tag.equals(BaseFragment.ScreenLevel.FAVORITES.toString())) {
			// The listener lets the list ask this activity to open a detail screen.
			f=new FavoriteFragment();
			((FavoriteFragment)f).setFragmentListener(this);
		}
		else if (tag.equals(BaseFragment.ScreenLevel.EVENT_DETAIL.toString())) {
			f=new EventDetailFragment();			
		}			
		else if (tag.equals(BaseFragment.ScreenLevel.LOCATION_DETAIL.toString())) {
			f=new LocationDetailFragment();
		}
		Bundle b=new Bundle();
		b.putStringArray("param", param);
		f.setArguments(b);
		
		ft.replace(R.id.mainContainer, f, tag);
		
		if (currentFragment != null) {
			ft.addToBackStack(null);
		}
		// Set before commit, so dialogs and later switches see the new screen at once.
		currentFragment = f;
		ft.commit();
	}

	public void onResume() {
		super.onResume();
	}

	/**
	 * The button's tag must hold the favorite id as a Long; it is unboxed to the long the dialog
	 * keeps.
	 */
	public void onCancelClicked(View v) {
		AlertDialog ad=getAlertDialog((Long) v.getTag());		
		ad.show();
	}
	
	private AlertDialog getAlertDialog (final long fid) {
		AlertDialog.Builder alertDialogBuilder;
		alertDialogBuilder = new AlertDialog.Builder(context);

		// set dialog message
		alertDialogBuilder.setTitle("Delete from My Favorites?");
		alertDialogBuilder.setCancelable(true);
		alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {			
			public void onClick(DialogInterface dialog,int id) {
				/* Delete item from favorites */
				LocalStorage.getInstance().removeFavorite(fid);
				/* Refresh screen */
				((FavoriteFragment)currentFragment).refresh();
			}
		});
		
		alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {			
			public void onClick(DialogInterface dialog,int id) {
				// if this button is clicked, just close
				// the dialog box and do nothing
				dialog.cancel();
			}
		});

		return alertDialogBuilder.create();
	}

	/**
	 * Keeps currentFragment right after Back brings an earlier screen forward.
	 */
	public void onFragmentResumed(Fragment f) {
		currentFragment = f;		
	}
}
