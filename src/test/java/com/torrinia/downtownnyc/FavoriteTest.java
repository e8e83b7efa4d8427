/*
 * Exercises My Favorites from saving an event and a place on their detail screens to listing,
 * opening, sharing and deleting them, then calls LocalStorage's favorites methods directly. setUp
 * seeds a featured event, a Dining category and one place in it before starting the server. The
 * first test moves only by tab clicks and list taps, so each step depends on the ones before it.
 * The other two tests write favorites straight into LocalStorage.
 */
package com.torrinia.downtownnyc;

import static com.torrinia.downtownnyc.AppRun.click;
import static com.torrinia.downtownnyc.AppRun.clickRow;
import static com.torrinia.downtownnyc.AppRun.dialogTitle;
import static com.torrinia.downtownnyc.AppRun.list;
import static com.torrinia.downtownnyc.AppRun.row;
import static com.torrinia.downtownnyc.AppRun.tab;
import static com.torrinia.downtownnyc.AppRun.text;
import static com.torrinia.downtownnyc.AppRun.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.torrinia.downtownnyc.database.LocalStorage;
import com.torrinia.downtownnyc.network.LocationData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * My Favorites, run from the app's start against the feed server stand-in; then the favorites
 * table.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoriteTest extends AppTestBase {

	@Before
	public void setUp() throws Exception {
		// The description holds HTML; the favorite row later shows it as the plain text Live jazz.
		run.event("nid", "101", "title", "Jazz Night", "description", "<b>Live</b> jazz", "featured", "1", "category", "Music",
						"from_date", "2027-01-15T19:30:00", "to_date", "2027-01-15T21:00:00")
				.category("20", "Dining")
				.place("terms", "20", "nid", "501", "tid", "20", "title", "Harbor Grill", "location_street", "5 Pier Road",
						"phone", "212-555-0101", "url", "www.harborgrill.example", "category", "Dining")
				.startServer();
	}

	@Test
	public void favoritesShowSavedItemsOpenThemAndRemoveThem() {
		WhatToDoActivity whatToDo = AppRun.launchLoaded();
		FavoriteActivity favorites = tab(whatToDo, 3, FavoriteActivity.class);
		assertEquals("My Favorites", title(favorites));
		// An empty list shows the favorites background drawable.
		assertEquals(0, list(favorites).getCount());
		assertEquals(R.drawable.bgd_favorites, shadowOf(list(favorites).getBackground()).getCreatedFromResId());

		whatToDo = tab(favorites, 0, WhatToDoActivity.class);
		// READ MORE on row 0 opens the event's detail, where bt_favorite saves it.
		AppRun.readMore(whatToDo, 0);
		click(whatToDo, R.id.bt_favorite);
		WhereToGoActivity whereToGo = tab(whatToDo, 1, WhereToGoActivity.class);
		// Tapping row 1 replaces the list with the category's single place, which row 0 then opens
		// for saving.
		clickRow(list(whereToGo), 1);
		AppRun.waitForRows(list(whereToGo), 1);
		clickRow(list(whereToGo), 0);
		click(whereToGo, R.id.bt_favorite);

		favorites = tab(whereToGo, 3, FavoriteActivity.class);
		ListView list = list(favorites);
		// Event rows read day, month, title, time range, description and Remove; place rows read
		// title, street, phone, url and Remove.
		assertEquals("15 Jan Jazz Night 7:30PM - 9:00PM Live jazz Remove", row(list, 0));
		assertEquals("Harbor Grill 5 Pier Road 212-555-0101 www.harborgrill.example Remove", row(list, 1));

		// the events table is emptied by a refresh; the favorite is read from events_ef
		LocalStorage.getInstance().dropDynamicTables();
		clickRow(list, 0);
		assertEquals("Jazz Night", title(favorites));
		assertEquals("Jazz Night", text(favorites, R.id.itemTitle));
		click(favorites, R.id.titleBarShare);
		Intent share = shadowOf(favorites).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text is built from the event's nid, 101.
		assertEquals("http://www.citycenter.example/node/101", share.getStringExtra(Intent.EXTRA_TEXT));
		AppRun.back(favorites, 1);
		clickRow(list(favorites), 1);
		assertEquals("Harbor Grill", title(favorites));
		// A saved place shows its button as FAVORITED.
		assertEquals("FAVORITED", text(favorites, R.id.bt_favorite));
		AppRun.back(favorites, 1);

		list = list(favorites);
		// Remove is tapped on a freshly built row; the negative button keeps both rows and the
		// positive one deletes the first.
		list.getAdapter().getView(0, null, list).findViewById(R.id.cancelImageContainer).performClick();
		assertEquals("Delete from My Favorites?", dialogTitle());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppRun.idle();
		assertEquals(2, list(favorites).getCount());
		list.getAdapter().getView(0, null, list).findViewById(R.id.cancelImageContainer).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		assertEquals(1, list(favorites).getCount());
		assertTrue(row(list(favorites), 0).startsWith("Harbor Grill"));
	}

	@Test
	public void aRecycledRowShowsOnlyItsOwnLines() {
		WhatToDoActivity whatToDo = AppRun.launchLoaded();
		LocalStorage storage = LocalStorage.getInstance();
		// The text arguments differ by type: a location takes street, phone, url and category, and
		// an event takes time, description and a date written day,month.
		storage.saveFavorite(501, "Harbor Grill", LocalStorage.INFO_LOCATION, "5 Pier Road", "212-555-0101", "www.harborgrill.example", "Dining");
		storage.saveFavorite(502, "Bean Cafe", LocalStorage.INFO_LOCATION, "7 Elm Street", "212-555-0102", "", "Dining");
		storage.saveFavorite(101, "Jazz Night", LocalStorage.INFO_EVENT, "7:30PM", "Live jazz", "15,Jan", "");
		ListView list = list(tab(whatToDo, 3, FavoriteActivity.class));
		// Rows 1 and 2 are drawn into the view made for row 0, so Bean Cafe's empty url and the
		// event's layout must not keep Harbor Grill's lines.
		assertEquals("Bean Cafe 7 Elm Street 212-555-0102 Remove", row(list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list)));
		assertEquals("15 Jan Jazz Night 7:30PM Live jazz Remove", row(list.getAdapter().getView(2, list.getAdapter().getView(0, null, list), list)));
	}

	@Test
	public void aRepeatedFavoriteIsDeletedWholeWithItsPlace() {
		AppRun.launch(WhatToDoActivity.class);
		LocalStorage storage = LocalStorage.getInstance();
		LocationData place = new LocationData();
		place.nid = 501;
		place.title = "Harbor Grill";
		storage.saveLocationdData(place);
		storage.saveFavorite(501, "Harbor Grill", LocalStorage.INFO_LOCATION, "", "", "", "Dining");
		// The same place saved twice makes two rows, so three in all.
		storage.saveFavorite(501, "Harbor Grill", LocalStorage.INFO_LOCATION, "", "", "", "Dining");
		storage.saveFavorite(101, "Jazz Night", LocalStorage.INFO_EVENT, "", "", "1,Jan", "");
		assertEquals(3, storage.getCursorForFavorite().getCount());

		// Removing by nid deletes both duplicate rows and the place's stored LocationData, leaving
		// the event.
		storage.removeFavorite(501);
		assertFalse(storage.itemIsInFavorite(501));
		assertNull(storage.getLocationData(501));
		assertTrue(storage.itemIsInFavorite(101));
	}
}
