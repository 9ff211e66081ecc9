/*
 * Stand-in for the push service's client, which is not served anywhere reachable. It keeps
 * whether the app initialised it and delivers no messages; feedback is accepted once initialised.
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
	private static final PushManager INSTANCE = new PushManager();
	private boolean initialized;

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
		initialized = true;
	}

	public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
		return initialized;
	}
}
