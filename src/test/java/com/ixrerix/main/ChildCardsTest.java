/*
 * Covers the child's honour, class-table, student-card and shake-to-draw screens, each fed by a
 * family whose tasks are finished through doWholePlan. The shake test adds a shadow accelerometer
 * and feeds it readings through shake. It checks that a weak shake is ignored, a strong one draws
 * once, and later shakes toast that no draws are left. It then checks a shake made when the draw
 * count failed to load, and a draw whose answer arrives after its screen is destroyed.
 */
package com.ixrerix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evbeno.ixrerix.R;
import com.ixrerix.Host;
import com.ixrerix.Server;
import com.ixrerix.login.CourseActivity;
import com.ixrerix.utils.SharedPrefer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChildCardsTest {

	/**
	 * Each row is {taskId, times}, and the task is quick-finished that many times, e.g. {1, 2}
	 * finishes task 1 twice.
	 */
	private static void doWholePlan(String userId, int[][] taskTimes) throws Exception {
		for (int[] task : taskTimes) {
			for (int n = 0; n < task[1]; n++) {
				Server.quickFinish(userId, task[0]);
			}
		}
	}

	@Test
	public void honoursAndWeeksClassesShowTheirFigures() throws Exception {
		// Three finishes in all, which the honour screen shows as 3 flowers and 3 homework runs.
		doWholePlan(Server.newFamily(4), new int[][] { { 1, 2 }, { 3, 1 } });
		final HonorActivity honor = Robolectric.buildActivity(HonorActivity.class).setup().get();
		Host.waitUntil(() -> Host.text(honor, R.id.text_flowercount_week).length() > 0);
		assertEquals("3", Host.text(honor, R.id.text_flowercount_week));
		assertEquals("3次", Host.text(honor, R.id.text_homework));
		assertEquals("目标：77", Host.text(honor, R.id.text_target_week));

		final CourseActivity course = Robolectric.buildActivity(CourseActivity.class).setup().get();
		final ViewGroup table = course.findViewById(R.id.relative);
		Host.waitUntil(() -> table.getChildCount() > 0);
		// Everything except digits and dots is stripped, so only the salary number is compared.
		assertEquals("4.0", Host.text(course, R.id.text_salary).replaceAll("[^0-9.]", ""));
		assertEquals("垃圾收集", ((TextView) table.getChildAt(0)).getText().toString());
	}

	@Test
	public void studentCardRenamesWithItsChecksAndChangesTheHeadPhoto() throws Exception {
		final String userId = Server.newFamily(4);
		final XueJiKaActivity card = Robolectric.buildActivity(XueJiKaActivity.class).setup().get();
		Host.waitUntil(() -> Host.text(card, R.id.name_tv).contains("宝宝4"));
		assertTrue(Host.text(card, R.id.simple_info_tv).contains("中班"));

		// A blank name and a five-character name are each refused with their own toast; the loop
		// variable is final on each pass, so the lambda can read it.
		for (String[] nameAndToast : new String[][] { { " ", "修改失败，昵称不能为空" }, { "一二三四五", "修改失败，昵称最大长度为4" } }) {
			card.findViewById(R.id.xuejika_edit_name_iv).performClick();
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) ask.findViewById(R.id.input_name_et)).setText(nameAndToast[0]);
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Host.waitUntil(() -> nameAndToast[1].equals(ShadowToast.getTextOfLatestToast()));
		}
		card.findViewById(R.id.xuejika_edit_name_iv).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ask.findViewById(R.id.input_name_et)).setText("小明");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitUntil(() -> Host.text(card, R.id.name_tv).contains("小明"));

		card.findViewById(R.id.head_iv).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Host.pickAndCrop(card);
		// Passes once the stored card photo differs from "b.jpg", meaning the new head photo was
		// uploaded.
		Host.waitUntil(() -> !Server.post("appBaby/card", new JSONObject().put("userId", userId)).optString("babyUri").equals("b.jpg"));
	}

	@Test
	public void aHardShakeDrawsOnceThePlanIsDoneAndASoftOneDoesNot() throws Exception {
		// Used by both the first and the last part below, since each needs a finished plan to earn
		// one draw.
		int[][] wholePlan = { { 1, 2 }, { 2, 3 }, { 3, 1 }, { 4, 2 } };
		doWholePlan(Server.newFamily(3), wholePlan);
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// Robolectric has no accelerometer by default, so one is added for the screen to register
		// with.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// Gives every media source a 1000 ms duration, so the draw's sound can be prepared and
		// played in the shadow player.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ActivityController<YaoJiangActivity> screen = Robolectric.buildActivity(YaoJiangActivity.class).setup();
		final YaoJiangActivity lottery = screen.get();
		Host.waitUntil(() -> Host.text(lottery, R.id.yaojiang_cishu_tv).equals("1"));

		// A reading of 12 is too weak to draw: after 2.5 s the result stays hidden and the count
		// stays at 1.
		shake(sensors, 12);
		Host.idleFor(2500);
		assertEquals(View.GONE, lottery.findViewById(R.id.result_rl).getVisibility());
		assertEquals("1", Host.text(lottery, R.id.yaojiang_cishu_tv));

		shake(sensors, 20);
		// A reading of 20 draws; the prize lies between 1 and 10 coins, and the count drops to 0.
		Host.waitUntil(() -> lottery.findViewById(R.id.result_rl).getVisibility() == View.VISIBLE);
		int coins = Integer.parseInt(Host.text(lottery, R.id.result_coin_num_tv));
		assertTrue(coins >= 1 && coins <= 10);
		assertEquals("0", Host.text(lottery, R.id.yaojiang_cishu_tv));

		// 4.5 s pass before the next shake, which only toasts because no draws are left.
		Host.idleFor(4500);
		shake(sensors, 20);
		Host.waitUntil(() -> "今天没有摇奖机会了，快去完成任务后再来摇奖吧".equals(ShadowToast.getTextOfLatestToast()));
		// The finished screen is paused before the next one is built on the same sensor manager.
		screen.pause();

		// a shake while the count is unknown: its request was refused (no profile yet)
		SharedPrefer.saveUserId("no-profile-yet");
		ActivityController<YaoJiangActivity> noCount = Robolectric.buildActivity(YaoJiangActivity.class).setup();
		// The toast count is snapshotted, so the wait below needs a new toast rather than the one
		// shown earlier.
		final int toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size();
		shake(sensors, 20);
		Host.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size() > toasts);
		assertEquals("今天没有摇奖机会了，快去完成任务后再来摇奖吧", ShadowToast.getTextOfLatestToast());
		noCount.pause();

		// a shake, then the screen is left before the draw comes back
		doWholePlan(Server.newFamily(3), wholePlan);
		ActivityController<YaoJiangActivity> left = Robolectric.buildActivity(YaoJiangActivity.class).setup();
		Host.waitUntil(() -> Host.text(left.get(), R.id.yaojiang_cishu_tv).equals("1"));
		shake(sensors, 20);
		// The screen is destroyed right after the shake, yet its views are still updated when the
		// draw answers.
		left.pause().stop().destroy();
		Host.waitUntil(() -> left.get().findViewById(R.id.result_rl).getVisibility() == View.VISIBLE);
	}

	private static void shake(SensorManager sensors, float force) {
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Sends a reading with force on the x axis and zero on y and z to every registered
		// listener.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { force, 0, 0 }).build());
	}
}
