/*
 * Moves app data between the network item classes and the events database: EventData and
 * LocationData are turned into ContentValues rows, and query cursors are turned back into those
 * objects. open must run before any other call, since every method uses the database field it
 * sets, and close releases it. Event and location saves replace a row with the same id, while
 * category rows and favorites use plain inserts. Reads either hand back cursors for the caller to
 * page through and close, or loop a cursor into objects by fixed column positions. The
 * useCategoryCount flag, set whenever getAllColums builds a projection, tells cursorToEventData
 * whether an extra count column sits at index 27, so rows must be converted from the projection
 * built most recently.
 */
package com.torrinia.downtownnyc.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torrinia.downtownnyc.network.DataItem;
import com.torrinia.downtownnyc.network.EventData;
import com.torrinia.downtownnyc.network.LocationData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EventDataSource {
	  // Database fields
  private SQLiteDatabase database;
  private DatabaseHelper dbHelper;
  /**
   * Projection for event reads; cursorToEventData reads by position in this exact order, 27
   * entries from _id at 0 to special at 26, so an entry moved here breaks every later read.
   */
  private String[] allColumns = { 
		  DatabaseHelper.COLUMN_NID, 
		  DatabaseHelper.COLUMN_TITLE, 
		  DatabaseHelper.COLUMN_DESCRIPTION,
		  DatabaseHelper.COLUMN_NODE_RESIVISIONS_FORMAT, 
		  DatabaseHelper.COLUMN_FROM_DATE,
		  DatabaseHelper.COLUMN_TO_DATE,
		  DatabaseHelper.COLUMN_NODE_TYPE,
		  DatabaseHelper.COLUMN_NODE_VID,
		  DatabaseHelper.COLUMN_LOCATION_NID,
		  DatabaseHelper.COLUMN_PHONE,
		  DatabaseHelper.COLUMN_LINK,
		  DatabaseHelper.COLUMN_FEE,
		  DatabaseHelper.COLUMN_FEATURED,
		  DatabaseHelper.COLUMN_IMAGE_LOCATION,
		  DatabaseHelper.COLUMN_CITY,
		  DatabaseHelper.COLUMN_POSTAL_CODE,	
		  DatabaseHelper.COLUMN_PROVINCE,
		  DatabaseHelper.COLUMN_COUNTRY,
		  DatabaseHelper.COLUMN_STREET,
		  DatabaseHelper.COLUMN_ADDITIONAL,
		  DatabaseHelper.COLUMN_IMAGE,
		  DatabaseHelper.COLUMN_FID,
		  DatabaseHelper.COLUMN_LATITUDE,
		  DatabaseHelper.COLUMN_LONGITUDE,
		  DatabaseHelper.COLUMN_CATEGORY,
		  DatabaseHelper.COLUMN_TID,
		  DatabaseHelper.COLUMN_SPECIAL };
  
  /**
   * Projection for loc_events reads; the last entry uses the shared "special" column name.
   */
  private String[] allLocColumns = {
		  DatabaseHelper.LOC_COLUMN_TID,
		  DatabaseHelper.LOC_COLUMN_NAME,
		  DatabaseHelper.LOC_COLUMN_COUNT,
		  DatabaseHelper.LOC_COLUMN_VID,
		  DatabaseHelper.LOC_COLUMN_PARENT,
		  DatabaseHelper.COLUMN_SPECIAL };
 
  /**
   * Shared between getAllColums and cursorToEventData: true means the current projection ends with
   * catTotal at index 27. It keeps the value from the latest projection built, not one per cursor.
   */
  private boolean useCategoryCount;
  
  /**
   * Copies allColumns and, when asked, appends count(category) as catTotal, which with a groupBy
   * gives a count per group; grouping by category where one category holds 3 events yields one row
   * whose catTotal is 3. It also records the choice in useCategoryCount as a side effect.
   */
  private String[] getAllColums(boolean countCategories)
  {
	  ArrayList<String> list = new ArrayList<String>(Arrays.asList(allColumns));
	  useCategoryCount = countCategories;
	  if(countCategories){
		  list.add("count(" + DatabaseHelper.COLUMN_CATEGORY + ") as catTotal"); 
	  }
	  String[] strResult = new String[list.size()];
	  list.toArray(strResult);
	  return strResult;
	  
  }
  
  /**
   * Only builds the helper; no database is opened until open.
   */
  public EventDataSource(Context context) {
	dbHelper = new DatabaseHelper(context);
  }
  
  /**
   * The platform runs onCreate or onUpgrade here when the file is new or older, so the first call
   * can be slow.
   */
  public void open() throws SQLException {
	  database = dbHelper.getWritableDatabase();
  }

  public void close() {
	  database.close();
  }
  
  /**
   * Clears only events and loc_events by dropping and recreating them; events_ef, locations and
   * favorites keep their rows.
   */
  public void dropDynamicTables()
  {
	  database.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_NAME);	
	  database.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.LOC_TABLE_NAME);
	  createDynamicTables();
  }
  
  private void createDynamicTables()
  {
	  database.execSQL(DatabaseHelper.createEventDBString(DatabaseHelper.TABLE_NAME));	 
	  database.execSQL(DatabaseHelper.LOC_DATABASE_CREATE);
  }

  /**
   * Maps each EventData field to its column and writes to tableName, which must be an event-shaped
   * table (events or events_ef). CONFLICT_REPLACE removes a row with the same _id first, so saving
   * nid 42 twice leaves one row holding the second values. Returns the new row id, or -1 when the
   * insert fails, for example on a null title.
   */
  public long saveEventData(EventData item, String tableName) {
	  ContentValues values = new ContentValues();
	  values.put(DatabaseHelper.COLUMN_NID, item.nid);
	  values.put(DatabaseHelper.COLUMN_TITLE, item.title);
	  values.put(DatabaseHelper.COLUMN_DESCRIPTION, item.description);
	  values.put(DatabaseHelper.COLUMN_NODE_RESIVISIONS_FORMAT, item.node_revisions_format);
	  values.put(DatabaseHelper.COLUMN_FROM_DATE, item.from_date);
	  values.put(DatabaseHelper.COLUMN_TO_DATE, item.to_date);
	  values.put(DatabaseHelper.COLUMN_NODE_TYPE, item.node_type);
	  values.put(DatabaseHelper.COLUMN_NODE_VID, item.node_vid);
	  values.put(DatabaseHelper.COLUMN_LOCATION_NID, item.location_nid);
	  values.put(DatabaseHelper.COLUMN_PHONE, item.phone);
	  values.put(DatabaseHelper.COLUMN_LINK, item.link);
	  values.put(DatabaseHelper.COLUMN_FEE, item.fee);
	  values.put(DatabaseHelper.COLUMN_FEATURED, item.featured);
	  values.put(DatabaseHelper.COLUMN_IMAGE_LOCATION, item.image_location);	  
	  values.put(DatabaseHelper.COLUMN_CITY, item.city);
	  values.put(DatabaseHelper.COLUMN_POSTAL_CODE, item.postal_code);
	  values.put(DatabaseHelper.COLUMN_PROVINCE, item.province);
	  values.put(DatabaseHelper.COLUMN_COUNTRY, item.country);
	  values.put(DatabaseHelper.COLUMN_STREET, item.street);
	  values.put(DatabaseHelper.COLUMN_ADDITIONAL, item.additional);
	  values.put(DatabaseHelper.COLUMN_IMAGE, item.image);
	  values.put(DatabaseHelper.COLUMN_FID, item.fid);
	  values.put(DatabaseHelper.COLUMN_LATITUDE, item.latitude);
	  values.put(DatabaseHelper.COLUMN_LONGITUDE, item.longitude);
	  values.put(DatabaseHelper.COLUMN_CATEGORY, item.category);
	  values.put(DatabaseHelper.COLUMN_TID, item.tid);
	  values.put(DatabaseHelper.COLUMN_SPECIAL, item.special);
	   
	  long insertId 
	      = database.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	  return insertId;
  }
	
  public void saveDataItemList(List<DataItem> dataList) 
  {
	  // Each item is cast to EventData, so a list holding another DataItem subtype throws
	  // ClassCastException.
	  for(DataItem item : dataList)
		  saveEventData((EventData)item, DatabaseHelper.TABLE_NAME);
  }

  public void saveDataItemList(List<DataItem> dataList, String tableName) 
  {
	  for(DataItem item : dataList)
		  saveEventData((EventData)item, tableName);
  }
  
  /**
   * Stores a category row in loc_events: nid becomes its _id and title its name. This is a plain
   * insert, so an _id already present makes it fail and return -1 without touching the existing
   * row; reloading the same ids needs the table cleared first, as dropDynamicTables does.
   */
  public long saveLocDataItem(EventData item)
  {
	  ContentValues values = new ContentValues();
	  values.put(DatabaseHelper.LOC_COLUMN_TID, item.nid);
	  values.put(DatabaseHelper.LOC_COLUMN_NAME, item.title);
	  values.put(DatabaseHelper.LOC_COLUMN_COUNT, item.count);
	  values.put(DatabaseHelper.LOC_COLUMN_VID, item.node_vid);	  
	  values.put(DatabaseHelper.LOC_COLUMN_PARENT, item.parentID);
	  values.put(DatabaseHelper.COLUMN_SPECIAL, item.special);
	  
	  long insertId = database.insert(DatabaseHelper.LOC_TABLE_NAME, null,	          values);
	  return insertId;
  }
  
  /**
   * Adds one favorites row with an _id chosen by SQLite; nid is not unique, so saving the same nid
   * twice gives two rows, and deleteFavorite later removes both.
   */
  public long saveFavorites(long nid,
						    String title,
						    int type,
						    String text1,
						    String text2,
						    String text3,
						    String catName)
  {
	  ContentValues values = new ContentValues();
	  values.put(DatabaseHelper.FAV_COLUMN_NID, nid);
	  values.put(DatabaseHelper.FAV_COLUMN_INFO_TYPE, type);
	  values.put(DatabaseHelper.FAV_COLUMN_TITLE, title);
	  values.put(DatabaseHelper.FAV_COLUMN_TEXT1, text1);
	  values.put(DatabaseHelper.FAV_COLUMN_TEXT2, text2);
	  values.put(DatabaseHelper.FAV_COLUMN_TEXT3, text3);
	  values.put(DatabaseHelper.FAV_COLUMN_CATEGORY_NAME, catName);
	  
	  long insertId = database.insert(DatabaseHelper.FAVORITES_TABLE_NAME, null,
			  values);
	  return insertId;
  }
  
  /**
   * Writes a location into the locations table keyed by item.nid, replacing any row with that id.
   * Some keys come from event constants (title, tid, description, phone, image) because those
   * strings equal the locations column names.
   */
  public long saveLoctionData(LocationData item) {
	  ContentValues values = new ContentValues();
	  values.put(DatabaseHelper.LOC_COLUMN_TID, item.nid);
	  values.put(DatabaseHelper.COLUMN_TITLE, item.title);
	  values.put(DatabaseHelper.COLUMN_TID, item.tid);
	  values.put(DatabaseHelper.LOC_COLUMN_TWITTER, item.twitter);
	  values.put(DatabaseHelper.LOC_COLUMN_CROSS_STREET, item.cross_street);
	  values.put(DatabaseHelper.LOC_COLUMN_FACEBOOK, item.facebook);
	  values.put(DatabaseHelper.LOC_COLUMN_SUNDAY, item.sunday);
	  values.put(DatabaseHelper.LOC_COLUMN_MONDAY, item.monday);
	  values.put(DatabaseHelper.LOC_COLUMN_TUESDAY, item.tuesday);
	  values.put(DatabaseHelper.LOC_COLUMN_WEDNESDAY, item.wednesday);
	  values.put(DatabaseHelper.LOC_COLUMN_THURSDAY, item.thursday);
	  values.put(DatabaseHelper.LOC_COLUMN_FRIDAY, item.friday);
	  values.put(DatabaseHelper.LOC_COLUMN_SATURDAY, item.saturday);
	  values.put(DatabaseHelper.LOC_COLUMN_MEETING, item.meeting_space);
	  values.put(DatabaseHelper.LOC_COLUMN_OPEN_TABLE, item.open_table_url);
	  values.put(DatabaseHelper.COLUMN_DESCRIPTION, item.description);
	  values.put(DatabaseHelper.LOC_COLUMN_CULTUREPASS, item.culturepass);
	  values.put(DatabaseHelper.LOC_COLUMN_CONSTITUENT, item.constituent_id);
	  values.put(DatabaseHelper.COLUMN_PHONE, item.phone);
	  values.put(DatabaseHelper.LOC_COLUMN_URL, item.url);
	  values.put(DatabaseHelper.COLUMN_IMAGE, item.image);
	  values.put(DatabaseHelper.LOC_COLUMN_FAX, item.fax);
	  values.put(DatabaseHelper.LOC_COLUMN_EMAIL, item.email);	  
	  values.put(DatabaseHelper.LOC_COLUMN_CITY, item.city);
	  values.put(DatabaseHelper.LOC_COLUMN_POSTAL_CODE, item.postal_code);
	  values.put(DatabaseHelper.LOC_COLUMN_PROVINCE, item.province);
	  values.put(DatabaseHelper.LOC_COLUMN_COUNTRY, item.country);
	  values.put(DatabaseHelper.LOC_COLUMN_STREET, item.street);
	  values.put(DatabaseHelper.LOC_COLUMN_ADDITIONAL, item.additional);
	  values.put(DatabaseHelper.COLUMN_IMAGE, item.image);	  
	  values.put(DatabaseHelper.LOC_COLUMN_LATITUDE, item.latitude);
	  values.put(DatabaseHelper.LOC_COLUMN_LONGITUDE, item.longitude);
	  values.put(DatabaseHelper.LOC_COLUMN_CATEGORY_NAME, item.categoryName);
	 
	  
	  long insertId = database.insertWithOnConflict(DatabaseHelper.LOCATIONS_TABLE_NAME, null,
	          values, SQLiteDatabase.CONFLICT_REPLACE);
	  return insertId;
}
/**
 * Looks up one location by _id; since _id is the key, at most one row matches, and null is
 * returned when none does.
 */
