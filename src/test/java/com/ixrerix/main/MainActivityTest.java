/*
 * Checks the main screen against the test Server: the figures and plan it shows, which screen each
 * button starts, and the double back press. It also covers the board size that follows the plan,
 * the day-based streak rewards and wage reminders set up through Server.setToday, and the start-up
 * location and push work. Most tests create a family, open the screen through startLoaded, and
 * then read views or Robolectric's record of started activities, dialogs and toasts.
 */
package com.ixrerix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evbeno.ixrerix.R;
import com.igexin.sdk.PushManager;
import com.ixrerix.Host;
import com.ixrerix.Server;
import com.ixrerix.calendar.GetPayActivity;
import com.ixrerix.calendar.MyMoneyActivity;
import com.ixrerix.calendar.TaskCalendarActivity;
import com.ixrerix.login.CourseActivity;
import com.ixrerix.quan.HuMaQuanActivity;
import com.ixrerix.setting.AboutActivity;
import com.ixrerix.utils.SharedPrefer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** The main screen, started and resumed, once today's figures have arrived. */
	static ActivityController<MainActivity> startLoaded() throws Exception {
		// setup() runs create, start and resume. The target label gaining its prefix marks that
		// the day's figures were applied, so callers read the other labels only after that.
		final ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		Host.waitUntil(() -> Host.text(main.get(), R.id.text_today_target).startsWith("目标"));
		return main;
	}

	/**
	 * Drops the controller, so the screen can't be paused or destroyed later; use startLoaded when
	 * the lifecycle matters.
	 */
	static MainActivity openLoaded() throws Exception {
		return startLoaded().get();
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each call reports only what this
	 * click started, not an earlier launch.
	 */
	private static String opens(Activity activity, int buttonId) {
		activity.findViewById(buttonId).performClick();
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void todayShowsFiguresAndPlanAndEachButtonOpensItsScreen() throws Exception {
		Server.newFamily(4);
		MainActivity main = openLoaded();

		assertEquals("目标：11", Host.text(main, R.id.text_today_target));
		assertEquals("0", Host.text(main, R.id.text_today_homeworkNum));
		assertEquals("0", Host.text(main, R.id.text_today_add_coin));
		assertEquals("0", Host.text(main, R.id.text_week_salary));
		assertEquals("0%", Host.text(main, R.id.text_percent));
		assertEquals(View.VISIBLE, main.findViewById(R.id.relative_task_5).getVisibility());
		assertEquals("垃圾收集", Host.text(main, R.id.task51_tv));
		assertEquals("2", Host.text(main, R.id.task51_tv_left));
		assertEquals("自穿鞋子".length(), Host.text(main, R.id.task55_tv).length());

		assertEquals(XueJiKaActivity.class.getName(), opens(main, R.id.owner_head_iv));
		assertEquals(AboutActivity.class.getName(), opens(main, R.id.title_iv));
		assertEquals(TaskCalendarActivity.class.getName(), opens(main, R.id.calendar_iv));
		assertEquals(MyMoneyActivity.class.getName(), opens(main, R.id.mum_count));
		assertEquals(HuMaQuanActivity.class.getName(), opens(main, R.id.image_humaquan));
		assertEquals(YaoJiangActivity.class.getName(), opens(main, R.id.image_yaojiang));
		assertEquals(GetPayActivity.class.getName(), opens(main, R.id.get_pay_iv));
		assertEquals(HonorActivity.class.getName(), opens(main, R.id.honor_iv));
		assertEquals(CourseActivity.class.getName(), opens(main, R.id.image_thisweek_course));
		assertEquals(FastRecordActivity.class.getName(), opens(main, R.id.fast_record_rl));
		// A task icon starts its screen with the task id as a string extra, and task52 carries
		// "2".
		main.findViewById(R.id.task52_iv).performClick();
		assertEquals("2", shadowOf(main).getNextStartedActivity().getStringExtra("taskId"));

		// The first back press only shows a toast and keeps the screen; the second one finishes
		// it.
		main.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void boardFollowsPlanSize() throws Exception {
		// newFamily(n) goes with board relative_task_(n+1). For example, 3 shows task_4 and hides
		// task_5 and task_6, while 5 shows task_6 and hides task_4.
		Server.newFamily(3);
		MainActivity four = openLoaded();
		assertEquals(View.VISIBLE, four.findViewById(R.id.relative_task_4).getVisibility());
		assertEquals(View.GONE, four.findViewById(R.id.relative_task_5).getVisibility());
		assertEquals(View.GONE, four.findViewById(R.id.relative_task_6).getVisibility());

		Server.newFamily(5);
		MainActivity six = openLoaded();
		assertEquals(View.VISIBLE, six.findViewById(R.id.relative_task_6).getVisibility());
		assertEquals(View.GONE, six.findViewById(R.id.relative_task_4).getVisibility());
		assertEquals("1", Host.text(six, R.id.task6_tv_left));
	}

	@Test
	public void thirdDayInARowPaysStreakCoinsAndNoProfileShowsServerMessage() throws Exception {
		Server.newFamily(4);
		LocalDate day = LocalDate.now();
		// back runs 2, 1, 0, so the server day moves from two days ago to yesterday to today, with
		// one opening per day; the third opening is expected to raise the streak toast.
		for (int back = 2; back >= 0; back--) {
			Server.setToday(day.minusDays(back).toString());
			openLoaded();
		}
		// The streak toast uses a custom view, so its text is read from that view's labels rather
		// than with getTextOfLatestToast.
		View toast = ShadowToast.getLatestToast().getView();
		assertEquals("连续登录三日奖励", ((TextView) toast.findViewById(R.id.pay_pop_content_tv)).getText().toString());
		assertEquals("20", ((TextView) toast.findViewById(R.id.pay_pop_money_tv)).getText().toString());

		// An id made from nanoTime has no profile on the server. The screen is built directly, not
		// through startLoaded, because startLoaded would wait for a target figure that this case
		// doesn't expect.
		SharedPrefer.saveUserId("no-profile-" + System.nanoTime());
		MainActivity refused = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.waitUntil(() -> "请先完善宝宝资料".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.INVISIBLE, refused.findViewById(R.id.text_complete).getVisibility());
		assertEquals(View.INVISIBLE, refused.findViewById(R.id.image_yaojiang).getVisibility());
	}

	@Test
	public void unpaidWageOfLastWeekRemindsAndOpensTheWageScreen() throws Exception {
		// The family is created with the server day a week back and one quick finish on that day,
		// so last week's wage is owed when the screen opens after setToday(null).
		LocalDate lastWeek = LocalDate.now().minusWeeks(1);
		Server.setToday(lastWeek.toString());
		String userId = Server.newFamily(4);
		Server.quickFinish(userId, 1);
		Server.setToday(null);

		MainActivity main = openLoaded();
		AlertDialog remind = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您好！孩子上周工资还未发，赶紧去发放吧！", shadowOf(remind).getMessage().toString());
		remind.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets work posted by the button run before the started activity is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(GetPayActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sundayRemindsOnlyOfAPayableWeekAndAStreakGiftComesOnlyWithoutAReminder() throws Exception {
		// previousOrSame gives this week's Monday, or today if today is Monday; on a Wednesday,
		// for example, it is two days back.
		LocalDate monday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
		Server.setToday(monday.minusWeeks(1).toString());
		Server.quickFinish(Server.newFamily(4), 1);
		// back runs 2 then 1, so the screen opens on the Saturday and the Sunday before that
		// Monday, and no alert dialog may appear on either day.
		for (int back = 2; back >= 1; back--) {
			Server.setToday(monday.minusDays(back).toString());
			openLoaded();
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Saturday, Sunday and Monday are three days in a row, but on Monday the test expects the
		// wage reminder.
		Server.setToday(monday.toString());
		openLoaded();
		assertEquals("您好！孩子上周工资还未发，赶紧去发放吧！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		final MyMoneyActivity wallet = Robolectric.buildActivity(MyMoneyActivity.class).setup().get();
		final ListView income = wallet.findViewById(R.id.jinbi_list_view);
		// The wallet's income list fills in later, and exactly one row is expected for this
		// family.
		Host.waitUntil(() -> income.getAdapter().getCount() > 0);
		assertEquals(1, income.getAdapter().getCount());

		Server.setToday(monday.minusWeeks(1).toString());
		String userId = Server.newFamily(4);
		// day 0 to 6 gives monday minus 7 through monday minus 1, so the whole plan is done on
		// every day of last week.
		for (int day = 0; day < 7; day++) {
			Server.doWholePlan(userId, monday.minusDays(7 - day));
		}
		openLoaded();
		assertEquals("您好！可以给孩子发放本周工资了，赶紧去发放吧！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void startUpSavesLocationFixRecordsItAndSignsUpForPush() throws Exception {
		String userId = Server.newFamily(4);
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2);
		fix.setLongitude(121.5);
		fix.setTime(System.currentTimeMillis());
		// With GPS enabled and a last known fix set, start-up is expected to copy the fix into
		// SharedPrefer as strings.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		openLoaded();

		assertEquals("31.2", SharedPrefer.getLatitude());
		assertEquals("121.5", SharedPrefer.getLongitude());
		Server.waitForReport("appRecord/startup", userId);
		assertTrue(PushManager.getInstance().sendFeedbackMessage(RuntimeEnvironment.getApplication(), "t", "m", 90001));
	}
}
