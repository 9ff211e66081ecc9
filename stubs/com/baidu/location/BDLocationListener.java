/* Stand-in for the device location service's listener (not served anywhere reachable). */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