public LocationData getLocationData(long nid) {
	Cursor cursor = database.query(DatabaseHelper.LOCATIONS_TABLE_NAME, null,
			"_id=" + nid, null, null, null, null);
	LocationData locationData = null;
	cursor.moveToFirst();
	while (!cursor.isAfterLast()) {
		locationData = cursorToLocationData(cursor);
		cursor.moveToNext();
	}
	// make sure to close the cursor
	cursor.close();
	return locationData;
}
  public void saveLocDataItemList(List<DataItem> dataList) 
  {
	  for(DataItem item : dataList)
		  saveLocDataItem((EventData)item);
  }
  
  /**
   * Deletes only from the events table, matching the item's nid against _id.
   */
  public void deleteDataItem(EventData dataItem) {
		long id = dataItem.nid;
		database.delete(DatabaseHelper.TABLE_NAME, DatabaseHelper.COLUMN_NID
				+ " = " + id, null);
 }
  
  /**
   * Removes every favorites row with this nid and also the locations row whose _id equals it;
   * event tables are untouched.
   */
  public void deleteFavorite(long id) {
	
		database.delete(DatabaseHelper.FAVORITES_TABLE_NAME, 
						DatabaseHelper.FAV_COLUMN_NID + " = " + id, 
						null);
		database.delete(DatabaseHelper.LOCATIONS_TABLE_NAME,
				DatabaseHelper.LOC_COLUMN_TID + " = " + id, 
				null);
  }
  
  /**
   * Returns every column and row of favorites; the caller owns the cursor and must close it.
   */
  protected Cursor getFavoriteCursor()
	{
		return database.query(DatabaseHelper.FAVORITES_TABLE_NAME, 
				null,
				null, 
				null, 
				null, 
				null, 
				null);
	}
	
  
  protected Cursor getFavoriteCursor(long nid){
	  return database.query(DatabaseHelper.FAVORITES_TABLE_NAME, 
				null,
				DatabaseHelper.FAV_COLUMN_NID + "=" + nid, 
				null, 
				null, 
				null, 
				null);
  }
  
  /**
   * Picks the event query from a mode carried in orderBy. By default it shows rows with special=0,
   * grouped by groupBy with a catTotal column. "-special" switches to rows with special=1, and
   * "-all" keeps special=0; both drop grouping and counting and sort by from_date. Any other
   * orderBy goes to SQL as the sort clause. orderBy must not be null, since equals is called on
   * it. For example, "-special" with groupBy "category" runs special=1, no grouping, ordered by
   * from_date.
   */
  protected Cursor getAllDataCursor(String groupBy, 
		  							String orderBy)
  {
	  boolean countCategories = true;
	  String where = DatabaseHelper.COLUMN_SPECIAL + "=0";
	  
	  
	  if(orderBy.equals("-special")){
		  where = DatabaseHelper.COLUMN_SPECIAL + "=1";
		  orderBy = DatabaseHelper.COLUMN_FROM_DATE;
		  groupBy = null;
		  countCategories = false;
	  }else if(orderBy.equals("-all"))
	  {
		  countCategories = false;
		  groupBy = null;
		  orderBy = DatabaseHelper.COLUMN_FROM_DATE;
	  }
	  
	  return database.query(DatabaseHelper.TABLE_NAME, 
		      getAllColums(countCategories),
		      where, 
		      null, 
		      groupBy, 
		      null, 
		      orderBy);
  }
  

