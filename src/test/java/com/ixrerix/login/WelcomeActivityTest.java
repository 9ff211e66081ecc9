/*
 * Checks where the launcher screen leads. It is the app's launch activity, it finishes after a
 * delay, and it starts either profile set-up or the main screen depending on whether SharedPrefer
 * holds a saved birthday.
 */
package com.ixrerix.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ixrerix.main.MainActivity;
import com.ixrerix.utils.SharedPrefer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	private Intent launchAndWait() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Confirms that the package's launch intent names the welcome screen.
		assertEquals(WelcomeActivity.class.getName(), launcher.getComponent().getClassName());
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
		// Three seconds of main-looper time lets the screen's delayed start run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(welcome.isFinishing());
		return shadowOf(welcome).getNextStartedActivity();
	}

	@Test
	public void freshInstallGoesToProfileSetUpThenToMainOnceSaved() {
		assertEquals(FinishZiliaoActivity.class.getName(), launchAndWait().getComponent().getClassName());

		// Once a birthday is saved, a new launch goes straight to the main screen; each call
		// builds a fresh welcome screen, so it reads the updated preference.
		SharedPrefer.saveUserBirthday("1");
		assertEquals(MainActivity.class.getName(), launchAndWait().getComponent().getClassName());
	}
}
