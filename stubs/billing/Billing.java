/*
 * Stand-in for the payment services of the recharge screen (Alipay, WeChat Pay), which cannot be
 * had here. It always answers unpaid; only a test's own call to setPaidForTest makes it answer paid.
 */
package billing;

import android.app.Activity;

public class Billing {
	public interface Listener {
		void onResult(boolean paid);
	}

	private static boolean paidForTest;

	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	public static void pay(Activity activity, int yuan, String method, Listener listener) {
		listener.onResult(paidForTest);
	}
}
