/* Part of the stand-in for the app's server (server.BabyServer): doing, finishing and recording tasks. */
package server;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class TaskEndpoints {
	static final DateTimeFormatter DATE_ID = DateTimeFormatter.ofPattern("yyMMdd");
	/** The parent's reward, once a day, when the day's whole plan becomes done. */
	static final int ALL_DONE_COINS = 10;

	private TaskEndpoints() {
	}

	static void register(BabyServer server) {
		server.register("appBaby/preDoing", (request, answer) -> {
			Family family = server.profile(request);
			int taskId = request.number("taskId", 0);
			LocalDate today = Family.today();
			int done = family.doneTimes(today, taskId);
			List<Object> records = new ArrayList<>();
			int coins = 0;
			String photo = "";
			for (Family.Record record : family.recordsOn(today)) {
				if (record.taskId == taskId) {
					Map<String, Object> row = new LinkedHashMap<>();
					row.put("useTime", record.seconds);
					row.put("createTime", record.time.format(Family.TIME));
					records.add(row);
					coins += record.coins;
					photo = record.photoKey.isEmpty() ? photo : record.photoKey;
				}
			}
			answer.put("taskType", Family.taskType(taskId));
			answer.put("dateId", today.format(DATE_ID));
			answer.put("isGoPay", family.parentCoins >= Family.coinsPerTime(taskId));
			answer.put("initTime", Family.initTime(taskId));
			answer.put("coinNum", Family.coinsPerTime(taskId));
			answer.put("nowCoinNum", coins);
			answer.put("comment", "每天" + Family.timesPerDay(taskId) + "次" + Family.TASK_NAMES[taskId - 1] + "，养成好习惯");
			answer.put("className", family.className(today));
			answer.put("totalTimes", Family.timesPerDay(taskId));
			answer.put("times", Family.timesPerDay(taskId) - done);
			answer.put("taskList", records.isEmpty() ? "" : records);
			answer.put("percent", server.percentBeaten(family, f -> f.doneTimes(today, taskId)));
			answer.put("imguri", photo);
			answer.put("preUserUri", server.fileUrlPrefix());
			answer.put("uploadToken", server.issueUploadToken());
		});
		server.register("appBaby/finish", (request, answer) -> finish(server, request, request.number("num", 0), answer));
		server.register("appBaby/quickFinish", (request, answer) -> finish(server, request, 0, answer));
		server.register("appBaby/taskInfo", (request, answer) -> {
			Family family = server.profile(request);
			int taskId = request.number("taskId", 0);
			Family.Record last = null;
			for (Family.Record record : family.records) {
				if (record.taskId == taskId && record.day.format(DATE_ID).equals(request.text("dateId"))) {
					last = record;
				}
			}
			if (last == null) {
				throw new BabyServer.Refusal("请先完成任务");
			}
			last.photoKey = request.text("photoUri");
			answer.put("preUserUri", server.fileUrlPrefix());
		});
		server.register("appBaby/preQuick", (request, answer) -> {
			Family family = server.profile(request);
			LocalDate today = Family.today();
			List<Object> list = new ArrayList<>();
			for (int taskId : family.plan) {
				Map<String, Object> task = new LinkedHashMap<>();
				task.put("taskId", taskId);
				task.put("taskName", Family.TASK_NAMES[taskId - 1]);
				task.put("nowCoin", Family.coinsPerTime(taskId));
				task.put("totalTimes", Family.timesPerDay(taskId));
				task.put("nowTimes", family.doneTimes(today, taskId));
				list.add(task);
			}
			answer.put("dateId", today.format(DATE_ID));
			answer.put("list", list);
		});
	}

	/**
	 * Records the task done today; the parent pays the child its coins when the wallet holds them,
	 * and earns the all-done reward when this record completes the day's plan.
	 */
	private static void finish(BabyServer server, Request request, int seconds, Map<String, Object> answer) {
		Family family = server.profile(request);
		int taskId = request.number("taskId", 0);
		LocalDate today = Family.today();
		if (!family.plan.contains(taskId) || !request.text("dateId").equals(today.format(DATE_ID))) {
			throw new BabyServer.Refusal("不是今天的任务");
		}
		if (family.doneTimes(today, taskId) >= Family.timesPerDay(taskId)) {
			throw new BabyServer.Refusal("今天的次数已经完成");
		}
		boolean wasAllDone = family.doneTimes(today) == family.targetTimes();
		int coins = Family.coinsPerTime(taskId);
		String name = Family.TASK_NAMES[taskId - 1];
		if (family.parentCoins >= coins) {
			family.parentCoins -= coins;
			family.childCoins += coins;
			family.walletMove(family.parentWallet, "奖励宝贝" + name, coins, false);
			family.walletMove(family.childWallet, "完成" + name, coins, true);
		} else {
			coins = 0;
		}
		family.records.add(new Family.Record(today, taskId, seconds, Family.now(), coins));
		answer.put("addCoinNum", coins);
		boolean allDoneNow = !wasAllDone && family.doneTimes(today) == family.targetTimes();
		if (allDoneNow) {
			family.parentCoins += ALL_DONE_COINS;
			family.walletMove(family.parentWallet, "作业全部完成奖励", ALL_DONE_COINS, true);
		}
		answer.put("isAllFinish", allDoneNow ? 1 : 0);
	}
}
