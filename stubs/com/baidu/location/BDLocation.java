/* Stand-in for the device location service's fix (not served anywhere reachable). */
package com.baidu.location;

public class BDLocation {
	private final double latitude;
	private final double longitude;
	String addrStr;
	String city;

	BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getCity() {
		return city;
	}
}
