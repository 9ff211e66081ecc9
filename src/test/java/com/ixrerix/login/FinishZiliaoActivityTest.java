/*
 * Drives the profile set-up screen. The child's name, birthday and photo are entered, and creating
 * the student card shows a success dialog, stores the profile and moves on to the main screen. The
 * helpers drive the date picker the way a user does, so the screen's own date checks run. Missing
 * fields are tested one at a time in the order the screen checks them, and the success dialog is
 * also tested on its own.
 */
package com.ixrerix.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evbeno.ixrerix.R;
import com.ixrerix.Host;
import com.ixrerix.main.FinishCreateDialog;
import com.ixrerix.main.MainActivity;
import com.ixrerix.utils.SharedPrefer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class FinishZiliaoActivityTest {

	private FinishZiliaoActivity open() {
		// Builds a new screen through its full start-up lifecycle.
		return Robolectric.buildActivity(FinishZiliaoActivity.class).setup().get();
	}

	private static void pickBirthday(FinishZiliaoActivity screen, int yearsAgo) {
		// Picks the first of January, yearsAgo years back; month 0 is January because Calendar
		// months start at zero. Any day this year is on or after that birthday's anniversary, so
		// the age is exactly yearsAgo, e.g. 4 gives "4岁".
		pickDate(screen, Calendar.getInstance().get(Calendar.YEAR) - yearsAgo, 0, 1);
	}

	private static void pickDate(FinishZiliaoActivity screen, int year, int month, int day) {
		screen.findViewById(R.id.owner_birthday_tv).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		// Pressing the positive button runs the date-set listener, and idling the main looper runs
		// anything it posted before the caller checks toasts or text.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void setUpSendsProfileAndShowsAgeAndClassThenMainWithCoins() throws Exception {
		final FinishZiliaoActivity screen = open();
		((EditText) screen.findViewById(R.id.owner_name_et)).setText("小明");
		pickBirthday(screen, 4);
		screen.findViewById(R.id.upload_pic1_iv).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Choosing item 0 and running Host.pickAndCrop supplies the photo, the last field the
		// screen requires.
		Host.pickAndCrop(screen);

		screen.findViewById(R.id.create_studentcard_iv).performClick();
		// The success dialog appears after the profile is sent, so the wait looks for its age
		// view.
		Host.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ChildAge_Tv) != null);
		Dialog success = ShadowDialog.getLatestDialog();
		assertEquals("4岁", ((TextView) success.findViewById(R.id.ChildAge_Tv)).getText().toString());
		assertEquals("中班", ((TextView) success.findViewById(R.id.GridClass_TV)).getText().toString());
		assertEquals("小明", SharedPrefer.getUserName());

		success.findViewById(R.id.FinishCreateStudentCard_IV).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// The coins arrive in a custom toast view; 1000 is a new family's starting balance.
		TextView coins = ShadowToast.getLatestToast().getView().findViewById(R.id.pay_pop_money_tv);
		assertEquals("1000", coins.getText().toString());
	}

	@Test
	public void eachMissingFieldShowsItsToastAndSendsNothing() throws Exception {
		FinishZiliaoActivity screen = open();
		// The checks run in the order name, birthday, photo, and each click stops at the first
		// missing field.
		screen.findViewById(R.id.create_studentcard_iv).performClick();
		assertEquals("请修改姓名", ShadowToast.getTextOfLatestToast());

		((EditText) screen.findViewById(R.id.owner_name_et)).setText("小明");
		screen.findViewById(R.id.create_studentcard_iv).performClick();
		assertEquals("请选择宝宝生日", ShadowToast.getTextOfLatestToast());

		LocalDate tomorrow = LocalDate.now().plusDays(1);
		// Tomorrow is refused. The month is lowered by one for the picker's zero-based months, and
		// the birthday shown afterwards must not be in the future.
		pickDate(screen, tomorrow.getYear(), tomorrow.getMonthValue() - 1, tomorrow.getDayOfMonth());
		assertEquals("请输入正确的出生日期", ShadowToast.getTextOfLatestToast());
		String[] shown = ((TextView) screen.findViewById(R.id.owner_birthday_tv)).getText().toString().split("-");
		assertFalse(LocalDate.of(Integer.parseInt(shown[0]), Integer.parseInt(shown[1]), Integer.parseInt(shown[2])).isAfter(LocalDate.now()));

		pickBirthday(screen, 4);
		screen.findViewById(R.id.create_studentcard_iv).performClick();
		assertEquals("请上传宝宝照片", ShadowToast.getTextOfLatestToast());

		// No progress dialog, no started screen and a stored birthday still reading "0" show that
		// nothing was sent.
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertEquals("0", SharedPrefer.getUserBirthday());
	}

	@Test
	public void finishCreateDialogShowsAgeClassAndPictureListener() {
		// The dialog is built directly with a style id, so only its setters and its listener are
		// exercised.
		FinishCreateDialog dialog = new FinishCreateDialog(open(), R.style.MyFinishCreateDialogStyle);
		dialog.setmChildAge_Tv("4岁");
		dialog.setmGridClass_TV("中班");
		final boolean[] clicked = { false };
		dialog.setImgListener(v -> clicked[0] = true);
		dialog.show();
		View view = dialog.getFinishCreateDialogView();
		assertEquals("4岁", ((TextView) view.findViewById(R.id.ChildAge_Tv)).getText().toString());
		assertEquals("中班", ((TextView) view.findViewById(R.id.GridClass_TV)).getText().toString());
		view.findViewById(R.id.FinishCreateStudentCard_IV).performClick();
		assertTrue(clicked[0]);
	}
}
