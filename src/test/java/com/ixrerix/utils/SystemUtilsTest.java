/*
 * Checks that the coin and vote toasts show their amounts in their text views, then that a
 * red-point record and a module-click fetch reach the server under a new user id.
 */
package com.ixrerix.utils;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.evbeno.ixrerix.R;
import com.ixrerix.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SystemUtilsTest {

	private static String toastText(int id) {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(id)).getText().toString();
	}

	@Test
	public void toastsShowTheirNumbersAndRecordsReachTheServer() throws Exception {
		SystemUtils.popGetJinbiToast(15);
		assertEquals("15", toastText(R.id.jinbi_tv));
		SystemUtils.popGetTouPiaoToast(5);
		assertEquals("此次投票花费5个金币", toastText(R.id.toupiao_num_tv));

		// nanoTime gives a new id on each run, so the reports waited for below belong to this run.
		final String userId = "helpers-" + System.nanoTime();
		SharedPrefer.saveUserId(userId);
		SystemUtils.recordHongDianTimeToServerByType(2);
		TongJi.getTongjiFromServer("1");
		Server.waitForReport("appRecord/redPoint", userId);
		Server.waitForReport("appModularClike/modularClick", userId);
	}
}
