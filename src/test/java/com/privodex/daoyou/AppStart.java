package com.privodex.daoyou;

import android.app.Activity;
import android.content.Intent;

import com.privodex.daoyou.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (mvn -B -q test -Pstart), not a test: starts the API stand-in on 127.0.0.1,
 * launches WelcomeActivity under Robolectric, follows each screen the app opens, and prints the
 * screen it comes to rest on.
 */
public class AppStart extends AppTest {

	@Test
	public void start() {
		System.out.println("API stand-in: " + server.baseUrl());
		Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The loop ends only after 3 s in which the app opens no new screen; each new screen
		// starts a fresh 3 s window.
		long quietUntil = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < quietUntil) {
			settle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// Intents with no component, such as an ACTION_VIEW for a web page, are taken off the
			// queue but not launched, so the current screen stays.
			if (next != null && next.getComponent() != null) {
				screen = launchStarted(next);
				quietUntil = System.currentTimeMillis() + 3000;
			}
		}
		System.out.println("Screen: " + screen.getClass().getName());
		System.out.println("Texts: " + visibleTexts(screen));
	}

	@SuppressWarnings("unchecked")
	private static Activity launchStarted(Intent intent) {
		try {
			// The cast is unchecked: the class named by the intent is assumed to be an Activity.
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
