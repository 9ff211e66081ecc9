/*
 * Shows one day's task summary for the current user, with the day taken from the dateId intent
 * extra. onCreate sets up the image loader, a MediaPlayer and the views, then posts one request.
 * Its JSON reply fills the header text views, up to eight task slots through updateTaskListView,
 * and the shared lists that TaskContentAdapter reads to build one grid item per detail entry.
 * Tapping an item's picture opens ShareTaskActivity with that entry's fields plus the uploadToken,
 * className and picture prefix saved from the reply. The MediaPlayer lives from onCreate until it
 * is released in onDestroy.
 */
package com.ixrerix.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.evbeno.ixrerix.R;
import com.ixrerix.main.ShareTaskActivity;
import com.ixrerix.utils.Constants;
import com.ixrerix.utils.SharedPrefer;
import com.ixrerix.utils.SystemUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskListByDayActivity extends Activity{
	
	private static final String TAG = "TaskListByDayActivity";
	
	private static int[] mRandomColorBg = {-6697780, -3342388, -3355393, -154, -10053121, -6697933, -13159, -26266,
			-13108, -10040167, -26164, -39322, -3355444, -10066177, -26368, -6697729, -103, -3342592, -3608336, -36,
			-2328336, -2297716, -52, -1028016, -3342337, -26215, -6697780, -10040116, -6697933, -13382503, -10066330,
			-6736999, -3355495, -6697831, -6229856, -44976, -6240001, -4955096};
	
	private PullToRefreshScrollView mPullRefreshScrollView;
	/**
	 * Handler with no message codes of its own; every message falls through to the empty default
	 * branch.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
            switch (msg.what) {
			default:
				break;
            }
        }};
        
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptionsDisPlayImage;
    private GridView mTaskGridView;
    private TaskContentAdapter mTaskContentAdapter;
    /**
     * Pixel height of one grid item, set in initTaskListByDayView and multiplied by the entry
     * count to size the grid.
     */
    private int mSinglePicItemHeight = 0;
    /**
     * Filled from the reply's taskList array and read by updateTaskListView.
     */
    private List<JSONObject> mTaskJsonList = new ArrayList<JSONObject>();
    /**
     * Filled from the same detailList array as mDetailList, so its size equals the number of
     * detail entries; the adapter takes its count from this list.
     */
    private List<JSONObject> mPicJsonList = new ArrayList<JSONObject>();
    /**
     * Per-entry data the adapter reads by position; it lines up index for index with mPicJsonList.
     */
    private List<JSONObject> mDetailList = new ArrayList<JSONObject>();
    private String mInputDateId;
    private String mTuyaKey;
    
    /**
     * Saved from the reply together with className and passed on to ShareTaskActivity when a
     * picture is tapped.
     */
    private String uploadToken;
    private String className;
    
    private String mPrePicUri; //头像的前缀
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_task_list_by_day);
	    
	    // A missing extra gives null, and JSONObject.put with a null value removes the key, so the
	    // request is then sent without dateId.
	    mInputDateId = getIntent().getStringExtra("dateId");
	    
	    initAsyncImageLoader();
	    // Created before the views so the player exists for playMp3FromServer, and released in
	    // onDestroy.
	    mMp3Player = new MediaPlayer();
	    
	    initTaskListByDayView();
	    
	    // Must run after initTaskListByDayView, because the reply handler uses the grid, adapter
	    // and item height set there.
	    getTaskListInfoFromServer();
	}
	
	private void initAsyncImageLoader() 
	{	
		mImageLoader = ImageLoader.getInstance();
		
		// The loading, empty and failed states all show the same placeholder; images are cached on
		// disk only, decoded with power-of-two down-sampling and drawn with a zero corner radius.
		mOptionsDisPlayImage = new DisplayImageOptions.Builder()
	    .showImageOnLoading(R.drawable.main_item_default_fang)
	    .showImageForEmptyUri(R.drawable.main_item_default_fang)
	    .showImageOnFail(R.drawable.main_item_default_fang)
	    .cacheInMemory(false)
	    .cacheOnDisk(true)
	    .considerExifParams(true)
	    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
	    .displayer(new RoundedBitmapDisplayer(0))
	    .resetViewBeforeLoading(true)
	    .build();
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
	public void onDestroy() {
	    super.onDestroy();
        if (mMp3Player != null){
        	mMp3Player.release();
        }
	}
	
	
	private void initTaskListByDayView(){
		
		ImageView backIv = (ImageView) findViewById(R.id.back_iv);
		backIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});	
		
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.scrollpullrefreshview);
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
		  // 通过 setMode 设置你需要的模式，若是不设置下拉刷新功能，Mode.DISABLED即可
		mSinglePicItemHeight = SystemUtils.getScreenWidth(this)*294/720;
		
		mTaskGridView = (GridView)findViewById(R.id.task_list_gv);
		mTaskContentAdapter = new TaskContentAdapter(this);
		mTaskGridView.setAdapter(mTaskContentAdapter);
		mTaskGridView.setOnItemClickListener(null);
		mTaskGridView.setFocusable(false);

       
	}
	
	/**
	 * Formats the minute-of-hour field of the instant as two digits in the default time zone, e.g.
	 * 125000 ms gives 02 in a zone with a whole-hour offset.
	 */
	private String formatMinuteTime(long milliseconds) { // using mm to format minute 
	    SimpleDateFormat formatter = new SimpleDateFormat("mm",Locale.getDefault());
	    Date date = new Date(milliseconds); 
	    String key = formatter.format(date);
	    return key;
	}
	
	/**
	 * Same approach for the seconds field, e.g. 125000 ms gives 05.
	 */
	private String formatSecondTime(long milliseconds) { // using ss to format second 
	    SimpleDateFormat formatter = new SimpleDateFormat("ss",Locale.getDefault()); 
	    Date date = new Date(milliseconds); 
	    String key = formatter.format(date);
	    return key;
	}
	
	
	private MediaPlayer mMp3Player;
	/**
	 * Plays the URL with a blocking prepare on the calling thread; a null or empty URL does
	 * nothing, and errors from setDataSource, prepare or start are only printed.
	 */
	private void playMp3FromServer(String mp3Url){
		
		if (mp3Url != null && mp3Url.length() > 0){
			
			Uri uri = Uri.parse(mp3Url);
			
	        // A player that is still playing is reset to the idle state so it can accept a new
	        // data source.
	        if (mMp3Player.isPlaying()){
	        	mMp3Player.reset();
	        } 
	        try {
				mMp3Player.setDataSource(this, uri);
				mMp3Player.prepare();
				mMp3Player.start();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	        
	        // Resetting on completion returns the player to idle, so the next call can set a new
	        // source even though isPlaying is then false.
	        mMp3Player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					Log.e(TAG, "kbg, mp3 player onCompletion");
					mp.reset();
				}
			});       
		}
	}
	
	private void getTaskListInfoFromServer(){	
		Log.i(TAG, "kbg, getTaskCalendarInfoFromServer");
		
		try {
			JSONObject jsonObject = new JSONObject();
			// The body is a single form field, requestData, that holds this JSON text with userId
			// and dateId.
			jsonObject.put("userId", SharedPrefer.getUserId());
			jsonObject.put("dateId", mInputDateId);
			RequestParams params = new RequestParams();
			params.put("requestData",jsonObject.toString());
			AsyncHttpClient client = new AsyncHttpClient();
			  // 设置连接超时时间
			client.setTimeout(Constants.TimeOutMillis);
			// The handler's callbacks run on the thread that made the request, here the main
			// thread, which is why they update views directly.
			client.post(Constants.URL + "appBaby/day", params, new JsonHttpResponseHandler() {
						@Override			
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable, errorResponse);
							Log.i(TAG, "kbg, onFailure");
							// On failure only a toast is shown; the lists stay empty and the grid
							// keeps its layout size.
							Toast.makeText(TaskListByDayActivity.this, "你的网络不给力噢", Toast.LENGTH_SHORT).show();
						}
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							Log.e("===================","kbg, onSuccess, result:"+response.optInt("result"));
							
							// Only a result of 100 fills the screen; any other value leaves it as
							// laid out, with no message.
							if(response.optInt("result") == 100){
								uploadToken = response.optString("uploadToken");
								className = response.optString("className");
								mPrePicUri = response.optString("preUserUri");
								
								TextView todayCoinTv = (TextView) findViewById(R.id.today_coin_tv);
								todayCoinTv.setText("今日已获："+response.optString("nowCoinNum")+"个金币");
								
								TextView totalCoinTv = (TextView) findViewById(R.id.total_coin_tv);
								totalCoinTv.setText(response.optString("totalCoinNum"));
								
								TextView today_percent_tv = (TextView) findViewById(R.id.today_percent_tv);
								today_percent_tv.setText("好习惯持续力：超"+response.optString("todayPercent")+"%同龄孩子");
								
								// todayTime is in seconds, e.g. 3725 gives hours 1, min 3725/60 -
								// 60 = 2, and 3725 % 60 = 5 seconds in the label.
								long hours = response.optLong("todayTime") / 3600;
								long min = response.optLong("todayTime") / 60 - hours*60;
								
								TextView today_time_tv = (TextView) findViewById(R.id.today_time_tv);
								today_time_tv.setText("家务工时总计："+ hours+"小时" + min + "分钟" + response.optLong("todayTime") % 60 + "秒");
								
								TextView task_finish_tv = (TextView) findViewById(R.id.task_finish_tv);
								task_finish_tv.setText("已完成"+ response.optInt("finishNum") +"项作业");
								
								// Entries are appended, not replaced, so the lists hold exactly
								// one reply's data because this request runs once per activity
								// instance.
								JSONArray detailList = response.optJSONArray("detailList");
								for(int i = 0; i < detailList.length(); ++i){
									JSONObject  jsonObject = (JSONObject)detailList.opt(i);
									mDetailList.add(jsonObject);
								}
								
								JSONArray taskArray = response.optJSONArray("taskList");
								for(int i = 0; i < taskArray.length(); ++i){
									JSONObject  jsonObject = (JSONObject)taskArray.opt(i);
									mTaskJsonList.add(jsonObject);
								}
								// Called only after taskList has been copied in, since it reads
								// mTaskJsonList.
								updateTaskListView();
								
								JSONArray picArray = response.optJSONArray("detailList");
								for(int i = 0; i < picArray.length(); ++i){
									JSONObject  jsonObject = (JSONObject)picArray.opt(i);
									mPicJsonList.add(jsonObject);
								}
								
								// Sets the grid height to one item height per entry, e.g. 3
								// entries at 441 px give 1323 px, so every item is laid out inside
								// the scroll view; notifyDataSetChanged then rebuilds the grid
								// with the new count.
								mTaskGridView.getLayoutParams().height = mSinglePicItemHeight * mPicJsonList.size();
								mTaskContentAdapter.notifyDataSetChanged();
							}
						}		
					});
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fills eight fixed task slots in list order. Each used slot becomes visible and shows the
	 * name looked up in Constants.mTaskStringMap by taskId, then a newline and the coin count.
	 * Entries past the eighth get no slot, and slots that are not used keep the visibility set in
	 * the layout.
	 */
	private void updateTaskListView(){
		
		TextView  task1Tv = (TextView)findViewById(R.id.task1_tv);
		TextView  task2Tv = (TextView)findViewById(R.id.task2_tv);
		TextView  task3Tv = (TextView)findViewById(R.id.task3_tv);
		TextView  task4Tv = (TextView)findViewById(R.id.task4_tv);
		TextView  task5Tv = (TextView)findViewById(R.id.task5_tv);
		TextView  task6Tv = (TextView)findViewById(R.id.task6_tv);
		TextView  task7Tv = (TextView)findViewById(R.id.task7_tv);
		TextView  task8Tv = (TextView)findViewById(R.id.task8_tv);
		
		for(int i = 0; i < mTaskJsonList.size(); ++i){
			JSONObject mCurTaskJson = mTaskJsonList.get(i);
			String taskId = mCurTaskJson.optString("taskId");
			int coinNum = mCurTaskJson.optInt("coinNum");
			if(i == 0){
				task1Tv.setVisibility(View.VISIBLE);
				task1Tv.setText(Constants.mTaskStringMap.get(taskId) + "\n" + coinNum + "个");
			}else if(i == 1){
				task2Tv.setVisibility(View.VISIBLE);
				task2Tv.setText(Constants.mTaskStringMap.get(taskId) + "\n" + coinNum + "个");
			}else if(i == 2){
				task3Tv.setVisibility(View.VISIBLE);
				task3Tv.setText(Constants.mTaskStringMap.get(taskId) + "\n" + coinNum + "个");
			}else if(i == 3){
				task4Tv.setVisibility(View.VISIBLE);
				task4Tv.setText(Constants.mTaskStringMap.get(taskId) + "\n" + coinNum + "个");
			}else if(i == 4){
				task5Tv.setVisibility(View.VISIBLE);
				task5Tv.setText(Constants.mTaskStringMap.get(taskId) + "\n" + coinNum + "个");
			}else if(i == 5){
				task6Tv.setVisibility(View.VISIBLE);
				task6Tv.setText(Constants.mTaskStringMap.get(taskId) + "\n" + coinNum + "个");
			}else if(i == 6){
				task7Tv.setVisibility(View.VISIBLE);
				task7Tv.setText(Constants.mTaskStringMap.get(taskId) + "\n" + coinNum + "个");
			}else if(i == 7){
				task8Tv.setVisibility(View.VISIBLE);
				task8Tv.setText(Constants.mTaskStringMap.get(taskId) + "\n" + coinNum + "个");
			}
		}
	}
	
	/**
	 * Adapter whose count comes from mPicJsonList while each view reads mDetailList at the same
	 * position; both are filled from one array, so positions match. getItem returns null and
	 * getItemId returns 0 for every position.
	 */
	private class TaskContentAdapter extends BaseAdapter {
		private LayoutInflater inflater;
        public TaskContentAdapter(Context ctx) {
    		inflater = LayoutInflater.from(ctx);
    	}
		@Override
		public int getCount() {
			return mPicJsonList.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// On first use, inflates the item and caches its six child views in a ViewHolder
			// stored as the tag; recycled views reuse that holder.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.task_today_pic_item,null);
				viewHolder = new ViewHolder();
				viewHolder.taskNameTv = (TextView) convertView.findViewById(R.id.task_name_tv);
				viewHolder.task_time_tv = (TextView) convertView.findViewById(R.id.task_time_tv);
				viewHolder.task_content_tv = (TextView) convertView.findViewById(R.id.task_content_tv);
				
				viewHolder.task_no1_iv = (ImageView) convertView.findViewById(R.id.task_no1_iv);
				viewHolder.task_head_iv = (ImageView) convertView.findViewById(R.id.task_head_iv);
				viewHolder.task_fastrecord_iv = (ImageView) convertView.findViewById(R.id.task_fastrecord_iv);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			viewHolder.taskNameTv.setText(Constants.mTaskStringMap.get(mDetailList.get(position).optString("taskId")));
			viewHolder.task_time_tv.setText(mDetailList.get(position).optString("createTime"));
			// useTime is in seconds, e.g. 125 gives 2 minutes and 5 seconds.
			int min = mDetailList.get(position).optInt("useTime") / 60;
			int miao = mDetailList.get(position).optInt("useTime") % 60;
			viewHolder.task_content_tv.setText("作业任务用时："+ min + "分" + miao 
					+ "秒" + "\n好习惯持续力：超"
					+ mDetailList.get(position).optInt("percent") + "%"
					+"的同龄孩子"
					+"\n妈妈奖励金币："+ mDetailList.get(position).optInt("coinNum") + "个");
			// The badge shows only when isNo1 is 1; both branches set visibility because recycled
			// views may carry an earlier state.
			if(mDetailList.get(position).optInt("isNo1") == 1){
				viewHolder.task_no1_iv.setVisibility(View.VISIBLE);
			}else{
				viewHolder.task_no1_iv.setVisibility(View.GONE);
			}
			
			// A useTime of 0 shows the fast-record image and hides the picture with INVISIBLE, so
			// its space stays reserved.
			if(mDetailList.get(position).optInt("useTime") == 0){
				viewHolder.task_fastrecord_iv.setVisibility(View.VISIBLE);
				viewHolder.task_head_iv.setVisibility(View.INVISIBLE);
			}else{
				viewHolder.task_fastrecord_iv.setVisibility(View.GONE);
				String picUri = mDetailList.get(position).optString("imgUri");
				if(picUri != null && picUri.length() > 0){
					viewHolder.task_head_iv.setVisibility(View.VISIBLE);
					// The image URL joins the prefix from the reply, the entry's imgUri and a
					// fixed query suffix.
					mImageLoader.displayImage(mPrePicUri + picUri + "?imageView2/1/w/65/h/65"
							, viewHolder.task_head_iv, mOptionsDisPlayImage);
					// The listener captures position, so a tap reads the entry this view was last
					// bound to.
					viewHolder.task_head_iv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent i = new Intent();
							i.setClass(TaskListByDayActivity.this, ShareTaskActivity.class);
							
							i.putExtra("taskId", mDetailList.get(position).optString("taskId"));
							Log.e("321", mDetailList.get(position).optString("taskId"));
							i.putExtra("banJi", className);
							Log.e("321", className);
							i.putExtra("coin", mDetailList.get(position).optString("coinNum"));
							Log.e("321", mDetailList.get(position).optString("coinNum"));
							// The shared URL is the prefix plus imgUri without the query suffix
							// used for the grid thumbnail.
							i.putExtra("tuyaUrl", mPrePicUri+mDetailList.get(position).optString("imgUri"));
							Log.e("321", mPrePicUri+mDetailList.get(position).optString("imgUri"));
							i.putExtra("uploadToken", uploadToken);
							i.putExtra("chaoYueNum", mDetailList.get(position).optString("percent"));
							Log.e("321", "percent:"+mDetailList.get(position).optString("percent"));
							i.putExtra("text", "今日最佳成绩     超 " 
							+ mDetailList.get(position).optString("percent")
							+ "% 同龄孩子");
							startActivity(i);
						}
					});
				}else{
					viewHolder.task_head_iv.setVisibility(View.INVISIBLE);
				}
				
			}
			return convertView;
		}

		/**
		 * Holds the child views looked up once per inflated item, which saves a findViewById call
		 * on each rebind.
		 */
		private class ViewHolder {
			public TextView taskNameTv;
			public TextView task_time_tv;
			public TextView task_content_tv;
			public ImageView task_no1_iv;
			public ImageView task_head_iv;
			public ImageView task_fastrecord_iv;
		}
	}
}
