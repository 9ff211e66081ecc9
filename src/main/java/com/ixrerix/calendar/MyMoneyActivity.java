/*
 * Shows the user's coin wallet. On creation it starts the DOW offer-wall SDK, reads its points and
 * reports them to the app server. It then loads the paged income or expense coin list into a list
 * inside a pull-up-to-load scroll view, and the same response fills the avatar, the totals and the
 * visibility of the earn and top-up buttons. Tapping the avatar starts a chain carried through
 * activity results: pick or capture a photo, crop it, fetch an upload token, upload the file, then
 * tell the server the new key. The page counters, totalPoint and the progress dialog are shared
 * across these asynchronous callbacks.
 */
package com.ixrerix.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dow.android.DOW;
import cn.dow.android.listener.DLoadListener;
import cn.dow.android.listener.DataListener;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.qiniu.auth.Authorizer;
import com.qiniu.io.IO;
import com.qiniu.rs.CallBack;
import com.qiniu.rs.CallRet;
import com.qiniu.rs.PutExtra;
import com.qiniu.rs.UploadCallRet;
import com.soundcloud.android.crop.Crop;
import com.evbeno.ixrerix.R;
import com.ixrerix.main.MainActivity;
import com.ixrerix.utils.Constants;
import com.ixrerix.utils.SharedPrefer;
import com.ixrerix.utils.SystemUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMoneyActivity extends Activity implements View.OnClickListener {
	
	private static final String TAG = "MyCaiFuActivity";
	
	private ImageView money_zhuanjinbi,money_duihuanjinbi,backIv,chongzhiIv;
	//积分墙状态
	private int isOpenDmFlg;
	//多盟赚取积分后到服务器端的总积分
	private int totalPoint;
	
	private PullToRefreshScrollView mPullRefreshScrollView;
	
	private TextView mNameTv;
	private CircleImageView headCiv;
	private TextView mTotalGoldCoinsTv;
	private TextView mJinRiShouRuTv;
	private TextView mJinRiZhiChuTv;
	
	/**
	 * Height in pixels of one coin row, scaled from the screen width in initJinBiListView.
	 */
	private int mSingleJinbiItemHeight = 0;
	
	/**
	 * Rows of the coin list as raw JSON objects; the adapter reads them directly, and
	 * getJinbiListFromServer clears this list or appends to it.
	 */
	private List<JSONObject> mJinBiList = new ArrayList<JSONObject>();
	private CaifuJinBiViewAdapter mJinBiAdapter;
	private ListView mJinbiListView;
	private ImageView mNothingJinbiIv;
	
	/**
	 * Page counters copied from each list response; onRefresh compares them to decide whether
	 * another page exists. Both start at 0, so a pull before the first response reports the last
	 * page.
	 */
	private int mCurrentJinbiPage = 0;
	private int mTotalJinbiPages = 0;
	/**
	 * Bound to the same view id as headCiv; the list response draws into headCiv and the avatar
	 * upload result draws into this one.
	 */
	private CircleImageView mHeadCiv;
	
	//上传头像
	private DisplayImageOptions mOptionsUserHeadUrlDisPlayImage;
	private ImageLoader mImageLoader;
	
	/**
	 * Request codes that let onActivityResult tell album picks apart from camera captures.
	 */
	private final int FLAG_IMAGE_PICK = 170;
	private final int FLAG_IMAGE_CAPTURE = 187;
	/** 待裁剪图片的Uri */
	private Uri mCropUri;
	/** 待上传图片的Uri */
	private Uri mUploadPicUri;
	
	private DisplayImageOptions mOptionsAlbumDisPlayImage;
	private DisplayImageOptions mOptionsDisPlayTuyaImage;
	
	/**
	 * Upload token from the server, also pushed into the static mQiniuAuth before each upload.
	 */
	private String mQiniuToken = "";
	
	/**
	 * Shown when cropping finishes and dismissed by the later upload steps when they fail or
	 * finish.
	 */
	private ProgressDialog mProgressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_money);
		// The image loader and its options are set up first because the list response handler
		// displays the avatar with them.
		initAsyncImageLoader();
		initMyCaiFuView();
	}
	
	/**
	 * Gets the shared image loader and builds avatar options that show the default head picture
	 * while loading, for an empty URI and on failure, cache in memory and on disk, and reset the
	 * view before each load.
	 */
	private void initAsyncImageLoader(){
		mImageLoader = ImageLoader.getInstance();
		mOptionsUserHeadUrlDisPlayImage = 
				new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.user_default_head_pic)
					.showImageForEmptyUri(R.drawable.user_default_head_pic)
					.showImageOnFail(R.drawable.user_default_head_pic)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.displayer(new RoundedBitmapDisplayer(0))
					.resetViewBeforeLoading(true)
					.build();
	}
	
	/**
	 * Binds views and listeners after starting the offer-wall SDK with the stored user id. The SDK
	 * init callbacks only log, so checkPoints runs straight away without waiting for init to
	 * finish.
	 */
	private void initMyCaiFuView(){
		
		//积分墙初始化
		DOW.getInstance(MyMoneyActivity.this).init(SharedPrefer.getUserId(), new DLoadListener() {
			
			@Override
			public void onSuccess() {
				Log.v(TAG,"积分墙初始化完成");
			}
			
			@Override
			public void onStart() {
				Log.v(TAG,"积分墙初始化开始");
			}
			
			@Override
			public void onLoading() {
				Log.v(TAG,"积分墙初始化中...");
			}
			
			@Override
			public void onFail() {
				Log.v(TAG,"积分墙初始化失败");
			}
		});
		
		//积分墙积分查询,兑换积分到钱包
		checkPoints();
		
		money_zhuanjinbi = (ImageView)findViewById(R.id.money_zhuanjinbi);
		money_zhuanjinbi.setOnClickListener(this);
		money_duihuanjinbi = (ImageView)findViewById(R.id.money_duihuanjinbi);
		money_duihuanjinbi.setOnClickListener(this);
		backIv = (ImageView)findViewById(R.id.money_back_iv);
		backIv.setOnClickListener(this);
		chongzhiIv = (ImageView)findViewById(R.id.chongzhi_iv);
		chongzhiIv.setOnClickListener(this);
		headCiv = (CircleImageView)findViewById(R.id.person_owner_head_pic_iv);
		mNothingJinbiIv = (ImageView) findViewById(R.id.nothing_iv);
		
		mNameTv = (TextView) findViewById(R.id.name_tv);
		mNameTv.setText(SharedPrefer.getUserName());
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.scrollpullrefreshview);
		// Only pulling from the bottom is enabled, so a refresh always means loading the next
		// page.
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>(){

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if(refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END){
					// On the last page nothing is requested; the spinner is closed through
					// mHandler, which runs after onRefresh returns rather than inside it.
					if(mCurrentJinbiPage >= mTotalJinbiPages){
						Message msg = new Message();
						msg.what = 0;
						mHandler.sendMessage(msg);
						Toast.makeText(MyMoneyActivity.this, "已经最后一页啦", Toast.LENGTH_SHORT).show();
					}else{
						// Loads the next page of whichever tab is selected: type 2 when the
						// expense tab is selected, otherwise 1. clean is false, so the rows are
						// appended.
						getJinbiListFromServer(mJinRiZhiChuTv.isSelected() ? 2 : 1, mCurrentJinbiPage + 1, false);
					}
				}
			}});
		
		
		mTotalGoldCoinsTv = (TextView)findViewById(R.id.total_coins_tv);
		
		mJinRiShouRuTv = (TextView)findViewById(R.id.jinrishouru_tv);
		mJinRiShouRuTv.setOnClickListener(this);
		mJinRiZhiChuTv = (TextView)findViewById(R.id.jinrizhichu_tv);
		mJinRiZhiChuTv.setOnClickListener(this);
		mHeadCiv = (CircleImageView) findViewById(R.id.person_owner_head_pic_iv);
		mHeadCiv.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				handleUploadAvatarBtn();
			}});
		
		initJinBiListView();
		
	}

	private void initJinBiListView() {
		// Row height is scaled from a 720-wide design where a row is 76 px: a 1080 px screen gives
		// 1080*76/720 = 114 px. Integer division truncates, so 480 gives 50.
		mSingleJinbiItemHeight = SystemUtils.getScreenWidth(this) * (38*2) / 720;
		mJinbiListView = (ListView) findViewById(R.id.jinbi_list_view);
		mJinBiAdapter = new CaifuJinBiViewAdapter(this);
		mJinbiListView.setAdapter(mJinBiAdapter);
		mJinbiListView.setFocusable(false);
		// The first load is type 1, page 1, replacing any rows; that tab is marked selected to
		// match.
		getJinbiListFromServer(1, 1, true);
		mJinRiShouRuTv.setSelected(true);
	}
	/**
	 * Compares two yyyy-MM-dd strings by day and returns true when time is the same day as
	 * currentTime or later. If parsing throws, the values not yet parsed stay 0. A bad time
	 * therefore returns true, and a bad currentTime makes any time on or after the epoch compare
	 * as later.
	 */
	private boolean compareTimeWithCurrentTime(String time, String currentTime){
		SimpleDateFormat sdf =  new SimpleDateFormat("yyyy-MM-dd");
		long millionCompareSeconds = 0;
		long millionCurrentSeconds = 0;
		try {
			millionCompareSeconds = sdf.parse(time).getTime();
			millionCurrentSeconds = sdf.parse(currentTime).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return millionCompareSeconds >= millionCurrentSeconds;
	}
	
	/**
	 * Posts the user id, type and page as one JSON string in requestData. Type 1 is the tab
	 * showing inCount and type 2 the tab showing outCount. clean decides whether the current rows
	 * are dropped before the response rows are added. It is read only in the success handler, so a
	 * failed request leaves the old rows in place.
	 */
	private void getJinbiListFromServer(int type, int page, final boolean clean){
		try{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", SharedPrefer.getUserId());
			jsonObject.put("type", type);
			jsonObject.put("currPage", page);
			
			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());
			
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(Constants.TimeOutMillis);
			client.post(Constants.URL + "appWealth/search", params, new JsonHttpResponseHandler(){

				@Override
				public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					Log.i(TAG, "kbg, onFailure");
					Toast.makeText(MyMoneyActivity.this, "你的网络不给力噢", Toast.LENGTH_SHORT).show();
					// Closes the spinner so the view can be pulled again after a failure.
					mPullRefreshScrollView.onRefreshComplete();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					int resultFlag = response.optInt("result");
					// Only result 100 updates the screen; any other value just closes the spinner
					// below.
					if(resultFlag == 100){
						Log.e("369", "MyMoney:response::" + response);
						if(clean == true){
							mJinBiList.clear();
						}
						//*********初始化头像
						String headUrl = response.optString("preUserUri") + response.optString("photoUri") + "?imageView2/1/w/194/h/194";
						// The avatar URL joins the prefix and photo path from the response, with a
						// fixed 194 by 194 image query appended.
						mImageLoader.displayImage(headUrl, headCiv, mOptionsUserHeadUrlDisPlayImage);
						//isOpenDmFlg是0关闭/1开启
						isOpenDmFlg = response.optInt("isOpenDmFlg");
						//开启时显示赚金币和充值按钮
						if(isOpenDmFlg == 1){
							money_zhuanjinbi.setVisibility(View.VISIBLE);
							chongzhiIv.setVisibility(View.VISIBLE);
						}
						//*********************设置当前页数和总的页数
						mCurrentJinbiPage = response.optInt("currPage");
						mTotalJinbiPages = response.optInt("totalPages");
						//总金币数
						mTotalGoldCoinsTv.setText(response.optString("count"));
						//今日收入
						mJinRiShouRuTv.setText(response.optString("inCount") + "个金币");
						//今日支出
						mJinRiZhiChuTv.setText(response.optString("outCount") + "个金币");
						JSONArray jinbiListArray = response.optJSONArray("list");
						for(int i = 0; i < jinbiListArray.length(); i++){
							JSONObject jsonObject = (JSONObject) jinbiListArray.opt(i);
							mJinBiList.add(jsonObject);
						}
						// Height is row height times row count, e.g. 12 rows at 114 px gives 1368
						// px, so every loaded row gets room. It is recomputed after each append.
						mJinbiListView.getLayoutParams().height = mSingleJinbiItemHeight * mJinBiList.size() ;
						mJinBiAdapter.notifyDataSetChanged();
						// An empty list swaps the list view for the placeholder image, and a
						// non-empty one swaps it back.
						if(mJinBiList.size() <= 0){
							mNothingJinbiIv.setVisibility(View.VISIBLE);
							mJinbiListView.setVisibility(View.GONE);
						}else{
							mNothingJinbiIv.setVisibility(View.GONE);
							mJinbiListView.setVisibility(View.VISIBLE);
						}
					
					}
					// This also runs for successful HTTP responses with a result other than 100,
					// so the spinner ends whatever the result code.
					mPullRefreshScrollView.onRefreshComplete();
				}});
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Only message 0 is handled: it ends the pull refresh. onRefresh sends it when no page is
	 * left.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 0:
				mPullRefreshScrollView.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.money_back_iv:
			finish();
			break;
		case R.id.chongzhi_iv:
			Intent intent1 = new Intent();
			intent1.setClass(MyMoneyActivity.this, ChongZhiActivity.class);
			intent1.putExtra("inputType", 2);
			intent1.putExtra("isFrom", true);
			// Top-up screen started with request code 2; onActivityResult reloads the type 1 tab
			// when it returns a refresh extra of 1.
			startActivityForResult(intent1, 2);
			break;
		case R.id.money_zhuanjinbi:
			// A stored flag chooses between opening the SDK offer wall and a separate earning
			// screen; the earning screen also closes this one.
			boolean isornot = SharedPrefer.getZuanIsOrNot();
			if (isornot) {
				DOW.getInstance(MyMoneyActivity.this).show(MyMoneyActivity.this);
			} else {
				Intent intent = new Intent();
				intent.setClass(this, ZuanjinbiActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.money_duihuanjinbi:
			
			// Exchanges exactly 100 points at a time, so at least 100 known points are needed.
			// totalPoint stays 0 until checkPoints gets an answer.
			if(totalPoint >= 100){
				goDuoMengDuiHuanToServer();
			}else{
				Toast.makeText(MyMoneyActivity.this, "积分不足", Toast.LENGTH_SHORT).show();
			}
			break;
		// Switching tabs always restarts at page 1 and replaces the rows.
		case R.id.jinrishouru_tv:
			getJinbiListFromServer(1, 1, true);
			mJinRiShouRuTv.setSelected(true);
			mJinRiZhiChuTv.setSelected(false);
			break;
		case R.id.jinrizhichu_tv:
			getJinbiListFromServer(2, 1, true);
			mJinRiShouRuTv.setSelected(false);
			mJinRiZhiChuTv.setSelected(true);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Two-step exchange: the server is asked to add coins for 100 points first, and only when it
	 * answers result 100 are 100 points consumed in the SDK. A network failure does nothing.
	 */
	private void goDuoMengDuiHuanToServer() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", SharedPrefer.getUserId());
			jsonObject.put("num", 100);

			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(Constants.TimeOutMillis);
			client.post(Constants.URL + "appDomob/addCoin",
					params, new JsonHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							int resultFlag = response.optInt("result");
							if (resultFlag == 100) {
								DOW.getInstance(MyMoneyActivity.this).consumePoints(100,
										 new DataListener() {

											@Override
											public void onResponse(
													Object... point) {
												// The SDK answer arrives as objects whose strings
												// are parsed as doubles and then truncated. point[0]
												// is read as the status, point[1] as the consumed
												// points and point[2] as the total.
												int status = Double.valueOf(
														point[0].toString())
														.intValue();
												int consumPoint = Double
														.valueOf(
																point[1]
																		.toString())
														.intValue();
												int totalPoint = Double
														.valueOf(
																point[2]
																		.toString())
														.intValue();
												// Remaining points: a total of 250 minus 100
												// consumed leaves 150, which still allows another
												// exchange.
												int remPoint = totalPoint
														- consumPoint;// 剩余的全部积分
												// Only status 1 updates the field and shows success;
												// other statuses do nothing. The local totalPoint
												// shadows the field, so the assignment is qualified.
												switch (status) {
												case 1:
													MyMoneyActivity.this.totalPoint = remPoint;
													Toast.makeText(
															MyMoneyActivity.this,
																"消费成功", Toast.LENGTH_SHORT).show();
													break;
												}
											}

											@Override
											public void onError(String errorInfo) {
												Toast.makeText(MyMoneyActivity.this, errorInfo, Toast.LENGTH_SHORT).show();
											}
										});
								
							} 
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}	

	/**
	 * Asks the SDK for points and keeps point[1], parsed as a double and truncated, as totalPoint
	 * for the exchange button. It then forwards that number to the server; SDK errors are ignored.
	 */
	private void checkPoints(){
		Log.e(TAG, "checkPoints");
		DOW.getInstance(MyMoneyActivity.this).checkPoints(new DataListener() {
			
			@Override
			public void onResponse(Object... point) {
				totalPoint = Double.valueOf(point[1].toString()).intValue();
				goDuoMengZhuanToServer(totalPoint);
			}

			@Override
			public void onError(String errorInfo) {
			}
		});
	}
	
	/**
	 * Reports the point count to the server with the user id. Both response handlers are empty, so
	 * the result has no effect on the screen.
	 */
	private void goDuoMengZhuanToServer(int totalPoint) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", SharedPrefer.getUserId());
			jsonObject.put("num", totalPoint);

			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(Constants.TimeOutMillis);
			client.post(Constants.URL + "appDomob/domobCoin",
					params, new JsonHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Adapter over mJinBiList that shows each entry's createTime, content and number.
	 */
	private class CaifuJinBiViewAdapter extends BaseAdapter{

		private LayoutInflater inflater;
		public CaifuJinBiViewAdapter(Context ctx){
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
			ViewHolder viewHolder;
			// A new row is inflated only when no recycled view is passed in; the holder caches its
			// three text views in the view tag for later reuse.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.my_caifu_jinbi_view_item, null);
				viewHolder = new ViewHolder();
				viewHolder.jinbiTime = (TextView) convertView
						.findViewById(R.id.coin_time_tv);
				viewHolder.jinbiInfo = (TextView) convertView
						.findViewById(R.id.coin_info_tv);
				viewHolder.jinbiNumber = (TextView) convertView
						.findViewById(R.id.coin_num_tv);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			JSONObject jsonObject = mJinBiList.get(position);
			viewHolder.jinbiTime.setText(jsonObject.optString("createTime"));
			viewHolder.jinbiInfo.setText(jsonObject.optString("content"));
			// The number string is shown with a fixed coin suffix.
			viewHolder.jinbiNumber.setText(jsonObject.optString("number") + "金币");
			return convertView;
		}
		
		private class ViewHolder {
			public TextView jinbiTime;
			public TextView jinbiInfo;
			public TextView jinbiNumber;
		}
	}
	
	/**
	 * True only when external storage reports mounted; the camera path writes there.
	 */
	private boolean ExistSDCard() {
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) { 
			return true;
		} else
			return false;
	}
	
	/**
	 * Two-item chooser: index 0 picks from the album, and any other choice opens the camera.
	 * Cancel just closes the dialog.
	 */
	private void handleUploadAvatarBtn() {
		String[] choose = { "从相册选择", "拍照上传" };
		AlertDialog.Builder uploadDialog = new AlertDialog.Builder(MyMoneyActivity.this)
		.setItems(choose, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					// 从相册选择
					Intent intent = new Intent(
							Intent.ACTION_PICK, null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(intent,
							FLAG_IMAGE_PICK);
				} else {
					//拍照上传
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// Without mounted storage the camera starts with no output file, and the
					// result handler then only shows a no-card message.
					if (ExistSDCard()) { 
						File tempFile = new File(Constants.SaveAppFilePath+"head_temp.jpg");
						if (!tempFile.exists()){
							// Creates the parent directories so the camera app can write to the
							// file.
							tempFile.getParentFile().mkdirs(); 
						}
						Uri uri=Uri.fromFile(tempFile);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					}
					startActivityForResult(intent,
							FLAG_IMAGE_CAPTURE);
				}
			}
		}).setNegativeButton("取消", null);
		AlertDialog dialog = uploadDialog.create();
		dialog.show();
	}
	
	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	private void cropImageUri(Uri uri) {
		// Maximum crop size is scaled from 127 px on a 720-wide design: 1080 gives 190 px after
		// truncation.
		int sizeImageHead = SystemUtils.getScreenWidth(this) * 127 /720;
		// The source is kept so handleCrop can fall back to it.
		mCropUri = uri;
		long millonSecond = System.currentTimeMillis();
		// The output file name in the cache directory carries the current time in milliseconds, so
		// each crop writes a new file.
		Uri outputUri = Uri.fromFile(new File(getCacheDir(), "cropped"+ millonSecond));
		new Crop(uri).output(outputUri).asSquare()
				.withMaxSize(sizeImageHead, sizeImageHead).start(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result of the top-up screen: a refresh extra of 1 reloads the type 1 tab from page 1.
		if (requestCode == 2 && resultCode == RESULT_OK){
			int refresh = Integer.valueOf(data.getStringExtra("refresh"));
			if (refresh == 1) {
				getJinbiListFromServer(1, 1, true);
				mJinRiShouRuTv.setSelected(true);
				mJinRiZhiChuTv.setSelected(false);
			}
		}
		// Camera result: the photo is read back from the same fixed path that was given as output
		// when the capture started.
		if (requestCode == FLAG_IMAGE_CAPTURE) {
			if (resultCode == RESULT_OK) { 
				if (ExistSDCard()) {
					File temp = new File(Constants.SaveAppFilePath + "head_temp.jpg");
					if (!temp.exists()){
						temp.getParentFile().mkdirs();
					}
					Uri uri = Uri.fromFile(temp);
					cropImageUri(uri);
				} else {
					Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
				}
			}
		}
		if (requestCode == FLAG_IMAGE_PICK) {
			Log.e(TAG, "kbg, onActivityResult, from album");
			// A cancelled pick arrives with null data and is ignored.
			if(data != null){
				cropImageUri(data.getData());
			}
		}
		// The crop result arrives under its own request code and goes to handleCrop, which starts
		// the upload.
		if (requestCode == Crop.REQUEST_CROP) {
			handleCrop(resultCode, data);
		}
	}
    /** 裁剪完之后，设置新图片的Uri */
	private void handleCrop(int resultCode, Intent result) {
		if (resultCode == RESULT_OK) {
			// When the crop returns no output URI, the source URI is uploaded instead.
			Uri picUri = Crop.getOutput(result);
			// 如果图片Uri不存在，使用旧的Uri
			if (picUri == null) {
				picUri = mCropUri;
			}
			mUploadPicUri = picUri;
			mProgressDialog = ProgressDialog.show(MyMoneyActivity.this, null, "正在上传中...");
			//从服务器获取七牛可用token
			getQiniuTokenFromServer();
		} else if (resultCode == Crop.RESULT_ERROR) {
			Toast.makeText(this, Crop.getError(result).getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Requests an upload token with type 1. On result 100 it stores the token and starts the
	 * upload; on any other result or a failure it closes the progress dialog.
	 */
	private void getQiniuTokenFromServer() {
		Log.i(TAG, "kbg, getQiniuTokenFromServer");
		try{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("type", 1);
			
			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());
			
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(Constants.TimeOutMillis);
			client.post(Constants.URL + "appInit/uploadToken", params, new JsonHttpResponseHandler(){

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					Log.i(TAG, "kbg, onFailure");
					Toast.makeText(MyMoneyActivity.this, "你的网络不给力噢", Toast.LENGTH_SHORT).show();
					if (mProgressDialog != null)
						mProgressDialog.dismiss();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					int resultFlag = response.optInt("result");
					if(resultFlag == 100){
						mQiniuToken = response.optString("uploadToken");
						// The token goes into the static authorizer that uploadPicToQiniu passes
						// to putFile, so it must be set before the upload starts.
						mQiniuAuth.setUploadToken(mQiniuToken);
						uploadPicToQiniu();
					}else{
						if (mProgressDialog != null)
							mProgressDialog.dismiss();
					}
				}});
		}catch(JSONException e){
			e.printStackTrace();
		}
	}

	// 七牛相关
	public static Authorizer mQiniuAuth = new Authorizer();
	/**
	 * Set while a putFile call is running; a call made during that time returns without uploading.
	 */
	volatile boolean uploading = false;
	private void uploadPicToQiniu(){
		if (!uploading) {
			uploading = true;
			PutExtra extra = new PutExtra();
			Date dtNow = new Date(System.currentTimeMillis());
			SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
			// Object name is the user id, then _b_, then a twelve-digit two-digit-year-to-seconds
			// timestamp, plus .jpg; for user 42 it starts with 42_b_.
			String picName = 
					SharedPrefer.getUserId() + "_" +
							"b" + "_" +
							format.format(dtNow) + ".jpg";
			IO.putFile(this, mQiniuAuth, picName, mUploadPicUri, extra, new CallBack() {
				
				@Override
				public void onSuccess(UploadCallRet ret) {
					uploading = false;
					String key = ret.getKey();
					// The returned key becomes the new avatar path; type 3 is the avatar change
					// handled in modifyUserInfoToServerByType.
					modifyUserInfoToServerByType(3, key);
				}
				
				@Override
				public void onProcess(long current, long total) {
				}
				
				@Override
				public void onFailure(CallRet ret) {
					Log.e(TAG, "kbg, onFailure:" + ret.getResponse());
					Toast.makeText(MyMoneyActivity.this, "你的网络不给力噢", Toast.LENGTH_SHORT).show();
					uploading = false;
					if (mProgressDialog != null)
						mProgressDialog.dismiss();
				}
			});	
		}
	}
	
	/**
	 * Sends a user field change selected by type, with the value in str. Both handlers dismiss the
	 * progress dialog; only type 3 with result 100 redraws the avatar from the response prefix and
	 * the key, and sets MainActivity.FLAG.
	 */
	private void modifyUserInfoToServerByType(final int type, final String uploadedKey){
		Log.i(TAG, "kbg, modifyUserInfoToServerByType");
		try{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", SharedPrefer.getUserId());
			jsonObject.put("type", type);
			jsonObject.put("str", uploadedKey);
			
			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());
			
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(Constants.TimeOutMillis);
			client.post(Constants.URL + "appUser/modify", params, new JsonHttpResponseHandler(){

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					Log.i(TAG, "kbg, onFailure");
					Toast.makeText(MyMoneyActivity.this, "你的网络不给力噢", Toast.LENGTH_SHORT).show();
					mProgressDialog.dismiss();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					Log.i("rili", "======------------"+response.toString());
					mProgressDialog.dismiss();
					int resultFlag = response.optInt("result");
					if(resultFlag == 100){
						if(type == 3){
							String headUrl = response.optString("preUserUri") + uploadedKey + "?imageView2/1/w/194/h/194";
							mImageLoader.displayImage(headUrl, mHeadCiv, mOptionsUserHeadUrlDisPlayImage);
							Toast.makeText(MyMoneyActivity.this, "修改头像成功", Toast.LENGTH_SHORT).show();
							MainActivity.FLAG = true;
						}
					}
				}});
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
}
