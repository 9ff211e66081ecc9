/*
 * Drives the quick-record board end to end. A server family is created, the screen is built under
 * Robolectric, and a star (a view found by its tag) is clicked, confirmed and checked to turn
 * selected. A star that is already done only answers with a toast. A confirmation made just before
 * the screen is destroyed still marks its star once the reply lands.
 */
package com.ixrerix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RelativeLayout;

import com.evbeno.ixrerix.R;
import com.ixrerix.Host;
import com.ixrerix.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FastRecordActivityTest {

	@Test
	public void emptyStarAsksThenRecordsAndRedrawsAFilledOne() throws Exception {
		Server.newFamily(4);
		// Gives every media source a 1000 ms duration and no preparation delay, so any MediaPlayer
		// the screen sets up has info that Robolectric's shadow player can use.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ActivityController<FastRecordActivity> screen = Robolectric.buildActivity(FastRecordActivity.class).setup();
		FastRecordActivity board = screen.get();
		final RelativeLayout table = board.findViewById(R.id.relative);
		Host.waitUntil(() -> table.findViewWithTag(100) != null);

		View star = table.findViewWithTag(100);
		assertFalse(star.isSelected());
		star.performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定使用快速添加任务，为宝宝完成这次 垃圾收集作业任务吗？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitUntil(() -> table.findViewWithTag(100) != null && table.findViewWithTag(100).isSelected());
		// Only the confirmed star changes; its neighbour with tag 101 stays unselected.
		assertTrue(!table.findViewWithTag(101).isSelected());

		table.findViewWithTag(100).performClick();
		assertEquals("此次任务宝宝已经完成了", ShadowToast.getTextOfLatestToast());

		// the board is left before the coins come back
		table.findViewWithTag(101).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		screen.pause().stop().destroy();
		// table is the view found before destroy, so this checks that the late reply still redraws
		// the detached board rather than being dropped.
		Host.waitUntil(() -> table.findViewWithTag(101) != null && table.findViewWithTag(101).isSelected());
	}
}
