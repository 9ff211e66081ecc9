/*
 * Splash screen that posts a two-second delayed task on a main-thread Handler. The task then opens
 * profile completion or the main screen, and finishes this activity so back does not return to it.
 */
package com.ixrerix.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.evbeno.ixrerix.R;
import com.ixrerix.main.MainActivity;
import com.ixrerix.utils.SharedPrefer;

public class WelcomeActivity extends Activity {
	private static final int WELCOME_MILLIS = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// 资料未完善时先完善资料，否则进入主界面
				boolean noProfile = "0".equals(SharedPrefer.getUserBirthday());
				startActivity(new Intent(WelcomeActivity.this,
						noProfile ? FinishZiliaoActivity.class : MainActivity.class));
				finish();
			}
		}, WELCOME_MILLIS);
	}
}
