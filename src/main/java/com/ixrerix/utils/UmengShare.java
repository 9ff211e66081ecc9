/*
 * Holds one eager singleton instance. Its three public share methods all forward to the same
 * private share, which builds a plain-text ACTION_SEND intent and opens the system chooser titled
 * with the given title. The imageUrl argument of each public method is accepted but never used.
 */
package com.ixrerix.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * 分享：标题、文字和完整链接（Constants.URL 下的路径）交给系统的分享选择器。
 */
public class UmengShare {
	private static final UmengShare INSTANCE = new UmengShare();

	public static UmengShare getInstance() {
		return INSTANCE;
	}

	public void sharePayroll(Activity activity, String title, String text, String path, String imageUrl) {
		share(activity, title, text, path);
	}

	public void shareTaskDetailLink(Activity activity, String title, String text, String path, String imageUrl) {
		share(activity, title, text, path);
	}

	public void shareBaoLiaoDetail(Activity activity, String title, String text, String path, String imageUrl) {
		share(activity, title, text, path);
	}

	private void share(Activity activity, String title, String text, String path) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		// The body is the text, a newline, then Constants.URL with path appended directly and no
		// separator added. For example, text "hi" and path "a/1" give "hi" on one line and
		// Constants.URL + "a/1" on the next.
		send.putExtra(Intent.EXTRA_TEXT, text + "\n" + Constants.URL + path);
		activity.startActivity(Intent.createChooser(send, title));
	}

	/** 系统分享选择器不回传结果，这里无事可做。 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
