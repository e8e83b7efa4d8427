/*
 * Drives the search screen from the title bar's search button: choosing the What to Do or Where to
 * Go section, submitting a term from the keyboard and checking the event or place results, the
 * no-match dialog, the remembered section and the offline background. setUp seeds three events in
 * different months and two Dining places whose descriptions mention jazz. The local search helper
 * submits through IME_ACTION_SEARCH and then waits for a dialog or a list adapter to appear, since
 * the request runs in the background.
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.torrinia.downtownnyc.custom_views.DT_tabManager;
import com.torrinia.downtownnyc.database.LocalStorage;
import com.torrinia.downtownnyc.search.SearchActivity;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Search, run from the app's start against the feed server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTestBase {

	@Before
	public void setUp() throws Exception {
		// Among events only Jazz Night and Gallery Walk mention jazz, the latter only in its
		// description and in capitals, so matching ignores case and covers descriptions.
		run.event("nid", "101", "title", "Jazz Night", "category", "Music", "from_date", "2027-01-15T19:30:00")
				.event("nid", "102", "title", "Gallery Walk", "description", "Paintings and JAZZ", "fee", "$15", "category", "Art",
						"from_date", "2027-02-20T18:00:00", "to_date", "2027-02-20T20:00:00")
				.event("nid", "103", "title", "Kite Day", "category", "Family", "from_date", "2027-03-06T11:00:00")
				.category("20", "Dining")
				.place("terms", "20", "nid", "503", "tid", "20", "title", "Stone Bistro", "description", "Jazz brunch", "url", "", "category", "Dining")
				.place("terms", "20", "nid", "501", "tid", "20", "title", "Harbor Grill", "description", "Jazz on Fridays", "url", "", "category", "Dining")
				.startServer();
	}

	/**
	 * Reads a section's background colour; a ClassCastException means the background isn't a plain
	 * colour.
	 */
	private static int colour(SearchActivity search, int id) {
		return ((ColorDrawable) search.findViewById(id).getBackground()).getColor();
	}

	private static void search(final SearchActivity search, String term) {
		EditText input = (EditText) search.findViewById(R.id.titleBarTextInput);
		input.setText(term);
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppRun.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				// Either outcome ends the wait: a dialog when nothing matches, or an adapter on
				// the list, which may not exist yet while the results load.
				return ShadowAlertDialog.getLatestAlertDialog() != null || (list(search) != null && list(search).getAdapter() != null);
			}
		});
	}

	@Test
	public void searchFindsEventsAndPlacesAndRemembersTheSection() {
		WhatToDoActivity whatToDo = AppRun.launchLoaded();
		click(whatToDo, R.id.titleBarSearch);
		SearchActivity search = AppRun.follow(whatToDo, SearchActivity.class);
		// The input box stays hidden until a section is chosen.
		assertEquals(View.GONE, search.findViewById(R.id.titleBarTextInput).getVisibility());

		click(search, R.id.search_whattodo_label);
		// The chosen section turns red and the other yellow.
		assertEquals(0xffff0000, colour(search, R.id.search_whattodo_bgd));
		assertEquals(0xfff6d509, colour(search, R.id.search_wheretogo_bgd));
		assertEquals(View.VISIBLE, search.findViewById(R.id.titleBarTextInput).getVisibility());
		search(search, "jazz");
		assertEquals(2, list(search).getCount());
		assertEquals("15 Jan Jazz Night FREE", row(list(search), 0));
		// A priced event shows only $ in its row, not the amount; an unpriced one shows FREE.
		assertEquals("20 Feb Gallery Walk $", row(list(search), 1));
		clickRow(list(search), 1);
		assertEquals("Gallery Walk", text(search, R.id.itemTitle));
		AppRun.back(search, 2);

		click(search, R.id.search_wheretogo_label);
		assertEquals(0xfff6d509, colour(search, R.id.search_whattodo_bgd));
		assertEquals(0xffff0000, colour(search, R.id.search_wheretogo_bgd));
		search(search, "jazz");
		ListView places = list(search);
		// sorted by title and kept under the search's ids
		assertEquals(2, places.getCount());
		assertEquals("Harbor Grill", row(places, 0).substring(0, "Harbor Grill".length()));
		assertEquals("Harbor Grill", LocalStorage.getInstance().getSavedLocationSubList(0, 0).get(0).title);
		clickRow(places, 1);
		assertEquals("Stone Bistro", title(search));
		AppRun.back(search, 2);

		search(search, "opera");
		assertEquals("No mactches found.", dialogTitle());

		// remembered on the next visit
		whatToDo = tab(search, 0, WhatToDoActivity.class);
		click(whatToDo, R.id.titleBarSearch);
		search = AppRun.follow(whatToDo, SearchActivity.class);
		// The new search screen opens with Where to Go already selected.
		assertEquals(0xffff0000, colour(search, R.id.search_wheretogo_bgd));

		// offline
		ConnectivityManager cm = (ConnectivityManager) search.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the next search screen shows the no-network background.
		shadowOf(cm).setActiveNetworkInfo(null);
		whatToDo = tab(search, 0, WhatToDoActivity.class);
		click(whatToDo, R.id.titleBarSearch);
		search = AppRun.follow(whatToDo, SearchActivity.class);
		assertEquals(R.drawable.bgd_no_network2, shadowOf(search.findViewById(R.id.mainContainer).getBackground()).getCreatedFromResId());
	}

	@Test
	public void aTermIsSentWholeAndAFailedSearchKeepsTheScreen() throws Exception {
		// The fourth event has no from_date; this write gets a later stamp than setUp's, so the
		// app loads it.
		run.event("nid", "104", "title", "Open Studio", "description", "Jazz night sketching", "category", "Art").write();
		WhatToDoActivity whatToDo = AppRun.launchLoaded();
		click(whatToDo, R.id.titleBarSearch);
		SearchActivity search = AppRun.follow(whatToDo, SearchActivity.class);
		click(search, R.id.search_whattodo_label);
		// The two-word term is matched as one phrase: Gallery Walk has jazz but not jazz night and
		// is left out, while Open Studio's description has it.
		search(search, "jazz night");
		assertEquals(2, list(search).getCount());
		assertEquals("15 Jan Jazz Night FREE", row(list(search), 0));
		// no date in the feed: the date is left empty
		assertEquals("Open Studio FREE", row(list(search), 1));

		AppRun.back(search, 1);
		// With the server stopped, the repeated search fails.
		run.stopServer();
		((EditText) search.findViewById(R.id.titleBarTextInput)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The loading bar stopping marks the failed request's end; a failure must show no dialog
		// and keep the SEARCH fragment visible.
		AppRun.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return !DT_tabManager.getInstance().loadingBarRunning();
			}
		});
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(search.getSupportFragmentManager().findFragmentByTag("SEARCH").isVisible());
	}
}
