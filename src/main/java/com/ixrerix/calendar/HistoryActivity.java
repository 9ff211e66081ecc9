/*
 * Loads the payroll history for the stored user once, when the activity is created. It shows three
 * totals and one list row per entry. The server's entries are wrapped in HistoryItemEntity objects
 * and appended to historyList, which HistoryAdapter reads directly. Tapping a row opens
 * GetPayActivity with that entry's dateTime.
 */
package com.ixrerix.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evbeno.ixrerix.R;
import com.ixrerix.model.HistoryItemEntity;
import com.ixrerix.utils.SharedPrefer;
import com.ixrerix.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryActivity extends Activity {
	private static final String TAG = "HistoryActivity";
	private ImageView img_back_history;
	private TextView text_total, text_provide, text_unprovide;
	private ListView listView_history;
	private HistoryAdapter adapter;
	
	/**
	 * The list is only ever appended to. Because the fetch runs once in onCreate, it holds the
	 * entries of a single response.
	 */
	private List<HistoryItemEntity> historyList = new ArrayList<HistoryItemEntity>();
	
	private Handler mHandler =new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				
				break;

			default:
				break;
			} 
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_01);

		initView();
		getHistoryInfoFromServer();
	}

	@SuppressWarnings("static-access")
	private void initView() {
		text_total = (TextView) findViewById(R.id.text_total);
		text_provide = (TextView) findViewById(R.id.text_provide);
		text_unprovide = (TextView) findViewById(R.id.text_unprovide);
		img_back_history = (ImageView) findViewById(R.id.img_back_history);
		img_back_history.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		listView_history = (ListView) findViewById(R.id.listView_history);
		// The adapter's inflater is built from the application context rather than from this
		// activity.
		adapter = new HistoryAdapter(getApplication());
		listView_history.setAdapter(adapter);
		listView_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override            
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	Intent intent=new Intent(HistoryActivity.this,GetPayActivity.class);
            	// position indexes historyList directly, which matches the adapter's row order.
            	intent.putExtra("dateTime", historyList.get(position).jsonContent.optString("dateTime"));
            	startActivity(intent);
            }
			
		});
	}

	/**
	 * Posts the user id inside the requestData form field. A failure only shows a toast, and the
	 * list stays as it was.
	 */
	private void getHistoryInfoFromServer() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", SharedPrefer.getUserId());
			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(Constants.TimeOutMillis);
			client.post(Constants.URL + "appPayroll/historyOfPayroll", params, new JsonHttpResponseHandler(){
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					Toast.makeText(HistoryActivity.this, "你的网络不给力噢", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					Log.i(TAG, "============>"+response.toString());
					// On result 100 the totals are shown with optDouble, so a missing key prints
					// as "NaN元". Other result codes change nothing on screen.
					if(response.optInt("result")==100){
						text_total.setText(response.optDouble("countCoin") + "元");
						text_provide.setText(response.optDouble("isSalary") + "元");
						text_unprovide.setText(response.optDouble("toPay") + "元");
						
						JSONArray itemArray = response.optJSONArray("list");
						// Each element keeps its raw JSON in the entity, and getView later reads
						// its fields from that JSON.
						for(int i=0;i<itemArray.length();i++){
							JSONObject jsonObject = (JSONObject)itemArray.opt(i);
							HistoryItemEntity entity = new HistoryItemEntity();
							entity.jsonContent = jsonObject;
							historyList.add(entity);
						}
						
						adapter.notifyDataSetChanged();
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();

	}

	private class HistoryAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public HistoryAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return historyList.size();
		}

		@Override
		public Object getItem(int position) {
			// The item is the entity itself and the id is simply its position.
			return historyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A row layout is inflated only when none is recycled, and its child views are cached
			// in the tag. Every call rebinds them.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_history_item,
						null);
				viewHolder = new ViewHolder();
				viewHolder.text_num = (TextView) convertView
						.findViewById(R.id.text_num);
				viewHolder.image_state = (ImageView) convertView.findViewById(R.id.image_state);
				viewHolder.text_salary = (TextView) convertView
						.findViewById(R.id.text_salary);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			JSONObject jsonObject = historyList.get(position).jsonContent;
			// The value must contain a '-'. Only the part after the first one is shown; for
			// example, "aaaa-07" shows "07".
			String[] date = jsonObject.optString("dateTime").split("-");
			viewHolder.text_num.setText(date[1]);
			// A missing coinNum gives NaN. NaN % 1 is NaN, so the whole-number test fails and the
			// row shows "NaN元". Otherwise 3.0 shows "3元" and 3.5 shows "3.5元".
			double coinNum = jsonObject.optDouble("coinNum");
			// whole amounts are shown without a decimal part
			if (coinNum % 1 == 0) {
				viewHolder.text_salary
						.setText(((int) coinNum) + "元");
			} else {
				viewHolder.text_salary.setText(coinNum + "元");
			}
			// A missing ifGrant reads as false, so the row shows the unprovided image.
			boolean ifGrant = jsonObject.optBoolean("ifGrant");
			if (ifGrant) {
				viewHolder.image_state.setImageResource(R.drawable.state_provide);
			} else {
				viewHolder.image_state
						.setImageResource(R.drawable.state_unprovide);
			}
			return convertView;
		}

		private class ViewHolder {
			public TextView text_num;
			public ImageView image_state;
			public TextView text_salary;
		}
	}
}
