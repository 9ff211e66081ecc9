package com.ixrerix.tuya;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;

import com.evbeno.ixrerix.R;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.ixrerix.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TuyaHouseActivityTest {

	private static GridView grid(TuyaHouseActivity gallery) {
		return ((PullToRefreshGridView) gallery.findViewById(R.id.tuya_house_pull_gv)).getRefreshableView();
	}

	@Test
	public void backgroundsComeFromTheirListAndAConfirmedPickIsReturned() throws Exception {
		final TuyaHouseActivity backgrounds = Robolectric.buildActivity(TuyaHouseActivity.class).setup().get();
		Host.waitUntil(() -> grid(backgrounds).getAdapter().getCount() == 24);
		final TuyaHouseActivity cards = Robolectric
				.buildActivity(TuyaHouseActivity.class, new Intent().putExtra("fromHeKa", true)).setup().get();
		Host.waitUntil(() -> grid(cards).getAdapter().getCount() == 8);

		shadowOf(grid(cards)).performItemClick(2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitUntil(cards::isFinishing);
		assertEquals(1, shadowOf(cards).getResultCode());
		assertEquals("http://cards.example/hk_3.jpg", shadowOf(cards).getResultIntent().getStringExtra("tuyaPicUrl"));
	}
}
