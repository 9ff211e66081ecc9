/*
 * Shows a screen with a checkbox, a back image and a get-more image. Every change to the checkbox
 * is saved through SharedPrefer. The back image opens MyMoneyActivity and closes this screen, and
 * the get-more image calls show on the DOW instance. The activity's own listener methods are
 * empty; the anonymous listeners set in initView handle events.
 */
package com.ixrerix.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import cn.dow.android.DOW;

import com.evbeno.ixrerix.R;
import com.ixrerix.utils.SharedPrefer;

public class ZuanjinbiActivity extends Activity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{

	private ImageView mZuanjinbi_money_back_iv;
	private ImageView mZuanjinbi_get_more;
	private CheckBox mZuanjinbi_check;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_zuanjinbi);
		initView();
	}

	private void initView() {
		
		mZuanjinbi_money_back_iv = (ImageView) findViewById(R.id.zuanjinbi_money_back_iv);
		mZuanjinbi_get_more = (ImageView) findViewById(R.id.zuanjinbi_get_more);
		mZuanjinbi_check = (CheckBox) findViewById(R.id.zuanjinbi_check);
		
		mZuanjinbi_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Saves the state on every toggle; reading the checkbox gives the same value as
				// isChecked.
				SharedPrefer.saveZuanIsOrNot(mZuanjinbi_check.isChecked());
			}
		});
		
		mZuanjinbi_money_back_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ZuanjinbiActivity.this, MyMoneyActivity.class);
				startActivity(intent);
				// Finishing after the start removes this screen from the back stack.
				finish();
			}
		});
		
		mZuanjinbi_get_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DOW.getInstance(ZuanjinbiActivity.this).show(ZuanjinbiActivity.this);
			}
		});
		
	}

	/**
	 * Empty body; clicks go to the listeners attached in initView.
	 */
	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
	}
}
