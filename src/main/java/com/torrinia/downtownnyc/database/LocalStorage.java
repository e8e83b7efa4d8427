/*
 * Wraps one shared EventDataSource behind a lazily created singleton, so screens read and write
 * events, favorites and locations through one object. open must run before any query method, since
 * each one calls straight through eventDataSource, and close nulls it so the next open builds a
 * new one. Besides the database it keeps in-memory caches: the two event counts, the current
 * location (also persisted to SharedPreferences), and a single location sub-list keyed by two ids.
 */
package com.torrinia.downtownnyc.database;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.torrinia.downtownnyc.network.DataItem;
import com.torrinia.downtownnyc.network.EventData;
import com.torrinia.downtownnyc.network.LocationData;
import com.torrinia.downtownnyc.utils.Debug;

import java.sql.SQLException;
import java.util.List;

public class LocalStorage{
	/**
	 * Created on the first getInstance call and kept for the process, so every caller shares its
	 * caches.
	 */
	public static LocalStorage instance;
	public static LocalStorage getInstance(){
		if(instance == null){
			instance = new LocalStorage();
		}
		return instance;
	}
	
	public static final int INFO_EVENT = 1;
	public static final int INFO_LOCATION = 2;
	
	public static final int EVENT_ALL = 1;
	public static final int EVENT_CATEGORY = 2;
	public static final int EVENT_DETAIL = 3;
	public static final int SPECIAL_EVENT = 4;
	
	/**
	 * Static, so it is shared across instances; open creates it only when null but calls open on
	 * it every time.
	 */
	private static EventDataSource eventDataSource = null;
	
	/**
	 * -1 means not yet counted; the getters treat any value of zero or below as unknown and query
	 * again.
	 */
	private int cachedEventCount = -1;
	private int cachedSpecialEventCount = -1;
	private LocationData currentLocationData;
	private LocationSub cachedLoctionSub;
	
