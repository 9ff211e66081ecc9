/*
 * Covers the child's and the parent's coin screens and the recharge screen, against the test
 * Server and the Billing test switch. Lists load in pages of ten, and Host.pull triggers the
 * pull-up load of the next page; the tests follow paging by counting adapter rows. The second test
 * walks the parent's wallet through its buttons, passes a finished recharge back with
 * receiveResult, and changes the head photo. Billing's paid flag is static, so it is reset after
 * each test.
 */
package com.ixrerix.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.evbeno.ixrerix.R;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ixrerix.Host;
import com.ixrerix.Server;
import com.ixrerix.main.MainActivity;
import com.ixrerix.utils.SharedPrefer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import billing.Billing;

@RunWith(RobolectricTestRunner.class)
public class WalletActivitiesTest {

	@After
	public void unpaid() {
		// Without this reset, a test that set paid to true would let later recharges succeed.
		Billing.setPaidForTest(false);
	}

	private static int rows(Activity screen, int listId) {
		// Row count of a list's adapter; callers wait on it because lists fill asynchronously.
		return ((ListView) screen.findViewById(listId)).getAdapter().getCount();
	}

	@Test
	public void coinListsPageOnPullingUpWithinTheTabOnShow() throws Exception {
		// spendParentCoins creates enough coin records for several pages, and the child's list
		// starts with one page of 10.
		Server.spendParentCoins(Server.newFamily(4));
		final BabyMoneyActivity coins = Robolectric.buildActivity(BabyMoneyActivity.class).setup().get();
		Host.waitUntil(() -> rows(coins, R.id.baby_jinbi_list_view) == 10);
		assertEquals(View.GONE, coins.findViewById(R.id.baby_nothing_iv).getVisibility());
		PullToRefreshScrollView pull = coins.findViewById(R.id.babyscrollpullrefreshview);
		// Pulls until the last-page toast appears, with each pull waiting for more rows or any
		// toast. The page < 20 check stops the loop with a failure instead of pulling forever.
		for (int page = 2; !"已经最后一页啦".equals(ShadowToast.getTextOfLatestToast()); page++) {
			final int shown = rows(coins, R.id.baby_jinbi_list_view);
			Host.pull(pull);
			Host.waitUntil(() -> rows(coins, R.id.baby_jinbi_list_view) > shown || ShadowToast.getTextOfLatestToast() != null);
			assertTrue(page < 20);
		}
		// More than 40 rows means at least five pages were loaded.
		assertTrue(rows(coins, R.id.baby_jinbi_list_view) > 40);

		final MyMoneyActivity wallet = Robolectric.buildActivity(MyMoneyActivity.class).setup().get();
		Host.waitUntil(() -> rows(wallet, R.id.jinbi_list_view) > 0);
		// The second tab is opened, and its first row must be a reward row before counting starts.
		wallet.findViewById(R.id.jinrizhichu_tv).performClick();
		Host.waitUntil(() -> Host.coinRowText(wallet, R.id.jinbi_list_view, 0).startsWith("奖励宝贝"));
		assertEquals(10, rows(wallet, R.id.jinbi_list_view));
		Host.pull((PullToRefreshScrollView) wallet.findViewById(R.id.scrollpullrefreshview));
		Host.waitUntil(() -> rows(wallet, R.id.jinbi_list_view) > 10);
		// One pull on this tab adds exactly one page, and all 20 rows are still reward rows, so
		// paging stays within the tab on show.
		assertEquals(20, rows(wallet, R.id.jinbi_list_view));
		for (int row = 0; row < 20; row++) {
			assertTrue(Host.coinRowText(wallet, R.id.jinbi_list_view, row).startsWith("奖励宝贝"));
		}

		Server.newFamily(4);
		final BabyMoneyActivity none = Robolectric.buildActivity(BabyMoneyActivity.class).setup().get();
		// A fresh family with no records shows the empty image instead of rows.
		Host.waitUntil(() -> none.findViewById(R.id.baby_nothing_iv).getVisibility() == View.VISIBLE);
	}

	@Test
	public void parentsWalletShowsTotalsEarnsExchangesRechargesAndSetsTheHeadPhoto() throws Exception {
		String userId = Server.newFamily(4);
		final MyMoneyActivity wallet = Robolectric.buildActivity(MyMoneyActivity.class).setup().get();
		// A new family has one record, its 1000 starting coins, which show as both the total and
		// the income.
		Host.waitUntil(() -> rows(wallet, R.id.jinbi_list_view) == 1);
		assertEquals("1000", ((TextView) wallet.findViewById(R.id.total_coins_tv)).getText().toString());
		assertEquals("1000个金币", ((TextView) wallet.findViewById(R.id.jinrishouru_tv)).getText().toString());

		wallet.findViewById(R.id.money_duihuanjinbi).performClick();
		// Exchanging with too few points only toasts.
		assertEquals("积分不足", ShadowToast.getTextOfLatestToast());

		wallet.findViewById(R.id.money_zhuanjinbi).performClick();
		Intent earn = shadowOf(wallet).getNextStartedActivity();
		assertEquals(ZuanjinbiActivity.class.getName(), earn.getComponent().getClassName());
		ZuanjinbiActivity earnPage = Robolectric.buildActivity(ZuanjinbiActivity.class, earn).setup().get();
		((CheckBox) earnPage.findViewById(R.id.zuanjinbi_check)).setChecked(true);
		// The checked box is stored in SharedPrefer; with it set, the earn button shows an
		// empty-task dialog instead of opening the earn page.
		assertTrue(SharedPrefer.getZuanIsOrNot());
		wallet.findViewById(R.id.money_zhuanjinbi).performClick();
		assertNull(shadowOf(wallet).getNextStartedActivity());
		assertEquals("暂无任务", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		assertTrue(wallet.findViewById(R.id.chongzhi_iv).isShown());
		wallet.findViewById(R.id.chongzhi_iv).performClick();
		// The recharge screen is started for a result, which is handed back to the wallet later.
		Intent recharge = shadowOf(wallet).getNextStartedActivityForResult().intent;
		ChongZhiActivity pay = Robolectric.buildActivity(ChongZhiActivity.class, recharge).setup().get();
		pay.findViewById(R.id.pay_money_10_rl).performClick();
		pay.findViewById(R.id.pay_money_weixin_rl).performClick();
		// Choosing the payment method keeps the amount choice selected.
		assertTrue(pay.findViewById(R.id.pay_money_10_rl).isSelected());
		pay.findViewById(R.id.pay_money_start).performClick();
		// While Billing reports unpaid, starting the payment only toasts and the screen stays
		// open.
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		assertFalse(pay.isFinishing());

		Billing.setPaidForTest(true);
		pay.findViewById(R.id.pay_money_start).performClick();
		assertTrue(pay.isFinishing());
		// These two posts write the recharge coins on the server; after the result is delivered,
		// the wallet shows a second row.
		Server.post("appDomob/domobCoin", new JSONObject().put("userId", userId).put("num", 100));
		Server.post("appDomob/addCoin", new JSONObject().put("userId", userId).put("num", 100));
		shadowOf(wallet).receiveResult(recharge, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		Host.waitUntil(() -> rows(wallet, R.id.jinbi_list_view) == 2);

		// FLAG is static and is cleared first, so the wait below passes only once the photo flow
		// sets it again.
		MainActivity.FLAG = false;
		wallet.findViewById(R.id.person_owner_head_pic_iv).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Host.pickAndCrop(wallet);
		Host.waitUntil(() -> MainActivity.FLAG);
	}
}
