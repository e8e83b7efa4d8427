/*
 * Lists the subcategories of one location category. param comes from the fragment arguments:
 * param[0] is the parent category id, parsed as an int, and param[1] is its name, used as the
 * title and passed on. A tap opens the sub-level screen with the parent id, the subcategory id,
 * the subcategory name and the parent category name, in that order.
 */
package com.torrinia.downtownnyc.lists;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torrinia.downtownnyc.BaseFragment;
import com.torrinia.downtownnyc.R;
import com.torrinia.downtownnyc.custom_views.DT_titleBar;
import com.torrinia.downtownnyc.database.LocalStorage;

public class LocationCategoryFragment extends ListingFragment {
	@Override
	public void onActivityCreated(final Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		
		// The list view is looked up again and its old adapter cleared before this fragment's
		// adapter is set.
		listView = (ListView) getActivity().findViewById(R.id.list);
		listView.setAdapter(null);
		// param must be read before showDBResult, which parses param[0]; a non-numeric value
		// throws NumberFormatException.
		param = getArguments().getStringArray("param");
		
		//show subcategories
		
		locationsAdopter = new LocationsAdopter(getActivity(), showDBResult(), 20); 
		listView.setAdapter(locationsAdopter);
		

		// Copied to a final local so the click listener can use the parent category name.
		final String categoryName=param[1];
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				
				Cursor c = (Cursor) listView.getItemAtPosition(position);

				final String[] param = {c.getString(c.getColumnIndex("parent_id")),
										c.getString(c.getColumnIndex("_id")),
										c.getString(c.getColumnIndex("name")), categoryName};
				

				fragmentListener.onSwitchFragment(BaseFragment.ScreenLevel.LOCATION_CATEGORY_SUB.toString(), param);
			}
		});
	}

	@Override
	public void onResume(){
		super.onResume();
		DT_titleBar.getInstance().setTitle(param[1]);
	}
	
	private Cursor showDBResult(){
		columns = new String[] {"category", "catTotal"};
		views = new int[] {R.id.itemMainText, R.id.itemRightText};

		// param[0] acts as the parent id, so this returns that category's children.
		Cursor c=LocalStorage.getInstance().getCursorForLocations(1,Integer.parseInt(param[0]),"");
		return c;
	}
	
}
