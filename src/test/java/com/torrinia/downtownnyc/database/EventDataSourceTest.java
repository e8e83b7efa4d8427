/*
 * Exercises EventDataSource against a freshly reset app database, along with LocalStorage's cached
 * event counts and kept sub-lists. setUp resets the app through AppRun and opens a new source
 * before each test. The event helper builds a minimal EventData for saveEventData.
 */
package com.torrinia.downtownnyc.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.database.Cursor;

import com.torrinia.downtownnyc.AppRun;
import com.torrinia.downtownnyc.network.DataItem;
import com.torrinia.downtownnyc.network.EventData;
import com.torrinia.downtownnyc.network.LocationData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventDataSourceTest {

	private EventDataSource source;

	@Before
	public void setUp() throws Exception {
		AppRun.resetApp();
		source = new EventDataSource(RuntimeEnvironment.getApplication());
		source.open();
	}

	static EventData event(long nid, String title, String category, int special, String from) {
		EventData event = new EventData();
		event.nid = nid;
		event.title = title;
		event.category = category;
		event.special = special;
		event.from_date = from;
		return event;
	}

	@Test
	public void modesSplitOrdinaryFromSpecialEventsAndCountCategories() {
		source.saveEventData(event(1, "Jazz", "Music", 0, "2027-01-15 19:30:00"), "events");
		source.saveEventData(event(2, "Walk", "Art", 0, "2027-02-20 18:00:00"), "events");
		source.saveEventData(event(3, "Band", "Music", 0, "2027-01-09 12:00:00"), "events");
		source.saveEventData(event(4, "Tree", "Holiday", 1, "2027-12-01 17:00:00"), "events");

		// The -all mode keeps only events with special 0, ordered by start, so Band comes first,
		// and it carries no catTotal column.
		Cursor all = source.getAllDataCursor("category", "-all");
		assertEquals(3, all.getCount());
		assertEquals(-1, all.getColumnIndex("catTotal"));
		all.moveToFirst();
		assertEquals("Band", all.getString(all.getColumnIndex("title")));
		all.close();

		// The -special mode keeps only the special event.
		Cursor special = source.getAllDataCursor("category", "-special");
		assertEquals(1, special.getCount());
		special.moveToFirst();
		assertEquals("Tree", special.getString(special.getColumnIndex("title")));
		special.close();

		// Any other mode groups ordinary events by that column with a catTotal count: Art 1 and
		// Music 2, with Holiday left out as special, and Music is the last group.
		Cursor categories = source.getAllDataCursor("category", "category");
		assertEquals(2, categories.getCount());
		categories.moveToLast();
		assertEquals("Music", categories.getString(categories.getColumnIndex("category")));
		assertEquals(2, categories.getInt(categories.getColumnIndex("catTotal")));
		categories.close();
		// The item list built from the same query holds Music's count at index 2.
		assertEquals(2, source.getAllDataItems("category", "category").get(2).count);
	}

	@Test
	public void anUpgradeRebuildsEveryTable() {
		source.saveEventData(event(1, "Jazz", "Music", 0, "2027-01-15 19:30:00"), "events_ef");
		DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
		// Calling onUpgrade on a second helper rebuilds the tables the open source reads, so the
		// row saved in events_ef is gone.
		helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
		assertNull(source.getDataItem("_id='1'", "events_ef"));
	}

	@Test
	public void aRepeatedNidReplacesItsRow() {
		// Rows are keyed by nid as _id, so the second save replaces the first and the count stays
		// 1.
		source.saveEventData(event(1, "Jazz", "Music", 0, "2027-01-15 19:30:00"), "events");
		source.saveEventData(event(1, "Jazz Night", "Music", 0, "2027-01-15 19:30:00"), "events");
		assertEquals("Jazz Night", source.getDataItem("_id='1'", "events").title);
		assertEquals(1, source.getAllDataCursor("category", "-all").getCount());
	}

	@Test
	public void localStorageCachesOnlyCountsAboveZero() {
		LocalStorage storage = LocalStorage.getInstance();
		storage.open(RuntimeEnvironment.getApplication());
		// A count of 0 is not kept, so after one save the next call counts again and gets 1. That
		// 1 is kept, so further saves leave it at 1 until resetCachedCounts, after which both
		// ordinary events are counted.
		assertEquals(0, storage.getCachedEventCount());
		storage.saveEventItem(event(1, "Jazz", "Music", 0, "2027-01-15 19:30:00"), "events");
		assertEquals(1, storage.getCachedEventCount());
		storage.saveEventItem(event(2, "Walk", "Art", 0, "2027-02-20 18:00:00"), "events");
		storage.saveEventItem(event(3, "Tree", "Holiday", 1, "2027-12-01 17:00:00"), "events");
		assertEquals(1, storage.getCachedEventCount());
		assertEquals(1, storage.getCachedSpecialEventCount());
		storage.resetCachedCounts();
		assertEquals(2, storage.getCachedEventCount());
	}

	@Test
	public void locationRowsAndPlacesReadBackByPosition() {
		// Location categories are saved as EventData with a parentID, and Dining has none set.
		EventData dining = event(10, "Dining", null, 0, null);
		EventData cafes = event(12, "Cafes", null, 0, null);
		cafes.parentID = 10;
		EventData restaurants = event(11, "Restaurants", null, 0, null);
		restaurants.parentID = 10;
		source.saveLocDataItem(dining);
		source.saveLocDataItem(restaurants);
		source.saveLocDataItem(cafes);
		// Children of 10 come back sorted by name, so Cafes precedes Restaurants and Dining itself
		// is not included.
		Cursor subcategories = source.getLocAllDataCursor(10, "name");
		assertEquals(2, subcategories.getCount());
		subcategories.moveToFirst();
		assertEquals("Cafes", subcategories.getString(subcategories.getColumnIndex("name")));
		subcategories.close();

		LocationData place = new LocationData();
		place.nid = 501;
		place.title = "Harbor Grill";
		place.saturday = "10am|11pm";
		place.culturepass = "A free pastry";
		place.phone = "212-555-0101";
		place.url = "www.harborgrill.example";
		place.street = "5 Pier Road";
		place.city = "New York";
		place.province = "NY";
		place.postal_code = "10004";
		place.latitude = "40.70";
		place.longitude = "-74.01";
		place.categoryName = "Dining";
		source.saveLoctionData(place);
		// Each saved field is read back unchanged by nid.
		LocationData back = source.getLocationData(501);
		assertEquals("Harbor Grill", back.title);
		assertEquals("10am|11pm", back.saturday);
		assertEquals("A free pastry", back.culturepass);
		assertEquals("212-555-0101", back.phone);
		assertEquals("www.harborgrill.example", back.url);
		assertEquals("5 Pier Road", back.street);
		assertEquals("New York", back.city);
		assertEquals("NY", back.province);
		assertEquals("10004", back.postal_code);
		assertEquals("40.70", back.latitude);
		assertEquals("-74.01", back.longitude);
		assertEquals("Dining", back.categoryName);
	}

	@Test
	public void theKeptSubListNeedsBothIds() {
		List<DataItem> places = new ArrayList<DataItem>();
		LocalStorage.getInstance().saveLocationSub(10, 11, places);
		// The list is kept under both the parent and the child id: the same instance returns for
		// 10 and 11, and a match on either id alone gives null.
		assertSame(places, LocalStorage.getInstance().getSavedLocationSubList(10, 11));
		assertNull(LocalStorage.getInstance().getSavedLocationSubList(10, 12));
		assertNull(LocalStorage.getInstance().getSavedLocationSubList(11, 11));
	}
}
