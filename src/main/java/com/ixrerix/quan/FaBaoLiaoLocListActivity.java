/*
 * Reads the saved latitude and longitude in onCreate and asks Geocoder for up to ten addresses
 * near them to fill the list. Both ways out go through returnPlace: tapping a row or pressing Done
 * in the text field. returnPlace puts address, latitude and longitude as string extras and
 * finishes with RESULT_OK. Typed text is returned with the saved coordinates, while a tapped row
 * returns that address's own coordinates.
 */
package com.ixrerix.quan;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evbeno.ixrerix.R;
import com.ixrerix.utils.SharedPrefer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 爆料地点：保存的经纬度附近的地点（Geocoder），或手动输入的地点；选中后返回。
 */
public class FaBaoLiaoLocListActivity extends Activity {
	/**
	 * Maximum number of results requested from Geocoder.getFromLocation.
	 */
	private static final int NEARBY_MAX = 10;

	/**
	 * Filled once in onCreate before the adapter is attached. The adapter and the item click
	 * handler both index into it by position.
	 */
	private final List<Address> mPlaces = new ArrayList<Address>();
	private String mLatitude;
	private String mLongitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fabaoliao_loc_list);
		mLatitude = SharedPrefer.getLatitude();
		mLongitude = SharedPrefer.getLongitude();

		final EditText myLocationEt = (EditText) findViewById(R.id.my_location_et);
		myLocationEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Done action with non-blank text returns a place, and the text is
				// trimmed first. Returning false in every other case leaves the key to the default
				// editor handling.
				if (actionId == EditorInfo.IME_ACTION_DONE && v.getText().toString().trim().length() > 0) {
					returnPlace(v.getText().toString().trim(), mLatitude, mLongitude);
					return true;
				}
				return false;
			}
		});

		ListView listView = (ListView) findViewById(R.id.follow_pull_refresh_list);
		// Must run before setAdapter so that the adapter's first count already includes the
		// looked-up places.
		loadNearbyPlaces();
		listView.setAdapter(new PlaceAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Sends the first address line together with the address's own coordinates, turned
				// into strings in the same form as the saved ones.
				Address place = mPlaces.get(position);
				returnPlace(place.getAddressLine(0), String.valueOf(place.getLatitude()),
						String.valueOf(place.getLongitude()));
			}
		});
	}

	private void loadNearbyPlaces() {
		// Without saved coordinates the list stays empty, and only a typed place can be returned.
		if (mLatitude == null || mLongitude == null) {
			return;
		}
		try {
			List<Address> found = new Geocoder(this).getFromLocation(Double.parseDouble(mLatitude),
					Double.parseDouble(mLongitude), NEARBY_MAX);
			// A null result leaves the list unchanged. An IOException, caught below, also leaves
			// it empty.
			if (found != null) {
				mPlaces.addAll(found);
			}
		} catch (IOException noPlaces) {
			// 只能手动输入地点
		}
	}

	/**
	 * All three extras are put as Strings, whichever path calls this, so a receiver reads them as
	 * string extras.
	 */
	private void returnPlace(String address, String latitude, String longitude) {
		Intent data = new Intent();
		data.putExtra("address", address);
		data.putExtra("latitude", latitude);
		data.putExtra("longitude", longitude);
		setResult(RESULT_OK, data);
		finish();
	}

	private class PlaceAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mPlaces.size();
		}

		@Override
		public Object getItem(int position) {
			return mPlaces.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when the list supplies one, and inflates only when there is
			// none.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.fabaoliao_loc_list_item, parent, false);
			}
			Address place = mPlaces.get(position);
			// Uses the feature name when present and falls back to the locality, which can itself
			// be null.
			String name = place.getFeatureName() != null ? place.getFeatureName() : place.getLocality();
			((TextView) convertView.findViewById(R.id.location1_tv)).setText(name);
			((TextView) convertView.findViewById(R.id.location2_tv)).setText(place.getAddressLine(0));
			return convertView;
		}
	}
}
