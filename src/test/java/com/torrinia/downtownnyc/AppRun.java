/*
 * Builds feed XML from name and value pairs, writes it to a data folder served by FeedServer on
 * port 80, and drives the app under Robolectric from LaunchActivity by following each intent it
 * starts. The builder calls only accumulate content; write or startServer put it on disk, so
 * changes after startServer need another write. Every activity built is kept in controllers so it
 * can later be recreated, and resetApp clears the app's static singletons and timestamps between
 * tests. The waiting helpers run the main looper until a condition holds or a timeout fails the
 * test.
 */
package com.torrinia.downtownnyc;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torrinia.downtownnyc.custom_views.DT_tabManager;
import com.torrinia.downtownnyc.custom_views.DT_titleBar;
import com.torrinia.downtownnyc.database.LocalStorage;
import com.torrinia.downtownnyc.lists.EventCategoriesFragment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import feedserver.FeedServer;

/**
 * Test helper: writes a data folder for the feed server stand-in, runs it on port 80 (where the
 * hosts file sends the app's host names), and runs the app from LaunchActivity as a user would.
 */
public class AppRun {

	/**
	 * The order of these lists is the order of child elements in each generated item or location;
	 * any field the pairs leave out is written empty.
	 */
	static final List<String> EVENT_FIELDS = Arrays.asList("nid", "title", "description", "from_date", "to_date", "node_type",
			"link", "fee", "featured", "city", "postal_code", "province", "street", "image", "latitude", "longitude", "category");
	static final List<String> PLACE_FIELDS = Arrays.asList("terms", "nid", "title", "sunday", "monday", "tuesday", "wednesday",
			"thursday", "friday", "saturday", "description", "culturepass", "constituent_id", "phone", "url", "image",
			"location_street", "location_city", "location_province", "location_zip", "location_latitude", "location_longitude", "category");

	/**
	 * The folder the server reads from; tests also write extra files here and read subscribers.txt
	 * from it.
	 */
	final File data;
	private final StringBuilder events = new StringBuilder();
	private final StringBuilder places = new StringBuilder();
	private final StringBuilder taxonomy = new StringBuilder();
	/**
	 * Stays empty unless alert() is called, so write then produces a channel with no alert
	 * element.
	 */
	private String alert = "";
	/**
	 * Counts writes so each one can carry a later modification time.
	 */
	private int writes;
	private FeedServer server;
	/** The controller of each activity the app started, to pause and resume it as the system would. */
	static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<Activity, ActivityController<? extends Activity>>();

	public AppRun(File data) {
		this.data = data;
	}

	/** An ordinary free event unless the name and value pairs say otherwise. */
	public AppRun event(String... pairs) {
		// The defaults fill only fields the pairs don't set; passing fee $15, for example,
		// replaces Free.
		events.append(element("item", EVENT_FIELDS, pairs, "node_type", "event", "fee", "Free", "featured", "0"));
		return this;
	}

	public AppRun place(String... pairs) {
		places.append(element("location", PLACE_FIELDS, pairs));
		return this;
	}

	/** subcategories: tid and name pairs. */
	public AppRun category(String tid, String name, String... subcategories) {
		// vid is fixed at 2 for every category and subcategory.
		taxonomy.append("<category><tid>" + tid + "</tid><name>" + name + "</name><vid>2</vid>");
		// Steps by two over tid and name pairs; an odd count throws ArrayIndexOutOfBoundsException
		// on the last index.
		for (int i = 0; i < subcategories.length; i += 2) {
			taxonomy.append("<subcategory><tid>" + subcategories[i] + "</tid><name>" + subcategories[i + 1] + "</name><vid>2</vid></subcategory>");
		}
		taxonomy.append("</category>");
		return this;
	}

	public AppRun alert(String copy, String link) {
		// Replaces any earlier alert, so at most one is written; nid is fixed at 900.
		alert = element("alert", Arrays.asList("nid", "link", "copy", "node_type"), new String[] {"nid", "900", "link", link, "copy", copy, "node_type", "alert"});
		return this;
	}

	/** A picture the feeds may name, served from the data folder. */
	public AppRun picture(String name) throws Exception {
		File pictures = new File(data, "pictures");
		pictures.mkdirs();
		// An 8 by 8 black PNG; only a readable image under that name is needed.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(pictures, name));
		return this;
	}

