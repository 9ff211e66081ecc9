/*
 * Runs the background gallery activity under Robolectric twice: a plain launch whose grid must
 * reach four tiles and show a rounded picture in the last one, and a launch with the fromHeKa
 * extra whose grid must hold three. On the second, it taps the third tile and confirms the dialog,
 * then checks the result code, the returned picture URL and that the URL answers HTTP 200.
 */
package com.ixrerix.tuya;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;

import com.evbeno.ixrerix.R;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.ixrerix.Host;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class TuyaHouseActivityTest {

	/**
	 * The pull-to-refresh widget wraps the GridView; the grid's adapter and item clicks are what
	 * the test works with.
	 */
	private static GridView grid(TuyaHouseActivity gallery) {
		return ((PullToRefreshGridView) gallery.findViewById(R.id.tuya_house_pull_gv)).getRefreshableView();
	}

	@Test
	public void backgroundsComeFromTheirListAndAConfirmedPickIsReturned() throws Exception {
		final TuyaHouseActivity backgrounds = Robolectric.buildActivity(TuyaHouseActivity.class).setup().get();
		Host.waitUntil(() -> grid(backgrounds).getAdapter().getCount() == 4);
		// Position 3 is the fourth and last tile of the plain launch; its image view is kept so
		// the next wait can watch its drawable.
		final ImageView tile = grid(backgrounds).getAdapter().getView(3, null, grid(backgrounds)).findViewById(R.id.tuya_pic_iv);
		Host.waitUntil(() -> tile.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
		final TuyaHouseActivity cards = Robolectric
				.buildActivity(TuyaHouseActivity.class, new Intent().putExtra("fromHeKa", true)).setup().get();
		Host.waitUntil(() -> grid(cards).getAdapter().getCount() == 3);

		// Position 2 is the third tile, which is why the expected URL below ends in 3.jpg.
		shadowOf(grid(cards)).performItemClick(2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitUntil(cards::isFinishing);
		assertEquals(1, shadowOf(cards).getResultCode());
		String picked = shadowOf(cards).getResultIntent().getStringExtra("tuyaPicUrl");
		// The expected URL is built from the card.url system property, so the property must be set
		// before this test runs.
		assertEquals(System.getProperty("card.url") + "3.jpg", picked);
		assertEquals(200, ((HttpURLConnection) new URL(picked).openConnection()).getResponseCode());
	}
}
