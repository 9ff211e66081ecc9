/*
 * Part of the stand-in for the app's server (server.BabyServer): what it keeps for one user id,
 * the parent and the child, and the rules that follow from the child's birthday.
 */
package server;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Family {
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final int START_GIFT = 1000;
	private static final String[] GRADES = { "一", "二", "三", "四", "五", "六" };

	final String userId;
	String name;
	LocalDate birthday;
	String photoKey = "";
	LocalDate setupDate;
	List<Integer> plan = new ArrayList<>();
	int parentCoins;
	int childCoins;
	/** Wallet records of the parent and of the child: time, text, amount, in (true) or out. */
	final List<Map<String, Object>> parentWallet = new ArrayList<>();
	final List<Map<String, Object>> childWallet = new ArrayList<>();

	Family(String userId) {
		this.userId = userId;
	}

	boolean hasProfile() {
		return setupDate != null;
	}

	int age(LocalDate today) {
		return Period.between(birthday, today).getYears();
	}

	/** The class of a child of that age: nursery classes up to six, then school grades. */
	static String className(int age) {
		if (age < 3) {
			return "托班";
		}
		if (age < 6) {
			return new String[] { "小班", "中班", "大班" }[age - 3];
		}
		return GRADES[Math.min(age - 6, GRADES.length - 1)] + "年级";
	}

	/** Daily plan by age: 4 to 6 tasks, from ids 1-20 (under 6), 21-30 (6 to 8) or 31-39. */
	static List<Integer> planFor(int age) {
		int first = age < 6 ? 1 : age < 9 ? 21 : 31;
		List<Integer> plan = new ArrayList<>();
		for (int i = 0; i < 4 + Math.max(age, 0) % 3; i++) {
			plan.add(first + i);
		}
		return plan;
	}

	/** Times a day the task is to be done: 1 to 3. */
	static int timesPerDay(int taskId) {
		return 1 + taskId % 3;
	}

	/** Coins the parent pays for each time. */
	static int coinsPerTime(int taskId) {
		return 5 * (1 + taskId % 4);
	}

	/** 1 chores, 2 habit. */
	static int taskType(int taskId) {
		return taskId % 2 == 1 ? 1 : 2;
	}

	/** Start time in seconds: 0 counts up, more counts down. */
	static int initTime(int taskId) {
		return taskId % 3 == 0 ? 0 : 60 * (1 + taskId % 5);
	}

	void walletMove(List<Map<String, Object>> wallet, String text, int amount, boolean in) {
		Map<String, Object> record = new LinkedHashMap<>();
		record.put("createTime", LocalDateTime.now().format(TIME));
		record.put("content", text);
		record.put("amount", amount);
		record.put("in", in);
		wallet.add(record);
	}
}
