/*
 * Shows a paged list of records fetched from the server, under two tabs (request type 1 and type
 * 2), and loads further pages when the user pulls up from the bottom. getJinbiListFromServer posts
 * the user id, type and page number. On a successful response it replaces or extends mJinBiList,
 * stores the page counters, writes both totals into the tab labels and resizes the ListView.
 * CaifuJinBiViewAdapter then draws its rows straight from that shared list. onCreate must call
 * initView before initJinBiListView, because the latter selects a tab view that initView looks up.
 */
package com.ixrerix.calendar;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evbeno.ixrerix.R;
import com.ixrerix.utils.SharedPrefer;
import com.ixrerix.utils.SystemUtils;
import com.ixrerix.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BabyMoneyActivity extends Activity implements View.OnClickListener{

	private ImageView mbaby_money_back_iv;
	private PullToRefreshScrollView mbabyscrollpullrefreshview;
	private TextView mbaby_jinrishouru_tv,mbaby_jinrizhichu_tv;
	private ImageView mbaby_nothing_iv;
	
	/**
	 * Message 0 ends the pull-to-refresh animation. It runs on a later pass of the main message
	 * loop, after the refresh callback that posted it has returned.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				mbabyscrollpullrefreshview.onRefreshComplete();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_money);
		
		initView();
		initJinBiListView();
	}
	
	private void initView() {
		mbabyscrollpullrefreshview = (PullToRefreshScrollView) findViewById(R.id.babyscrollpullrefreshview);
		// Only pulling from the bottom is enabled, so this listener only ever loads the next page.
		// Tapping a tab is what reloads page 1.
		mbabyscrollpullrefreshview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mbabyscrollpullrefreshview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				PullToRefreshBase.Mode mode = refreshView.getCurrentMode();
				if(mode == PullToRefreshBase.Mode.PULL_FROM_END){
					// Both counters start at 0, so a pull made before any response arrives takes
					// this branch. After a response with currPage 2 and totalPages 3, the next
					// pull requests page 3.
					if(mCurrentJinbiPage >= mTotalJinbiPages){
						mbabyscrollpullrefreshview.onRefreshComplete();
						Message msg = new Message();
						msg.what = 0;
						mHandler.sendMessage(msg);
						Toast.makeText(BabyMoneyActivity.this, "已经最后一页啦", Toast.LENGTH_SHORT).show();
					}else{
						// The tab whose view is selected picks the type: the second tab gives 2,
						// otherwise 1. clean is false so the new rows are appended.
						getJinbiListFromServer(mbaby_jinrizhichu_tv.isSelected() ? 2 : 1,mCurrentJinbiPage + 1,false);
					}
				}
			}
		});
		
		mbaby_jinrishouru_tv = (TextView) findViewById(R.id.baby_jinrishouru_tv);
		mbaby_jinrishouru_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reloads page 1 of type 1 and replaces the list. The tab is marked selected at
				// once, while the rows arrive later.
				getJinbiListFromServer(1,1,true);
				mbaby_jinrishouru_tv.setSelected(true);
				mbaby_jinrizhichu_tv.setSelected(false);
			}
		});
		mbaby_jinrizhichu_tv = (TextView) findViewById(R.id.baby_jinrizhichu_tv);
		mbaby_jinrizhichu_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getJinbiListFromServer(2,1,true);
				mbaby_jinrishouru_tv.setSelected(false);
				mbaby_jinrizhichu_tv.setSelected(true);
			}
		});
		mbaby_money_back_iv = (ImageView) findViewById(R.id.baby_money_back_iv);
		mbaby_money_back_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BabyMoneyActivity.this.finish();
			}
		});
		mbaby_nothing_iv = (ImageView) findViewById(R.id.baby_nothing_iv);
	}
	
	/**
	 * The current page and the page count both come from the last successful response and decide
	 * whether a pull loads more.
	 */
	private int mCurrentJinbiPage = 0;
	private int mTotalJinbiPages = 0;
	private ListView mJinbiListView;
	private CaifuJinBiViewAdapter mJinBiAdapter;
	/**
	 * Written only by the response handler and read by the adapter. Rows keep server order, and
	 * each new page is added after the previous one.
	 */
	private List<JSONObject> mJinBiList = new ArrayList<JSONObject>();
	/**
	 * Fixed row height in pixels. For example, a 1080 px wide screen gives 1080*38*2/720 = 114.
	 */
	private int mSingleJinbiItemHeight = 0;
	
	private void initJinBiListView() {
		// row height scaled to the screen width from a 720px-wide layout
		mSingleJinbiItemHeight = SystemUtils.getScreenWidth(this)*38*2/720;
		mJinbiListView = (ListView) findViewById(R.id.baby_jinbi_list_view);
		mJinBiAdapter = new CaifuJinBiViewAdapter(this);
		mJinbiListView.setAdapter(mJinBiAdapter);
		mJinbiListView.setFocusable(false);
		// The first load shows type 1, page 1, with its tab highlighted.
		getJinbiListFromServer(1,1,true);
		mbaby_jinrishouru_tv.setSelected(true);
	}
	
	/**
	 * type is 1 or 2, page is 1-based, and clean drops the existing rows before adding new ones.
	 * The parameters go as a JSON string in the requestData form field. If building that JSON
	 * throws, no request is sent.
	 */
	private void getJinbiListFromServer(int type,int page, final boolean clean){
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", SharedPrefer.getUserId());
			jsonObject.put("type", type);
			jsonObject.put("currPage", page);
			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(Constants.TimeOutMillis);
			client.post(Constants.URL + "appWealth/babyWealth", params, new JsonHttpResponseHandler(){
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					Toast.makeText(BabyMoneyActivity.this, "你的网络不给力噢", Toast.LENGTH_SHORT).show();
					mbabyscrollpullrefreshview.onRefreshComplete();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					Log.e("==============", "response = "+response);
					// Only result 100 updates the list and the counters. Any other code leaves
					// both unchanged but still ends the refresh.
					if(response.optInt("result")==100){
						
						if(clean){
							mJinBiList.clear();
						}
						
						// optInt yields 0 when a key is absent. That makes both counters 0, so the
						// next pull shows the last-page toast.
						mCurrentJinbiPage = response.optInt("currPage");
						mTotalJinbiPages = response.optInt("totalPages");
						mbaby_jinrishouru_tv.setText(response.optString("inCount")+"个金币");
						mbaby_jinrizhichu_tv.setText(response.optString("outCount")+"个金币");
						JSONArray jinbiListArray = response.optJSONArray("list");
						for(int i=0;i<jinbiListArray.length();i++){
							JSONObject jsonObject = (JSONObject) jinbiListArray.opt(i);
							mJinBiList.add(jsonObject);
						}
						// The list height is set to fit every row at the fixed height. For
						// example, 25 rows at 114 px gives 2850 px. Page appends therefore grow
						// the list instead of scrolling inside it.
						mJinbiListView.getLayoutParams().height = mSingleJinbiItemHeight*mJinBiList.size();
						mJinBiAdapter.notifyDataSetChanged();
						// An empty result hides the list and shows the placeholder image instead.
						if(mJinBiList.size()<=0){
							mbaby_nothing_iv.setVisibility(View.VISIBLE);
							mJinbiListView.setVisibility(View.GONE);
						}else{
							mbaby_nothing_iv.setVisibility(View.GONE);
							mJinbiListView.setVisibility(View.VISIBLE);
						}
					}
					// Runs for every result code, so the pull animation always stops once a
					// response arrives.
					mbabyscrollpullrefreshview.onRefreshComplete();
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private class CaifuJinBiViewAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		
		public CaifuJinBiViewAdapter(Context ctx) {
			inflater = LayoutInflater.from(ctx);
		}
		
		@Override
		public int getCount() {
			return mJinBiList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row layout is inflated only when none is recycled. Its three text views are cached
			// in a ViewHolder tag, and every call rebinds them from the JSON record at this
			// position.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.my_caifu_jinbi_view_item,null);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.jinbiTime = (TextView) convertView.findViewById(R.id.coin_time_tv);
				viewHolder.jinbiInfo = (TextView) convertView.findViewById(R.id.coin_info_tv);
				viewHolder.jinbiNumber = (TextView) convertView.findViewById(R.id.coin_num_tv);
				convertView.setTag(viewHolder);
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();
			JSONObject jsonObject = mJinBiList.get(position);
			holder.jinbiTime.setText(jsonObject.optString("createTime"));
			holder.jinbiInfo.setText(jsonObject.optString("content"));
			// Missing keys show as empty text, because optString returns an empty string.
			holder.jinbiNumber.setText(jsonObject.optString("salary")+"金币");
			
			return convertView;
		}

		private class ViewHolder {
			public TextView jinbiTime;
			public TextView jinbiInfo;
			public TextView jinbiNumber;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		default:
			break;
		}
	}
}
