/*
 * Drives the weekly pay flow against the test Server. A family is created with its date moved back
 * a week and two tasks are finished; then the pay screen, the payroll share card and the history
 * list are opened in turn. Each screen loads asynchronously, so every check first waits with
 * Host.waitUntil before reading text. The first test follows one week from unpaid through paid,
 * shared and listed. The second shows that a week whose plan is unfinished refuses payment.
 */
package com.ixrerix.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evbeno.ixrerix.R;
import com.ixrerix.Host;
import com.ixrerix.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.temporal.WeekFields;

@RunWith(RobolectricTestRunner.class)
public class GetPayActivityTest {

	/** A family set up last week, whose child earned 30 coins then. */
	private static void lastWeeksWork() throws Exception {
		LocalDate lastWeek = LocalDate.now().minusWeeks(1);
		// Moving the server's today back one week puts the family and both finishes in last week,
		// so the pay screen opens on a week that is already over.
		Server.setToday(lastWeek.toString());
		String userId = Server.newFamily(4);
		for (int taskId : new int[] { 1, 3 }) {
			// Task 1 and task 3 finish for 10 and 20 coins, which gives the 30 coins the pay
			// screen reports; the screen pairs that total with a wage of 3.0.
			Server.quickFinish(userId, taskId);
		}
		// The date override is cleared before any screen is built, so the screens read the real
		// week.
		Server.setToday(null);
	}

	@Test
	public void wageOfTheWeekToPayIsPaidWithAPhotoThenSharedAndListed() throws Exception {
		lastWeeksWork();
		final GetPayActivity pay = Robolectric.buildActivity(GetPayActivity.class).setup().get();
		Host.waitUntil(() -> Host.text(pay, R.id.tv_goldAll_getPay).length() > 0);
		assertEquals("金币奖励总计：30个", Host.text(pay, R.id.tv_goldAll_getPay));
		assertEquals("妈妈向孩子奖励工资总计：3.0元", Host.text(pay, R.id.tv_babyGetGoldAll_getPay));
		assertEquals(5, ((ViewGroup) pay.findViewById(R.id.linear_layout)).getChildCount());
		assertEquals("工资未发放", Host.text(pay, R.id.tv_babyTime_getPay));
		// Sharing before payment only toasts and starts nothing, which keeps the later
		// getNextStartedActivity call pointed at the share screen.
		pay.findViewById(R.id.img_calendar_getPay).performClick();
		assertEquals("您好！给孩子发完本周工资才能分享耶！", ShadowToast.getTextOfLatestToast());

		pay.findViewById(R.id.img_getPay_takePhotos).performClick();
		// Item 0 of the photo-source dialog leads into Host.pickAndCrop, which completes the pick
		// and crop steps; the uploaded photo is what marks the week paid.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Host.pickAndCrop(pay);
		// Once the payment is stored, the unpaid notice is replaced by text beginning with "20".
		Host.waitUntil(() -> Host.text(pay, R.id.tv_babyTime_getPay).startsWith("20"));
		assertEquals("工资已发放！孩子很开心！", ShadowToast.getTextOfLatestToast());

		pay.findViewById(R.id.img_calendar_getPay).performClick();
		Intent share = shadowOf(pay).getNextStartedActivity();
		assertEquals(SharePayrollActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("3.0", share.getStringExtra("f_salary"));
		final SharePayrollActivity card = Robolectric.buildActivity(SharePayrollActivity.class, share).setup().get();
		final Intent[] chooser = new Intent[1];
		Host.waitUntil(() -> (chooser[0] = shadowOf(card).getNextStartedActivity()) != null);
		assertTrue(chooser[0].<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).contains("appShare/baby?from=a"));
		// A copy of the share intent gets ".gone" inserted before each "?" of its image URL, so
		// the card's image load fails; the test expects a network toast and the loading dialog
		// dismissed. This relies on the URL holding a "?".
		Robolectric.buildActivity(SharePayrollActivity.class, new Intent(share).putExtra("f_image", share.getStringExtra("f_image").replace("?", ".gone?"))).setup();
		Host.waitUntil(() -> "你的网络不给力噢".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		final HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		final ListView weeks = history.findViewById(R.id.listView_history);
		// Two weeks are listed, and the provided total still reads 3.0 because only last week was
		// paid.
		Host.waitUntil(() -> weeks.getAdapter().getCount() == 2);
		assertEquals("3.0元", ((TextView) history.findViewById(R.id.text_provide)).getText().toString());
		shadowOf(weeks).performItemClick(1);
		Intent week = shadowOf(history).getNextStartedActivity();
		assertEquals(GetPayActivity.class.getName(), week.getComponent().getClassName());
		LocalDate lastWeek = LocalDate.now().minusWeeks(1);
		// The week key is the ISO week-based year and a two-digit week, e.g. week 5 of week-based
		// year Y gives "Y-05". Using weekBasedYear keeps the key right for days near the turn of
		// the year that belong to a neighbouring year's week.
		assertEquals(String.format("%d-%02d", lastWeek.get(WeekFields.ISO.weekBasedYear()),
				lastWeek.get(WeekFields.ISO.weekOfWeekBasedYear())), week.getStringExtra("dateTime"));
	}

	@Test
	public void thisWeekCannotBePaidBeforeItsPlanIsDone() throws Exception {
		lastWeeksWork();
		final GetPayActivity pay = Robolectric.buildActivity(GetPayActivity.class).setup().get();
		final ViewGroup strip = pay.findViewById(R.id.linear_layout);
		Host.waitUntil(() -> strip.getChildCount() == 5);
		// Clicking the strip's second entry switches weeks; the total falling to 0 coins confirms
		// the screen has left last week's 30.
		strip.getChildAt(1).findViewById(R.id.text_week).performClick();
		Host.waitUntil(() -> Host.text(pay, R.id.tv_goldAll_getPay).equals("金币奖励总计：0个"));
		pay.findViewById(R.id.img_getPay_takePhotos).performClick();
		// The refusal is only a toast, so no payment starts for a week whose plan is incomplete.
		assertEquals("各位妈妈！完成本周所有作业后才能给孩子发工资噢！", ShadowToast.getTextOfLatestToast());
	}
}