/**
 * Lists loc_events rows whose parent_id equals parentID, in the order given; the caller closes the
 * cursor.
 */
protected Cursor getLocAllDataCursor(int parentID, String orderBy)
{
	 return database.query(DatabaseHelper.LOC_TABLE_NAME, 
			 				allLocColumns,
			 				DatabaseHelper.LOC_COLUMN_PARENT 
			 				+ "=" + parentID, 
			 				null, 
			 				null, 
			 				null, 
			 				orderBy);
	  
}
  
  /**
   * Reads event rows with the catTotal column, so each returned item's count is filled. With a
   * null groupBy, the count aggregate folds the whole table into one row.
   */
  protected List<EventData> getAllDataItems(String groupBy, String orderBy) {
    List<EventData> events = new ArrayList<EventData>();

    Cursor cursor = database.query(DatabaseHelper.TABLE_NAME, 
	        getAllColums(true), 
	        null, 
	        null, 
	        groupBy, 
	        null, 
	        orderBy);

    // On an empty result moveToFirst leaves the cursor after the last row, so the loop is skipped
    // and an empty list comes back.
    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      EventData dataItem = cursorToEventData(cursor);
      events.add(dataItem);
      cursor.moveToNext();
    }
    // make sure to close the cursor
    cursor.close();
    return events;
  }
  
  /**
   * Runs the given where clause against dbName, an event-shaped table, and returns the last
   * matching row or null. The projection has no count, so count is left unset.
   */
  protected EventData getDataItem(String where, String dbName){
	  Cursor cursor = database.query(dbName, 
	        getAllColums(false), 
	        where,
	        null, 
	        null, 
	        null, 
	        null);
	  
	  EventData dataItem = null;
	  cursor.moveToFirst();
	  while (!cursor.isAfterLast()) {
		  dataItem = cursorToEventData(cursor);
	      cursor.moveToNext();
	  }
	  
	  cursor.close();
	  return dataItem;
  }
  
  /**
   * The category is bound as an argument rather than joined into the SQL, so its text needs no
   * quoting; the projection carries no count.
   */
  protected Cursor getCursorFromCategory(String category, String orderBy){
	  return  database.query(DatabaseHelper.TABLE_NAME, 
			        							getAllColums(false), 
			        							"category=?", 
			        							new String[] { String.valueOf(category) }, 
			        							null, 
			        							null, 
			        							orderBy);
  }
  
  /**
   * Same query as getCursorFromCategory, but read into a list and closed here.
   */
  protected List<EventData> getFromCategory(String category, String orderBy){
	  List<EventData> events = new ArrayList<EventData>();
	    Cursor cursor = database.query(DatabaseHelper.TABLE_NAME, 
	        getAllColums(false), 
	        "category=?", 
	        new String[] { String.valueOf(category) }, 
	        null, 
	        null, 
	        orderBy);

	    cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
	      EventData dataItem = cursorToEventData(cursor);
	      events.add(dataItem);
	      cursor.moveToNext();
	    }
	    // make sure to close the cursor
	    cursor.close();
	    return events;
  }
  
 
  /**
   * Reads columns by position to match allColumns, except special, which is found by name. Index
   * 27 holds the count only when the projection built most recently added catTotal, so this must
   * run on rows from that projection.
   */
  private EventData cursorToEventData(Cursor cursor) {
	
	  EventData eventData = new EventData();
	  eventData.nid = cursor.getLong(0);
	  eventData.title = cursor.getString(1);
	  eventData.description = cursor.getString(2);
	  eventData.node_revisions_format = cursor.getString(3);
	  eventData.from_date = cursor.getString(4);
	  eventData.to_date = cursor.getString(5);
	  eventData.node_type = cursor.getString(6);
	  eventData.node_vid = cursor.getString(7);
	  eventData.location_nid = cursor.getString(8);
	  eventData.phone = cursor.getString(9);
	  eventData.link = cursor.getString(10);	 
	  eventData.fee = cursor.getString(11);
	  eventData.featured = cursor.getString(12);
	  eventData.image_location = cursor.getString(13);
	  eventData.city = cursor.getString(14);
	  eventData.postal_code = cursor.getString(15);
	  eventData.province = cursor.getString(16);
	  eventData.country = cursor.getString(17);
	  eventData.street = cursor.getString(18);
	  eventData.additional = cursor.getString(19);
	  eventData.image = cursor.getString(20);
	  eventData.fid = cursor.getString(21);
	  eventData.latitude = cursor.getString(22);
	  eventData.longitude = cursor.getString(23);	
	  eventData.category = cursor.getString(24);
	  eventData.tid = cursor.getString(25);
	  eventData.special = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.COLUMN_SPECIAL));

	  if(useCategoryCount){
		  eventData.count = (int)cursor.getLong(27);
	  }
	  
	  return eventData;

 }
 
 /**
  * Reads a select-all cursor by position, so it depends on the column order of
  * LOCATIONS_DATABASE_CREATE. changed (1) and tid (3) are skipped, and index 28 is location_zip,
  * stored in postal_code. node_type is set by hand because the table has no such column.
  */
 private LocationData cursorToLocationData(Cursor cursor) {
	  LocationData locationData = new LocationData();
	  locationData.node_type = "location";
	  locationData.nid = cursor.getLong(0);
	  locationData.title = cursor.getString(2);
	  locationData.twitter = cursor.getString(4);
	  locationData.cross_street = cursor.getString(5);
	  locationData.facebook = cursor.getString(6);
	  locationData.sunday = cursor.getString(7);
	  locationData.monday = cursor.getString(8);
	  locationData.tuesday = cursor.getString(9);
	  locationData.wednesday = cursor.getString(10);
	  locationData.thursday = cursor.getString(11);
	  locationData.friday = cursor.getString(12);
	  locationData.saturday = cursor.getString(13);	 
	  locationData.meeting_space = cursor.getString(14);
	  locationData.open_table_url = cursor.getString(15);
	  locationData.description = cursor.getString(16);
	  locationData.culturepass = cursor.getString(17);
	  locationData.constituent_id = cursor.getString(18);
	  locationData.phone = cursor.getString(19);
	  locationData.url = cursor.getString(20);
	  locationData.image = cursor.getString(21);
	  locationData.fax = cursor.getString(22);
	  locationData.email = cursor.getString(23);
	  locationData.street = cursor.getString(24);
	  locationData.additional = cursor.getString(25);
	  locationData.city = cursor.getString(26);
	  locationData.province = cursor.getString(27);
	  locationData.postal_code = cursor.getString(28);	  
	  locationData.country = cursor.getString(29);
	  locationData.latitude = cursor.getString(30);
	  locationData.longitude = cursor.getString(31);
	  locationData.categoryName = cursor.getString(32);
	  
	  return locationData;

}
}
