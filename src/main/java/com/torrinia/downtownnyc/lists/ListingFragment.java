/*
 * Base for the list screens. onCreateView inflates the shared generic_list layout, and
 * onActivityCreated fills the inherited param field and listView, so subclasses must call
 * super.onActivityCreated before using either. The adapter fields are never set here; they are
 * left for subclasses to fill.
 */
package com.torrinia.downtownnyc.lists;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.torrinia.downtownnyc.BaseFragment;
import com.torrinia.downtownnyc.R;

/**
 * Base of the list screens: shows generic_list and sets param and listView before the subclasses'
 * own onActivityCreated code runs.
 */
public class ListingFragment extends BaseFragment {
	
	protected ListView listView;
	protected String[] columns;
	protected int[] views;
	
	protected EventCategoriesAdopter eventCategoriesAdopter;
	protected EventCategoryAdopter eventCategoryAdopter;
	protected EventCategoryArrayAdopter eventCategoryArrayAdopter;
	protected FavoriteAdopter favoriteAdopter;
	protected LocationsAdopter locationsAdopter;
	protected LocationCategorySubArrayAdopter locationCategorySubArrayAdopter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.generic_list, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Needs arguments holding a "param" string array; a fragment created without an arguments
		// Bundle throws here.
		param = getArguments().getStringArray("param");
		listView = (ListView) getView().findViewById(R.id.list);
	}
}
