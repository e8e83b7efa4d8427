/*
 * Drives the About tab, the Contact screen and the alert banner through real activity steps
 * against a local feed server, then checks AlertManager's one-minute expiry and FeedManager's
 * plain-text download directly. setUp seeds one event, one category and an active alert, then
 * writes the feed files and starts the server. Each test launches the app through AppRun, which
 * moves between screens by clicking tabs and following started intents. AlertManager's lastChecked
 * is process-wide; AppTestBase clears it to null before each test.
 */
package com.torrinia.downtownnyc;

import static com.torrinia.downtownnyc.AppRun.click;
import static com.torrinia.downtownnyc.AppRun.clickText;
import static com.torrinia.downtownnyc.AppRun.tab;
import static com.torrinia.downtownnyc.AppRun.text;
import static com.torrinia.downtownnyc.AppRun.title;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.torrinia.downtownnyc.network.AlertData;
import com.torrinia.downtownnyc.network.DataItem;
import com.torrinia.downtownnyc.network.FeedManager;
import com.torrinia.downtownnyc.network.PlainTextListener;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * About, Contact and the alerts, run from the app's start against the feed server stand-in; then AlertManager and FeedManager's text download.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutTest extends AppTestBase {

	@Before
	public void setUp() throws Exception {
		// startServer writes the feed files before starting, so the alert is present from the
		// app's first request.
		run.event("nid", "101", "title", "Jazz Night", "category", "Music", "from_date", "2027-01-15T19:30:00")
				.category("10", "Dining")
				.alert("Holiday schedule this week.", "http://www.client.example/alerts/900")
				.startServer();
	}

	/**
	 * Finds SUBSCRIBE by its text, fills all three fields and presses the positive button. idle
	 * runs only the queued main-looper work, and the server reply can come later, so callers wait
	 * for the resulting toast.
	 */
	private static void subscribe(AboutActivity about, String email, String first, String last) {
		clickText(about, "SUBSCRIBE");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_email)).setText(email);
		((EditText) dialog.findViewById(R.id.et_fName)).setText(first);
		((EditText) dialog.findViewById(R.id.et_lName)).setText(last);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
	}

	@Test
	public void aboutShowsTheAlertOpensItsLinksAndSubscribes() throws Exception {
		// Tab index 2 opens About; launchLoaded returns only once the data download has marked the
		// database valid.
		AboutActivity about = tab(AppRun.launchLoaded(), 2, AboutActivity.class);
		assertEquals("About", title(about));
		assertEquals(View.VISIBLE, about.findViewById(R.id.iv_alertHead).getVisibility());
		assertEquals("Holiday schedule this week.", text(about, R.id.alertDesc));
		// iv_alertHide toggles the alert body: the first click hides it and the second shows it
		// again.
		click(about, R.id.iv_alertHide);
		assertEquals(View.GONE, about.findViewById(R.id.lv_alert_body).getVisibility());
		click(about, R.id.iv_alertHide);
		assertEquals(View.VISIBLE, about.findViewById(R.id.lv_alert_body).getVisibility());
		click(about, R.id.iv_alertMore);
		// The more button starts a view intent whose data is the alert's link from the feed.
		assertEquals("http://www.client.example/alerts/900", shadowOf(about).getNextStartedActivity().getDataString());

		// icons and pages are parallel arrays; each click must start exactly one ACTION_VIEW
		// intent, taken in order by getNextStartedActivity.
		int[] icons = {R.id.icon_twitter, R.id.icon_facebook, R.id.icon_youtube, R.id.icon_flickr, R.id.icon_blog, R.id.icon_isite};
		String[] pages = {"http://twitter.com/#!/ExampleOrg", "http://www.facebook.com/Example.Org", "http://www.youtube.com/exampleorg",
				"http://www.flickr.com/photos/exampleorg/", "http://blog.client.example", "http://www.developer.example"};
		for (int i = 0; i < icons.length; i++) {
			click(about, icons[i]);
			Intent page = shadowOf(about).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, page.getAction());
			assertEquals(pages[i], page.getDataString());
		}
		click(about, R.id.bt_contact);
		assertEquals(ContactActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());

		// A blank email is rejected before any request, so the toast is already set after the
		// click's idle.
		subscribe(about, " ", "Ann", "Lee");
		assertEquals("Email is required", ShadowToast.getTextOfLatestToast());
		// The asserted file shows this first name stored as AnnMarie, with the space removed on
		// its way to the server.
		subscribe(about, "ann@example.org", "Ann Marie", "Lee");
		AppRun.waitForToast("Thank you! ann@example.org has been added to our newsletter.\n");
		// The same email a second time is refused, and the file keeps one line for it.
		subscribe(about, "ann@example.org", "Ann", "Lee");
		AppRun.waitForToast("ann@example.org is already subscribed.\n");
		// The plus sign and the ampersand must survive encoding; the file stores both unchanged.
		subscribe(about, "bo+news@example.org", "Bo", "Lee&Co");
		AppRun.waitForToast("Thank you! bo+news@example.org has been added to our newsletter.\n");
		// Each accepted subscription is one line of email, first and last name, in the order
		// received.
		assertEquals("ann@example.org,AnnMarie,Lee\nbo+news@example.org,Bo,Lee&Co\n",
				new String(Files.readAllBytes(new File(run.data, "subscribers.txt").toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void contactOpensTheMapAndTheMailChooser() {
		AboutActivity about = tab(AppRun.launchLoaded(), 2, AboutActivity.class);
		click(about, R.id.bt_contact);
		// follow builds ContactActivity from the started intent, where the previous test only
		// inspected the intent.
		ContactActivity contact = AppRun.follow(about, ContactActivity.class);
		assertEquals("Contact", title(contact));

		clickText(contact, "LOCATION");
		Intent map = shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		// The address is sent as a geo: query at zero coordinates, so the map searches by the
		// text.
		assertEquals("geo:0,0?q=1 Example Plaza Suite 100 Sampletown, XX 00000", map.getDataString());

		clickText(contact, "FEEDBACK");
		Intent chooser = shadowOf(contact).getNextStartedActivity();
		// Feedback goes through a chooser that wraps an ACTION_SEND intent in EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"feedback@developer.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	/**
	 * Visibility of the indicator icon on the third tab, which tracks whether an alert is stored.
	 */
	private static int indicator(Activity activity) {
		return ((ViewGroup) activity.findViewById(R.id.tabs_container)).getChildAt(2).findViewById(R.id.indicatorIcon).getVisibility();
	}

	@Test
	public void alertsAreFetchedAtMostOnceAMinute() throws Exception {
		WhatToDoActivity whatToDo = AppRun.launchLoaded();
		assertEquals(View.VISIBLE, indicator(whatToDo));

		// switched off on the server: within the minute the stored alert stays
		run.alert("", "").write();
		// The emptied alert is written to the server, but the last check was just made, so
		// resuming screens within the minute keep the stored alert and the indicator.
		WhereToGoActivity whereToGo = tab(whatToDo, 1, WhereToGoActivity.class);
		AboutActivity about = tab(whereToGo, 2, AboutActivity.class);
		assertEquals(View.VISIBLE, about.findViewById(R.id.iv_alertHead).getVisibility());
		assertEquals(View.VISIBLE, indicator(about));

		// a minute later the next screen to resume asks again
		AppRun.setStatic(AlertManager.class, "lastChecked", new Date(System.currentTimeMillis() - 60 * 1000));
		// lastChecked has just been backdated by 60 seconds, so resuming Where to Go fetches
		// again; waitFor lets that background request clear the stored alert.
		whereToGo = tab(about, 1, WhereToGoActivity.class);
		AppRun.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return AlertManager.getInstance().getAlert() == null;
			}
		});
		about = tab(whereToGo, 2, AboutActivity.class);
		// With no alert stored, the header and the tab indicator are both gone.
		assertEquals(View.GONE, about.findViewById(R.id.iv_alertHead).getVisibility());
		assertEquals(View.GONE, indicator(about));
	}

	@Test
	public void alertManagerTimesItsChecksAndForgetsAFailedOrEmptyAlert() throws Exception {
		AlertManager alerts = AlertManager.getInstance();
		// A null lastChecked counts as expired; set 59 seconds back it is fresh and 60 seconds
		// back it is expired, so the limit lies between those two.
		assertTrue(alerts.expired());
		AppRun.setStatic(AlertManager.class, "lastChecked", new Date(System.currentTimeMillis() - 59 * 1000));
		assertFalse(alerts.expired());
		AppRun.setStatic(AlertManager.class, "lastChecked", new Date(System.currentTimeMillis() - 60 * 1000));
		assertTrue(alerts.expired());

		WhatToDoActivity whatToDo = AppRun.launchLoaded();
		assertEquals("Holiday schedule this week.", alerts.getAlert().copy);
		// With the server stopped the update fails, and the manager drops the old alert rather
		// than keeping it.
		run.stopServer();
		alerts.update(whatToDo);
		AppRun.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return AlertManager.getInstance().getAlert() == null;
			}
		});

		// Calls onDataListReceived directly: a non-empty copy is stored even with an empty link,
		// and an empty copy clears the alert.
		AlertData on = new AlertData();
		on.copy = "Closed";
		on.link = "";
		alerts.onDataListReceived(Collections.<DataItem>singletonList(on));
		assertEquals("Closed", alerts.getAlert().copy);
		on.copy = "";
		alerts.onDataListReceived(Collections.<DataItem>singletonList(on));
		assertNull(alerts.getAlert());
	}

	@Test
	public void textDownloadRejoinsLinesOrGivesEmptyText() throws Exception {
		// lines.txt goes in the pictures folder, from which the server serves files under the
		// client host; CRLF between the lines checks how lines are split.
		new File(run.data, "pictures").mkdirs();
		Files.write(new File(run.data, "pictures/lines.txt").toPath(), "first\r\nsecond".getBytes(StandardCharsets.UTF_8));
		AppRun.launch(WhatToDoActivity.class);
		// Each line is read and rejoined with a trailing newline, so CRLF becomes LF and a final
		// newline is added; an unknown host yields an empty string, not null.
		assertEquals("first\nsecond\n", download("http://www.client.example/lines.txt"));
		assertEquals("", download("http://unknown.example/lines.txt"));
	}

	private static String download(String url) {
		// One-element array so the anonymous listener can hand back the result; null means nothing
		// received yet, so the wait ends only if a failure also reports a string.
		final String[] received = new String[1];
		FeedManager feedManager = new FeedManager();
		feedManager.setUseLoadingBar(false);
		feedManager.getTextfromURL(url, new PlainTextListener() {
			public void onPlainTextReceived(String result) {
				received[0] = result;
			}
		});
		AppRun.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return received[0] != null;
			}
		});
		return received[0];
	}
}
