/*
 * Shows the "What To Do" screen: event categories read from LocalStorage, topped by optional
 * headers for holiday events, a featured event and all events, and keeps the local database
 * current. On resume or from the refresh icon it requests a server timestamp; onPlainTextReceived
 * compares it with the stored one and, when it is newer or the database is not valid, startRefresh
 * clears the tables and starts a chain of feed requests. Each reply arrives in onDataListReceived,
 * which uses loadFeed to request the next feed in the order what-to-do, special events, locations,
 * rebuilding the list before the last step. The preference keys "DB_valid" and "timeStamp" carry
 * state across runs, and the static lastChecked is shared by every instance in the process.
 */
package com.torrinia.downtownnyc.lists;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torrinia.downtownnyc.BaseFragment;
import com.torrinia.downtownnyc.LaunchActivity;
import com.torrinia.downtownnyc.R;
import com.torrinia.downtownnyc.custom_views.DT_tabManager;
import com.torrinia.downtownnyc.custom_views.DT_titleBar;
import com.torrinia.downtownnyc.database.LocalStorage;
import com.torrinia.downtownnyc.network.DataItem;
import com.torrinia.downtownnyc.network.DataItemListener;
import com.torrinia.downtownnyc.network.EventData;
import com.torrinia.downtownnyc.network.FeedManager;
import com.torrinia.downtownnyc.network.PlainTextListener;
import com.torrinia.downtownnyc.network.RefreshListener;
import com.torrinia.downtownnyc.utils.Debug;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventCategoriesFragment extends ListingFragment implements DataItemListener, RefreshListener, PlainTextListener{
	private LayoutInflater inflater;
	private View listHeaderAllEvents;
	private View listHeaderFeatured;
	private View listHeaderHoliday;
	
	/**
	 * Static, so a new fragment instance still waits out the interval after an earlier instance's
	 * check.
	 */
	private static Date lastChecked = null;
	private static final int checkInterval = 60 * 60 * 1000;   // 1 hr
	/**
	 * Whether the reply to the pending timestamp check should toast when nothing needs updating;
	 * true only when the check came from the refresh icon.
	 */
	private boolean toastStatus;
	
	/**
	 * The FeedManager type of the feed being loaded, or -1 when idle.
	 */
	private int loadFeed = -1;	// extra info to indicate which step in db update
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		inflater = getLayoutInflater(savedInstanceState);
		setupListAndHeader();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		DT_titleBar.getInstance().setRefreshListener(this);
		DT_titleBar.getInstance().setTitle("What To Do");
		DT_titleBar.getInstance().showRefreshIcon();
		
		// The adapter is set again on each resume; it was created in setupListAndHeader from
		// onActivityCreated.
		listView.setAdapter(eventCategoriesAdopter);
		SharedPreferences prefs = getActivity().getSharedPreferences("com.torrinia.downtownnyc", Context.MODE_PRIVATE);
		
		if(!prefs.getBoolean("DB_valid", false)){
			// A database not yet marked valid shows the background image behind the list.
			getView().findViewById(R.id.list).setBackgroundResource(R.drawable.bgd_whattodo);
		}
		
		// check again when the db is invalid, never checked, or the last check is older than the interval
		if((!prefs.getBoolean("DB_valid", false)) || lastChecked == null || ((new Date().getTime() - lastChecked.getTime()) >= checkInterval)){
			checkDBFreshness(false);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		DT_titleBar.getInstance().hideRefreshIcon();
	}
	
	/**
	 * Blocks the list, tabs and title icons during the download chain. The final location step
	 * calls enableScreen, whether or not its feed came.
	 */
	private void disableScreen(){
		View v = getActivity().findViewById(R.id.loadingShade);
		v.setVisibility(View.VISIBLE);
		
		listView.setEnabled(false);
		DT_tabManager.getInstance().disable();
		DT_titleBar.getInstance().hideRefreshIcon();
		DT_titleBar.getInstance().hideSearchIcon();
	}
	
	private void enableScreen(){
		getActivity().findViewById(R.id.loadingShade).setVisibility(View.GONE);
		listView.setEnabled(true);
		DT_titleBar.getInstance().showRefreshIcon();
		DT_titleBar.getInstance().showSearchIcon();
		DT_tabManager.getInstance().enable();
	}

	/**
	 * Also sets the inherited columns and views arrays to the two bound fields;
	 * startManagingCursor hands the cursor's lifecycle to the activity.
	 */
	private Cursor showDBResult(){
		Cursor c;
		columns = new String[] {"category", "catTotal"};
		views = new int[] {R.id.itemMainText, R.id.itemRightText};
		
		c = LocalStorage.getInstance().getCursorForWhatToDo(LocalStorage.EVENT_ALL, "");
		getActivity().startManagingCursor(c);
		return c;
	}
	
	/**
	 * "DB_valid" is cleared before any download, so if the chain stops partway the next onResume
	 * sees an invalid database and checks again. Counts are reset so the rebuilt headers count the
	 * new rows, and loadFeed is set before the request so an empty first reply can still advance
	 * the chain. Offline, only a dialog is shown and nothing is cleared.
	 */
	public void startRefresh(){
		if(FeedManager.isOnline(getActivity())){
			SharedPreferences prefs = getActivity().getSharedPreferences("com.torrinia.downtownnyc", Context.MODE_PRIVATE);
			prefs.edit().putBoolean("DB_valid", false).commit();
			LocalStorage.getInstance().dropDynamicTables();
			
			if(listView != null){
				listView.removeHeaderView(listHeaderFeatured);
				listView.removeHeaderView(listHeaderAllEvents);
				listView.removeHeaderView(listHeaderHoliday);
			}
			getView().findViewById(R.id.list).setBackgroundResource(R.drawable.bgd_whattodo);
			LocalStorage.getInstance().resetCachedCounts();
			disableScreen();
			feedManager = new FeedManager();
			loadFeed = FeedManager.WHAT_TO_DO;
			feedManager.getListfromURL("http://" + LaunchActivity.server_prefix + ".cityguide.example/nyda_iphone_prep_events", "", FeedManager.WHAT_TO_DO, this);
		}else{
			AlertDialog ad = getNoNetworkAlertDialog();
	        ad.show();
		}
	}
	
	/**
	 * Headers are added in a fixed order, holiday then featured then all, and each appends its tag
	 * to specialEntries, so index i of that list names the header at list position i.
	 */
	private void setupListAndHeader(){
		final ArrayList<String> specialEntries = new ArrayList<String>();
		// The adapter is removed while headers are added, since on older Android versions a
		// ListView only accepts header views before an adapter is set.
		listView.setAdapter(null);
		setupSpecialEventsHeader(specialEntries);
		setupFeaturedEvent(specialEntries);
		setupAllEvents(specialEntries);
		eventCategoriesAdopter = new EventCategoriesAdopter(getActivity(), showDBResult());
		listView.setAdapter(eventCategoriesAdopter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	@Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    		Cursor c = (Cursor)listView.getItemAtPosition(position);
	    		String p = "";
	    		// Positions below the header count map to a header tag; any other position opens
	    		// the category read from the cursor row. For example, with only the holiday and
	    		// all headers shown, position 1 sends "-all" and position 2 sends the first
	    		// category.
	    		if(position < specialEntries.size())
	    			p = specialEntries.get(position);
	    		if(!p.equals("-special") && !p.equals("-featured") && !p.equals("-all")){
	    			p = c.getString(c.getColumnIndex("category"));
	    		}
	    		String[] param = {p};
	    		fragmentListener.onSwitchFragment(BaseFragment.ScreenLevel.EVENT_CATEGORY.toString(), param);
	        }
	    });
	}

	private void setupAllEvents(ArrayList<String> specialEntries) {
		// The header appears only when at least one event exists; the count comes from the cache,
		// so the second call does not query again.
		if(LocalStorage.getInstance().getCachedEventCount() > 0){
			View listHeaderView = inflater.inflate(R.layout.generic_list_header, null);
			listHeaderAllEvents = listHeaderView;
			TextView v;
			v = (TextView)listHeaderView.findViewById(R.id.itemRightText);
			v.setText("(" + LocalStorage.getInstance().getCachedEventCount() + ")");
			listView.addHeaderView(listHeaderView);
			specialEntries.add("-all");
		}
	}

	private void setupFeaturedEvent(ArrayList<String> specialEntries) {
		final EventData eventData = LocalStorage.getInstance().getFeaturedEvent();
		if(eventData != null){
			TextView tv;
			
			View listHeaderView = inflater.inflate(R.layout.featured_events, null);
			listHeaderFeatured = listHeaderView;
			
			tv = (TextView)listHeaderView.findViewById(R.id.special_event_desc);
			String desc = Html.fromHtml(eventData.description).toString().trim();
			// Above 100 characters the plain text is cut to 90 plus "...", so a 150-character text
			// becomes 93 characters, while text of exactly 100 stays whole.
			if(desc.length() > 100){
				desc = desc.substring(0, 90) + "...";
			}
			tv.setText(Html.fromHtml(desc));
			
			ImageView iv = (ImageView)listHeaderView.findViewById(R.id.special_event_image);
			UrlImageViewHelper.setUrlDrawable(iv, eventData.image);
			
			View view = listHeaderView.findViewById(R.id.bt_read_more);
			// The id is captured when the header is built, so the button opens the event this
			// header shows.
			final String nid = Long.toString(eventData.nid);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					String[] param = {nid};
					fragmentListener.onSwitchFragment(BaseFragment.ScreenLevel.EVENT_DETAIL.toString(), param);
				}
			});
			listView.addHeaderView(listHeaderView);
			specialEntries.add("-featured");
		}
	}

	private void setupSpecialEventsHeader(ArrayList<String> specialEntries) {
		if(LocalStorage.getInstance().getCachedSpecialEventCount() > 0){
			// A holiday header from an earlier build is removed first so rebuilding does not show
			// it twice.
			if(listHeaderHoliday != null){
				listView.removeHeaderView(listHeaderHoliday);
			}
			View listHeaderView = inflater.inflate(R.layout.generic_list_header, null);
			listHeaderHoliday = listHeaderView;
			
			listHeaderHoliday.findViewById(R.id.colorBackLayer).setBackgroundResource(R.drawable.list_special_background);
			TextView tv = (TextView)listHeaderHoliday.findViewById(R.id.itemRightText);
			tv.setText("(" + LocalStorage.getInstance().getCachedSpecialEventCount() + ")");
			tv.setTextColor(Color.parseColor("#ffffff"));
			listHeaderHoliday.findViewById(R.id.itemIcon).setVisibility(View.GONE);
			
			tv = (TextView)listHeaderHoliday.findViewById(R.id.itemMainText);
			tv.setText("HOLIDAY EVENTS");
			tv.setTextColor(Color.parseColor("#ffffff"));
			
			listView.addHeaderView(listHeaderHoliday);
			specialEntries.add("-special");
		}
	}
	
	public void onDataListReceived(List<DataItem> resultList){
		
		// A null reply is treated the same as an empty one.
		int count = (resultList == null)? 0: resultList.size();
		if(getActivity() != null && count > 0 && resultList.get(0).node_type != null){
			String node = resultList.get(0).node_type;
			// A first item with special == 1 marks the special-events reply: rebuild the list,
			// then fetch locations. An "event" reply moves to special events. A "location" reply
			// ends the chain and marks the database valid.
			if(resultList.get(0).special == 1){
				setupListAndHeader();
				 Toast.makeText(getActivity().getApplicationContext(), "Updating Locations...", Toast.LENGTH_SHORT).show();
				feedManager = new FeedManager();
				loadFeed = FeedManager.LOCATIONS;
				feedManager.getListfromURL("http://" + LaunchActivity.server_prefix + ".cityguide.example/nyda_iphone_location_taxonomy", "", FeedManager.LOCATIONS, this);
			}
			else if(node.equals("event")){
				feedManager = new FeedManager();
				loadFeed = FeedManager.SPECIAL_EVENT;
				feedManager.getListfromURL("http://" + LaunchActivity.server_prefix + ".cityguide.example/nyda_iphone_special_events", "", FeedManager.SPECIAL_EVENT, this);
			}else if(node.equals("location")){
				Toast.makeText(getActivity().getApplicationContext(), "Database updated", Toast.LENGTH_SHORT).show();
				DT_tabManager.getInstance().refreshAlertIndicator();
				enableScreen();
				SharedPreferences prefs = getActivity().getSharedPreferences("com.torrinia.downtownnyc", Context.MODE_PRIVATE);
				// Marked valid only when the location reply has items; the timestamp was already
				// stored when the refresh began.
				prefs.edit().putBoolean("DB_valid", true).commit();
				loadFeed = -1;
			}
		}else if(getActivity() != null){
			// An empty reply still advances from the current step, so a feed with no items does
			// not stop the chain at the event steps; at the location step it ends the chain,
			// leaving the database not valid. A reply after the fragment left its activity is ignored.
			switch(loadFeed){
			case FeedManager.WHAT_TO_DO:
				feedManager = new FeedManager();
				loadFeed = FeedManager.SPECIAL_EVENT;
				feedManager.getListfromURL("http://" + LaunchActivity.server_prefix + ".cityguide.example/nyda_iphone_special_events", "", FeedManager.SPECIAL_EVENT, this);
				break;
			case FeedManager.SPECIAL_EVENT:
				setupListAndHeader();
				Toast.makeText(getActivity().getApplicationContext(), "Updating Locations...", Toast.LENGTH_SHORT).show();
				feedManager = new FeedManager();
				loadFeed = FeedManager.LOCATIONS;
				feedManager.getListfromURL("http://" + LaunchActivity.server_prefix + ".cityguide.example/nyda_iphone_location_taxonomy", "", FeedManager.LOCATIONS, this);
				break;
			case FeedManager.LOCATIONS:
				enableScreen();
				loadFeed = -1;
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * OK only dismisses the dialog, and since it is cancelable, back closes it too.
	 */
	private AlertDialog getNoNetworkAlertDialog(){
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
			alertDialogBuilder.setTitle("Network connection required!");
			alertDialogBuilder.setCancelable(true);
			alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {}
			});
			return alertDialogBuilder.create();
	}
	
	@Override
	public void onRefreshRequest() {
		checkDBFreshness(true);
	}
	
	/**
	 * lastChecked is set when the request is sent, not when it is answered, so an unanswered
	 * request still postpones the next automatic check by the interval.
	 */
	public void checkDBFreshness(boolean toastStatus){
		this.toastStatus = toastStatus;
		feedManager = new FeedManager();
		feedManager.setUseLoadingBar(true);
		feedManager.getTextfromURL("http://" + LaunchActivity.server_prefix + ".cityguide.example/event-timestamp", this);
		lastChecked = new Date();
	}

	@Override
	public void onPlainTextReceived(String text) {
		if (getActivity() != null){
			// check if timestamp is newer than saved one
			long tsFromServer;
			try {
				// Anything between angle brackets is removed before parsing, so a reply such as
				// "<p>123</p>" parses as 123; an unparsable reply becomes -1.
				tsFromServer = Long.parseLong(text.replaceAll("\\<.*?>", "").trim());
			} catch (NumberFormatException e) {
				Debug.print("Failed to convert timestamp into an int");
				tsFromServer = -1;
			}

			SharedPreferences prefs = getActivity().getSharedPreferences("com.torrinia.downtownnyc", Context.MODE_PRIVATE);
			// -1 when no timestamp has been stored yet.
			long currentTimeStamp = prefs.getLong("timeStamp", -1);
			
			// skip trigger if current db is good and nothing is updated on server side
			if((tsFromServer <= currentTimeStamp)	// must be older or the same as timestamp on device
					&& prefs.getBoolean("DB_valid", false)){	// db must be valid already on device
				if(toastStatus){
					Toast.makeText(getActivity().getApplicationContext(), "Database is up to date", Toast.LENGTH_SHORT).show();
				}
			}else{
				// The server value is stored as soon as a refresh is decided, before the chain
				// finishes; the "DB_valid" flag cleared in startRefresh keeps an unfinished
				// refresh from counting as current.
				prefs.edit().putLong("timeStamp", tsFromServer).commit();
				startRefresh();
			}
		}
	}
}
