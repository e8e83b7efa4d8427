package com.torrinia.downtownnyc.database;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.torrinia.downtownnyc.AppRun;
import com.torrinia.downtownnyc.network.EventData;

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

		Cursor all = source.getAllDataCursor("category", "-all");
		assertEquals(3, all.getCount());
		assertEquals(-1, all.getColumnIndex("catTotal"));
		all.moveToFirst();
		assertEquals("Band", all.getString(all.getColumnIndex("title")));
		all.close();

		Cursor special = source.getAllDataCursor("category", "-special");
		assertEquals(1, special.getCount());
		special.moveToFirst();
		assertEquals("Tree", special.getString(special.getColumnIndex("title")));
		special.close();

		Cursor categories = source.getAllDataCursor("category", "category");
		assertEquals(2, categories.getCount());
		categories.moveToLast();
		assertEquals("Music", categories.getString(categories.getColumnIndex("category")));
		assertEquals(2, categories.getInt(categories.getColumnIndex("catTotal")));
		categories.close();
	}

	@Test
	public void aRepeatedNidReplacesItsRow() {
		source.saveEventData(event(1, "Jazz", "Music", 0, "2027-01-15 19:30:00"), "events");
		source.saveEventData(event(1, "Jazz Night", "Music", 0, "2027-01-15 19:30:00"), "events");
		assertEquals("Jazz Night", source.getDataItem("_id='1'", "events").title);
		assertEquals(1, source.getAllDataCursor("category", "-all").getCount());
	}

	@Test
	public void localStorageCachesOnlyCountsAboveZero() {
		LocalStorage storage = LocalStorage.getInstance();
		storage.open(RuntimeEnvironment.getApplication());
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
}
