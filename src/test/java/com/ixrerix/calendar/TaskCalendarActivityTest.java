/*
 * Checks the monthly task calendar and its head-photo upload against the test Server. The cell
 * helper searches the calendar card's view tree for a day's TextView, and mark reads which
 * drawable that cell's background came from, so the test can compare coin text and done or missed
 * marks day by day. Dates are moved on the server before the family is made and tasks are
 * finished, then cleared before the screen is built.
 */
package com.ixrerix.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbeno.ixrerix.R;
import com.ixrerix.Host;
import com.ixrerix.Server;
import com.wt.calendarcard.CalendarCardHuMa;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

@RunWith(RobolectricTestRunner.class)
public class TaskCalendarActivityTest {
	/**
	 * Two-digit year, month and day, the form the dateId extra takes.
	 */
	private static final DateTimeFormatter DATE_ID = DateTimeFormatter.ofPattern("yyMMdd");

	/** The day's cell of the month on show, or null. */
	static TextView cell(View view, int day) {
		// A match is a TextView whose first line equals the day number (a coin line may follow
		// after "\n") and whose parent is not a LinearLayout, which skips same-numbered text laid
		// out in linear rows. The search is depth-first and returns the first match, or null when
		// there is none.
		if (view instanceof TextView && ((TextView) view).getText().toString().split("\n")[0].equals(String.valueOf(day))
				&& view.getParent() != null && !(view.getParent() instanceof android.widget.LinearLayout)) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = cell(((ViewGroup) view).getChildAt(i), day);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static int mark(TextView cell) {
		// Returns 0 when the cell has no background; otherwise it returns the resource id the
		// drawable was created from, so callers can compare against the calendar card library's
		// drawables.
		return cell.getBackground() == null ? 0 : shadowOf(cell.getBackground()).getCreatedFromResId();
	}

	@Test
	public void monthShowsCoinDaysAndMarksAndADayOpensItsList() throws Exception {
		LocalDate lastMonth = LocalDate.now().minusMonths(1);
		// The family is made on the 10th of last month and task 3 is finished on the 12th. That
		// makes the 11th a missed day, the 12th a done day worth 20 coins, and the 5th a day
		// before the family existed.
		Server.setToday(lastMonth.withDayOfMonth(10).toString());
		String userId = Server.newFamily(4);
		Server.setToday(lastMonth.withDayOfMonth(12).toString());
		Server.quickFinish(userId, 3);
		Server.setToday(null);

		final TaskCalendarActivity calendar = Robolectric.buildActivity(TaskCalendarActivity.class).setup().get();
		final CalendarCardHuMa card = calendar.findViewById(R.id.calendarCard);
		Host.waitUntil(() -> ((TextView) calendar.findViewById(R.id.make_task_calendar_baby_tv)).getText().length() > 0);
		// The header total shows 20 coins, from the single finish.
		assertEquals("20个", ((TextView) calendar.findViewById(R.id.make_task_calendar_baby_tv)).getText().toString());

		calendar.findViewById(R.id.last_month_iv).performClick();
		// Last month's cell for the 12th carries the coin line "20" under the day number.
		Host.waitUntil(() -> cell(card, 12).getText().toString().equals("12\n20"));
		assertEquals(com.wt.calendar_card.R.drawable.huma_yes, mark(cell(card, 12)));
		assertEquals(com.wt.calendar_card.R.drawable.huma_no, mark(cell(card, 11)));
		// Days before the family was created get no background at all.
		assertEquals(0, mark(cell(card, 5)));

		cell(card, 12).performClick();
		Intent day = shadowOf(calendar).getNextStartedActivity();
		assertEquals(TaskListByDayActivity.class.getName(), day.getComponent().getClassName());
		assertEquals(lastMonth.withDayOfMonth(12).format(DATE_ID), day.getStringExtra("dateId"));
		cell(card, 11).performClick();
		assertEquals("当天无记录", ShadowToast.getTextOfLatestToast());
		// A day without records toasts and starts nothing.
		assertNull(shadowOf(calendar).getNextStartedActivity());

		calendar.findViewById(R.id.next_month_iv).performClick();
		// Back on this month, the 12th shows no coin line.
		Host.waitUntil(() -> cell(card, 12).getText().toString().equals("12"));
	}

	@Test
	public void headPhotoIsCroppedUploadedAndSetAsTheParentsPhoto() throws Exception {
		final String userId = Server.newFamily(4);
		TaskCalendarActivity calendar = Robolectric.buildActivity(TaskCalendarActivity.class).setup().get();
		calendar.findViewById(R.id.owner_head_iv).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Host.pickAndCrop(calendar);
		// Passes once the server's monthly calendar query returns a non-empty photoUri, meaning
		// the cropped image was uploaded and stored for the family.
		Host.waitUntil(() -> Server.post("appBaby/rili", new JSONObject().put("userId", userId)
				.put("num", LocalDate.now().format(DateTimeFormatter.ofPattern("yyMM")))).optString("photoUri").length() > 0);
	}
}
