package com.ixrerix;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import server.BabyServer;

/**
 * Starts the server replacement on a free port before any test class loads the app's Constants,
 * and points the app's settings at it. Registered with surefire.
 */
public class ServerListener extends RunListener {
	private static BabyServer server;

	public ServerListener() throws Exception {
		startOnce();
	}

	/** Each test starts on the real date, whatever date the one before moved the server to. */
	@Override
	public void testFinished(Description description) {
		System.clearProperty("server.today");
	}

	public static synchronized void startOnce() throws Exception {
		if (server == null) {
			server = BabyServer.start(0);
			System.setProperty("baby.url", server.babyUrl());
			System.setProperty("star.url", server.starUrl());
			System.setProperty("upload.url", server.uploadUrl());
			System.setProperty("background.url", server.babyUrl() + "download/");
			System.setProperty("card.url", server.starUrl() + "download/hk_");
		}
	}
}