	/** Writes the data folder; a later write carries a later stamp. */
	public AppRun write() throws Exception {
		// Whole seconds, pushed 60 seconds later per earlier write: at 1000.7 s the first write
		// stamps 1000000 ms and the second 1060000 ms, so a later write always looks newer even
		// within the same second.
		long stamp = (System.currentTimeMillis() / 1000 + 60 * writes++) * 1000;
		for (String[] file : new String[][] {{"events.xml", events.toString()}, {"places.xml", places.toString()},
				{"taxonomy.xml", taxonomy.toString()}, {"alert.xml", alert}}) {
			File f = new File(data, file[0]);
			// Every file gets one channel root, including those with no content.
			Files.write(f.toPath(), ("<channel>" + file[1] + "</channel>").getBytes(StandardCharsets.UTF_8));
			f.setLastModified(stamp);
		}
		return this;
	}

	public AppRun startServer() throws Exception {
		// Writes first so the server's first request already finds all four files.
		write();
		server = new FeedServer(80, data);
		server.start();
		return this;
	}

	public void stopServer() {
		// The null check lets AppTestBase call this after tests that never started a server.
		if (server != null) server.stop();
	}

	/**
	 * Known fields come first in list order with & and < escaped; pairs naming other fields, such
	 * as a place's tid, follow unescaped.
	 */
	private static String element(String name, List<String> fields, String[] pairs, String... defaults) {
		StringBuilder sb = new StringBuilder("<" + name + ">");
		for (String field : fields) {
			// Pairs win over defaults, which win over an empty string; if a name repeats, the
			// first pair is used.
			String value = value(pairs, field, value(defaults, field, ""));
			sb.append("<" + field + ">" + value.replace("&", "&amp;").replace("<", "&lt;") + "</" + field + ">");
		}
		for (int i = 0; i < pairs.length; i += 2) {
			// Extra pairs are appended raw, so their values must already be valid XML text.
			if (!fields.contains(pairs[i])) sb.append("<" + pairs[i] + ">" + pairs[i + 1] + "</" + pairs[i] + ">");
		}
		return sb.append("</" + name + ">").toString();
	}

	/**
	 * Scans only even indices for name and returns the value just after it, or fallback when
	 * absent.
	 */
	private static String value(String[] pairs, String name, String fallback) {
		for (int i = 0; i < pairs.length; i += 2) {
			if (pairs[i].equals(name)) return pairs[i + 1];
		}
		return fallback;
	}

	/** Clears the app's process-wide state, as a new process would have it. */
	public static void resetApp() throws Exception {
		setStatic(LaunchActivity.class, "coldStart", true);
		setStatic(LocalStorage.class, "eventDataSource", null);
		LocalStorage.instance = null;
		DT_titleBar.instance = null;
		DT_tabManager.instance = null;
		AlertManager.instance = null;
		setStatic(AlertManager.class, "lastChecked", null);
		setStatic(EventCategoriesFragment.class, "lastChecked", null);
		controllers.clear();
	}

	/**
	 * Reflection reaches private static fields; null clears a reference, and a primitive field
	 * such as coldStart takes the boxed value.
	 */
	static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Starts the app at LaunchActivity and follows the activities it starts up to target. */
	public static <T extends Activity> T launch(Class<T> target) {
		// setup takes LaunchActivity through create, start, resume and visible before follow
		// begins.
		return follow(setup(LaunchActivity.class, null), target);
	}

	private static Activity setup(Class<? extends Activity> cls, Intent intent) {
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
		// Keyed by activity so recreate can find its controller; entries stay until resetApp
		// clears the map.
		controllers.put(controller.get(), controller);
		return controller.get();
	}

	/** Recreates the activity as a rotation would, and returns the new one. */
	public static <T extends Activity> T recreate(T activity) {
		// The activity must have been built through setup; otherwise there is no controller and
		// this throws NullPointerException.
		ActivityController<? extends Activity> controller = controllers.remove(activity);
		controller.recreate();
		// recreate yields a new activity instance, so the map is rekeyed under it.
		controllers.put(controller.get(), controller);
		idle();
		@SuppressWarnings("unchecked")
		T recreated = (T) controller.get();
		return recreated;
	}

