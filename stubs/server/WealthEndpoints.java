/*
 * Part of the stand-in for the app's server (server.BabyServer): the task calendar, a day's
 * records, the wallets of the child and the parent, and changes to the profile.
 */
package server;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class WealthEndpoints {
	static final int PAGE_SIZE = 10;

	private WealthEndpoints() {
	}

	static void register(BabyServer server) {
		server.register("appBaby/rili", (request, answer) -> {
			Family family = server.profile(request);
			YearMonth month = YearMonth.parse(request.text("num"), DateTimeFormatter.ofPattern("yyMM"));
			Map<LocalDate, Integer> coinsByDay = new TreeMap<>();
			for (Family.Record record : family.records) {
				if (YearMonth.from(record.day).equals(month)) {
					coinsByDay.merge(record.day, record.coins, Integer::sum);
				}
			}
			List<Object> list = new ArrayList<>();
			for (Map.Entry<LocalDate, Integer> day : coinsByDay.entrySet()) {
				Map<String, Object> item = new LinkedHashMap<>();
				item.put("dateId", day.getKey().format(TaskEndpoints.DATE_ID));
				item.put("coinNum", day.getValue());
				list.add(item);
			}
			answer.put("nickName", family.name);
			answer.put("preUserUri", server.fileUrlPrefix());
			answer.put("photoUri", family.parentPhotoKey);
			answer.put("babyTotalCoinNum", family.childCoins);
			answer.put("registerDate", family.setupDate.toString());
			answer.put("list", list);
		});
		server.register("appBaby/day", (request, answer) -> {
			Family family = server.profile(request);
			LocalDate day = LocalDate.parse(request.text("dateId"), TaskEndpoints.DATE_ID);
			List<Family.Record> records = family.recordsOn(day);
			int coins = 0;
			int seconds = 0;
			List<Object> details = new ArrayList<>();
			for (Family.Record record : records) {
				coins += record.coins;
				seconds += record.seconds;
				Map<String, Object> detail = new LinkedHashMap<>();
				detail.put("taskId", record.taskId);
				detail.put("createTime", record.time.format(Family.TIME));
				detail.put("useTime", record.seconds);
				detail.put("percent", server.percentBeaten(family, f -> f.doneTimes(day, record.taskId)));
				detail.put("coinNum", record.coins);
				detail.put("isNo1", record == fastest(records, record.taskId) ? 1 : 0);
				detail.put("imgUri", record.photoKey);
				details.add(detail);
			}
			List<Object> tasks = new ArrayList<>();
			for (int taskId : family.plan) {
				int taskCoins = 0;
				for (Family.Record record : records) {
					taskCoins += record.taskId == taskId ? record.coins : 0;
				}
				Map<String, Object> task = new LinkedHashMap<>();
				task.put("taskId", taskId);
				task.put("coinNum", taskCoins);
				tasks.add(task);
			}
			answer.put("uploadToken", server.issueUploadToken());
			answer.put("className", family.className(day));
			answer.put("preUserUri", server.fileUrlPrefix());
			answer.put("nowCoinNum", coins);
			answer.put("totalCoinNum", family.childCoins);
			answer.put("todayPercent", server.percentBeaten(family, f -> f.doneTimes(day)));
			answer.put("todayTime", seconds);
			answer.put("finishNum", records.size());
			answer.put("detailList", details);
			answer.put("taskList", tasks);
		});
		server.register("appWealth/babyWealth", (request, answer) -> {
			Family family = server.profile(request);
			page(family.childWallet, "salary", request, answer);
		});
		server.register("appWealth/search", (request, answer) -> {
			Family family = server.profile(request);
			page(family.parentWallet, "number", request, answer);
			answer.put("count", family.parentCoins);
			answer.put("preUserUri", server.fileUrlPrefix());
			answer.put("photoUri", family.parentPhotoKey);
			answer.put("isOpenDmFlg", 1);
		});
		server.register("appDomob/domobCoin", (request, answer) -> server.profile(request).offerPoints = request.number("num", 0));
		server.register("appDomob/addCoin", (request, answer) -> {
			Family family = server.profile(request);
			int coins = request.number("num", 0);
			if (coins <= 0 || coins > family.offerPoints) {
				throw new BabyServer.Refusal("积分不足");
			}
			family.offerPoints -= coins;
			family.parentCoins += coins;
			family.walletMove(family.parentWallet, "积分兑换金币", coins, true);
		});
		server.register("appUser/modify", (request, answer) -> {
			Family family = server.profile(request);
			String value = request.text("str").trim();
			switch (request.number("type", 0)) {
			case 1:
				family.name = value;
				break;
			case 2:
				family.photoKey = value;
				break;
			case 3:
				family.parentPhotoKey = value;
				break;
			default:
				throw new BabyServer.Refusal("无法修改");
			}
			answer.put("preUserUri", server.fileUrlPrefix());
		});
	}

	/** The fastest timed record (seconds above 0) of the task among the records. */
	private static Family.Record fastest(List<Family.Record> records, int taskId) {
		Family.Record best = null;
		for (Family.Record record : records) {
			if (record.taskId == taskId && record.seconds > 0 && (best == null || record.seconds < best.seconds)) {
				best = record;
			}
		}
		return best;
	}

	/** One page (newest first) of the wallet's income (type 1) or spending (type 2), and today's totals. */
	private static void page(List<Map<String, Object>> wallet, String amountName, Request request, Map<String, Object> answer) {
		boolean in = request.number("type", 1) == 1;
		String today = Family.today().toString();
		int inCount = 0;
		int outCount = 0;
		List<Map<String, Object>> chosen = new ArrayList<>();
		for (int i = wallet.size() - 1; i >= 0; i--) {
			Map<String, Object> move = wallet.get(i);
			int amount = (Integer) move.get("amount");
			boolean moveIn = (Boolean) move.get("in");
			if (((String) move.get("createTime")).startsWith(today)) {
				inCount += moveIn ? amount : 0;
				outCount += moveIn ? 0 : amount;
			}
			if (moveIn == in) {
				chosen.add(move);
			}
		}
		int totalPages = Math.max(1, (chosen.size() + PAGE_SIZE - 1) / PAGE_SIZE);
		int currPage = Math.min(Math.max(1, request.number("currPage", 1)), totalPages);
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> move : chosen.subList((currPage - 1) * PAGE_SIZE, Math.min(chosen.size(), currPage * PAGE_SIZE))) {
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("createTime", move.get("createTime"));
			item.put("content", move.get("content"));
			item.put(amountName, move.get("amount"));
			list.add(item);
		}
		answer.put("currPage", currPage);
		answer.put("totalPages", totalPages);
		answer.put("inCount", inCount);
		answer.put("outCount", outCount);
		answer.put("list", list);
	}
}
