/* Part of the stand-in for the app's server (server.BabyServer): the main screen's day. */
package server;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class TodayEndpoints {
	static final int STREAK_3_COINS = 20;
	static final int STREAK_7_COINS = 30;

	private TodayEndpoints() {
	}

	static void register(BabyServer server) {
		server.register("appBaby/today", (request, answer) -> {
			Family family = server.profile(request);
			LocalDate today = Family.today();
			family.openedDays.add(today);
			answer.put("nickName", family.name);
			answer.put("preUserUri", server.fileUrlPrefix());
			answer.put("babyUri", family.photoKey);
			answer.put("photoUri", family.parentPhotoKey);
			LocalDate monday = Family.monday(today);
			answer.put("todayCoinNum", family.total(today, today, r -> r.coins));
			answer.put("weekCoinNum", family.total(monday, today, r -> r.coins) / 10.0);
			answer.put("nowTimes", family.doneTimes(today));
			answer.put("times", family.targetTimes());
			answer.put("todayPercent", server.percentBeaten(family, f -> f.doneTimes(today)));
			answer.put("todayTime", family.total(today, today, r -> r.seconds));
			List<Map<String, Object>> list = new ArrayList<>();
			for (int taskId : family.plan) {
				Map<String, Object> task = new LinkedHashMap<>();
				task.put("taskId", taskId);
				task.put("name", Family.TASK_NAMES[taskId - 1]);
				task.put("times", Family.timesPerDay(taskId));
				task.put("nowTimes", family.doneTimes(today, taskId));
				list.add(task);
			}
			answer.put("list", list);
			int weekNum = wageWeekToRemind(family, today);
			answer.put("isGrant", weekNum > 0);
			if (weekNum > 0) {
				answer.put("weekNum", weekNum);
			} else {
				payStreakGift(family, today, answer);
			}
		});
	}

	/** 2: last week's wage is unpaid; 1: this week's can be paid (its last day, its plan all done); 0: nothing to pay. */
	static int wageWeekToRemind(Family family, LocalDate today) {
		LocalDate monday = Family.monday(today);
		LocalDate lastMonday = monday.minusWeeks(1);
		if (!lastMonday.isBefore(Family.monday(family.setupDate)) && !family.payrolls.containsKey(lastMonday)
				&& family.total(lastMonday, monday.minusDays(1), r -> r.coins) > 0) {
			return 2;
		}
		if (today.getDayOfWeek() == DayOfWeek.SUNDAY && !family.payrolls.containsKey(monday)
				&& family.total(monday, today, r -> r.coins) > 0 && PayEndpoints.weekDone(family, monday)) {
			return 1;
		}
		return 0;
	}

	/**
	 * The third and the seventh day in a row that the app is opened earn the parent coins, once that
	 * day, on an answer without a wage reminder (the app shows the gift only then).
	 */
	private static void payStreakGift(Family family, LocalDate today, Map<String, Object> answer) {
		int streak = 0;
		while (family.openedDays.contains(today.minusDays(streak))) {
			streak++;
		}
		if ((streak == 3 || streak == 7) && !today.equals(family.streakPaidOn)) {
			int coins = streak == 3 ? STREAK_3_COINS : STREAK_7_COINS;
			family.streakPaidOn = today;
			family.parentCoins += coins;
			family.walletMove(family.parentWallet, streak == 3 ? "连续登录三日奖励" : "连续登录七日奖励", coins, true);
			answer.put("addCoinNum", coins);
			answer.put("addCoinType", streak == 3 ? 1 : 2);
		}
	}
}
