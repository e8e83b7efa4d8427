/*
 * Follows a cold start step by step. Each activity is built from the intent its predecessor
 * started, and every intent's class name is checked before the next step.
 */
package com.torrinia.downtownnyc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The first launch goes through the splash screen to What to Do.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void coldStartShowsSplashThenWhatToDo() throws Exception {
		// coldStart is static, so it is set with a null instance; set to true, it sends
		// LaunchActivity to the splash screen.
		Field coldStart = LaunchActivity.class.getDeclaredField("coldStart");
		coldStart.setAccessible(true);
		coldStart.set(null, true);

		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		Intent toSplash = shadowOf(launch).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), toSplash.getComponent().getClassName());

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, toSplash).setup().get();
		// Advancing the looper by SPLASH_TIME lets the splash's delayed start run before its
		// started intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.SPLASH_TIME));
		Intent toTab = shadowOf(splash).getNextStartedActivity();
		assertEquals(WhatToDoActivity.class.getName(), toTab.getComponent().getClassName());

		WhatToDoActivity whatToDo = Robolectric.buildActivity(WhatToDoActivity.class, toTab).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("What To Do", ((TextView) whatToDo.findViewById(R.id.titleBarTitle)).getText().toString());
	}
}
