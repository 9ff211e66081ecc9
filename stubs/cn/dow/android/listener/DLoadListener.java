/* Stand-in for the ad offer wall's load listener (not served anywhere reachable). */
package cn.dow.android.listener;

public interface DLoadListener {
	void onStart();

	void onLoading();

	void onSuccess();

	void onFail();
}
