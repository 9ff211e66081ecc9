/*
 * Run as a test. It asks the package manager for the launcher intent, builds that activity, and
 * advances the main looper three seconds so the launcher's delayed start fires. It then builds
 * whichever activity was started next and pumps the looper with short real sleeps so worker-thread
 * answers can land. Finally it prints that screen's class and walks its view tree, printing each
 * visible text.
 */
package com.ixrerix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The start command (README): the server replacement is up (ServerListener); this launches the
 * manifest's launcher under Robolectric, follows it to the screen it reaches, and prints that
 * screen and its texts. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> launcherClass = Class.forName(launcher.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity welcome = Robolectric.buildActivity(launcherClass, launcher).setup().get();
		// Three seconds of looper time pass the launcher's two-second delay, so the next started
		// activity is recorded by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		// About one second of idle-and-sleep cycles lets results from worker threads post back to
		// the main looper and update the views.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		System.out.println("Screen: " + screen.getClass().getName());
		print(screen.getWindow().getDecorView());
	}

	private static void print(View view) {
		// A view that is not VISIBLE is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Empty text falls back to the hint in brackets. A view with neither text nor hint
			// prints nothing.
			String shown = text.getText().length() > 0 ? text.getText().toString() : hint(text);
			if (shown != null) {
				System.out.println("  " + shown);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private static String hint(TextView text) {
		return text.getHint() == null ? null : "[" + text.getHint() + "]";
	}
}
