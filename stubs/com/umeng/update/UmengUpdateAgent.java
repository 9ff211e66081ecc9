/* Stand-in for the update-check service's client (not served anywhere reachable): finds no update. */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	public static void update(Context context) {
	}
}
