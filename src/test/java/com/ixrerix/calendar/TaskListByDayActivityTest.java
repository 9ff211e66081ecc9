/*
 * Checks the single-day task list against records written straight to the test Server. Task 3 is
 * finished with a timed entry and given a photo, task 1 is quick-finished, and the screen is
 * opened on that day's dateId. The test reads the day's totals, the per-task coin labels and the
 * grid rows, then clicks a row's photo to open its share card.
 */
package com.ixrerix.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.evbeno.ixrerix.R;
import com.ixrerix.Host;
import com.ixrerix.Server;
import com.ixrerix.main.ShareTaskActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskListByDayActivityTest {

	@Test
	public void dayShowsItsFiguresAndARecordsPhotoOpensItsShareCard() throws Exception {
		String userId = Server.newFamily(4);
		// Dropping the first two digits and the dashes from the server's yyyy-MM-dd today gives
		// the yyMMdd dateId.
		String dateId = Server.today().substring(2).replace("-", "");
		// The base object is copied for each post, so the finish's num and the info's photoUri
		// never sit in one shared JSONObject.
		JSONObject task3 = new JSONObject().put("userId", userId).put("taskId", 3).put("dateId", dateId);
		// num 75 becomes the work time "0小时1分钟15秒" checked below: 75 seconds is 1 minute and 15
		// seconds.
		Server.post("appBaby/finish", new JSONObject(task3.toString()).put("num", 75));
		Server.post("appBaby/taskInfo", new JSONObject(task3.toString()).put("photoUri", "p.jpg"));
		Server.quickFinish(userId, 1);

		final TaskListByDayActivity day = Robolectric
				.buildActivity(TaskListByDayActivity.class, new Intent().putExtra("dateId", dateId)).setup().get();
		Host.waitUntil(() -> ((TextView) day.findViewById(R.id.today_coin_tv)).getText().length() > 0);
		// 30 coins is task 3's 20 plus task 1's 10, as the per-task labels show.
		assertEquals("今日已获：30个金币", ((TextView) day.findViewById(R.id.today_coin_tv)).getText().toString());
		assertEquals("已完成2项作业", ((TextView) day.findViewById(R.id.task_finish_tv)).getText().toString());
		assertEquals("家务工时总计：0小时1分钟15秒", ((TextView) day.findViewById(R.id.today_time_tv)).getText().toString());
		assertEquals("垃圾收集\n10个", Host.text(day, R.id.task1_tv));
		assertEquals("收拾玩具\n0个", Host.text(day, R.id.task2_tv));
		assertEquals("摆放图书\n20个", Host.text(day, R.id.task3_tv));
		assertEquals(View.VISIBLE, day.findViewById(R.id.task5_tv).getVisibility());
		assertEquals(View.GONE, day.findViewById(R.id.task6_tv).getVisibility());

		GridView rows = day.findViewById(R.id.task_list_gv);
		// There are two grid rows, one per record: row 0 is the timed task 3 and row 1 the quick
		// record, told apart by their icons.
		assertEquals(2, rows.getAdapter().getCount());
		View timed = rows.getAdapter().getView(0, null, rows);
		assertEquals(View.VISIBLE, timed.findViewById(R.id.task_no1_iv).getVisibility());
		assertEquals(View.VISIBLE, rows.getAdapter().getView(1, null, rows).findViewById(R.id.task_fastrecord_iv).getVisibility());
		timed.findViewById(R.id.task_head_iv).performClick();
		Intent share = shadowOf(day).getNextStartedActivity();
		assertEquals(ShareTaskActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("3", share.getStringExtra("taskId"));
		// The share card receives the task id as a string and a URL ending in the stored photo
		// path.
		assertTrue(share.getStringExtra("tuyaUrl").endsWith("/files/p.jpg"));
	}
}
