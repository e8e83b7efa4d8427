/*
 * Shows events in one of two ways. When param[0] is "live" it lists the shared search results
 * through the array adapter; otherwise it lists a database cursor chosen by param[0] through the
 * cursor adapter. A row tap resolves an id (the item's nid for search results, the cursor's _id
 * otherwise). It opens the event detail screen only when local storage has an item for that id,
 * and shows an error dialog if not. onResume sets the title and attaches again whichever adapter
 * onActivityCreated built.
 */
package com.torrinia.downtownnyc.lists;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.torrinia.downtownnyc.BaseFragment;
import com.torrinia.downtownnyc.R;
import com.torrinia.downtownnyc.custom_views.DT_titleBar;
import com.torrinia.downtownnyc.database.LocalStorage;
import com.torrinia.downtownnyc.search.SearchFragment;

public class EventCategoryFragment extends ListingFragment {

	@Override
	public void onActivityCreated(final Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		
		if(param[0].equals("live")) { // for query search result
			// The adapter reads SearchFragment.searchResult, and a title keeps at most 25
			// characters.
			eventCategoryArrayAdopter = new EventCategoryArrayAdopter(getActivity(), R.layout.generic_list, SearchFragment.searchResult, 25);
			listView.setAdapter(eventCategoryArrayAdopter);
			
		} else {
			eventCategoryAdopter = new EventCategoryAdopter(getActivity(), showDBResult(), 25); 
			listView.setAdapter(eventCategoryAdopter);
		}
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// search results come from json data, so the nid is used instead of the cursor
				if(param[0].equals("live")) {
					// This local param hides the inherited field. The position indexes
					// searchResult directly, since this list adds no header.
					final String[] param={Long.toString(SearchFragment.searchResult.get(position).nid)};
					if(LocalStorage.getInstance().getDataItem(param[0]) == null){
						AlertDialog ad = getErrorDialog();
						ad.show();
					}
					else
						fragmentListener.onSwitchFragment(BaseFragment.ScreenLevel.EVENT_DETAIL.toString(), param);
				} else {
					Cursor c = (Cursor) listView.getItemAtPosition(position);
					// getItemAtPosition returns the adapter's cursor moved to the tapped row.
					final String[] param = {c.getString(c.getColumnIndex("_id"))};
					if(LocalStorage.getInstance().getDataItem(param[0]) == null ){
						AlertDialog ad = getErrorDialog();
						ad.show();
					}
					else
						fragmentListener.onSwitchFragment(BaseFragment.ScreenLevel.EVENT_DETAIL.toString(), param);
				}
			}
		});
	}

	/**
	 * Builds a dialog whose single OK button does nothing beyond closing it.
	 */
	private AlertDialog getErrorDialog(){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setTitle("Error retrieving detail for this event.");
		alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {				
			@Override
			public void onClick(DialogInterface dialog, int id) {
			}
		});

		return alertDialogBuilder.create();
	}

	@Override
	public void onResume(){
		super.onResume();

		String title;
		// "-all" and "-special" map to fixed titles. Any other value is shown as it stands, so
		// search results are titled "live".
		if(param[0].equals("-all"))
			title = "All Events";
		else if(param[0].equals("-special"))
			title = "Holiday Events";
		else
			title=param[0];
		DT_titleBar.getInstance().setTitle(title);
		
		// Only the adapter that matches param[0] was created, so the same test picks it again
		// here.
		if(param[0].equals("live"))
			listView.setAdapter(eventCategoryArrayAdopter);
		else
			listView.setAdapter(eventCategoryAdopter);
	}

	private Cursor showDBResult(){
		// Fills the inherited columns and views fields, mapping the "title" column to
		// itemMainText.
		columns = new String[] {"title"};
		views = new int[] {R.id.itemMainText};
		int searchtype;

		// There are three list depends on categories.
		if (param[0].equals("-all")) { 
			searchtype = LocalStorage.EVENT_ALL;
		} else if (param[0].equals("-special")) {
			searchtype = LocalStorage.SPECIAL_EVENT; // holiday
		} else {	
			searchtype = LocalStorage.EVENT_CATEGORY; // other category
		}
		
		// param[0] is passed with every search type, including the two fixed ones.
		Cursor c = LocalStorage.getInstance().getCursorForWhatToDo(searchtype, param[0]);
		
		// The activity now manages the cursor: it deactivates it on stop, requeries it on restart
		// and closes it on destroy.
		getActivity().startManagingCursor(c);
		return c;
	}
}
