/*
 * Part of the stand-in for the app's server (server.BabyServer): what it keeps for one user id,
 * the parent and the child, and the rules that follow from the child's birthday.
 */
package server;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.ToIntFunction;

final class Family {
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final int START_GIFT = 1000;
	private static final String[] GRADES = { "一", "二", "三", "四", "五", "六" };

	/** The 39 tasks, as the app's Constants names them; task id = index + 1. */
	static final String[] TASK_NAMES = { "垃圾收集", "收拾玩具", "摆放图书", "递取物品", "收纳物品", "使用马桶", "按时刷牙",
			"按时洗手", "按时吃饭", "浇花除草", "自喂宠物", "自叠衣服", "自穿袜子", "穿衣脱衣", "自穿鞋子", "晾晒衣服", "按时洗脸", "自穿鞋袜",
			"铺床叠被", "自选衣服", "扔倒垃圾", "添饭添菜", "摆放碗筷", "收拾书桌", "准备书包", "送脏碗筷", "手洗小件", "擦拭鞋子", "洗涤碗盘",
			"收拾房间", "超市购物", "吸尘扫地", "独立洗澡", "简单做饭", "擦拭桌子", "简单炒菜", "擦地擦窗", "机洗大件", "清理冰箱" };

	/** A finished or quick-recorded task. */
	static final class Record {
		final LocalDate day;
		final int taskId;
		final int seconds;
		final LocalDateTime time;
		final int coins;
		String photoKey = "";

		Record(LocalDate day, int taskId, int seconds, LocalDateTime time, int coins) {
			this.day = day;
			this.taskId = taskId;
			this.seconds = seconds;
			this.time = time;
			this.coins = coins;
		}
	}

	final String userId;
	String name;
	LocalDate birthday;
	String photoKey = "";
	/** The parent-and-child photo; empty until one is set. */
	String parentPhotoKey = "";
	LocalDate setupDate;
	List<Integer> plan = new ArrayList<>();
	int parentCoins;
	/** Offer-wall points the app last reported. */
	int offerPoints;
	int childCoins;
	/** Wallet records of the parent and of the child: time, text, amount, in (true) or out. */
	final List<Map<String, Object>> parentWallet = new ArrayList<>();
	final List<Map<String, Object>> childWallet = new ArrayList<>();
	final List<Record> records = new ArrayList<>();
	/** Days the app was opened, for the login streak, and the last day a streak gift was paid. */
	final Set<LocalDate> openedDays = new HashSet<>();
	LocalDate streakPaidOn;
	/** The paid wages by the week's Monday: ifGrant, imgUri, createTime. */
	final Map<LocalDate, Map<String, Object>> payrolls = new HashMap<>();
	/** Days the shake lottery was drawn. */
	final Set<LocalDate> drawDays = new HashSet<>();
	/** Whatever the app only reports (start-ups, clicks, red points, push ids), by kind. */
	final Map<String, List<Map<String, Object>>> reports = new HashMap<>();

	Family(String userId) {
		this.userId = userId;
	}

	/** The server's date: the system property server.today (yyyy-MM-dd) when set, else today. */
	static LocalDate today() {
		String fixed = System.getProperty("server.today");
		return fixed == null ? LocalDate.now() : LocalDate.parse(fixed);
	}

	static LocalDateTime now() {
		return today().atTime(LocalTime.now());
	}

	static LocalDate monday(LocalDate day) {
		return day.minusDays(day.getDayOfWeek().getValue() - 1);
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
		return taskId % 3 == 0 ? 0 : 10 * (1 + taskId % 5);
	}

	String className(LocalDate today) {
		return className(age(today));
	}

	List<Record> recordsOn(LocalDate day) {
		List<Record> found = new ArrayList<>();
		for (Record record : records) {
			if (record.day.equals(day)) {
				found.add(record);
			}
		}
		return found;
	}

	/** Times the task counts as done that day, at most its times a day. */
	int doneTimes(LocalDate day, int taskId) {
		int done = 0;
		for (Record record : recordsOn(day)) {
			if (record.taskId == taskId) {
				done++;
			}
		}
		return Math.min(done, timesPerDay(taskId));
	}

	int doneTimes(LocalDate day) {
		int done = 0;
		for (int taskId : plan) {
			done += doneTimes(day, taskId);
		}
		return done;
	}

	int targetTimes() {
		int times = 0;
		for (int taskId : plan) {
			times += timesPerDay(taskId);
		}
		return times;
	}

	/** The measure of the records from the first day to the last, both included, added up. */
	int total(LocalDate first, LocalDate last, ToIntFunction<Record> measure) {
		int total = 0;
		for (Record record : records) {
			if (!record.day.isBefore(first) && !record.day.isAfter(last)) {
				total += measure.applyAsInt(record);
			}
		}
		return total;
	}

	void walletMove(List<Map<String, Object>> wallet, String text, int amount, boolean in) {
		Map<String, Object> record = new LinkedHashMap<>();
		record.put("createTime", now().format(TIME));
		record.put("content", text);
		record.put("amount", amount);
		record.put("in", in);
		wallet.add(record);
	}
}
