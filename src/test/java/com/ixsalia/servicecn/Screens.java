/*
 * Gives the screen tests their shared tools. open and follow start activities the way the app's
 * own taps do, holdLoads blocks the serial AsyncTask executor, and waitFor advances time until a
 * condition holds. open clicks a button on a freshly set-up IndexActivity, and follow turns the
 * intent recorded by that click into a running activity. Tests call waitFor after any action whose
 * result is posted back to the main looper.
 */
package com.ixsalia.servicecn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.robolectric.Robolectric;

/**
 * Test helper: opens screens as the app does and waits while their background tasks talk to the
 * shop stand-in, which Maven starts before the tests.
 */
final class Screens {

	/** Taps IndexActivity's button and starts the screen it opens. */
	static <T extends Activity> T open(int button) throws Exception {
		Activity index = Robolectric.setupActivity(IndexActivity.class);
		index.findViewById(button).performClick();
		return follow(index);
	}

	/** Starts the screen that the activity has just asked for. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T follow(Activity from) throws Exception {
		// Robolectric records started intents instead of launching them. This takes the next
		// recorded one and resolves its class by name, which is why the cast is unchecked.
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Holds back the screens' loads, which AsyncTask runs one after another, until the latch is
	 * counted down: the screen stays in its loading state meanwhile.
	 */
	static CountDownLatch holdLoads() {
		final CountDownLatch loads = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs one task at a time, so every load queued after this blocking task
		// waits until countDown.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				loads.await();
			} catch (InterruptedException e) {
				// Restores the interrupt flag for the executor thread.
				Thread.currentThread().interrupt();
			}
		});
		return loads;
	}

	/** Lets the main looper's clock run until the condition holds. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is twenty seconds of wall-clock time, because the background work runs on
		// real threads.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// The real sleep lets worker threads progress. idleFor then advances the main looper
			// by 10 ms, so that results they posted run before the condition is checked again.
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}
}
