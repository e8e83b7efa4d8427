/*
 * Each test starts from the feed data built on the inherited run field, opens What to Do through
 * AppRun and waits for the download. It then checks both the screens and what LocalStorage holds.
 * Taps go through AppRun.click and clickRow, rows are read as joined text with row, and back walks
 * screens back by count. Tests that change the feed mid-run call write, so the next refresh or
 * launch reads the new data.
 */
package com.torrinia.downtownnyc;

import static com.torrinia.downtownnyc.AppRun.click;
import static com.torrinia.downtownnyc.AppRun.clickRow;
import static com.torrinia.downtownnyc.AppRun.list;
import static com.torrinia.downtownnyc.AppRun.row;
import static com.torrinia.downtownnyc.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.torrinia.downtownnyc.custom_views.DT_tabManager;
import com.torrinia.downtownnyc.custom_views.DT_titleBar;
import com.torrinia.downtownnyc.lists.EventCategoriesFragment;
import com.torrinia.downtownnyc.database.LocalStorage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Tabs, data refresh, event categories, event lists and event detail, run from the app's start
 * against the feed server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WhatToDoTest extends AppTestBase {

	@Before
	public void setUp() throws Exception {
		// Only 101 is featured, so it fills the featured row. The holiday_event node type on 201
		// makes it a special event, which is kept out of ALL EVENTS.
		run
				.event("nid", "101", "title", "Jazz Night", "description", "<p>Live jazz on the plaza.</p>", "featured", "1",
						"from_date", "2027-01-15T19:30:00", "to_date", "2027-01-15T21:00:00", "category", "Music",
						"street", "1 Plaza Walk", "city", "New York", "province", "NY", "postal_code", "10004",
						"latitude", "40.7", "longitude", "-74.0", "image", "http://www.citycenter.example/jazz.png")
				.event("nid", "102", "title", "Gallery Walk", "fee", "$15", "category", "Art",
						"from_date", "2027-02-20T18:00:00", "to_date", "2027-02-20T22:00:00")
				.event("nid", "103", "title", "Brass Band", "category", "Music",
						"from_date", "2027-01-09T12:00:00", "to_date", "2027-01-09T12:00:00")
				.event("nid", "201", "title", "Tree Lighting", "node_type", "holiday_event", "category", "Holiday",
						"from_date", "2027-12-01T17:00:00", "to_date", "2027-12-01T19:00:00")
				.category("10", "Dining")
				.alert("Holiday schedule this week.", "http://www.client.example/alerts/900")
				.startServer();
	}

	private static ViewGroup tabs(Activity activity) {
		return (ViewGroup) activity.findViewById(R.id.tabs_container);
	}

	@Test
	public void tabsOpenTheirScreensAndColourTheChosenTab() {
		// launch returns while the download is still running, so the loading bar stays up until
		// waitLoaded.
		final WhatToDoActivity whatToDo = AppRun.launch(WhatToDoActivity.class);
		assertTrue(DT_tabManager.getInstance().loadingBarRunning());
		AppRun.waitLoaded(whatToDo);
		assertFalse(DT_tabManager.getInstance().loadingBarRunning());

		Activity current = whatToDo;
		Class<?>[] screens = {WhereToGoActivity.class, AboutActivity.class, FavoriteActivity.class, WhatToDoActivity.class};
		int[] colours = {-21247, -1238484, -16198935, -10741932};
		for (int i = 0; i < screens.length; i++) {
			// tab runs 1, 2, 3, 0, so the loop visits every other tab and ends on What to Do. The
			// tab after the chosen one, (tab + 1) % 4, must be black, which shows the colour sits
			// on the chosen tab alone; for i = 3, tab 0 is coloured and tab 1 is black.
			int tab = (i + 1) % 4;
			current = AppRun.tab(current, tab, screens[i].asSubclass(Activity.class));
			assertEquals(colours[i], ((ColorDrawable) tabs(current).getChildAt(tab).getBackground()).getColor());
			assertEquals(0xff000000, ((ColorDrawable) tabs(current).getChildAt((tab + 1) % 4).getBackground()).getColor());
			// the alert is on, so the About tab shows its indicator
			assertEquals(View.VISIBLE, tabs(current).getChildAt(2).findViewById(R.id.indicatorIcon).getVisibility());
		}
	}

	@Test
	public void refreshDownloadsIntoSqliteAndAsksAgain() throws Exception {
		final WhatToDoActivity whatToDo = AppRun.launchLoaded();
		assertTrue(ShadowToast.showedToast("Updating Locations..."));
		assertEquals("Database updated", ShadowToast.getTextOfLatestToast());
		assertEquals("Jazz Night", LocalStorage.getInstance().getDataItem("101").title);
		assertEquals(1, LocalStorage.getInstance().getDataItem("201").special);
		// One location category, Dining, was fed in setUp, so the cursor holds one row.
		Cursor categories = LocalStorage.getInstance().getCursorForLocations(1, 0, "");
		assertEquals(1, categories.getCount());
		categories.close();

		click(whatToDo, R.id.titleBarRefresh);
		// With the feed unchanged, a refresh finds nothing newer.
		AppRun.waitForToast("Database is up to date");

		// The new category joins the alphabetical rows as ART, FAMILY, MUSIC at positions 3 to 5,
		// raising the row count from 5 to 6.
		run.event("nid", "104", "title", "Kite Day", "category", "Family", "from_date", "2027-03-06T11:00:00").write();
		click(whatToDo, R.id.titleBarRefresh);
		AppRun.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				// Both the toast and the row count are waited on, since the toast can show before
				// the list is rebuilt.
				return "Database updated".equals(ShadowToast.getTextOfLatestToast()) && list(whatToDo).getCount() == 6;
			}
		});
		assertEquals("FAMILY (1)", row(list(whatToDo), 4));

		ConnectivityManager cm = (ConnectivityManager) whatToDo.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the refresh stops at a dialog instead of downloading.
		shadowOf(cm).setActiveNetworkInfo(null);
		run.write();
		click(whatToDo, R.id.titleBarRefresh);
		AppRun.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		assertEquals("Network connection required!", AppRun.dialogTitle());
	}

	@Test
	public void categoriesShowCountsUnderTheHeaders() {
		WhatToDoActivity whatToDo = AppRun.launchLoaded();
		ListView list = list(whatToDo);
		// The holiday header comes first, then the featured block. ALL EVENTS follows, counting
		// the three ordinary events, then one row per category in alphabetical order.
		assertEquals("HOLIDAY EVENTS (1)", row(list, 0));
		assertEquals("FEATURED EVENT Live jazz on the plaza. READ MORE", row(list, 1));
		assertEquals("ALL EVENTS (3)", row(list, 2));
		assertEquals("ART (1)", row(list, 3));
		assertEquals("MUSIC (2)", row(list, 4));
		assertEquals(5, list.getCount());

		// READ MORE on the featured row opens that event's detail.
		AppRun.readMore(whatToDo, 1);
		assertEquals("Jazz Night", text(whatToDo, R.id.itemTitle));
	}

	@Test
	public void eventListsShowDayMonthAndPrice() {
		WhatToDoActivity whatToDo = AppRun.launchLoaded();
		// Row 4 is MUSIC.
		clickRow(list(whatToDo), 4);
		assertEquals("Music", AppRun.title(whatToDo));
		// a rotation keeps the screen, its taps and its way back
		whatToDo = AppRun.recreate(whatToDo);
		assertEquals("Music", AppRun.title(whatToDo));
		// Events sort by start, earliest first; with no fee set, the price reads FREE.
		assertEquals("9 Jan Brass Band FREE", row(list(whatToDo), 0));
		assertEquals("15 Jan Jazz Night FREE", row(list(whatToDo), 1));
		clickRow(list(whatToDo), 1);
		assertEquals("Jazz Night", text(whatToDo, R.id.itemTitle));

		// Two steps back go from the detail to the Music list and then to the categories.
		AppRun.back(whatToDo, 2);
		clickRow(list(whatToDo), 2);
		assertEquals("All Events", AppRun.title(whatToDo));
		assertEquals(3, list(whatToDo).getCount());
		// Gallery Walk starts last, so it is row 2, and its fee shows as a bare $ in the row.
		assertEquals("20 Feb Gallery Walk $", row(list(whatToDo), 2));

		AppRun.back(whatToDo, 1);
		clickRow(list(whatToDo), 0);
		assertEquals("Holiday Events", AppRun.title(whatToDo));
		assertEquals("1 Dec Tree Lighting FREE", row(list(whatToDo), 0));

		// With the event tables dropped, the detail lookup fails, so the tap opens an error dialog
		// instead of the detail.
		LocalStorage.getInstance().dropDynamicTables();
		clickRow(list(whatToDo), 0);
		assertEquals("Error retrieving detail for this event.", AppRun.dialogTitle());
	}

	@Test
	public void eventDetailShowsTheEventAndActsOnIt() throws Exception {
		WhatToDoActivity whatToDo = AppRun.launchLoaded();
		AppRun.readMore(whatToDo, 1);
		assertEquals("Jazz Night", AppRun.title(whatToDo));
		assertEquals("1 Plaza Walk", text(whatToDo, R.id.itemStreet));
		assertEquals("New York, NY 10004", text(whatToDo, R.id.itemCityState));
		// Hours come from the from and to times in 12-hour form; the weekday, day and month all
		// come from the start.
		assertEquals("7:30PM - 9:00PM", text(whatToDo, R.id.itemHours));
		// An event with no fee in the feed reads as Free.
		assertEquals("Price: Free", text(whatToDo, R.id.itemCost));
		// The HTML paragraph is rendered as text, so trailing whitespace is trimmed before
		// comparing.
		assertEquals("Live jazz on the plaza.", text(whatToDo, R.id.itemDesc).trim());
		assertEquals("15", text(whatToDo, R.id.itemCalDate));
		assertEquals("Jan", text(whatToDo, R.id.itemCalMonth));
		assertEquals("Friday", text(whatToDo, R.id.itemCalDay));
		assertEquals(View.VISIBLE, whatToDo.findViewById(R.id.itemImage).getVisibility());

		click(whatToDo, R.id.bt_favorite);
		// Favoriting copies the event into events_ef and disables the button.
		assertEquals("FAVORITED", text(whatToDo, R.id.bt_favorite));
		assertFalse(whatToDo.findViewById(R.id.bt_favorite).isEnabled());
		assertNotNull(LocalStorage.getInstance().getDataItem("101", "events_ef"));
		assertTrue(LocalStorage.getInstance().itemIsInFavorite(101));

		click(whatToDo, R.id.bt_calendar);
		Intent calendar = shadowOf(whatToDo).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, calendar.getAction());
		assertEquals("Jazz Night", calendar.getStringExtra("title"));
		// The expected start is parsed in the default time zone, so the extra must hold from_date
		// read as local time.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2027-01-15 19:30").getTime(), calendar.getLongExtra("beginTime", 0));
		click(whatToDo, R.id.bt_location);
		// The geo URI repeats latitude and longitude exactly as the feed wrote them.
		assertEquals("geo:40.7,-74.0?q=40.7,-74.0", shadowOf(whatToDo).getNextStartedActivity().getDataString());
		click(whatToDo, R.id.titleBarShare);
		// Sharing starts a chooser; the wrapped intent in EXTRA_INTENT carries the node page for
		// nid 101.
		Intent share = shadowOf(whatToDo).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://www.citycenter.example/node/101", share.getStringExtra(Intent.EXTRA_TEXT));

		AppRun.back(whatToDo, 1);
		AppRun.readMore(whatToDo, 1);
		// Reopening the detail reads the favorite back from storage, so the button stays
		// FAVORITED.
		assertEquals("FAVORITED", text(whatToDo, R.id.bt_favorite));

		AppRun.back(whatToDo, 1);
		clickRow(list(whatToDo), 3);
		clickRow(list(whatToDo), 0);
		assertEquals("Gallery Walk", text(whatToDo, R.id.itemTitle));
		// Gallery Walk has no coordinates or city, so both fields fall back to their placeholder
		// text.
		assertEquals("NO LOCATION", text(whatToDo, R.id.bt_location));
		assertEquals("No City Info", text(whatToDo, R.id.itemCityState));
	}

	@Test
	public void anEventWithoutDatesIsListedOpenedAndKept() throws Exception {
		run.event("nid", "104", "title", "Open Studio", "category", "Art").write();
		WhatToDoActivity whatToDo = AppRun.launchLoaded();
		clickRow(list(whatToDo), 3);
		// With no start date, the row shows just the title and price, and it sorts ahead of the
		// dated Gallery Walk.
		assertEquals("Open Studio FREE", row(list(whatToDo), 0));
		clickRow(list(whatToDo), 0);
		assertEquals("Open Studio", text(whatToDo, R.id.itemTitle));
		// The hours and calendar fields stay empty rather than failing.
		assertEquals("", text(whatToDo, R.id.itemHours));
		assertEquals("", text(whatToDo, R.id.itemCalDate));
		click(whatToDo, R.id.bt_favorite);
		// Tab 3 is Favorites, and the undated event was still stored there.
		FavoriteActivity favorites = AppRun.tab(whatToDo, 3, FavoriteActivity.class);
		assertTrue(row(list(favorites), 0).startsWith("Open Studio"));
	}

	@Test
	public void aRecycledCategoryRowShowsItsOwnIcon() throws Exception {
		run.event("nid", "105", "title", "Poetry Hour", "category", "Talks", "from_date", "2027-04-01T18:00:00").write();
		WhatToDoActivity whatToDo = AppRun.launchLoaded();
		ListView list = list(whatToDo);
		// Talks sorts after Music, at row 5, and its row hides the icon. Handing that view back as
		// the recycled view for MUSIC must make the icon visible again.
		View talks = list.getAdapter().getView(5, null, list);
		assertEquals(View.GONE, talks.findViewById(R.id.itemIcon).getVisibility());
		View music = list.getAdapter().getView(4, talks, list);
		assertEquals("MUSIC (2)", row(music));
		assertEquals(View.VISIBLE, music.findViewById(R.id.itemIcon).getVisibility());
	}

	@Test
	public void anEmptyLocationFeedStillEndsTheLoading() throws Exception {
		// An empty channel in taxonomy.xml means no location categories come back. Loading must
		// still end and the list must still be usable, while DB_valid stays false.
		Files.write(new File(run.data, "taxonomy.xml").toPath(), "<channel></channel>".getBytes(StandardCharsets.UTF_8));
		final WhatToDoActivity whatToDo = AppRun.launch(WhatToDoActivity.class);
		AppRun.waitForToast("Updating Locations...");
		AppRun.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return whatToDo.findViewById(R.id.loadingShade).getVisibility() == View.GONE;
			}
		});
		assertTrue(list(whatToDo).isEnabled());
		assertEquals("ALL EVENTS (3)", row(list(whatToDo), 2));
		assertFalse(whatToDo.getSharedPreferences("com.torrinia.downtownnyc", 0).getBoolean("DB_valid", false));
	}

	@Test
	public void timestampTextIsReadWithoutItsTags() {
		WhatToDoActivity whatToDo = AppRun.launchLoaded();
		EventCategoriesFragment fragment = (EventCategoriesFragment) whatToDo.getSupportFragmentManager().findFragmentByTag("EVENT_CATEGORIES");
		SharedPreferences prefs = whatToDo.getSharedPreferences("com.torrinia.downtownnyc", 0);
		long stored = prefs.getLong("timeStamp", -1);

		// A line with no number changes neither the stored stamp nor DB_valid.
		fragment.onPlainTextReceived("not a stamp\n");
		assertEquals(stored, prefs.getLong("timeStamp", -1));
		assertTrue(prefs.getBoolean("DB_valid", false));

		// Tags are stripped before the number is read. A stamp newer than the stored one, say 1005
		// after 1000, is saved and clears DB_valid. waitLoaded then lets any loading this sets off
		// finish before the test ends.
		fragment.onPlainTextReceived("<html><body><p>" + (stored + 5) + "</p></body></html>\n");
		assertEquals(stored + 5, prefs.getLong("timeStamp", -1));
		assertFalse(prefs.getBoolean("DB_valid", false));
		AppRun.waitLoaded(whatToDo);
	}

	@Test
	public void titleBarCutsTitlesToLeaveRoomForItsIcons() {
		WhatToDoActivity whatToDo = AppRun.launchLoaded();
		DT_titleBar bar = DT_titleBar.getInstance();
		// the refresh and search icons are showing: 18 - 2 * 2 characters are left
		bar.setTitle("Fourteen chars");
		assertEquals("Fourteen chars", AppRun.title(whatToDo));
		bar.setTitle("Fifteen chars!!");
		// Fifteen characters exceed the 14 left, so the first 14 are kept and an ellipsis is
		// added.
		assertEquals("Fifteen chars!...", AppRun.title(whatToDo));
		// A third icon leaves 18 - 3 * 2 = 12 characters, so the 14-character title is cut to its
		// first 12.
		bar.showShareIcon();
		bar.setTitle("Fourteen chars");
		assertEquals("Fourteen cha...", AppRun.title(whatToDo));
	}
}