	/**
	 * A SQLException from opening is printed and not rethrown.
	 */
	public void open(Context context){
		if (eventDataSource == null){
			eventDataSource = new EventDataSource(context);
		}
		try {
			eventDataSource.open();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void close(){
		eventDataSource.close();
		eventDataSource = null;
	}
	
	/**
	 * Call after the tables change so the next count getter recounts rows.
	 */
	public void resetCachedCounts(){
		this.cachedEventCount = -1;
		this.cachedSpecialEventCount = -1;
	}
	
	public void dropDynamicTables(){
		eventDataSource.dropDynamicTables();
	}
	
	public long saveEventItem(EventData item, String tableName){
		return eventDataSource.saveEventData(item, tableName);
	}
	
	public void saveDataList(List<DataItem> dataList){
		eventDataSource.saveDataItemList(dataList);
	}
	
	public void saveLocDataList(List<DataItem> dataList){
		eventDataSource.saveLocDataItemList(dataList);
	}
	
	/**
	 * Single quotes in the id are doubled so the value stays inside the quoted SQL literal, for
	 * example a'b becomes a''b; this overload always reads the "events" table.
	 */
	public EventData getDataItem(String nid){
		return eventDataSource.getDataItem("_id='"+String.valueOf(nid).replace("'", "''")+"'", "events");
	}
	
	public EventData getDataItem(String nid, String dbName){
		return eventDataSource.getDataItem("_id='"+String.valueOf(nid).replace("'", "''")+"'", dbName);
	}
	
	public EventData getFeaturedEvent(){
		return eventDataSource.getDataItem("featured = '1'", "events");
	}
	
	/**
	 * Each level picks a query; any level other than category and all falls back to the same call
	 * as EVENT_DETAIL.
	 */
	public List<EventData> getListForWhatToDo(int level, String extra){
		List<EventData> items = null;
		switch(level){
		case EVENT_CATEGORY:
			items = eventDataSource.getFromCategory(extra, "from_date");
			break;
		case EVENT_ALL:
			items = eventDataSource.getAllDataItems("category", "from_date");
			break;
		case EVENT_DETAIL:
			items = eventDataSource.getAllDataItems("category", "category");
			break;
		default:
			items = eventDataSource.getAllDataItems("category", "category");
			
		}
		
		return items;
	}
	
	public Cursor getCursorForWhatToDo(int level, String extra){
		Cursor cursor = null;
		switch(level){
		case EVENT_CATEGORY:
			cursor = eventDataSource.getCursorFromCategory(extra, "from_date");
			break;
		case EVENT_ALL:
			String orderBy = "category";
			// extra must not be null at this level; with "-all" that string replaces "category" as
			// the second argument, which is what getCachedEventCount passes.
			if(extra.equals("-all")){
				orderBy = "-all";
			}
			cursor = eventDataSource.getAllDataCursor("category", orderBy);
			break;
		case EVENT_DETAIL:
			cursor = eventDataSource.getAllDataCursor("category", "category");
			break;
		case SPECIAL_EVENT:
			// The caller's extra goes straight through as the second argument;
			// getCachedSpecialEventCount passes "-special".
			cursor = eventDataSource.getAllDataCursor("category", extra);
			break;
		default:
			cursor = eventDataSource.getAllDataCursor("category", "category");
		}
		return cursor;
	}
	
	public Cursor getCursorForFavorite(){
		return eventDataSource.getFavoriteCursor();
	}
	
	public Cursor getCursorForLocations(int level, int parentID, String extra){
		Cursor cursor = null;
		switch(level){
		// Level 1 reads locations under parentID with "name"; every other level returns the same
		// cursor getCursorForWhatToDo gives for EVENT_DETAIL.
		case 1:
			cursor = eventDataSource.getLocAllDataCursor(parentID, "name");
			break;
		case EVENT_DETAIL:
			cursor = eventDataSource.getAllDataCursor("category", "category");
			break;
		default:
			cursor = eventDataSource.getAllDataCursor("category", "category");
		}
		return cursor;
	}
	
	public void saveFavorite(long nid, String title, int type, String text1, String text2, String text3, String categoryName){
		eventDataSource.saveFavorites(nid, title, type, text1, text2, text3, categoryName);
	}
	
	public void removeFavorite(long nid){
		eventDataSource.deleteFavorite(nid);
	}
	
	public void setCurrentLocationData(LocationData l, Activity activity){
		this.currentLocationData = l;
		persistLocationdata(l, activity);
	}
	
	/**
	 * Loads from preferences only when no location is held in memory; after that the field is
	 * returned without rereading.
	 */
	public LocationData getCurrentLocationData(Activity activity){
		if (currentLocationData == null){
			currentLocationData = retrieveLocationData(activity);
			Debug.print(currentLocationData.title);
		}
		return currentLocationData;
	}
	
	private void persistLocationdata(LocationData ld, Activity activity){
		// A null location is not written, so the last persisted value stays; commit writes
		// synchronously.
		if (ld != null){
			SharedPreferences prefs = activity.getSharedPreferences("com.torrinia.downtownnyc", Context.MODE_PRIVATE);
			prefs.edit().putString("currentLocationData", LocationData.toSerialString(ld)).commit();
		}
	}
	
	private LocationData retrieveLocationData(Activity activity){
		SharedPreferences prefs = activity.getSharedPreferences("com.torrinia.downtownnyc", Context.MODE_PRIVATE);
		return LocationData.fromSerialString(prefs.getString("currentLocationData", ""));
	}
	
	public void saveLocationdData(LocationData ld){
		eventDataSource.saveLoctionData(ld);
	}
	
	public LocationData getLocationData(long nid){
		return eventDataSource.getLocationData(nid);
	}
	
	/**
	 * A favorite exists when the cursor has at least one row; the cursor is closed before
	 * returning.
	 */
	public boolean itemIsInFavorite(long nid){
		Cursor c = eventDataSource.getFavoriteCursor(nid);
		boolean found = c.moveToFirst();
		c.close();
		return found;
	}
	
	public void saveLocationSub(long first, long second, List<DataItem> list){
		// Replaces any earlier entry, so only the most recent pair of ids is cached.
		cachedLoctionSub = new LocationSub(first, second, list);
	}
	
	public List<DataItem> getSavedLocationSubList(long first, long second){
		// Returns the stored list object only when both ids match; otherwise null, which marks a
		// cache miss.
		if((cachedLoctionSub != null) && (cachedLoctionSub.firstId == first) && (cachedLoctionSub.secondId == second)){
			return cachedLoctionSub.list;
		}else{
			return null;
		}
	}
	
	public int getCachedEventCount(){
		// A count of zero is not cached, so an empty table is queried again on each call until
		// rows appear.
		if(cachedEventCount <= 0){
			Cursor c = getCursorForWhatToDo(EVENT_ALL, "-all");
			cachedEventCount = c.getCount();
			c.close();
		}
		return cachedEventCount;
	}
	
	public int getCachedSpecialEventCount(){
		if(cachedSpecialEventCount <= 0){
			Cursor c = LocalStorage.getInstance().getCursorForWhatToDo(LocalStorage.SPECIAL_EVENT, "-special");
			cachedSpecialEventCount = c.getCount();
			c.close();
		}
		return cachedSpecialEventCount;
	}
	
	/**
	 * Holds one cached sub-list together with the two ids it was saved under.
	 */
	private class LocationSub{
		private long firstId;
		private long secondId;
		private List<DataItem> list;
		
		public LocationSub(long first, long second, List<DataItem> l){
			firstId = first;
			secondId = second;
			list = l;
		}
	}
}