	public static <T extends Activity> T follow(Activity from, Class<T> target) {
		Activity activity = from;
		// Each pass builds the activity that the current one started, walking a chain of
		// activities hop by hop until one is an instance of target.
		while (!target.isInstance(activity)) {
			Intent next;
			// Each hop gets 10 seconds of wall time, and the looper clock advances 100 ms at a
			// time so delayed posts, such as SplashActivity's 2000 ms delay, run.
			long end = System.currentTimeMillis() + 10000;
			while ((next = shadowOf(activity).getNextStartedActivity()) == null) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				if (System.currentTimeMillis() > end) fail(activity.getClass().getSimpleName() + " started nothing");
			}
			try {
				// The class comes from the intent's component, so each started intent must be
				// explicit.
				activity = setup(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
		idle();
		return target.cast(activity);
	}

	/** Starts the app and waits until What to Do has downloaded the data. */
	public static WhatToDoActivity launchLoaded() {
		return waitLoaded(launch(WhatToDoActivity.class));
	}

	public static WhatToDoActivity waitLoaded(final WhatToDoActivity activity) {
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				// The DB_valid flag in the app's shared preferences signals that the downloaded
				// data has been stored.
				return activity.getSharedPreferences("com.torrinia.downtownnyc", 0).getBoolean("DB_valid", false);
			}
		});
		return activity;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app's background tasks finish until condition holds. */
	public static void waitFor(BooleanSupplier condition) {
		// 15 seconds of wall time; each pass runs the main looper and sleeps 10 ms so background
		// threads can post results.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// A last idle runs whatever the work that met the condition posted.
		idle();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String title(Activity activity) {
		return text(activity, R.id.titleBarTitle);
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	public static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.list);
	}

	/** The texts a list row shows, joined by spaces. */
	public static String row(ListView list, int position) {
		// Builds a fresh row with no convertView, so the result doesn't depend on what the list
		// has drawn.
		return row(list.getAdapter().getView(position, null, list));
	}

	public static String row(View view) {
		StringBuilder sb = new StringBuilder();
		texts(view, sb);
		return sb.toString().trim();
	}

	private static void texts(View view, StringBuilder sb) {
		// A hidden or gone view is skipped with all its children, so only visible text counts;
		// each text gets a leading space, which row trims.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) sb.append(' ').append(((TextView) view).getText());
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) texts(((android.view.ViewGroup) view).getChildAt(i), sb);
		}
	}

	/** The view that shows text, in a screen whose controls have no id. */
	public static View withText(View view, String text) {
		// Depth-first, returning the first match in child order, or null when none matches.
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				View found = withText(((android.view.ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	public static void clickText(Activity activity, String text) {
		// Text that isn't on screen gives null and a NullPointerException here.
		withText(activity.getWindow().getDecorView(), text).performClick();
		idle();
	}

	/** Goes to tab index of the tab bar and returns the activity it opens. */
	public static <T extends Activity> T tab(Activity from, int index, Class<T> screen) {
		((android.view.ViewGroup) from.findViewById(R.id.tabs_container)).getChildAt(index).performClick();
		// The click starts the tab's activity, and follow then walks to screen.
		return follow(from, screen);
	}

	public static String dialogTitle() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	/** Presses READ MORE on the header row at position. */
	public static void readMore(Activity activity, int position) {
		list(activity).getAdapter().getView(position, null, list(activity)).findViewById(R.id.bt_read_more).performClick();
		idle();
	}

	/** Presses Back times over, as the user would to leave detail screens. */
	public static void back(Activity activity, int times) {
		// onBackPressed is called directly each time, and the looper runs once at the end.
		for (int i = 0; i < times; i++) activity.onBackPressed();
		idle();
	}

	public static void waitForRows(final ListView list, final int count) {
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				// The adapter check comes first, so the row count is only compared once an adapter
				// is set.
				return list.getAdapter() != null && list.getCount() == count;
			}
		});
	}

	public static void waitForToast(final String text) {
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				// Only the latest toast counts; a matching toast followed by another won't end the
				// wait.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	public static void clickRow(ListView list, int position) {
		// Passes a freshly built row, its position and its item id, as a real tap would.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
		idle();
	}
}
