/*
 * All screen state lives in two fields, the chosen amount and the payment method. Each click
 * updates them and then showChoice redraws the highlights from them, so the view never holds state
 * of its own. The start button passes the current amount and method to Billing.pay. Its listener
 * either finishes with RESULT_OK and a refresh extra of "1", or shows a toast and keeps the screen
 * open.
 */
package com.ixrerix.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.evbeno.ixrerix.R;

import billing.Billing;

/**
 * 充值：选金额和支付方式，支付结果由支付服务决定；支付成功后通知钱包刷新。
 */
public class ChongZhiActivity extends Activity implements View.OnClickListener {
	/**
	 * This array runs in parallel with AMOUNTS: entry i of one pairs with entry i of the other.
	 * Both must keep the same length and order.
	 */
	private static final int[] AMOUNT_IDS = { R.id.pay_money_1_rl, R.id.pay_money_2_rl, R.id.pay_money_5_rl,
			R.id.pay_money_10_rl, R.id.pay_money_20_rl, R.id.pay_money_50_rl };
	private static final int[] AMOUNTS = { 1, 2, 5, 10, 20, 50 };

	/**
	 * Starts at the first amount and at zhifubao, so the showChoice call in onCreate highlights
	 * those choices.
	 */
	private int mAmount = 1;
	private String mMethod = "zhifubao";
	private ImageView mZhifubaoIv;
	private ImageView mWeixinIv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_money);
		findViewById(R.id.pay_money_back_iv).setOnClickListener(this);
		for (int id : AMOUNT_IDS) {
			findViewById(id).setOnClickListener(this);
		}
		findViewById(R.id.pay_money_zhifubao_rl).setOnClickListener(this);
		findViewById(R.id.pay_money_weixin_rl).setOnClickListener(this);
		findViewById(R.id.pay_money_start).setOnClickListener(this);
		mZhifubaoIv = (ImageView) findViewById(R.id.pay_money_zhifubao_iv);
		mWeixinIv = (ImageView) findViewById(R.id.pay_money_weixin_iv);
		showChoice();
	}

	/**
	 * Selects only the row whose amount equals mAmount, which works because the amounts are
	 * distinct. The two method icons are exclusive: green for the chosen method and black for the
	 * other.
	 */
	private void showChoice() {
		for (int i = 0; i < AMOUNT_IDS.length; i++) {
			findViewById(AMOUNT_IDS[i]).setSelected(AMOUNTS[i] == mAmount);
		}
		boolean zhifubao = "zhifubao".equals(mMethod);
		mZhifubaoIv.setImageResource(zhifubao ? R.drawable.pay_chose_green : R.drawable.pay_chose_black);
		mWeixinIv.setImageResource(zhifubao ? R.drawable.pay_chose_black : R.drawable.pay_chose_green);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// An amount row click only sets mAmount here. The if chain below handles the back, method
		// and start buttons.
		for (int i = 0; i < AMOUNT_IDS.length; i++) {
			if (id == AMOUNT_IDS[i]) {
				mAmount = AMOUNTS[i];
			}
		}
		if (id == R.id.pay_money_back_iv) {
			finish();
		} else if (id == R.id.pay_money_zhifubao_rl) {
			mMethod = "zhifubao";
		} else if (id == R.id.pay_money_weixin_rl) {
			mMethod = "weixin";
		} else if (id == R.id.pay_money_start) {
			// Pays with the values current at the moment of the click. On success the caller gets
			// refresh=1 in the result intent. Otherwise the user can change the choice and try
			// again.
			Billing.pay(this, mAmount, mMethod, new Billing.Listener() {
				@Override
				public void onResult(boolean paid) {
					if (paid) {
						Intent data = new Intent();
						data.putExtra("refresh", "1");
						setResult(RESULT_OK, data);
						finish();
					} else {
						Toast.makeText(ChongZhiActivity.this, "支付未完成", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		// Runs after every click, including back and start, so the highlights always match the two
		// fields.
		showChoice();
	}
}
