/*
 * Shows an alphabetical list of locations for two numeric ids passed in the "param" argument
 * array. The list comes from the last search result, the local cache or a feed download.
 * onActivityCreated picks the source and wires row clicks, and every source ends in
 * onDataListReceived, which sorts, caches and binds the list. Tapping a row that has a tid stores
 * that location and asks the fragment listener to open the detail screen; a row without one shows
 * an error dialog.
 */
package com.torrinia.downtownnyc.lists;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torrinia.downtownnyc.BaseFragment;
import com.torrinia.downtownnyc.LaunchActivity;
import com.torrinia.downtownnyc.R;
import com.torrinia.downtownnyc.custom_views.DT_titleBar;
import com.torrinia.downtownnyc.database.LocalStorage;
import com.torrinia.downtownnyc.network.DataItem;
import com.torrinia.downtownnyc.network.DataItemAlphabetic;
import com.torrinia.downtownnyc.network.DataItemListener;
import com.torrinia.downtownnyc.network.FeedManager;
import com.torrinia.downtownnyc.network.LocationData;
import com.torrinia.downtownnyc.search.SearchFragment;
import com.torrinia.downtownnyc.utils.Debug;

import java.util.Collections;
import java.util.List;

public class LocationCategorySubFragment extends ListingFragment implements DataItemListener {
	
	private List<DataItem> locationList;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listView = (ListView)getActivity().findViewById(R.id.list);
		listView.setAdapter(null);
		// param needs at least four entries: indexes 0 and 1 must parse as longs, index 2 is
		// "live" or a title, and index 3 is "direct" or a category name.
		param = this.getArguments().getStringArray("param");
		feedManager = new FeedManager();
		// The cache lookup runs before the "live" check, so even live results need numeric ids in
		// param[0] and param[1], or parseLong throws.
		List<DataItem> cachedList = LocalStorage.getInstance().getSavedLocationSubList(Long.parseLong(param[0]), Long.parseLong(param[1]));
		// Live mode ignores the cache and reuses the static search result; onDataListReceived then
		// saves it under these ids.
		if(param[2].equals("live")){
			cachedList = SearchFragment.searchResult;
			onDataListReceived(cachedList);
		}else if(cachedList==null && param[3].equals("direct")){			
			// A "direct" request puts only the first id in the URL, while the comparison URL below
			// uses both. Downloaded results arrive later, on the main thread, through
			// onDataListReceived.
			feedManager.getListfromURL("http://"+LaunchActivity.server_prefix+".listings-host.example/nyda_iphone_location_by_term/"+param[0], "", FeedManager.LOCATIONS_SUB, LocationCategorySubFragment.this);
		}else if(cachedList==null){
			feedManager.getListfromURL("http://"+LaunchActivity.server_prefix+".listings-host.example/nyda_iphone_location_by_term_comparison/"+param[0]+"/"+param[1], "", FeedManager.LOCATIONS_SUB, LocationCategorySubFragment.this);
		}else{
			onDataListReceived(cachedList);
		}
		// Example: {"5","0","Parks","direct"} gives "Parks", and {"5","9","Parks","Food"} gives
		// "Food".
		final String categoryName = param[3].equals("direct") ? param[2] : param[3];
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The position indexes locationList, which lines up with the adapter rows because
				// both come from the same list in onDataListReceived.
				LocationData ld = (LocationData) locationList.get(position);
				if(ld.tid==null){
					final AlertDialog ad = getErrorDialog();					
					ad.show();
				}else{
					String[] param = {"0", ld.tid, ld.title, categoryName};
					LocalStorage.getInstance().setCurrentLocationData(ld, getActivity());
					fragmentListener.onSwitchFragment(BaseFragment.ScreenLevel.LOCATION_DETAIL.toString(), param);
				}
				
		    }
		});
	}
	
	private AlertDialog getErrorDialog(){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());				 
			alertDialogBuilder.setTitle("Error retrieving detail for this location.");
			alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog,int id) {}
			});
		return alertDialogBuilder.create();		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The list view is looked up again here because the activity's view may have been rebuilt
		// since onActivityCreated.
		DT_titleBar.getInstance().setTitle(param[2]);		
		listView = (ListView)getActivity().findViewById(R.id.list);
    }

	@Override
	public void onDataListReceived(List<DataItem> resultList) {
		// FeedManager passes null after a network or parse failure, so the old adapter, which may
		// be none, stays in place.
		if(resultList!=null){
			// Collections.sort reorders the given list in place, and in live mode that list is the
			// shared search result.
			Collections.sort(resultList, new DataItemAlphabetic());
			LocalStorage.getInstance().saveLocationSub(Long.parseLong(param[0]), Long.parseLong(param[1]), resultList);
			locationList = resultList;
			listView.setAdapter(null);
			locationCategorySubArrayAdopter = new LocationCategorySubArrayAdopter(getActivity(), R.layout.generic_list, locationList);
			listView.setAdapter(locationCategorySubArrayAdopter);
		}else{
			Debug.print("Location Cat Sub: resultList is null");
		}	
	}

}
