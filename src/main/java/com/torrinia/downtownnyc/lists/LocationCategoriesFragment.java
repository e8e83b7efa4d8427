/*
 * Shows the top level of location categories from local storage, titled "Where to Go". A header
 * that cannot be selected has a READ MORE button that starts DowntownConnectionActivity. A
 * category tap counts the category's subcategories. With more than one (and an id other than 324)
 * it opens the subcategory list with the id and name; otherwise it goes straight to the sub-level
 * screen.
 */
package com.torrinia.downtownnyc.lists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.torrinia.downtownnyc.BaseFragment;
import com.torrinia.downtownnyc.DowntownConnectionActivity;
import com.torrinia.downtownnyc.R;
import com.torrinia.downtownnyc.custom_views.DT_titleBar;
import com.torrinia.downtownnyc.database.LocalStorage;

public class LocationCategoriesFragment extends ListingFragment {
	LayoutInflater inflater;
	
	@Override
	public void onActivityCreated(final Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		
		// The inflater is kept in a field because setupDowntownConnection uses it to build the
		// header.
		inflater = getLayoutInflater(savedInstanceState);

		locationsAdopter = new LocationsAdopter(getActivity(), showDBResult(), 15);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Positions count the header row, and getItemAtPosition allows for it, so the
				// cursor lands on the tapped category.
				Cursor c = (Cursor) listView.getItemAtPosition(position);
				final String[] param = {c.getString(c.getColumnIndex("_id")),
										c.getString(c.getColumnIndex("name"))};

				String tid=c.getString(c.getColumnIndex("_id"));
				String categoryName=c.getString(c.getColumnIndex("name"));
				
				//check if there exists more than one sub-category

				Cursor cursor = LocalStorage.getInstance().getCursorForLocations(1, Integer.parseInt(param[0]),"");
				int top = cursor.getCount();
				cursor.close();
				// A category with 3 subcategories opens LOCATION_CATEGORY. One with 0 or 1
				// subcategories, or id 324 whatever its count, goes directly to the sub-level
				// screen.
				if(top>1 && Integer.parseInt(tid)!=324){
					fragmentListener.onSwitchFragment(BaseFragment.ScreenLevel.LOCATION_CATEGORY.toString(), param);
				}
				else{
					String[] param2={tid, "0", categoryName, "direct"}; // no sub-category, "0" in place of its id
					fragmentListener.onSwitchFragment(BaseFragment.ScreenLevel.LOCATION_CATEGORY_SUB.toString(), param2);
				}
			}
		});

		// The header is added before setAdapter, since older Android versions throw when
		// addHeaderView follows setAdapter.
		setupDowntownConnection();
		listView.setAdapter(locationsAdopter);
	}

	@Override
	public void onResume(){
		super.onResume();
		DT_titleBar.getInstance().setTitle("Where to Go");
	}
	
	/*downtown connection*/
	private void setupDowntownConnection(){
		View listHeaderView = inflater.inflate(R.layout.downtown_connection, null);
		((ImageView) listHeaderView.findViewById(R.id.special_event_image)).setImageResource(R.drawable.bus);

		View view = listHeaderView.findViewById(R.id.bt_read_more);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchToDowntownConnection();
			}
		});
		
		// Not selectable, so a tap on the header outside READ MORE is not taken as a category row.
		listView.addHeaderView(listHeaderView, null, false);

	}
	
	public void switchToDowntownConnection(){
		Intent myIntent = new Intent(getActivity(), DowntownConnectionActivity.class);
		startActivity(myIntent);
	}
	
	private Cursor showDBResult(){
		columns = new String[] {"category", "catTotal"};
		views = new int[] {R.id.itemMainText, R.id.itemRightText};

		// Parent id 0 selects the top-level categories.
		Cursor c = LocalStorage.getInstance().getCursorForLocations(1, 0, "");
		return c;
	}
	
}
