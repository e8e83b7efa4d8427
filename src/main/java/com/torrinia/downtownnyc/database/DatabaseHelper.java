/*
 * Defines the SQLite schema for the app's local store and opens the events.db file through the
 * platform's SQLiteOpenHelper. The schema is a set of table-name and column-name constants plus
 * the CREATE TABLE statements built from them. The platform calls onCreate when the file has no
 * schema and onUpgrade when DATABASE_VERSION rises above the stored version; onUpgrade drops every
 * table and calls onCreate, so an upgrade leaves all tables empty. The two event tables share one
 * schema from createEventDBString, while the category, location and favorites tables each have a
 * fixed string. Other code reads and writes by the constants, so each must stay equal to the name
 * inside these strings.
 */
package com.torrinia.downtownnyc.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
		
	/**
	 * Main event table; the data source's dropDynamicTables rebuilds it, while events_ef is
	 * cleared only by an upgrade.
	 */
	public static final String TABLE_NAME = "events";
	public static final String EF_TABLE_NAME = "events_ef";
	public static final String LOC_TABLE_NAME = "loc_events";
	public static final String LOCATIONS_TABLE_NAME = "locations";
	public static final String FAVORITES_TABLE_NAME = "favorites";
	
	/**
	 * Event primary key; the name _id is the column the platform's cursor adapters require, and it
	 * holds the item's own nid.
	 */
	public static final String COLUMN_NID = "_id";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_DESCRIPTION = "description";
	public static final String COLUMN_NODE_RESIVISIONS_FORMAT = "node_revisions_format";
	public static final String COLUMN_FROM_DATE = "from_date";
	public static final String COLUMN_TO_DATE = "to_date";
	public static final String COLUMN_NODE_TYPE = "node_type";
	public static final String COLUMN_NODE_VID = "node_vid";
	public static final String COLUMN_LOCATION_NID = "location_nid";
	public static final String COLUMN_PHONE = "phone";
	public static final String COLUMN_LINK = "link";
	public static final String COLUMN_FEE = "fee";
	public static final String COLUMN_FEATURED = "featured";
	public static final String COLUMN_IMAGE_LOCATION = "image_location";
	public static final String COLUMN_CITY = "city";
	public static final String COLUMN_POSTAL_CODE = "postal_code";
	public static final String COLUMN_PROVINCE = "province";
	public static final String COLUMN_COUNTRY = "country";
	public static final String COLUMN_STREET = "street";
	public static final String COLUMN_ADDITIONAL = "additional";
	public static final String COLUMN_IMAGE = "image";
	public static final String COLUMN_FID = "fid";
	public static final String COLUMN_LATITUDE = "latitude";
	public static final String COLUMN_LONGITUDE = "longitude";
	public static final String COLUMN_CATEGORY = "category";
	public static final String COLUMN_TID = "tid";
	public static final String COLUMN_SPECIAL = "special";
	public static final String COLUMN_URL = "url"; //not being saved to database yet
	
	/**
	 * Same string as COLUMN_NID: in loc_events and locations the key column also holds the item's
	 * own id, which lookups and deletes match on.
	 */
	public static final String LOC_COLUMN_TID = "_id";
	public static final String LOC_COLUMN_NAME = "name";
	public static final String LOC_COLUMN_COUNT = "count";
	public static final String LOC_COLUMN_VID = "vid";
	public static final String LOC_COLUMN_PARENT = "parent_id";
	
	
	/**
	 * Columns of the locations table; some strings equal event column names (phone, url), so
	 * either constant reaches the same column there.
	 */
	public static final String LOC_COLUMN_CHANGED = "changed";
	public static final String LOC_COLUMN_TWITTER = "twitter";
	public static final String LOC_COLUMN_CROSS_STREET = "cross_street";
	public static final String LOC_COLUMN_FACEBOOK = "facebook";
	public static final String LOC_COLUMN_SUNDAY = "sunday";
	public static final String LOC_COLUMN_MONDAY = "monday";
	public static final String LOC_COLUMN_TUESDAY = "tuesday";
	public static final String LOC_COLUMN_WEDNESDAY = "wednesday";
	public static final String LOC_COLUMN_THURSDAY = "thursday";
	public static final String LOC_COLUMN_FRIDAY = "friday";
	public static final String LOC_COLUMN_SATURDAY = "saturday";
	public static final String LOC_COLUMN_MEETING = "meeting_space";
	public static final String LOC_COLUMN_OPEN_TABLE = "open_table_url";
	public static final String LOC_COLUMN_CULTUREPASS = "culturepass";
	public static final String LOC_COLUMN_CONSTITUENT = "constituent_id";
	public static final String LOC_COLUMN_PHONE = "phone";
	public static final String LOC_COLUMN_URL = "url";
	public static final String LOC_COLUMN_FAX = "fax";
	public static final String LOC_COLUMN_EMAIL = "email";
	/**
	 * Address columns carry a location_ prefix in the locations table, so these cannot be swapped
	 * with the event address constants.
	 */
	public static final String LOC_COLUMN_STREET = "location_street";
	public static final String LOC_COLUMN_ADDITIONAL = "location_additional";
	public static final String LOC_COLUMN_CITY = "location_city";
	public static final String LOC_COLUMN_PROVINCE = "location_province";
	public static final String LOC_COLUMN_POSTAL_CODE = "location_zip";
	public static final String LOC_COLUMN_COUNTRY = "location_country";
	public static final String LOC_COLUMN_LATITUDE = "location_latitude";
	public static final String LOC_COLUMN_LONGITUDE = "location_longitude";
	/**
	 * Same string as COLUMN_CATEGORY.
	 */
	public static final String LOC_COLUMN_CATEGORY_NAME = "category";

	/**
	 * Favorites columns; nid is an ordinary column, not the key, so one nid can appear in several
	 * rows.
	 */
	public static final String FAV_COLUMN_NID = "nid";
	public static final String FAV_COLUMN_INFO_TYPE = "info_type";
	public static final String FAV_COLUMN_TITLE = "title";
	public static final String FAV_COLUMN_TEXT1 = "text1";
	public static final String FAV_COLUMN_TEXT2 = "text2";
	public static final String FAV_COLUMN_TEXT3 = "text3";
	public static final String FAV_COLUMN_CATEGORY_NAME = "categoryName";
	
	
	private static final String DATABASE_NAME = "events.db";
	/**
	 * Raising this makes the platform run onUpgrade on the next open, which discards every stored
	 * row.
	 */
	private static final int DATABASE_VERSION = 1;
	
	
	/**
	 * Builds the CREATE TABLE statement for an event-shaped table so that events and events_ef get
	 * identical columns. Only _id, title and special declare a type; SQLite accepts untyped
	 * columns and stores each value with its own type. _id as integer primary key is the rowid, so
	 * a second row with the same id conflicts, and title not null rejects a row without a title.
	 */
	public static String createEventDBString(String tableName) {
	
		String dbString = "create table " + tableName 
				+ "(_id integer primary key," 
				+ "title text not null," 
				+ "description," 
				+ "node_revisions_format," 
				+ "from_date," 
				+ "to_date,"
				+ "node_type," 
				+ "node_vid," 
				+ "location_nid," 
				+ "phone," 
				+ "link,"
				+ "fee," 
				+ "featured," 
				+ "image_location," 
				+ "city,"
				+ "postal_code," 
				+ "province," 
				+ "country," 
				+ "street,"
				+ "additional," 
				+ "image," 
				+ "fid," 
				+ "latitude,"
				+ "longitude," 
				+ "category," 
				+ "tid," 
				+ "special interger default 0" 
				+ ")";
		
		return dbString;
	}	
	
	/**
	 * Category table; the data source lists its rows by matching parent_id, and special falls back
	 * to 0 when an insert omits it.
	 */
	public static final String LOC_DATABASE_CREATE = "create table " + LOC_TABLE_NAME
			+ "(_id integer primary key,"
			+ "name text not null,"
			+ "vid," 
			+ "count,"
			+ "parent_id," 
			+ "special integer default 0" 
			+ ")";
	
	/**
	 * Location detail table; cursorToLocationData reads a select-all query by position, so this
	 * column order is its contract and a column added or moved here shifts every later index.
	 */
	public static final String LOCATIONS_DATABASE_CREATE 
			= "create table " + LOCATIONS_TABLE_NAME
			+ "(_id integer primary key,"
			+ "changed," 
			+ "title," 
			+ "tid," 
			+ "twitter,"
			+ "cross_street," 
			+ "facebook," 
			+ "sunday,"
			+ "monday," 
			+ "tuesday," 
			+ "wednesday,"
			+ "thursday," 
			+ "friday," 
			+ "saturday,"
			+ "meeting_space," 
			+ "open_table_url," 
			+ "description,"
			+ "culturepass," 
			+ "constituent_id," 
			+ "phone,"
			+ "url," 
			+ "image," 
			+ "fax,"
			+ "email," 
			+ "location_street," 
			+ "location_additional,"
			+ "location_city," 
			+ "location_province," 
			+ "location_zip,"
			+ "location_country," 
			+ "location_latitude," 
			+ "location_longitude,"
			+ "category"
			+ ")";
	
	/**
	 * Favorites table; the data source never sets _id, so SQLite assigns it, and the three text
	 * columns fall back to an empty string when an insert omits them.
	 */
	public static final String FAVORITES_DATABASE_CREATE
			= "create table " + FAVORITES_TABLE_NAME
			+ "(_id integer primary key,"
			+ "nid," 
			+ "title," 
			+ "info_type integer,"
			+ "text1 TEXT DEFAULT '',"
			+ "text2 TEXT DEFAULT '',"
			+ "text3 TEXT DEFAULT '',"
			+ "categoryName"
			+ ")";

	/**
	 * Null selects the default cursor factory; the file is not opened until the first
	 * getWritableDatabase call.
	 */
	public DatabaseHelper(Context context) {
	    super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
   @Override
   public void onCreate(SQLiteDatabase database) {
      database.execSQL(createEventDBString(TABLE_NAME));
      database.execSQL(createEventDBString(EF_TABLE_NAME));
      database.execSQL(LOC_DATABASE_CREATE);
      database.execSQL(LOCATIONS_DATABASE_CREATE);
      database.execSQL(FAVORITES_DATABASE_CREATE);
     
   }

	@Override
   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    // All five tables are dropped and rebuilt, so every event, location and favorite is lost;
	    // IF EXISTS keeps a drop from failing on a table the old file never had.
	    Log.w(DatabaseHelper.class.getName(),
	            "Upgrading database from version " 
	    		+ oldVersion 
	    		+ " to " + newVersion
	            + ", which will destroy all old data");
	    db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
	    db.execSQL("DROP TABLE IF EXISTS " + EF_TABLE_NAME);
	    db.execSQL("DROP TABLE IF EXISTS " + LOC_TABLE_NAME);
	    db.execSQL("DROP TABLE IF EXISTS " + LOCATIONS_TABLE_NAME);
	    db.execSQL("DROP TABLE IF EXISTS " + FAVORITES_TABLE_NAME);
	    onCreate(db);
	}
}
