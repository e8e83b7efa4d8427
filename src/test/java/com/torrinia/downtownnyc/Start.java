/*
 * Runs the whole app under Robolectric by hand. A FeedServer on port 80 serves files from
 * stubs/data, and LaunchActivity is built first. The code then polls each activity's next started
 * intent while the main looper advances in 100 ms steps, and builds that intent's target in turn.
 * Every screen reached is dumped as its visible text. The walk stops at the first
 * WhatToDoActivity, which AppRun.waitLoaded lets finish loading before it is dumped again and
 * drawn to a PNG. The server is stopped in finally so it does not outlive a failed step.
 */
package com.torrinia.downtownnyc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import feedserver.FeedServer;

/**
 * Starts the app here (mvn -q test -Dtest=Start): the feed server stand-in on stubs/data, then the
 * app from LaunchActivity under Robolectric, following each activity it starts and printing what
 * the screens show until What to Do has loaded its categories; that screen is saved as
 * target/what-to-do.png. Its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		FeedServer server = new FeedServer(80, new File("stubs/data"));
		server.start();
		try {
			Activity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
			show(activity);
			while (!(activity instanceof WhatToDoActivity)) {
				Intent next;
				// getNextStartedActivity hands back each started intent once and null otherwise,
				// so idling between polls gives delayed starts, such as a timed splash, the chance
				// to fire.
				while ((next = shadowOf(activity).getNextStartedActivity()) == null) {
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				}
				// The target class is resolved from the intent's component name, and the intent
				// itself is passed so the new activity sees its extras.
				activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				show(activity);
			}
			show(AppRun.waitLoaded((WhatToDoActivity) activity));
			save(activity, new File("target/what-to-do.png"));
		} finally {
			server.stop();
		}
	}

	private static void show(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView(), "   ");
	}

	/**
	 * A hidden view drops its whole subtree. A ListView prints one line per adapter item through
	 * AppRun.row instead of walking its child views, so rows off screen are listed too. An empty
	 * TextView prints nothing.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			for (int i = 0; i < list.getCount(); i++) {
				System.out.println(indent + "row: " + AppRun.row(list, i));
			}
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}

	private static void save(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Measuring and laying out exactly at 480 by 800 gives the decor view the same size as the
		// bitmap it is drawn into.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Saved " + file);
	}
}
