/*
 * Shows a paged feed of posts fetched from the server in a pull-to-refresh list, and lets the user
 * open a post or start a new one. Each request sends the user id and a page number. A successful
 * reply replaces the list when page 1 was asked for, or appends to it otherwise, then records the
 * current and total page counts and redraws the adapter. Pulling from the top reloads page 1,
 * pulling from the bottom asks for the next page until the total is reached, and a successful
 * return from the new-post screen reloads page 1. The adapter turns each entry's JSON into a row
 * and loads its images asynchronously.
 */
package com.ixrerix.quan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.evbeno.ixrerix.R;
import com.ixrerix.calendar.MyMoneyActivity;
import com.ixrerix.main.MainActivity;
import com.ixrerix.model.HuMaQuanEntity;
import com.ixrerix.utils.SharedPrefer;
import com.ixrerix.utils.TongJi;
import com.ixrerix.utils.Constants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuMaQuanActivity extends Activity{

	private static final String TAG = "HuMaQuanActivity";
	
	private PullToRefreshListView mPullRefreshListView;
	private HuMaContentAdapter mHuMaContentAdapter;
	
	/**
	 * Message 0 ends the refresh animation. It is posted rather than called directly, so the
	 * refresh ends on a later pass of the main loop instead of inside the refresh listener.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 0:
				mPullRefreshListView.onRefreshComplete();
				break;
			}
		};
	};
	
	/**
	 * Shared by the network callback, which clears or appends entries, and by the adapter and item
	 * click handler, which read entries by index.
	 */
	private List<HuMaQuanEntity> mHuMaQuanList = new ArrayList<HuMaQuanEntity>();
	/**
	 * Both are copied from the server reply (0 when the field is absent) and start at 0, so a pull
	 * from the end before any reply finds 0 >= 0 and shows the last-page toast.
	 */
	private int mCurrentPage = 0;
	private int mTotalPage = 0;
	
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptionsUserHeadUrlDisPlayImage;
	private DisplayImageOptions mOptionsFangDisPlayImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_huma_quan);
		
		// The display options must exist before the adapter first draws rows, so they are built
		// before the list view and the first request.
		initAsyncImageLoader();
		initHuMaQuanView();
		getHuMaQuanListByServer(1);
	}

	private void initAsyncImageLoader(){
		mImageLoader = ImageLoader.getInstance();
		// Head pictures are cached on disk only and stretched exactly. The view is reset before
		// loading, so a recycled row never shows the previous row's head while the new one loads.
		mOptionsUserHeadUrlDisPlayImage = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.user_default_head_pic) //设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.user_default_head_pic) //设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.user_default_head_pic) //设置图片加载或解码过程中发生错误显示的图片 
		.cacheInMemory(false) //设置下载的图片是否缓存在内存中
		.cacheOnDisk(true) //设置下载的图片是否缓存在SD卡中
		.considerExifParams(true) //是否考虑JPEG图像EXIF参数（旋转，翻转）
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)//设置图片以如何的编码方式显示
		.displayer(new RoundedBitmapDisplayer(0))
		.resetViewBeforeLoading(true) 
		.build();
		
		// Same caching and reset rules as the head options, but with the house placeholder and
		// power-of-two downsampling for the larger post pictures.
		mOptionsFangDisPlayImage = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.main_item_default_fang) //设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.main_item_default_fang) //设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.main_item_default_fang) //设置图片加载或解码过程中发生错误显示的图片 
		.cacheInMemory(false) //设置下载的图片是否缓存在内存中
		.cacheOnDisk(true) //设置下载的图片是否缓存在SD卡中
		.considerExifParams(true) //是否考虑JPEG图像EXIF参数（旋转，翻转）
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)//设置图片以如何的编码方式显示
		.displayer(new RoundedBitmapDisplayer(0))
		.resetViewBeforeLoading(true) 
		.build();
	}
	
	private void initHuMaQuanView(){
		ImageView backIv = (ImageView) findViewById(R.id.back_iv);
		backIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ImageView sendIv = (ImageView) findViewById(R.id.send_iv);
		sendIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    Log.e(TAG, "kbg, click send");
			    
			    // if not has person photo, go to calendar to add one
			    if (!MainActivity.FLAG) {
                    // Posting is gated on MainActivity.FLAG. When it is false, the dialog's
                    // confirm button opens MyMoneyActivity and cancel just closes the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            HuMaQuanActivity.this);
                    builder.setMessage("添加一张与孩子的合照后才能发布心得");
                    builder.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    intent.setClass(HuMaQuanActivity.this,
                                            MyMoneyActivity.class);
                                    HuMaQuanActivity.this.startActivity(intent);
                                }
                            });
                    builder.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog, int which) {

                                }
                            });
                    builder.create();
                    builder.show();
			    } else {
                    Intent intent = new Intent();
                    intent.setClass(HuMaQuanActivity.this, FaBaoLiaoActivity.class);
                    // Request code 0 is what onActivityResult checks before reloading the feed.
                    HuMaQuanActivity.this.startActivityForResult(intent, 0);
			    }
			}
		});
		
		mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
		// BOTH enables pulling from the top for a reload and from the bottom for paging. The
		// listener tells them apart by the current mode.
		mPullRefreshListView.setMode(Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if( refreshView.getCurrentMode() == Mode.PULL_FROM_START){
					getHuMaQuanListByServer(1);
				}else if( refreshView.getCurrentMode() == Mode.PULL_FROM_END){
					// Example: after a reply with currPage 3 and totalPages 3, a pull from the end
					// stops here. With currPage 2, it asks for page 3.
					if (mCurrentPage >= mTotalPage){
						// No request is made on this path, so the spinner is ended here; otherwise
						// it would stay visible.
						mHandler.sendEmptyMessage(0);
						Toast.makeText(HuMaQuanActivity.this, "已经最后一页啦", Toast.LENGTH_SHORT).show();
					}else{
						// The next page is asked for; only a successful reply moves mCurrentPage,
						// to the page the server reports, so a failed page is asked for again.
						getHuMaQuanListByServer(mCurrentPage + 1);
					}
				}
			}
		});
		
		mPullRefreshListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			    Log.i(TAG, "kbg, onItemClick, position:" + position + ", id:" + id);
			    Intent intent = new Intent();
			    intent.setClass(HuMaQuanActivity.this, BaoLiaoDetailActivity.class);
			    // The pull-to-refresh list places its own header row at position 0, so the entry
			    // index is position minus one.
			    JSONObject jsonObject = mHuMaQuanList.get(position - 1).jsonContent;
			    intent.putExtra("name", jsonObject.optString("nickName"));
                intent.putExtra("title", jsonObject.optString("title"));
                intent.putExtra("time", jsonObject.optString("createTime"));
                intent.putExtra("baoLiaoId", jsonObject.optString("id"));
                intent.putExtra("userId", jsonObject.optString("userId"));
                
			    HuMaQuanActivity.this.startActivity(intent);
			}
		
		});
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		mHuMaContentAdapter = new HuMaContentAdapter(this);
		actualListView.setAdapter(mHuMaContentAdapter);
		TongJi.getTongjiFromServer("4");
	}
	
	/**
	 * 时间转换规则
	 * 五分钟内 刚刚
	 * 一小时内 x分钟前
	 * 一天内 x小时前
	 * 更早 去掉年份的原时间
	 **/
	private String showTimeRules(String originTime){
		// A string that cannot be parsed is returned unchanged only if it is five characters or
		// shorter. Otherwise the fallback below still applies.
		String showTime = originTime;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());  
		long newsTimeMillionSeconds = 0;
		try {
			// On a parse failure the time stays 0, so the age becomes the whole epoch offset and
			// falls through to the substring branch.
			newsTimeMillionSeconds = sdf.parse(originTime).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Age in milliseconds. Example: 42 minutes gives 42分钟前, and 3.5 hours gives 3小时前, because
		// integer division truncates. A time in the future gives a negative age and shows 刚刚.
		long x = System.currentTimeMillis() - newsTimeMillionSeconds;
		if ( x < 5 * 60 * 1000 ){
			showTime = "刚刚";
		}else if( x <  1 * 60 * 60 * 1000){ 
			int y = (int) (x / ( 60 * 1000));
			showTime = y + "分钟前"; 
		}else if( x < 24 * 60 * 60 * 1000){ 
			int y = (int) (x / ( 60 * 60 * 1000));
			showTime = y + "小时前"; 
		}else if( showTime.length() > 5){
			// Dropping the first five characters removes the year and its dash from "yyyy-MM-dd
			// HH:mm", leaving month, day and time.
			showTime = showTime.substring(5, showTime.length());
		}
		return showTime;
	}
	
	/**
	 * The page argument is kept final so the reply handler can check whether this was a page 1
	 * request and must replace the list rather than append.
	 */
	private void getHuMaQuanListByServer(final int currentPage){
		Log.i(TAG, "kbg, getHuMaQuanListByServer");
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", SharedPrefer.getUserId());
			jsonObject.put("currPage", currentPage);
			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());
			Log.i(TAG, "kbg, send json xxx:" + params.toString());
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(Constants.TimeOutMillis);
			// The callbacks only update state on result code 100. Any other reply leaves the list
			// and page counters untouched and just stops the refresh.
			client.post(Constants.URL + "appBabyNews/list", params, new JsonHttpResponseHandler(){
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					Log.i(TAG, "kbg, onFailure");
					// Without this, a failed pull would leave the refresh spinner running.
					mPullRefreshListView.onRefreshComplete();
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					Log.i(TAG, "kbg, onSuccess, response:" + response);
					if ( response.optInt("result") == 100){
						if (currentPage == 1){
							// Only a page 1 reply clears the list, so a top pull replaces
							// everything while later pages append.
							mHuMaQuanList.clear();
						}
						
						mCurrentPage = response.optInt("currPage");
						mTotalPage = response.optInt("totalPages");
						JSONArray picArray = response.optJSONArray("list");
						for ( int i = 0; i < picArray.length(); i++){
							JSONObject jsonObject = (JSONObject) picArray.opt(i);
							HuMaQuanEntity entity = new HuMaQuanEntity();
							entity.jsonContent = jsonObject;
							// The photo prefix is sent once per reply at the top level and is
							// stored on each entry, so every row builds its own image URLs from
							// the prefix of the page it came from.
							entity.preUserPhotoUri = response.optString("preUserUri");
							mHuMaQuanList.add(entity);
						}
						mHuMaContentAdapter.notifyDataSetChanged();
					}
					// Runs whether or not the result code was 100, so the spinner always stops
					// after a reply.
					mPullRefreshListView.onRefreshComplete();
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rows map one to one onto mHuMaQuanList. getItem and getItemId are not used by the click
	 * handler, which reads the list directly.
	 */
	private class HuMaContentAdapter extends BaseAdapter{

		private LayoutInflater inflater;
		public HuMaContentAdapter( Context ctx){
			 inflater = LayoutInflater.from(ctx);  
		}
		@Override
		public int getCount() {
			return mHuMaQuanList.size();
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
			ViewHolder viewHolder = null;
			// Rows are inflated once and then reused with their ViewHolder stored as the tag, so
			// findViewById runs only for new rows.
			if ( convertView == null ){
				convertView = inflater.inflate(R.layout.huma_quan_item, null);
				viewHolder = new ViewHolder();
				viewHolder.ownerHeadCiv = (CircleImageView)convertView.findViewById(R.id.owner_head_iv);
				viewHolder.ownerNameTv = (TextView)convertView.findViewById(R.id.owner_name_tv);
				viewHolder.ownerLocationTv = (TextView)convertView.findViewById(R.id.owner_location_tv);
				viewHolder.titleTv = (TextView)convertView.findViewById(R.id.title_tv);
				viewHolder.pic1Iv = (ImageView)convertView.findViewById(R.id.pic1_iv);
				viewHolder.pic2Iv = (ImageView)convertView.findViewById(R.id.pic2_iv);
				viewHolder.timeTv = (TextView)convertView.findViewById(R.id.time_tv);
				viewHolder.seenTv = (TextView)convertView.findViewById(R.id.seen_tv);
				viewHolder.zanTv = (TextView)convertView.findViewById(R.id.zan_tv);
				viewHolder.pinglunTv = (TextView)convertView.findViewById(R.id.pinglun_tv);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// update view data
			JSONObject jsonObject = mHuMaQuanList.get(position).jsonContent;
			viewHolder.ownerNameTv.setText(jsonObject.optString("nickName"));
			
			String location = jsonObject.optString("address");
			// An empty address hides the location view, letting the row collapse instead of
			// keeping a blank gap.
			if ( location != null && location.length() > 0){
				viewHolder.ownerLocationTv.setVisibility(View.VISIBLE);
			}else{
				viewHolder.ownerLocationTv.setVisibility(View.GONE);
			}
			viewHolder.ownerLocationTv.setText(location);
			viewHolder.titleTv.setText(jsonObject.optString("title"));
			viewHolder.timeTv.setText(showTimeRules(jsonObject.optString("createTime")));
			viewHolder.seenTv.setText( "" + jsonObject.optString("clickNum"));
			viewHolder.zanTv.setText(jsonObject.optString("likeNum"));
			viewHolder.pinglunTv.setText(jsonObject.optString("commentNum"));
			
			// The head URL is the reply's prefix, the entry's photoUri and a fixed size query with
			// width and height 104. The post pictures use 326 instead.
			String headUrl = mHuMaQuanList.get(position).preUserPhotoUri + jsonObject.optString("photoUri") + "?imageView2/1/w/104/h/104";
			mImageLoader.displayImage(headUrl, viewHolder.ownerHeadCiv, mOptionsUserHeadUrlDisPlayImage);
			
			// imgUri holds picture paths joined by "<>". Only the first two are displayed; a missing
			// second one shows the empty-picture image.
			String[] uris = jsonObject.optString("imgUri").split("<>");
			// pic1
			String pic1Url = mHuMaQuanList.get(position).preUserPhotoUri + uris[0] + "?imageView2/1/w/326/h/326";
			// When imgUri is empty, split yields one empty string, so pic1 is requested from the
			// prefix and size query alone.
			mImageLoader.displayImage(pic1Url, viewHolder.pic1Iv, mOptionsFangDisPlayImage);
			
			// pic2
			String pic2Url = uris.length > 1 ? mHuMaQuanList.get(position).preUserPhotoUri + uris[1] + "?imageView2/1/w/326/h/326" : null;
			// A null URL makes the loader show the empty-URI image from the picture options, which
			// also clears an image left in a recycled row.
			mImageLoader.displayImage(pic2Url, viewHolder.pic2Iv, mOptionsFangDisPlayImage);
			
			return convertView;
		}
		
		/**
		 * Holds a row's child views so a recycled row can be refilled without looking them up
		 * again.
		 */
		private class ViewHolder{
			public CircleImageView ownerHeadCiv;
			public TextView ownerNameTv;
			public TextView ownerLocationTv;
			public TextView titleTv;
			public ImageView pic1Iv;
			public ImageView pic2Iv;
			public TextView timeTv;
			public TextView seenTv;
			public TextView zanTv;
			public TextView pinglunTv;
		}
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "kbg, request code:" + requestCode + ", resultCode:"
                + resultCode);
        // Only the new-post screen started with request code 0 and finishing with RESULT_OK is
        // handled here.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            int result = data.getIntExtra("result", 0);
            Log.e(TAG, "kbg, code:" + result);
            // An extra result of 100 triggers a page 1 reload, which clears and refills the list.
            // Any other value, or a missing extra that defaults to 0, leaves the feed as it is.
            if (result == 100) {
                getHuMaQuanListByServer(1);
            }
        }
    }	
}
