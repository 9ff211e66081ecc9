/* Stand-in for the ad offer wall's points listener (not served anywhere reachable). */
package cn.dow.android.listener;

public interface DataListener {
	void onResponse(Object... point);

	void onError(String errorInfo);
}
