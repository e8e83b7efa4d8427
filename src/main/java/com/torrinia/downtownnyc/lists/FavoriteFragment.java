/*
 * Lists the user's favorites from local storage through FavoriteAdopter. refresh builds a new
 * cursor and adapter, and switches the list background to an empty-state drawable when there are
 * no favorites. A tapped event opens the event detail screen with its nid and "fav". A tapped
 * location first has its data loaded by nid and stored as the current location, then opens the
 * location detail screen.
 */
package com.torrinia.downtownnyc.lists;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.torrinia.downtownnyc.BaseFragment;
import com.torrinia.downtownnyc.R;
import com.torrinia.downtownnyc.custom_views.DT_titleBar;
import com.torrinia.downtownnyc.database.LocalStorage;
import com.torrinia.downtownnyc.network.LocationData;

public class FavoriteFragment extends ListingFragment {
	@Override
	public void onActivityCreated(final Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);

		refresh();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				
				// The tap is handled unless the clicked view is the same object as the
				// cancelImageContainer the activity finds first.
				if(view != getActivity().findViewById(R.id.cancelImageContainer)) {
					Cursor c = (Cursor) listView.getItemAtPosition(position);
					// distinguishes Locations and Events
					int infoType = c.getInt(c.getColumnIndex("info_type"));
					switch (infoType) {
					case LocalStorage.INFO_EVENT: {
						final String[] param = {c.getString(c.getColumnIndex("nid")), "fav"};
						fragmentListener.onSwitchFragment(BaseFragment.ScreenLevel.EVENT_DETAIL.toString(), param);
						break; }
					case LocalStorage.INFO_LOCATION:{
						final String[] param = { c.getString(c.getColumnIndex("nid")) };
						// The location is looked up by the numeric nid and stored as current
						// before the switch; param itself carries only the nid as a string.
						LocationData ld = LocalStorage.getInstance().getLocationData(c.getLong(c.getColumnIndex("nid")));
						LocalStorage.getInstance().setCurrentLocationData(ld, getActivity());
						fragmentListener.onSwitchFragment(BaseFragment.ScreenLevel.LOCATION_DETAIL.toString(), param);
						break;
					} 
					}
				}
			}
		});
	}
	
	@Override
	public void onResume(){
		super.onResume();
		DT_titleBar.getInstance().setTitle("My Favorites");
		fragmentListener.onFragmentResumed(this);
		
	}

	/**
	 * The old adapter is detached before the cursor is queried again, and the background check
	 * uses the new cursor's row count.
	 */
	public void refresh() {
		listView.setAdapter(null);
		Cursor cursor = showDBResult();
		favoriteAdopter = new FavoriteAdopter(getActivity(), cursor);
		listView.setAdapter(favoriteAdopter);
		
		if(cursor.getCount() == 0)
			listView.findViewById(R.id.list).setBackgroundResource(R.drawable.bgd_favorites);
		else listView.findViewById(R.id.list).setBackgroundColor(Color.parseColor("#ffffff"));
	}
	
	private Cursor showDBResult() {
		Cursor c = LocalStorage.getInstance().getCursorForFavorite();
		getActivity().startManagingCursor(c);
		
		return c;
	}
}
