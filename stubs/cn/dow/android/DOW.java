/*
 * Stand-in for the ad offer wall (not served anywhere reachable). It has no offers: show() says
 * so, the points earned are always zero, and consuming points fails for want of them.
 */
package cn.dow.android;

import android.app.AlertDialog;
import android.content.Context;

import cn.dow.android.listener.DLoadListener;
import cn.dow.android.listener.DataListener;

public class DOW {
	private static DOW instance;

	public static DOW getInstance(Context context) {
		if (instance == null) {
			instance = new DOW();
		}
		return instance;
	}

	public void init(String userId, DLoadListener listener) {
		listener.onStart();
		listener.onSuccess();
	}

	public void show(Context context) {
		new AlertDialog.Builder(context).setMessage("暂无任务").setPositiveButton("确定", null).show();
	}

	/** Answers (status 1, total points 0). */
	public void checkPoints(DataListener listener) {
		listener.onResponse(1, 0);
	}

	public void consumePoints(int points, DataListener listener) {
		listener.onError("积分不足");
	}
}
