/*
 * Each test builds location data on the inherited run field: categories, places tied to them by
 * terms and tid, one event and one picture file. It then opens Where to Go from the loaded What to
 * Do screen through openWhereToGo. Taps move down through categories, subcategories, places and
 * place detail, and back walks up by count, with rows read as joined text.
 */
package com.torrinia.downtownnyc;

import static com.torrinia.downtownnyc.AppRun.click;
import static com.torrinia.downtownnyc.AppRun.clickRow;
import static com.torrinia.downtownnyc.AppRun.list;
import static com.torrinia.downtownnyc.AppRun.row;
import static com.torrinia.downtownnyc.AppRun.text;
import static com.torrinia.downtownnyc.AppRun.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.torrinia.downtownnyc.database.LocalStorage;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Where to Go, place detail and the Downtown Connection, run from the app's start against the
 * feed server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WhereToGoTest extends AppTestBase {

	@Before
	public void setUp() throws Exception {
		// A category's count is the number of places whose terms list its id, giving Dining 3,
		// Museums 2 and Tours 1; a subcategory's count goes by tid instead.
		run
				.event("nid", "101", "title", "Jazz Night", "category", "Music", "from_date", "2027-01-15T19:30:00")
				.category("10", "Dining", "11", "Restaurants", "12", "Cafes")
				.category("20", "Museums")
				.category("324", "Tours", "325", "Walking", "326", "Boat")
				.place("terms", "10,11", "nid", "503", "tid", "11", "title", "Stone Bistro", "url", "", "category", "Dining")
				.place("terms", "10,11", "nid", "501", "tid", "11", "title", "Harbor Grill", "description", "<p>Seafood grill.</p>",
						"phone", "212-555-0101", "url", "www.harborgrill.example", "image", "http://www.citycenter.example/grill.png",
						"monday", "11am|10pm", "tuesday", "11am|10pm", "wednesday", "11am|10pm", "thursday", "11am|10pm",
						"friday", "11am|11pm", "saturday", "10am|11pm", "location_street", "5 Pier Road", "location_city", "New York",
						"location_province", "NY", "location_zip", "10004", "location_latitude", "40.70", "location_longitude", "-74.01")
				.place("terms", "10,12", "nid", "502", "tid", "12", "title", "Bean Cafe", "culturepass", "<p>A free pastry.</p>", "url", "")
				.place("terms", "20", "nid", "504", "tid", "20", "title", "Map Museum", "constituent_id", "7001", "url", "")
				.place("terms", "20", "nid", "506", "title", "No Term Gallery", "url", "")
				.place("terms", "324", "nid", "507", "tid", "324", "title", "Harbor Tour", "url", "")
				.picture("grill.png")
				.startServer();
	}

	private static WhereToGoActivity openWhereToGo() {
		WhatToDoActivity whatToDo = AppRun.launchLoaded();
		return AppRun.tab(whatToDo, 1, WhereToGoActivity.class);
	}

	@Test
	public void categoriesLeadToSubcategoriesOrPlaces() {
		WhereToGoActivity whereToGo = openWhereToGo();
		ListView list = list(whereToGo);
		assertEquals("Where to Go", title(whereToGo));
		assertEquals("DINING (3)", row(list, 1));
		assertEquals("MUSEUMS (2)", row(list, 2));
		assertEquals("TOURS (1)", row(list, 3));
		// a tap on the header outside READ MORE is not taken as a row
		assertFalse(list.getAdapter().isEnabled(0));
		View tours = list.getAdapter().getView(3, null, list);
		// Tours hides its icon, so reusing that row for DINING must show the icon again.
		assertEquals(View.GONE, tours.findViewById(R.id.itemIcon).getVisibility());
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, tours, list).findViewById(R.id.itemIcon).getVisibility());

		clickRow(list, 1);
		assertEquals("Dining", title(whereToGo));
		// a rotation keeps the screen, its taps and its way back
		whereToGo = AppRun.recreate(whereToGo);
		assertEquals("Dining", title(whereToGo));
		// Subcategories are sorted by name and counted by tid: two places fall under 11 and one
		// under 12.
		assertEquals("CAFES (1)", row(list(whereToGo), 0));
		assertEquals("RESTAURANTS (2)", row(list(whereToGo), 1));
		clickRow(list(whereToGo), 1);
		assertEquals("Restaurants", title(whereToGo));
		// Places arrive only after a fetch, so the rows are awaited; they sort by title.
		AppRun.waitForRows(list(whereToGo), 2);
		assertTrue(row(list(whereToGo), 0).startsWith("Harbor Grill"));
		assertTrue(row(list(whereToGo), 1).startsWith("Stone Bistro"));

		AppRun.back(whereToGo, 2);
		clickRow(list(whereToGo), 3);
		// Tours goes straight to its places, although the feed gives it subcategories.
		assertEquals("Tours", title(whereToGo));
		AppRun.waitForRows(list(whereToGo), 1);
		assertTrue(row(list(whereToGo), 0).startsWith("Harbor Tour"));

		AppRun.back(whereToGo, 1);
		clickRow(list(whereToGo), 2);
		AppRun.waitForRows(list(whereToGo), 2);
		// No Term Gallery has no tid, and opening it yields the error dialog.
		assertTrue(row(list(whereToGo), 1).startsWith("No Term Gallery"));
		clickRow(list(whereToGo), 1);
		assertEquals("Error retrieving detail for this location.", AppRun.dialogTitle());

		// kept: the same list comes back without the server
		run.stopServer();
		AppRun.back(whereToGo, 1);
		clickRow(list(whereToGo), 2);
		// Map Museum and No Term Gallery come back from the kept list, with no fetch.
		assertEquals(2, list(whereToGo).getCount());
		assertTrue(row(list(whereToGo), 0).startsWith("Map Museum"));
	}

	@Test
	public void placeDetailShowsThePlaceAndActsOnIt() {
		final WhereToGoActivity whereToGo = openWhereToGo();
		// Row 1 is Dining, then row 1 of its subcategories is Restaurants, whose first place is
		// Harbor Grill.
		clickRow(list(whereToGo), 1);
		clickRow(list(whereToGo), 1);
		AppRun.waitForRows(list(whereToGo), 2);
		clickRow(list(whereToGo), 0);

		assertEquals("Harbor Grill", title(whereToGo));
		assertEquals("5 Pier Road", text(whereToGo, R.id.itemStreet));
		assertEquals("New York, NY 10004", text(whereToGo, R.id.itemCityState));
		assertEquals("212-555-0101", text(whereToGo, R.id.itemPhone));
		// Each day's open|close pair becomes "Day: open - close", one line per day present; Sunday
		// is not fed, so it is left out.
		assertEquals("Monday: 11am - 10pm\nTuesday: 11am - 10pm\nWednesday: 11am - 10pm\nThursday: 11am - 10pm"
				+ "\nFriday: 11am - 11pm\nSaturday: 10am - 11pm", text(whereToGo, R.id.itemSchedule));
		assertEquals("Seafood grill.", text(whereToGo, R.id.itemDesc).trim());
		// With no culturepass, the culture section is hidden.
		assertEquals(View.GONE, whereToGo.findViewById(R.id.itemCulture).getVisibility());
		assertNotNull(((ImageView) whereToGo.findViewById(R.id.itemIcon)).getDrawable());
		// the place's own image is its picture
		AppRun.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return ((ImageView) whereToGo.findViewById(R.id.itemPic)).getDrawable() != null;
			}
		});

		click(whereToGo, R.id.bt_favorite);
		assertEquals("FAVORITED", text(whereToGo, R.id.bt_favorite));
		// Favoriting stores the place where getLocationData can read it back by nid.
		assertEquals("Harbor Grill", LocalStorage.getInstance().getLocationData(501).title);
		click(whereToGo, R.id.bt_web);
		// The bare www address gets an http scheme before it is opened.
		assertEquals("http://www.harborgrill.example", shadowOf(whereToGo).getNextStartedActivity().getDataString());
		click(whereToGo, R.id.bt_location);
		assertEquals("geo:40.70,-74.01?q=40.70,-74.01", shadowOf(whereToGo).getNextStartedActivity().getDataString());
		click(whereToGo, R.id.titleBarShare);
		Intent share = shadowOf(whereToGo).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://www.citycenter.example/node/501", share.getStringExtra(Intent.EXTRA_TEXT));

		// a new process finds the place LocalStorage stored
		LocalStorage.instance = null;
		// Pausing and resuming makes the activity reload with LocalStorage cleared, so the title
		// must come from the database.
		AppRun.controllers.get(whereToGo).pause().resume();
		AppRun.idle();
		assertEquals("Harbor Grill", title(whereToGo));

		// Going back leads to Dining, whose row 0 is Cafes, and Bean Cafe is its one place.
		AppRun.back(whereToGo, 2);
		clickRow(list(whereToGo), 0);
		AppRun.waitForRows(list(whereToGo), 1);
		clickRow(list(whereToGo), 0);
		assertEquals("Bean Cafe", title(whereToGo));
		// Bean Cafe has no day fields and an empty url, so the schedule and web button show their
		// fallbacks while its culturepass text is shown.
		assertEquals("No information available", text(whereToGo, R.id.itemSchedule));
		assertEquals("A free pastry.", text(whereToGo, R.id.itemCulture).trim());
		assertEquals("NO WEBSITE", text(whereToGo, R.id.bt_web));
	}

	@Test
	public void readMoreOpensTheDowntownConnection() {
		WhereToGoActivity whereToGo = openWhereToGo();
		// READ MORE on header row 0 starts DowntownConnectionActivity, which follow then opens.
		AppRun.readMore(whereToGo, 0);
		DowntownConnectionActivity connection = AppRun.follow(whereToGo, DowntownConnectionActivity.class);
		assertEquals("Downtown Connect...", title(connection));
		// The web view is checked against the string resource it was loaded with, read from the
		// shadow's last loaded data.
		String shown = shadowOf((WebView) connection.findViewById(R.id.webview)).getLastLoadData().data;
		assertEquals(connection.getString(R.string.downtown_connection_desc), shown);
	}
}
