package com.ixrerix;

import com.ixrerix.utils.SharedPrefer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

/** Calls the server replacement the way the app does, for what a test sets up itself. */
public final class Server {
	private Server() {
	}

	public static JSONObject post(String path, JSONObject requestData) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("baby.url") + path).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(("requestData=" + URLEncoder.encode(requestData.toString(), "UTF-8")).getBytes("UTF-8"));
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = connection.getInputStream()) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
		}
		return new JSONObject(body.toString("UTF-8"));
	}

	/**
	 * Waits until the app's report of that kind reached the server: each poll is a report too, so
	 * the count passes the polls only once the app's has arrived.
	 */
	public static void waitForReport(String path, String userId) throws Exception {
		final int[] polls = { 0 };
		final JSONObject report = new JSONObject().put("userId", userId);
		Host.waitUntil(() -> post(path, report).optInt("count") > ++polls[0]);
	}

	/** A new user with a child of that age, set up through addBabyInfo; the app is signed in as it. */
	public static String newFamily(int age) throws Exception {
		String userId = UUID.randomUUID().toString();
		String birthday = String.format("%d-01-01", Integer.parseInt(today().substring(0, 4)) - age);
		JSONObject info = new JSONObject().put("userId", userId).put("name", "宝宝" + age).put("photoUri", "b.jpg")
				.put("dateStr", birthday);
		post("appUser/addBabyInfo", info);
		SharedPrefer.saveUserId(userId);
		SharedPrefer.saveUserBirthday("1");
		return userId;
	}

	/** Quick-records the task for the user on the server's date. */
	public static JSONObject quickFinish(String userId, int taskId) throws Exception {
		return post("appBaby/quickFinish", new JSONObject().put("userId", userId).put("taskId", taskId)
				.put("dateId", today().substring(2).replace("-", "")));
	}

	/**
	 * Moves the server's date to the day and quick-records the whole plan there (ids 1 to 5, a
	 * four-year-old's), each task until its times are used up.
	 */
	public static void doWholePlan(String userId, java.time.LocalDate day) throws Exception {
		setToday(day.toString());
		for (int taskId = 1; taskId <= 5; taskId++) {
			while (quickFinish(userId, taskId).optInt("result") == 100) {
				// until the day's times for the task are used up
			}
		}
	}

	/** Spends the parent's coins: does the whole plan on the days before today until the parent can no longer pay. */
	public static void spendParentCoins(String userId) throws Exception {
		java.time.LocalDate day = java.time.LocalDate.parse(today());
		for (int back = 1; back <= 20; back++) {
			doWholePlan(userId, day.minusDays(back));
		}
		setToday(day.toString());
	}

	/** The server's date (yyyy-MM-dd); setToday moves it. */
	public static String today() {
		return System.getProperty("server.today", java.time.LocalDate.now().toString());
	}

	public static void setToday(String day) {
		if (day == null) {
			System.clearProperty("server.today");
		} else {
			System.setProperty("server.today", day);
		}
	}
}
