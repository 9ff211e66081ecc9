/*
 * Part of the stand-in for the app's server (server.BabyServer): the weekly wage, honours, the
 * week's classes, the student card and the shake lottery.
 */
package server;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class PayEndpoints {
	private static final Random LUCK = new Random();

	private PayEndpoints() {
	}

	/** A week as the app names it: ISO week-based year and week, "yyyy-ww". */
	static String weekId(LocalDate day) {
		return String.format("%d-%02d", day.get(WeekFields.ISO.weekBasedYear()), day.get(WeekFields.ISO.weekOfWeekBasedYear()));
	}

	static LocalDate monday(String weekId) {
		String[] parts = weekId.split("-");
		return LocalDate.of(Integer.parseInt(parts[0]), 1, 4)
				.with(WeekFields.ISO.weekOfWeekBasedYear(), Integer.parseInt(parts[1])).with(DayOfWeek.MONDAY);
	}

	/** Every day of the week had the whole plan done. */
	static boolean weekDone(Family family, LocalDate monday) {
		for (int i = 0; i < 7; i++) {
			if (family.doneTimes(monday.plusDays(i)) < family.targetTimes()) {
				return false;
			}
		}
		return true;
	}

	private static Map<String, Object> counts(int taskNum, int coinNum) {
		Map<String, Object> counts = new LinkedHashMap<>();
		counts.put("taskNum", taskNum);
		counts.put("coinNum", coinNum);
		return counts;
	}

	static void register(BabyServer server) {
		server.register("appPayroll/search", (request, answer) -> {
			Family family = server.profile(request);
			LocalDate today = Family.today();
			LocalDate thisMonday = Family.monday(today);
			LocalDate firstMonday = Family.monday(family.setupDate);
			LocalDate monday;
			if (!request.text("month").isEmpty()) {
				monday = monday(request.text("month"));
			} else {
				monday = TodayEndpoints.wageWeekToRemind(family, today) == 2 ? thisMonday.minusWeeks(1) : thisMonday;
			}
			List<String> history = new ArrayList<>();
			for (LocalDate week = firstMonday; !week.isAfter(thisMonday); week = week.plusWeeks(1)) {
				history.add(weekId(week));
			}
			List<String> supply = new ArrayList<>();
			for (int i = 1; history.size() + supply.size() < 5; i++) {
				supply.add(weekId(thisMonday.plusWeeks(i)));
			}
			int seconds = 0;
			int[] chores = new int[2];
			int[] habits = new int[2];
			for (Family.Record record : family.records) {
				if (Family.monday(record.day).equals(monday)) {
					seconds += record.seconds;
					int[] kind = Family.taskType(record.taskId) == 1 ? chores : habits;
					kind[0]++;
					kind[1] += record.coins;
				}
			}
			ZoneId zone = ZoneId.systemDefault();
			answer.put("historyWeekList", history);
			answer.put("supplyWeekList", supply);
			answer.put("validWeek", weekId(monday));
			answer.put("today", weekId(today));
			answer.put("startTime", monday.atStartOfDay(zone).toInstant().toEpochMilli());
			answer.put("endTime", monday.plusDays(7).atStartOfDay(zone).toInstant().toEpochMilli() - 1);
			answer.put("workHour", seconds);
			answer.put("mission", counts(chores[0], chores[1]));
			answer.put("custom", counts(habits[0], habits[1]));
			Map<String, Object> coins = new LinkedHashMap<>();
			coins.put("dateTime", weekId(monday));
			coins.put("coinNum", chores[1] + habits[1]);
			answer.put("coinNum", coins);
			answer.put("isAllFinish", weekDone(family, monday) ? 1 : 0);
			Map<String, Object> payroll = family.payrolls.get(monday);
			answer.put("userPayroll", payroll == null ? "" : payroll);
			answer.put("preUserUri", server.fileUrlPrefix());
			answer.put("uploadToken", server.issueUploadToken());
		});
		server.register("appPayroll/payroll", (request, answer) -> {
			Family family = server.profile(request);
			LocalDate monday = monday(request.text("month"));
			if (family.payrolls.containsKey(monday)) {
				throw new BabyServer.Refusal("本周工资已经发放");
			}
			Map<String, Object> payroll = new LinkedHashMap<>();
			payroll.put("ifGrant", true);
			payroll.put("imgUri", request.text("PhotoUri"));
			payroll.put("createTime", Family.now().format(Family.TIME));
			family.payrolls.put(monday, payroll);
		});
		server.register("appPayroll/historyOfPayroll", (request, answer) -> {
			Family family = server.profile(request);
			LocalDate thisMonday = Family.monday(Family.today());
			double all = 0;
			double paid = 0;
			List<Object> list = new ArrayList<>();
			for (LocalDate week = thisMonday; !week.isBefore(Family.monday(family.setupDate)); week = week.minusWeeks(1)) {
				double yuan = family.total(week, week.plusDays(6), r -> r.coins) / 10.0;
				boolean granted = family.payrolls.containsKey(week);
				all += yuan;
				paid += granted ? yuan : 0;
				Map<String, Object> item = new LinkedHashMap<>();
				item.put("dateTime", weekId(week));
				item.put("coinNum", yuan);
				item.put("ifGrant", granted);
				list.add(item);
			}
			answer.put("countCoin", all);
			answer.put("isSalary", paid);
			answer.put("toPay", all - paid);
			answer.put("list", list);
		});
		server.register("appBaby/honor", (request, answer) -> {
			Family family = server.profile(request);
			LocalDate today = Family.today();
			LocalDate[] starts = { Family.monday(today), today.withDayOfMonth(1), today.withDayOfYear(1) };
			String[] names = { "week", "month", "year" };
			for (int i = 0; i < starts.length; i++) {
				int times = 0;
				int chores = 0;
				for (Family.Record record : family.records) {
					if (!record.day.isBefore(starts[i]) && !record.day.isAfter(today)) {
						times++;
						chores += Family.taskType(record.taskId) == 1 ? 1 : 0;
					}
				}
				answer.put(names[i] + "Times", times);
				answer.put(names[i] + "HomeTaskTimes", chores);
				answer.put(names[i] + "StarNum", times);
			}
			answer.put("weekTargetTimes", family.targetTimes() * 7);
		});
		server.register("appBaby/classList", (request, answer) -> {
			Family family = server.profile(request);
			LocalDate today = Family.today();
			List<Object> classes = new ArrayList<>();
			for (int taskId : family.plan) {
				Map<String, Object> item = new LinkedHashMap<>();
				item.put("name", Family.TASK_NAMES[taskId - 1]);
				classes.add(item);
			}
			answer.put("currWeek", today.getDayOfWeek().getValue() % 7);
			answer.put("weekSalary", family.total(Family.monday(today), today, r -> r.coins) / 10.0);
			for (int day = 0; day < 7; day++) {
				answer.put("newClassList" + day, classes);
			}
		});
		server.register("appBaby/card", (request, answer) -> {
			Family family = server.profile(request);
			LocalDate today = Family.today();
			int finished = 0;
			for (LocalDate day = family.setupDate; !day.isAfter(today); day = day.plusDays(1)) {
				finished += family.doneTimes(day) == family.targetTimes() ? 1 : 0;
			}
			int schoolDays = (int) ChronoUnit.DAYS.between(family.setupDate, today) + 1;
			answer.put("nickName", family.name);
			answer.put("preUserUri", server.fileUrlPrefix());
			answer.put("babyUri", family.photoKey);
			answer.put("birthday", family.birthday.toString());
			answer.put("className", family.className(today));
			answer.put("schoolAge", schoolDays - 1);
			answer.put("finishDay", finished);
			answer.put("unfinishDay", schoolDays - finished);
			Map<String, Object> countInfo = new LinkedHashMap<>();
			LocalDate[] starts = { Family.monday(today), today.withDayOfMonth(1), today.withDayOfYear(1) };
			String[] names = { "week", "month", "year" };
			for (int i = 0; i < starts.length; i++) {
				LocalDate start = starts[i];
				countInfo.put(names[i] + "Percent", server.percentBeaten(family, f -> f.total(start, today, r -> r.seconds)));
				countInfo.put(names[i] + "Time", family.total(start, today, r -> r.seconds));
			}
			answer.put("countInfo", countInfo);
			answer.put("taskList", new ArrayList<>(family.plan));
		});
		server.register("appWelfare/search", (request, answer) -> answer.put("yaoNum", drawsLeft(server.profile(request))));
		server.register("appWelfare/yao", (request, answer) -> {
			Family family = server.profile(request);
			if (drawsLeft(family) <= 0) {
				throw new BabyServer.Refusal("今天的摇奖次数已用完");
			}
			int coins = 1 + LUCK.nextInt(10);
			family.drawDays.add(Family.today());
			family.parentCoins += coins;
			family.walletMove(family.parentWallet, "摇奖奖励", coins, true);
			answer.put("addCoinNum", coins);
			answer.put("text", "恭喜妈妈摇中" + coins + "个金币");
			answer.put("yaoNum", drawsLeft(family));
		});
	}

	/** One draw a day, once the day's plan is done. */
	static int drawsLeft(Family family) {
		LocalDate today = Family.today();
		return family.doneTimes(today) == family.targetTimes() && !family.drawDays.contains(today) ? 1 : 0;
	}
}
