/*
 * Robolectric test that calls PushReceiver.onReceive directly with hand-built bundles. It first
 * sends action 10002 with a clientid and waits until the server stub has counted a token report
 * for the signed-in user. It then sends three action 10001 payloads. A pushType of 3 and an
 * unparsable payload must start nothing, while pushType 99 must start WelcomeActivity.
 */
package com.getui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.ixrerix.Server;
import com.ixrerix.login.WelcomeActivity;
import com.ixrerix.utils.SharedPrefer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

	/**
	 * Calls the receiver directly with the application context, so no broadcast dispatch or intent
	 * filter is involved.
	 */
	private static void receive(Bundle extras) {
		new PushReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent().putExtras(extras));
	}

	private static Bundle message(String payload) {
		Bundle extras = new Bundle();
		extras.putInt("action", 10001);
		// The payload is the string's bytes in the platform default charset.
		extras.putByteArray("payload", payload.getBytes());
		return extras;
	}

	@Test
	public void clientIdGoesToServerAndMessagesOpenTheAppOnlyForOtherTypes() throws Exception {
		// Unique per run, so the server's report count for this user holds only this test's
		// reports; waitForReport depends on that.
		final String userId = "push-" + System.nanoTime();
		SharedPrefer.saveUserId(userId);
		Bundle clientId = new Bundle();
		clientId.putInt("action", 10002);
		clientId.putString("clientid", "cid-1");
		receive(clientId);
		Server.waitForReport("appPush/token", userId);

		Application app = RuntimeEnvironment.getApplication();
		receive(message("{\"data\":{\"pushType\":\"3\"}}"));
		// getNextStartedActivity returns null when nothing was started, so each null shows the
		// message before it opened no screen.
		assertNull(shadowOf(app).getNextStartedActivity());
		receive(message("not json"));
		assertNull(shadowOf(app).getNextStartedActivity());
		receive(message("{\"data\":{\"pushType\":\"99\"}}"));
		assertEquals(WelcomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
