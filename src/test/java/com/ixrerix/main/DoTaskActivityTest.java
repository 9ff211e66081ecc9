/*
 * Exercises the task screen's count-up and countdown timers, the quick-record path taken when a
 * timer is stopped early, the prompt shown when the parent cannot pay, and the sound switch. open
 * builds the screen with a taskId extra and waits until its start button is enabled, which happens
 * once the task's details have loaded. The last test finishes the whole plan through the main
 * screen and checks that the all-done reward is given once, both as a toast and as a wallet
 * record.
 */
package com.ixrerix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evbeno.ixrerix.R;
import com.ixrerix.Host;
import com.ixrerix.Server;
import com.ixrerix.calendar.ChongZhiActivity;
import com.ixrerix.calendar.MyMoneyActivity;
import com.ixrerix.quan.FaBaoLiaoActivity;
import com.ixrerix.utils.SharedPrefer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DoTaskActivityTest {

	/** Opens the task the way the main screen does, and waits for its details. */
	static DoTaskActivity open(String taskId) throws Exception {
		// Returns only the activity, for tests that do not drive its lifecycle.
		return openScreen(taskId).get();
	}

	private static ActivityController<DoTaskActivity> openScreen(String taskId) throws Exception {
		// The timers play sounds, so each media source is given a 1000 ms duration for the shadow
		// player.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		final ActivityController<DoTaskActivity> screen = Robolectric
				.buildActivity(DoTaskActivity.class, new Intent().putExtra("taskId", taskId)).setup();
		// The start button turns enabled once the task details load, so the clicks that follow act
		// on a loaded task.
		Host.waitUntil(() -> screen.get().findViewById(R.id.start_task_iv).isEnabled());
		return screen;
	}

	private static void waitForCoinsPopUp(final DoTaskActivity task) throws Exception {
		// The coins pop-up layout becomes visible when the reward is confirmed.
		Host.waitUntil(() -> task.findViewById(R.id.popwindow_rl).getVisibility() == View.VISIBLE);
	}

	@Test
	public void countUpAndCountdownTasksRunToTheirFinish() throws Exception {
		Server.newFamily(4);
		// Task 3 counts up, and task 5 counts down from the "0010" it shows.
		final DoTaskActivity countUp = open("3");
		final DoTaskActivity countdown = open("5");
		assertEquals("0010", Host.text(countdown, R.id.task_daojishi_tv));
		assertEquals("每次妈妈奖励20个金币", Host.text(countUp, R.id.every_task_coin_tv));

		countUp.findViewById(R.id.start_task_iv).performClick();
		countdown.findViewById(R.id.start_task_iv).performClick();
		// 11.5 s of looper time runs the countdown past its "0010" while the count-up keeps
		// running.
		Host.idleFor(11500);

		waitForCoinsPopUp(countdown);
		assertEquals("10", Host.text(countdown, R.id.pay_pop_money_tv));
		// A second click stops the count-up timer, which then pays its 20 coins.
		countUp.findViewById(R.id.start_task_iv).performClick();
		waitForCoinsPopUp(countUp);
		assertEquals("20", Host.text(countUp, R.id.pay_pop_money_tv));
		assertEquals("妈妈奖励宝贝", Host.text(countUp, R.id.pay_pop_content_tv));

		// About 11 s have elapsed, so the used time reads "0分1" followed by the rest of the
		// seconds.
		Host.waitUntil(() -> Host.text(countUp, R.id.task_when_used_tv_1).startsWith("0分1"));
		assertEquals("已获20金币", Host.text(countUp, R.id.task_coin_tv));
		assertEquals(View.VISIBLE, countUp.findViewById(R.id.task_xingxing_ll1).getVisibility());
	}

	@Test
	public void endingBeforeTimeOffersQuickRecordForBothTimers() throws Exception {
		Server.newFamily(4);
		for (String taskId : new String[] { "3", "5" }) {
			final DoTaskActivity task = open(taskId);
			task.findViewById(R.id.start_task_iv).performClick();
			// Stopping straight after starting is before time, which brings up the quick-record
			// question.
			task.findViewById(R.id.start_task_iv).performClick();
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("作业时间未到，您是否要用快速记录 来完成本次孩子的作业", shadowOf(ask).getMessage().toString());
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// A quick record shows "-" as the used time and a fast-record icon in place of a timed
			// entry.
			Host.waitUntil(() -> "-".equals(Host.text(task, R.id.task_when_used_tv_1)));
			assertEquals(View.VISIBLE, task.findViewById(R.id.task_fast_record_iv_1).getVisibility());
		}
		// The latest toast is task 5's reward of 10 coins, from the loop's last pass.
		View toast = ShadowToast.getLatestToast().getView();
		assertEquals("10", ((TextView) toast.findViewById(R.id.pay_pop_money_tv)).getText().toString());

		// the task screen is left before the quick record's coins come back
		final ActivityController<DoTaskActivity> left = openScreen("4");
		left.get().findViewById(R.id.start_task_iv).performClick();
		left.get().findViewById(R.id.start_task_iv).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The screen is destroyed before the server answers, yet the row is still filled when the
		// coins come back.
		left.pause().stop().destroy();
		Host.waitUntil(() -> "-".equals(Host.text(left.get(), R.id.task_when_used_tv_1)));
	}

	@Test
	public void tooFewParentCoinsOffersRechargeOrEarning() throws Exception {
		// spendParentCoins leaves the parent too few coins to pay the child.
		Server.spendParentCoins(Server.newFamily(4));
		DoTaskActivity task = open("3");
		task.findViewById(R.id.start_task_iv).performClick();
		task.findViewById(R.id.start_task_iv).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The payment prompt is a list dialog, so the wait is for a dialog that has a list view.
		Host.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("很遗憾，目前妈妈金币不足，无法给宝宝支付奖励金币", shadowOf(choose).getTitle().toString());
		// Item 0 starts the recharge screen and item 1 the earning page.
		shadowOf(choose).clickOnItem(0);
		assertEquals(ChongZhiActivity.class.getName(), shadowOf(task).getNextStartedActivity().getComponent().getClassName());
		shadowOf(choose).clickOnItem(1);
		assertEquals(FaBaoLiaoActivity.class.getName(), shadowOf(task).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void soundSwitchIsRememberedAndLastTaskShowsAllDoneOnMain() throws Exception {
		String userId = Server.newFamily(3);
		DoTaskActivity task = open("1");
		task.findViewById(R.id.stop_voice_icon_iv).performClick();
		// The switch is stored as 1, and a newly opened task screen shows the stopped-sound icon.
		assertEquals(1, SharedPrefer.getDoTaskActivityVoice());
		ImageView icon = open("1").findViewById(R.id.stop_voice_icon_iv);
		assertEquals(R.drawable.voice_stop_tts_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());

		// Matches the whole plan except that task 4 is done once, which leaves one run to do.
		for (int[] taskTimes : new int[][] { { 1, 2 }, { 2, 3 }, { 3, 1 }, { 4, 1 } }) {
			for (int n = 0; n < taskTimes[1]; n++) {
				Server.quickFinish(userId, taskTimes[0]);
			}
		}
		ActivityController<MainActivity> screen = MainActivityTest.startLoaded();
		final MainActivity main = screen.get();
		main.findViewById(R.id.task44_iv).performClick();
		// The main screen starts the last task for a result, which is handed back below.
		Intent doTask = shadowOf(main).getNextStartedActivityForResult().intent;
		DoTaskActivity last = open(doTask.getStringExtra("taskId"));
		last.findViewById(R.id.start_task_iv).performClick();
		last.findViewById(R.id.start_task_iv).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The second used-time row fills, since this is the task's second run today.
		Host.waitUntil(() -> "-".equals(Host.text(last, R.id.task_when_used_tv_2)));
		last.onBackPressed();
		// Pausing, delivering the result and resuming follow the order a screen goes through when
		// another screen returns to it.
		screen.pause();
		shadowOf(main).receiveResult(doTask, shadowOf(last).getResultCode(), shadowOf(last).getResultIntent());
		screen.resume();
		Host.waitUntil(() -> main.findViewById(R.id.text_complete).getVisibility() == View.VISIBLE);
		List<String> rewards = new ArrayList<String>();
		// Reward toasts carry pay_pop_content_tv in a custom view; toasts without a view are
		// skipped.
		for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			TextView content = toast.getView() == null ? null : toast.getView().findViewById(R.id.pay_pop_content_tv);
			if (content != null && content.getText().toString().endsWith("完成奖励")) {
				rewards.add(content.getText().toString());
			}
		}
		// Exactly one reward toast ends in "完成奖励", and it is the day's all-done reward.
		assertEquals(Arrays.asList("当日任务全部完成奖励"), rewards);
		assertTrue(last.isFinishing());
		final MyMoneyActivity wallet = Robolectric.buildActivity(MyMoneyActivity.class).setup().get();
		Host.waitUntil(() -> ((ListView) wallet.findViewById(R.id.jinbi_list_view)).getAdapter().getCount() > 0);
		// The newest wallet row is the all-done record.
		assertEquals("作业全部完成奖励", Host.coinRowText(wallet, R.id.jinbi_list_view, 0));
	}
}
