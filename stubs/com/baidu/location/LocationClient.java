/*
 * Stand-in for the device location service's client (not served anywhere reachable). On start()
 * it reports the host's own newest last known fix (Android's LocationManager), with the address
 * and city from Geocoder when asked for, to the registered listeners; with no fix, nothing.
 * That one report is all it makes, so stop() has no updates to end.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location newest = null;
		for (String provider : manager.getProviders(true)) {
			Location fix = manager.getLastKnownLocation(provider);
			if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
				newest = fix;
			}
		}
		if (newest == null) {
			return;
		}
		BDLocation location = new BDLocation(newest.getLatitude(), newest.getLongitude());
		if (option.needAddress) {
			try {
				List<Address> found = new Geocoder(context).getFromLocation(newest.getLatitude(), newest.getLongitude(), 1);
				if (found != null && !found.isEmpty()) {
					location.addrStr = found.get(0).getAddressLine(0);
					location.city = found.get(0).getLocality();
				}
			} catch (IOException noAddress) {
				// the fix is reported without an address
			}
		}
		for (BDLocationListener listener : listeners) {
			listener.onReceiveLocation(location);
		}
	}

	public void stop() {
	}
}
