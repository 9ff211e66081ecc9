/*
 * Runs the screen for one repeatable task: it reads the task id from the intent, prepares
 * background music and a finish sound, binds the views, then posts to preDoing, whose reply fills
 * the clock, coin labels, stars and up to three history rows and enables the start button. The
 * first start press swaps the button image and starts a one-second Timer whose ticks go through
 * mHandler, counting up from initTime or down when initTime is positive. A second press, or the
 * clock reaching its limit, reports completion through finishTaskToServer or, after a confirm
 * dialog, quickFinish, and each successful report reloads preDoing. Sharing needs at least one
 * completion and either opens ShareTaskActivity directly or first runs a pick-or-capture, crop,
 * upload-token, upload and taskInfo chain. Both the back icon and the back key return result code
 * 20 carrying the all-finish flag.
 */
package com.ixrerix.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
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
import com.ixrerix.YuErApplication;
import com.ixrerix.calendar.ChongZhiActivity;
import com.ixrerix.quan.FaBaoLiaoActivity;
import com.ixrerix.utils.Constants;
import com.ixrerix.utils.SharedPrefer;
import com.ixrerix.utils.SystemUtils;
import com.ixrerix.utils.TongJi;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoTaskActivity extends Activity {
	private static final String TAG = "DoTaskActivity";
	/**
	 * Day id from preDoing, sent back with every completion, quick-finish and photo request; it
	 * stays null until the first successful load.
	 */
	private String mDateId;
	/**
	 * Task id from the launching intent's "taskId" extra; it keys the music and title maps in
	 * Constants and goes into every request.
	 */
	private String mInputTaskId;
	private TextView mDaoJiShiTv;
	private TextView mTaskCiShuTv;
	private TextView mEveryTaskCoinTv;
	private TextView mTaskCoinTv;
	private ImageView mStartTaskIv;
	/**
	 * Share extras captured from preDoing and passed unchanged to ShareTaskActivity.
	 */
	private String mShareBanJiInfo;
	private String mShareCoinNum;
	private String mShareTuyaUrl;
	/**
	 * Token from preDoing that is only forwarded to the share screen; the upload itself uses
	 * mQiniuToken, which comes from appInit/uploadToken.
	 */
	private String mUploadToken;
	/**
	 * Comparison percentage from preDoing, shown in the score text and passed to the share screen
	 * as "chaoYueNum".
	 */
	private int percent;
	private boolean flag=false;
	private  int finishFlag=0;
	/**
	 * Static, so every instance of this screen shares one Authorizer; getQiniuTokenFromServer sets
	 * a fresh token on it just before each upload.
	 */
	public static Authorizer mQiniuAuth = new Authorizer();
	
	/**
	 * totalTimes - times is the number of completions so far today: it decides how many stars
	 * light up, and sharing requires it to be positive.
	 */
	private int totalTimes;//总共的次数
	private int times;//剩余的次数
	private MediaPlayer mMp3Player;
	/**
	 * Looping per-task music, started on the first start press when the voice preference is 0;
	 * every completion path releases it and sets it to null, which is why later code checks for
	 * null first.
	 */
	private MediaPlayer mBackGroundMusicPlayer;
	private MediaPlayer mUnFinishPlayer;
	/**
	 * One-stream pool holding the finish sound; every play call uses sound id 1.
	 */
	private SoundPool mFinishTaskSoundPool;

	/**
	 * Confirm dialog of the countdown branch, kept so mHandler can dismiss it if the countdown
	 * reaches zero while it is still open.
	 */
	private Dialog dialog1;
	private Dialog dialog2;

	//****************异步加载图片*****************
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptionsDisPlayImage;
	
	private ProgressDialog mProgressDialog;

	/**
	 * Receives the Timer's what=0 ticks on the main thread, because the Timer thread may not touch
	 * views. In count-up mode each tick adds a second until 3600, then stops the timer and reports
	 * completion; in countdown mode each tick subtracts a second until 0, then closes the confirm
	 * dialog, stops the timer and reports. The label is redrawn on every tick, including the final
	 * one.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: {
				if (mIsAdd) {// 顺序计时
					// Example: starting at 3598, ticks show 3599 and then 3600, and the next tick
					// finds 3600 not below 3600 and reports with num 3600.
					if (mDaoJiShiTime < 3600) {// 小于一小时，不间断+1
						mDaoJiShiTime++;
					} else {
						if (mTimer != null) {
							mTimer.cancel();
							mTimer = null;
						}
						finishTaskToServer();
					}
				} else {// 倒计时
					// A countdown from 3 shows 2, 1 and 0; the tick after that takes the else
					// branch, so completion fires one second after the label reads 0000.
					if (mDaoJiShiTime > 0) {
						mDaoJiShiTime--;
					} else {
						if (dialog1 != null)
							dialog1.dismiss();
						if (mTimer != null) {
							mTimer.cancel();
							mTimer = null;
						}
						finishTaskToServer();
					}
				}
				// formatTime expects milliseconds, hence the factor of 1000; 75 s gives "0115",
				// while 3600 s gives "0000" because the pattern has no hour field.
				mDaoJiShiTv.setText(formatTime(mDaoJiShiTime * 1000));
			}
			}
		};
	};
	
	//****************************************

	boolean isfirst = true;
	/**
	 * Photo key from preDoing "imguri"; an empty value sends the share button into the photo
	 * upload chain instead of straight to sharing.
	 */
	private String imageUri;
	/**
	 * Source image of the current crop, used as a fallback when Crop returns no output uri.
	 */
	private Uri mCropUri;
	private SimpleDateFormat mDataFormat;
	/**
	 * Non-null only while the clock is ticking; the voice toggle checks it to decide whether to
	 * resume or pause the music.
	 */
	private Timer mTimer;
	private boolean isGoPay = false;

	private ImageView task_1xingxing1_iv;
	private ImageView task_2xingxing2_iv;
	private ImageView task_2xingxing1_iv;
	private ImageView task_3xingxing3_iv;
	private ImageView task_3xingxing2_iv;
	private ImageView task_3xingxing1_iv;
	private ImageView task_biaoge_iv_1;
	private ImageView task_no1_iv_1;
	private ImageView task_no1_iv_2;
	private ImageView task_no1_iv_3;
	private TextView task_when_used_tv_1;
	private TextView task_when_used_tv_2;
	private TextView task_when_used_tv_3;
	private TextView task_time_tv_1;
	private TextView task_time_tv_2;
	private TextView task_time_tv_3;
	private TextView task_best_score_tv;
	private TextView task_info_content_tv;
	private LinearLayout task_xingxing_ll1;
	private LinearLayout task_xingxing_ll2;
	private LinearLayout task_xingxing_ll3;
	private RelativeLayout task_biaoge_ll_1;
	private RelativeLayout task_biaoge_ll_2;
	private RelativeLayout task_biaoge_ll_3;
	private ImageView task_fast_record_iv_1;
	private ImageView task_fast_record_iv_2;
	private ImageView task_fast_record_iv_3;
	/**
	 * Cropped image that uploadPicToQiniu sends.
	 */
	private Uri mUploadPicUri;
	/**
	 * Key returned by the upload; it is sent as "photoUri" and appended to preUserUri to build the
	 * shared image url.
	 */
	private String mTuyaKey;
	/**
	 * Request codes for album pick and camera capture. They must differ from Crop.REQUEST_CROP,
	 * because onActivityResult tests each code in separate ifs.
	 */
	private final int FLAG_IMAGE_PICK = 170;
	private final int FLAG_IMAGE_CAPTURE = 187;

	private int TIME = 500;
	/**
	 * True means count up. It turns false only when preDoing sends a positive initTime, and
	 * nothing sets it back to true.
	 */
	private boolean mIsAdd = true;
	/**
	 * Seconds on the clock; -1 until preDoing loads, and beginDaoJiShiTimer refuses to start while
	 * it is -1.
	 */
	private int mDaoJiShiTime = -1;
	/**
	 * Initial countdown length; it is sent as num for countdown tasks and selects the persistence
	 * wording of the score text.
	 */
	private int mInitDaoJiShiTime = -1;
	/**
	 * Up to three history entries from taskList, rebuilt on each load.
	 */
	List<JSONObject> whenList = new ArrayList<JSONObject>();
	private int mChaoYueRnum = 0;
	/**
	 * Set while a finish request is in flight, so a tap and a timer tick arriving together post
	 * only once; both callbacks clear it.
	 */
	volatile boolean mSending = false;
	/**
	 * Last isAllFinish value from a completion, returned to the caller as "popCoinFlg".
	 */
	private int mIsAllFinish = 0;
	private String mQiniuToken = "";
	private String mText;
	/**
	 * Blocks a second upload from starting while one is running; both upload callbacks clear it.
	 */
	volatile boolean uploading = false;
	/**
	 * Prefix of image urls, stored from each preDoing reply.
	 */
	public String preUserUri;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The task id must be read before MediaPlayer.create looks up its music and before
		// initDoTaskView sets the title; the preDoing request goes last because its callback
		// writes to the views bound in initDoTaskView.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_make_task);

		mInputTaskId = getIntent().getStringExtra("taskId");
		initAsyncImageLoader();
		mMp3Player = new MediaPlayer();
		
		// Music resource chosen per task from the Constants map and set to loop so it plays for
		// the whole timing.
		mBackGroundMusicPlayer = MediaPlayer.create(this,Constants.mTaskBackGroundMusicMap.get(mInputTaskId));
		mBackGroundMusicPlayer.setLooping(true);
		mUnFinishPlayer = MediaPlayer.create(this, R.raw.unfinish_voice);
		initDoTaskView();
		getDoTaskInfoFromServer();
	}

	// 初始化imageloader
	private void initAsyncImageLoader() {
		mImageLoader = ImageLoader.getInstance();
		// Placeholder for loading, empty and failed images; disk cache only, with power-of-two
		// subsampling.
		mOptionsDisPlayImage = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.news_detail_default_tuya)
				.showImageForEmptyUri(R.drawable.news_detail_default_tuya)
				.showImageOnFail(R.drawable.news_detail_default_tuya)
				.cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.displayer(new RoundedBitmapDisplayer(0))
				.resetViewBeforeLoading(true).build();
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
		// Releases every player and the pool and cancels the Timer, so its thread stops posting
		// ticks to mHandler.
		if (mMp3Player != null) {
			mMp3Player.release();
			mMp3Player = null;
		}
		if (mBackGroundMusicPlayer != null) {
			mBackGroundMusicPlayer.release();
			mBackGroundMusicPlayer = null;
		}
		if (mUnFinishPlayer != null) {
			mUnFinishPlayer.release();
			mUnFinishPlayer = null;
		}
		if (mFinishTaskSoundPool != null) {
			mFinishTaskSoundPool.release();
			mFinishTaskSoundPool = null;
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	private void initDoTaskView() {
		// With a null listener, setOnClickListener still makes the overlay clickable, so while it
		// is shown it takes touches that would otherwise reach the views underneath.
		final RelativeLayout prl = (RelativeLayout) findViewById(R.id.popwindow_rl);
		
		prl.setOnClickListener(null);
		
		//3 2 1 xing
		task_info_content_tv=(TextView) findViewById(R.id.task_info_content_tv);
		task_xingxing_ll3=(LinearLayout) findViewById(R.id.task_xingxing_ll3);
		task_xingxing_ll2=(LinearLayout) findViewById(R.id.task_xingxing_ll2);
		task_xingxing_ll1=(LinearLayout) findViewById(R.id.task_xingxing_ll1);
		task_3xingxing1_iv=(ImageView) findViewById(R.id.task_3xingxing1_iv);
		task_3xingxing2_iv=(ImageView) findViewById(R.id.task_3xingxing2_iv);
		task_3xingxing3_iv=(ImageView) findViewById(R.id.task_3xingxing3_iv);
		task_2xingxing1_iv=(ImageView) findViewById(R.id.task_2xingxing1_iv);
		task_2xingxing2_iv=(ImageView) findViewById(R.id.task_2xingxing2_iv);
		task_1xingxing1_iv=(ImageView) findViewById(R.id.task_1xingxing1_iv);
		
		
		// 3 2 1biao ge
		task_biaoge_iv_1=(ImageView) findViewById(R.id.task_biaoge_iv_1);
		task_biaoge_ll_1=(RelativeLayout) findViewById(R.id.task_biaoge_ll_1);
		task_when_used_tv_1=(TextView) findViewById(R.id.task_when_used_tv_1);
		task_time_tv_1=(TextView) findViewById(R.id.task_time_tv_1);
		task_no1_iv_1=(ImageView) findViewById(R.id.task_no1_iv_1);
		task_fast_record_iv_1=(ImageView) findViewById(R.id.task_fast_record_iv_1);
		task_biaoge_ll_2=(RelativeLayout) findViewById(R.id.task_biaoge_ll_2);
		task_when_used_tv_2=(TextView) findViewById(R.id.task_when_used_tv_2);
		task_time_tv_2=(TextView) findViewById(R.id.task_time_tv_2);
		task_no1_iv_2=(ImageView) findViewById(R.id.task_no1_iv_2);
		task_fast_record_iv_2=(ImageView) findViewById(R.id.task_fast_record_iv_2);
		task_biaoge_ll_3=(RelativeLayout) findViewById(R.id.task_biaoge_ll_3);
		task_when_used_tv_3=(TextView) findViewById(R.id.task_when_used_tv_3);
		task_time_tv_3=(TextView) findViewById(R.id.task_time_tv_3);
		task_no1_iv_3=(ImageView) findViewById(R.id.task_no1_iv_3);
		task_fast_record_iv_3=(ImageView) findViewById(R.id.task_fast_record_iv_3);
		
		
		task_best_score_tv=(TextView) findViewById(R.id.task_best_score_tv);
		ImageView backIv = (ImageView) findViewById(R.id.back_iv);
		backIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The result is set before finish() so the caller receives the all-finish flag.
				setAllFinishResult();
				//把isAllFinish传过去
				finish();
			}
		});

		//************分享**************
		ImageView shareIv = (ImageView) findViewById(R.id.share_iv);
		
		shareIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				//有次数才能分享
				if(totalTimes>times)
				{
					// A stored photo key means the photo is already uploaded, so sharing opens at
					// once; otherwise handleUploadAvatarBtn runs the pick, crop, upload and
					// taskInfo chain, which ends by opening the same share screen.
					if(imageUri.length()>0){
						
						Intent intent = new Intent();
						intent.setClass(DoTaskActivity.this, ShareTaskActivity.class);
						intent.putExtra("taskId", mInputTaskId);

						intent.putExtra("banJi", mShareBanJiInfo);
						intent.putExtra("coin", mShareCoinNum);
						intent.putExtra("tuyaUrl", mShareTuyaUrl);
						intent.putExtra("uploadToken", mUploadToken);
						intent.putExtra("chaoYueNum", percent);
						intent.putExtra("text", mText);
						startActivity(intent);
						
					}else{
						handleUploadAvatarBtn();
					}
				}
				else
				{
					Toast.makeText(DoTaskActivity.this,"您还未完成今天的任务，请先完成再分享",Toast.LENGTH_SHORT).show();
				}
				

			}
		});

		/**
		 * 任务标题的
		 */
		TextView taskTitleTv = (TextView) findViewById(R.id.task_title_tv);
		taskTitleTv.setText(Constants.mTaskStringMap.get(mInputTaskId));
		mTaskCiShuTv = (TextView) findViewById(R.id.task_cishu_tv);
		mEveryTaskCoinTv = (TextView) findViewById(R.id.every_task_coin_tv);
		mTaskCoinTv = (TextView) findViewById(R.id.task_coin_tv);
		mDaoJiShiTv = (TextView) findViewById(R.id.task_daojishi_tv);
		mStartTaskIv = (ImageView) findViewById(R.id.start_task_iv);
		// The tag records which icon is shown and acts as the state: the start icon means not
		// started, the end icon means the clock is running.
		mStartTaskIv.setTag(R.drawable.do_task_start_icon);
		//先置为false 等信息都加载好了 再置为true
		mStartTaskIv.setEnabled(false);
		mStartTaskIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				int tagId = (Integer) mStartTaskIv.getTag();
				if (tagId == R.drawable.do_task_end_icon) {// 完成了
					// Countdown: time left asks for confirmation first, while zero or less reports
					// directly.
					if (!mIsAdd) {// 倒计时
						if (mDaoJiShiTime > 0) {// 大于0,是倒计时没到，询问
							AlertDialog.Builder builder = new AlertDialog.Builder(
									DoTaskActivity.this);
							builder.setMessage("作业时间未到，您是否要用快速记录 来完成本次孩子的作业");
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface arg0, int arg1) {

											// times > 0 means a counted completion remains, so
											// quickFinish is posted; otherwise only the music
											// stops and the sound plays locally.
											if(times>0)
												fastRecordToServer();
											else
												fastRecord();
											if (mTimer != null) {
												mTimer.cancel();
												mTimer = null;
											}
											// Disabled so the button cannot fire again while a
											// request is pending; a quickFinish failure enables it
											// again.
											mStartTaskIv.setEnabled(false);
										}
									});
							builder.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {

										}
									});
							dialog1 = builder.show();
						} else {// 不大于0，表示已经结束了，不询问，直接完成
							finishTaskToServer();
							if (mTimer != null) {
								mTimer.cancel();
								mTimer = null;
							}
							mStartTaskIv.setEnabled(false);
						}
					}else//顺计时
					{
						// Count-up: fewer than 10 elapsed seconds counts as too short and asks for
						// confirmation.
						if (mDaoJiShiTime < 10) {// 小于10s,询问
							AlertDialog.Builder builder = new AlertDialog.Builder(
									DoTaskActivity.this);
							builder.setMessage("作业时间未到，您是否要用快速记录 来完成本次孩子的作业");
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface arg0, int arg1) {

											if(times>0)
												fastRecordToServer();
											else
												fastRecord();
											if (mTimer != null) {
												mTimer.cancel();
												mTimer = null;
											}
											mStartTaskIv.setEnabled(false);
										}
									});
							builder.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {

										}
									});
							dialog2 = builder.show();
						} else {// 不小于10s不询问，直接完成
							finishTaskToServer();
							if (mTimer != null) {
								mTimer.cancel();
								mTimer = null;
							}
							mStartTaskIv.setEnabled(false);
						}
					
					}

				} else {
					// First press: swap the icon and tag, then start ticking; the music plays only
					// when the voice preference is 0.
					mStartTaskIv.setImageResource(R.drawable.do_task_end_icon);
					mStartTaskIv.setTag(R.drawable.do_task_end_icon);

					beginDaoJiShiTimer();
					//播放背景音乐
					if(SharedPrefer.getDoTaskActivityVoice()==0){
						mBackGroundMusicPlayer.start();
					}
					
				}
			}
		});
		
		/**
		 * 计时器
		 */
		mDataFormat = new SimpleDateFormat("mmss", Locale.getDefault());
		// GMT keeps the local offset out, so a duration in milliseconds formats as plain minutes
		// and seconds; 125000 ms gives "0205".
		mDataFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		final ImageView stopTTSVoiceIv=(ImageView) findViewById(R.id.stop_voice_icon_iv);
		// Preference value 1 means muted, so the stop icon is shown from the start.
		if(SharedPrefer.getDoTaskActivityVoice()==1)
		{
			stopTTSVoiceIv.setImageResource(R.drawable.voice_stop_tts_icon);

		}
		stopTTSVoiceIv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(SharedPrefer.getDoTaskActivityVoice()==1){
					SharedPrefer.saveDoTaskActivityVoice(0);
					stopTTSVoiceIv.setImageResource(R.drawable.voice_play_tts_icon);
					// Music is resumed or paused only while the clock is running and the player
					// has not been released; otherwise only the preference and icon change.
					if(mTimer!=null && mBackGroundMusicPlayer!=null){
						mBackGroundMusicPlayer.start();
					}
				}else{
					SharedPrefer.saveDoTaskActivityVoice(1);
					stopTTSVoiceIv.setImageResource(R.drawable.voice_stop_tts_icon);
					if(mTimer!=null && mBackGroundMusicPlayer!=null){
						mBackGroundMusicPlayer.pause();
					}
					
				}
			}
		});
		
		/**
		 * 初始化完成任务的声音
		 */
		mFinishTaskSoundPool=new SoundPool(1,AudioManager.STREAM_SYSTEM,0);
		Log.i(TAG, "kbg, load raw");
		
		mFinishTaskSoundPool.load(YuErApplication.getContext(), R.raw.m40, 1);
		TongJi.getTongjiFromServer("3");
	}

	protected void fastRecordToServer() {
		// The music is released before the request, so it stops whatever the server answers.
		if (mBackGroundMusicPlayer != null) {
			mBackGroundMusicPlayer.release();
			mBackGroundMusicPlayer = null;
		}


		// Posts quickFinish with user, task and day but no elapsed time. On result 100 it stores
		// isAllFinish, shows the coin toast and sound when coins were added, or otherwise offers a
		// recharge-or-earn dialog, and then reloads the task.
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", SharedPrefer.getUserId());
			jsonObject.put("taskId", mInputTaskId);
			jsonObject.put("dateId", mDateId);
			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(Constants.TimeOutMillis);
			client.post(Constants.URL + "appBaby/quickFinish", params,
					new JsonHttpResponseHandler() {

						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {

							super.onFailure(statusCode, headers, throwable, errorResponse);
							Log.i(TAG, "kbg, onFailure");
							Toast.makeText(DoTaskActivity.this, "你的网络不给力噢", Toast.LENGTH_SHORT).show();
							// Re-enables the start button so the user can try again after a
							// network failure.
							mStartTaskIv.setEnabled(true);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {

							super.onSuccess(statusCode, headers, response);

							Log.e(TAG, "fastRecordToServer:" + response);

							Log.e("============","快速记录response："+response);
							if (response.optInt("result") == 100) {
								mIsAllFinish = response.optInt("isAllFinish");
								// The persistent finish flag is saved only when the server reports
								// 1, never cleared here.
								if (mIsAllFinish == 1) {
									SharedPrefer.saveFinish(1);
								}
								int addCoinNum = response.optInt("addCoinNum");
								if (addCoinNum > 0) {
									//弹出妈妈获得了X个金币提示
									SystemUtils.popGetJinbiToast(addCoinNum, "妈妈奖励宝贝");
									if(SharedPrefer.getDoTaskActivityVoice()==0 && mFinishTaskSoundPool != null)
										mFinishTaskSoundPool.play(1, 1, 1, 0, 1, 1);
								} else if (!isFinishing()) {
									String[] choose = new String[] { "去充值", "赚金币" };
									AlertDialog uploadDialog = new AlertDialog.Builder(
											DoTaskActivity.this)
											.setItems(
													choose,
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(DialogInterface dialog,int which) {

															// Item indexes follow the choose array: 0 opens
															// recharge, 1 opens FaBaoLiaoActivity.
															if (which == 0) {
																Intent intent=new Intent();
																intent.setClass(DoTaskActivity.this,ChongZhiActivity.class);
																startActivity(intent);
															} else if (which == 1) {
																Intent intent=new Intent();
																intent.setClass(DoTaskActivity.this,FaBaoLiaoActivity.class);
																startActivity(intent);
															}

														}
													}).setNegativeButton("取消", null)
											.create();
									uploadDialog.setTitle("很遗憾，目前妈妈金币不足，无法给宝宝支付奖励金币");
									uploadDialog.show();
								}
								// The reload refreshes times, stars and history after the quick
								// record.
								getDoTaskInfoFromServer();
							}
						}

					});
		} catch (JSONException e) {

			e.printStackTrace();
		}
	
	}

	/**
	 * 快速记录：停止背景音乐并播放完成提示音
	 */
	protected void fastRecord() {
		// Used instead of quickFinish when times is 0 or less, so nothing is sent to the server.
		if (mBackGroundMusicPlayer != null) {
			mBackGroundMusicPlayer.release();
			mBackGroundMusicPlayer = null;
		}

		if (SharedPrefer.getDoTaskActivityVoice() == 0)
			mFinishTaskSoundPool.play(1, 1, 1, 0, 1, 1);

	}

	/**
	 * 开始任务后 开始计时
	 */
	private void beginDaoJiShiTimer() {

		// -1 means preDoing has not loaded, so no timer is created.
		if (mDaoJiShiTime != -1) {
			mTimer = new Timer();
			// With delay 0 the first tick runs at once, so a count-up from 0 shows 0001 right
			// after the press and a countdown from 60 shows 0059.
			mTimer.schedule(new TimerTask() {

				@Override
				public void run() {

					mHandler.sendEmptyMessage(0);
				}
			}, 0, 1000); // 每秒发送一次
		}
	}

	/**
	 * 将毫秒数格式化为 mmss
	 * 
	 * @param duration
	 *            时间 以毫秒计算
	 * @return
	 */
	private String formatTime(long duration) {
		// Relies on the GMT time zone set on mDataFormat in initDoTaskView.
		Date date = new Date(duration);
		return mDataFormat.format(date);
	
	}

	/**
	 * 从服务器获取本任务的信息
	 */
	private void getDoTaskInfoFromServer() {

		// Posts preDoing with user, task and appType "1"; on result 100 it fills every task view
		// and enables the start button. It is called from onCreate and again after each successful
		// completion.
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", SharedPrefer.getUserId());
			jsonObject.put("taskId", mInputTaskId);
			jsonObject.put("appType","1");
			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(Constants.TimeOutMillis);
			client.post(Constants.URL + "appBaby/preDoing", params,
					new JsonHttpResponseHandler() {

						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {

							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							Toast.makeText(DoTaskActivity.this, "你的网络不给力噢", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {

							super.onSuccess(statusCode, headers, response);
							// 响应中带有上传token，只记录结果码
							Log.e(TAG, "正常记录response:" + response.optInt("result"));
							// Cleared before the result check, so a reply other than 100 leaves
							// the history empty.
							whenList.clear();

							//请求成功
							if (response.optInt("result") == 100) {
								
								int taskType=response.optInt("taskType");
								ImageView taskLabel = (ImageView) findViewById(R.id.task_label_iv);
								taskLabel.setVisibility(View.VISIBLE);
								// taskType 1 picks one label drawable; any other value picks the
								// other.
								if(taskType==1)
									taskLabel.setImageResource(R.drawable.do_task_label_jiawu);
								else
									taskLabel.setImageResource(R.drawable.do_task_label_xiguan);
								
								// 初始化任务信息							
								mDateId = response.optString("dateId");

								isGoPay = response.optBoolean("isGoPay");
								mInitDaoJiShiTime = response.optInt("initTime");

								// A positive initTime switches to countdown; zero or a missing
								// value keeps count-up from 0.
								mDaoJiShiTime = response.optInt("initTime");
								if (mDaoJiShiTime > 0)
									mIsAdd = false;
								mDaoJiShiTv.setText(formatTime(mDaoJiShiTime * 1000));

								mEveryTaskCoinTv.setText("每次妈妈奖励"+ response.optString("coinNum") + "个金币");
								mTaskCoinTv.setText("已获"+ response.optString("nowCoinNum") + "金币");
								task_info_content_tv.setText(response.optString("comment"));
								mShareBanJiInfo=response.optString("className");
								mShareCoinNum=response.optString("nowCoinNum");
								
								//做两次任务显示2个复选框 3个显示3个
								totalTimes=Integer.valueOf(response.optString("totalTimes"));
								if(isfirst){

									// 1 shows row 1 and the one-star group, 2 shows rows 1–2 and
									// the two-star group, 3 shows rows 1–3 and the three-star
									// group; any other value shows none of them.
									if(totalTimes==1)
									{
										task_biaoge_iv_1.setVisibility(View.VISIBLE);
										task_biaoge_ll_1.setVisibility(View.VISIBLE);
										task_xingxing_ll1.setVisibility(View.VISIBLE);
									}else if(totalTimes==2)
									{
										
										task_biaoge_iv_1.setVisibility(View.VISIBLE);
										task_biaoge_ll_1.setVisibility(View.VISIBLE);
										task_biaoge_ll_2.setVisibility(View.VISIBLE);
										task_xingxing_ll2.setVisibility(View.VISIBLE);
									}
									else if(totalTimes==3)
									{
										
										task_biaoge_iv_1.setVisibility(View.VISIBLE);
										task_biaoge_ll_1.setVisibility(View.VISIBLE);
										task_biaoge_ll_2.setVisibility(View.VISIBLE);
										task_biaoge_ll_3.setVisibility(View.VISIBLE);
										task_xingxing_ll3.setVisibility(View.VISIBLE);
									}
									isfirst=false;
								}
								times=Integer.valueOf(response.optString("times"));
								// 按已完成次数点亮星星
								switch(totalTimes-times){
								case 1:{
									if(totalTimes==1){
										task_1xingxing1_iv.setBackgroundResource(R.drawable.task_xing1);}
									else if(totalTimes==2){
										task_2xingxing1_iv.setBackgroundResource(R.drawable.task_xing1);}
									else if(totalTimes==3){
										task_3xingxing1_iv.setBackgroundResource(R.drawable.task_xing1);}
									break;}
								case 2:{if(totalTimes==2){
									task_2xingxing1_iv.setBackgroundResource(R.drawable.task_xing1);
									task_2xingxing2_iv.setBackgroundResource(R.drawable.task_xing1);}
								else if(totalTimes==3){
									task_3xingxing1_iv.setBackgroundResource(R.drawable.task_xing1);
									task_3xingxing2_iv.setBackgroundResource(R.drawable.task_xing1);}
								
								break;}
								case 3:
								{
									 if(totalTimes==3){
										task_3xingxing1_iv.setBackgroundResource(R.drawable.task_xing1);
										task_3xingxing2_iv.setBackgroundResource(R.drawable.task_xing1);
										task_3xingxing3_iv.setBackgroundResource(R.drawable.task_xing1);
									}break;
									}
								}
								
								
								// An empty-string taskList means no history; otherwise at most its
								// first three entries are used.
								if(!response.opt("taskList").equals("")){
								JSONArray jsonArray = response.optJSONArray("taskList");

								for (int i = 0; i < (jsonArray.length() > 3 ? 3 : jsonArray.length()); i++) {
									JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
									whenList.add(jsonObject);
								}
								}
								// Finds the shortest non-zero useTime; zero entries (quick
								// records) are skipped, and a strict comparison keeps the earliest
								// entry on a tie. Example: 0, 120, 95 gives no1Index 2.
								int beforeTime = 0;
								int no1Index = -1;//耗时最少（非0）的记录下标
								for (int i = 0; i < whenList.size(); i++) {
									int every=Integer.valueOf(whenList.get(i).optString("useTime"));
									if(every!=0){
										if (beforeTime == 0) {
											beforeTime =Integer.valueOf(whenList.get(i).optString("useTime"));
											no1Index = i;}
										else{
											if(beforeTime>Integer.valueOf(whenList.get(i).optString("useTime")))
											{
												beforeTime=Integer.valueOf(whenList.get(i).optString("useTime"));
												no1Index=i;
											}
										}
									}
										
								}

								int myTaskTime=-1;
								// Rows with no matching history entry keep their current contents.
								for (int i = 0; i < totalTimes; i++) {
									if(whenList.size()>i){
										myTaskTime=Integer.valueOf(whenList.get(i).optString("useTime"));
									}
									 if (i==0&&whenList.size()>i) {											
											// Shows the text after the first space of createTime,
											// so "day 08:30:15" shows "08:30:15".
											task_time_tv_1.setText(whenList.get(i).optString("createTime").split(" ")[1]);
											// useTime is in seconds: 125 shows 2分5秒.
											int minutes=Integer.valueOf(whenList.get(i).optString("useTime"))/60;
											int second=Integer.valueOf(whenList.get(i).optString("useTime"))%60;
											task_when_used_tv_1.setText(minutes+"分"+second+"秒");
											// A useTime of 0 marks a quick record, shown as "-"
											// with the fast-record mark.
											if(myTaskTime==0) {
												task_time_tv_1.setText(whenList.get(i).optString("createTime").split(" ")[1]);
												task_when_used_tv_1.setText("-");
												task_fast_record_iv_1.setVisibility(View.VISIBLE);
											}
											// The best mark appears only when the clock value is
											// 0, which after a load means a count-up task.
											if (mDaoJiShiTime == 0 && no1Index==i) {
												task_no1_iv_1.setVisibility(View.VISIBLE);
											}
										
									}
										
									if(i==1&&whenList.size()>i) {
										task_time_tv_2.setText(whenList.get(i).optString("createTime").split(" ")[1]);
										int minutes=Integer.valueOf(whenList.get(i).optString("useTime"))/60;
										int second=Integer.valueOf(whenList.get(i).optString("useTime"))%60;
										task_when_used_tv_2.setText(minutes+"分"+second+"秒");
										if(myTaskTime==0) {
											task_time_tv_2.setText(whenList.get(i).optString("createTime").split(" ")[1]);
											task_when_used_tv_2.setText("-");
											task_fast_record_iv_2.setVisibility(View.VISIBLE);
										}
										if (mDaoJiShiTime == 0 && no1Index==i) {
											// Hides marks on earlier rows, which can still be
											// visible from a previous load.
											task_no1_iv_1.setVisibility(View.INVISIBLE);
											task_no1_iv_2.setVisibility(View.VISIBLE);
										}
									}
									if(i==2&&whenList.size()>i) {
										task_time_tv_3.setText(whenList.get(i).optString("createTime").split(" ")[1]);
										int minutes=Integer.valueOf(whenList.get(i).optString("useTime"))/60;
										int second=Integer.valueOf(whenList.get(i).optString("useTime"))%60;
										task_when_used_tv_3.setText(minutes+"分"+second+"秒");	
										if(myTaskTime==0) {
											task_time_tv_3.setText(whenList.get(i).optString("createTime").split(" ")[1]);
											task_when_used_tv_3.setText("-");
											task_fast_record_iv_3.setVisibility(View.VISIBLE);
										}
										if (mDaoJiShiTime == 0 && no1Index==i) {
											task_no1_iv_1.setVisibility(View.INVISIBLE);
											task_no1_iv_2.setVisibility(View.INVISIBLE);
											task_no1_iv_3.setVisibility(View.VISIBLE);
										}
									}
									
								}
								
								
						
								percent = response.optInt("percent");
								
								// Countdown tasks get the persistence wording; count-up tasks get
								// the best-score wording only after at least one completion,
								// otherwise the text stays as it was. mText copies whatever is
								// shown, for sharing.
								if(mInitDaoJiShiTime>0)
									task_best_score_tv.setText("好习惯持续力   超 "+percent+"% 同龄孩子");
								else
								{
									if(totalTimes>times)
										task_best_score_tv.setText("今日最佳成绩     超 "+percent+"% 同龄孩子");
								}
								mText=task_best_score_tv.getText().toString();
								
								imageUri = response.optString("imguri");
								preUserUri=response.optString("preUserUri");
								// A non-empty key builds the share url as prefix plus key.
								if (imageUri.length() > 0) {
									String preUserUri = response
											.optString("preUserUri");
									String imageUrl = preUserUri
											+ response.optString("imguri");

									mShareTuyaUrl = imageUrl;
									Log.e(TAG, "mShareTuyaUrl==========="+ mShareTuyaUrl);
								}
								// The only place the start button is enabled on a load, after
								// every field it depends on has been set.
								mStartTaskIv.setEnabled(true);
								mUploadToken=response.optString("uploadToken");
								
							}
						}

					});
		} catch (JSONException e) {

			e.printStackTrace();
		}
	
	}

	/**
	 * 完成任务 给服务器发通知
	 */
	private void finishTaskToServer() {
		Log.i(TAG, "kbg, finishTaskToServer, times:"+times);
		// With no counted completion left, only the sound plays and the music stops; nothing is
		// posted.
		if(times<=0)
		{
			if(SharedPrefer.getDoTaskActivityVoice()==0)
				mFinishTaskSoundPool.play(1, 1, 1, 0, 1, 1);
			if (mBackGroundMusicPlayer != null) {
				mBackGroundMusicPlayer.release();
				mBackGroundMusicPlayer = null;
			}
		}
		else 
		{
			if (!mSending) {
				mSending = true;
				
				// Count-up sends the elapsed seconds, so stopping at 754 s sends 754; countdown
				// sends the full initial length, so a 600 s task sends 600.
				int num;
				if (mIsAdd)// 是加计时
					num = mDaoJiShiTime;
				else
					// 是减计时
					num = mInitDaoJiShiTime;
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("userId", SharedPrefer.getUserId());
					jsonObject.put("taskId", mInputTaskId);
					jsonObject.put("dateId", mDateId);
					jsonObject.put("num", num);
					jsonObject.put("appType","1");
					RequestParams params = new RequestParams();
					params.put("requestData", jsonObject.toString());
					AsyncHttpClient client = new AsyncHttpClient();
					client.setTimeout(Constants.TimeOutMillis);
					client.post(Constants.URL + "appBaby/finish", params,
							new JsonHttpResponseHandler() {

								public void onFailure(int statusCode,
										Header[] headers, Throwable throwable,
										JSONObject errorResponse) {

									super.onFailure(statusCode, headers,
											throwable, errorResponse);
									// Clears the in-flight flag and re-enables the button so the
									// user can retry.
									mSending = false;
									Toast.makeText(DoTaskActivity.this, "你的网络不给力噢", Toast.LENGTH_SHORT).show();
									mStartTaskIv.setEnabled(true);
								}

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, JSONObject response) {

									super.onSuccess(statusCode, headers,
											response);
									Log.i(TAG, "finishTaskToServer:" + response);
									mSending = false;
									Log.e("============","正常记录response2="+response);
									//请求成功
									if (response.optInt("result") == 100) {
										mIsAllFinish = response
												.optInt("isAllFinish");
										if (mIsAllFinish == 1) {
											SharedPrefer.saveFinish(1);
										}
										// The listener is removed, so when the later reload
										// enables the button again a press does nothing; another
										// round needs the screen to be reopened.
										mStartTaskIv.setEnabled(false);
										mStartTaskIv.setOnClickListener(null);
										int coin = response.optInt("addCoinNum");
										// With coins added, the in-layout overlay shows the
										// amount; its go button opens YaoJiangActivity and hides
										// the overlay, and its close button only hides it.
										if (coin > 0) // pop获得多少金币
										{

											final RelativeLayout prl=(RelativeLayout) findViewById(R.id.popwindow_rl);
											prl.setVisibility(View.VISIBLE);
											TextView pay_pop_money_tv=(TextView) findViewById(R.id.pay_pop_money_tv);
											pay_pop_money_tv.setText(String.valueOf(coin));
											TextView pay_pop_content_tv=(TextView) findViewById(R.id.pay_pop_content_tv);
											pay_pop_content_tv.setText("妈妈奖励宝贝");
											ImageView go_yaojiang_iv = (ImageView) findViewById(R.id.go_yaojiang_iv);
											go_yaojiang_iv.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View arg0) {
													Intent intent1=new Intent();
													intent1.setClass(DoTaskActivity.this,YaoJiangActivity.class);
													startActivity(intent1);
													prl.setVisibility(View.GONE);
											}
										});
											ImageView guanbi_yaojiang_iv = (ImageView) findViewById(R.id.guanbi_yaojiang_iv);
											guanbi_yaojiang_iv.setOnClickListener(new OnClickListener() {
												
												@Override
												public void onClick(View arg0) {
													prl.setVisibility(View.GONE);
												}
											});
										} else if(times>0 && !isFinishing()){
											String[] choose = new String[] { "去充值", "赚金币" };
											AlertDialog uploadDialog = new AlertDialog.Builder(
													DoTaskActivity.this)
													.setItems(
															choose,
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {

																	if (which == 0) {
																		Intent intent=new Intent();
																		intent.setClass(DoTaskActivity.this,ChongZhiActivity.class);
																		startActivity(intent);
																	} else if (which == 1) {
																		Intent intent=new Intent();
																		intent.setClass(DoTaskActivity.this,FaBaoLiaoActivity.class);
																		startActivity(intent);
																	}

																}
															}).setNegativeButton("取消", null)
													.create();
											uploadDialog.setTitle("很遗憾，目前妈妈金币不足，无法给宝宝支付奖励金币");
											uploadDialog.show();
										}

										if(SharedPrefer.getDoTaskActivityVoice()==0 && mFinishTaskSoundPool != null)
											mFinishTaskSoundPool.play(1, 1,1, 0, 1, 1);
										if(mBackGroundMusicPlayer!=null){
											mBackGroundMusicPlayer.release();
											mBackGroundMusicPlayer=null;
										}
										// The reload is asynchronous, so the score text set just
										// below still uses percent and times from the earlier
										// load; the reload's callback sets the text again
										// afterwards.
										getDoTaskInfoFromServer();
										
										if(mInitDaoJiShiTime>0)
											task_best_score_tv.setText("好习惯持续力   超"+percent+"% 同龄孩子");
										else{
											if(totalTimes>times)
												task_best_score_tv.setText("今日最佳成绩     超 "+percent+"% 同龄孩子");
										}
										mText=task_best_score_tv.getText().toString();
									}

								}

							});
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// The camera wrote to head_temp.jpg through EXTRA_OUTPUT, so the crop reads that file;
		// without mounted storage only a toast is shown.
		if (requestCode == FLAG_IMAGE_CAPTURE && resultCode == RESULT_OK) {
			if (ExistSDCard()) {
				File temp = new File(Constants.SaveAppFilePath
						+ "head_temp.jpg");
				if (!temp.exists()) {
					temp.getParentFile().mkdirs();
				}
				cropImageUri(Uri.fromFile(temp));
			} else {
				Toast.makeText(this, "未找到存储卡，无法存储照片！",Toast.LENGTH_SHORT).show();
			}
		}
		if (requestCode == FLAG_IMAGE_PICK) {
			Log.e(TAG, "kbg, onActivityResult, from album");
			// A cancelled pick returns no data and does nothing.
			if (data != null) {
				cropImageUri(data.getData());
			}
		}

		if (requestCode == Crop.REQUEST_CROP) {
			handleCrop(resultCode, data);
		}
	}

	private void handleUploadAvatarBtn() {

		// Index 0 picks from the album; any other index opens the camera, whose output file is set
		// only when storage is mounted.
		String[] choose = new String[] { "从相册选择", "拍照上传" };
		AlertDialog uploadDialog = new AlertDialog.Builder(this)
				.setTitle("拍一张孩子完成作业时的照片")
				.setItems(choose, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						if (which == 0) {
							Intent intent = new Intent(Intent.ACTION_PICK, null);
							intent.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
							startActivityForResult(intent, FLAG_IMAGE_PICK);
						} else {
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);

							if (ExistSDCard()) {
								File tempFile = new File(
										Constants.SaveAppFilePath
												+ "head_temp.jpg");
								if (!tempFile.exists()) {
									tempFile.getParentFile().mkdirs();
								}
								Uri uri = Uri.fromFile(tempFile);
								intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
							}
							startActivityForResult(intent, FLAG_IMAGE_CAPTURE);
						}
					}
				}).setNegativeButton("取消", null).create();

		uploadDialog.show();
	}

	/**
	 * 判断SD卡是否存在
	 * 
	 * @return
	 */
	private boolean ExistSDCard() {

		// External storage counts as present only in the MEDIA_MOUNTED state.
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	private void cropImageUri(Uri uri) {
		// The maximum crop size scales with screen width: a 1080 px wide screen gives 1080 * 127 /
		// 720 = 190 px.
		int sizeImageHead = SystemUtils.getScreenWidth(this) * 127 / 720;
		mCropUri = uri;
		long millonSecond = System.currentTimeMillis();
		// A millisecond suffix gives each crop its own file in the cache directory.
		Uri outputUri = Uri.fromFile(new File(getCacheDir(), "cropped"
				+ millonSecond));

		new Crop(uri).output(outputUri).asSquare()
				.withMaxSize(sizeImageHead, sizeImageHead).start(this);
	}

	private void handleCrop(int resultCode, Intent result) {
		// A cancelled crop matches neither branch and does nothing.
		if (resultCode == RESULT_OK) {
			Uri picUri = Crop.getOutput(result);
			if (picUri == null) {
				picUri = mCropUri;
			}
			mUploadPicUri = picUri;
			getQiniuTokenFromServer();
		} else if (resultCode == Crop.RESULT_ERROR) {
			Toast.makeText(this, Crop.getError(result).getMessage(),Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 先获得七牛token 再将其保存在mQiniuToken里面
	 */
	private void getQiniuTokenFromServer() {
		Log.i(TAG, "kbg, getQiniuTokenFromServer");
		// Posts type 1 to appInit/uploadToken; on result 100 it sets the token on the shared
		// Authorizer and starts the upload.
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("type", 1);
			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());

			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(Constants.TimeOutMillis);
			client.post(Constants.URL + "appInit/uploadToken", params, new JsonHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {

							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							
							Toast.makeText(DoTaskActivity.this, "你的网络不给力噢",Toast.LENGTH_SHORT).show();
							if (mProgressDialog != null)
								mProgressDialog.dismiss();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {

							super.onSuccess(statusCode, headers, response);

							if (response.optInt("result") == 100) {
								mQiniuToken = response.optString("uploadToken");
								mQiniuAuth.setUploadToken(mQiniuToken);
								uploadPicToQiniu();
							} else {// 获得七牛token失败
								if (mProgressDialog != null)
									mProgressDialog.dismiss();
							}
						}

					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上传图片到七牛
	 */
	private void uploadPicToQiniu() {
		// The object name is userId_b_ plus a timestamp to the second, so two uploads by one user
		// within the same second get the same name.
		if (uploading)
			return;
		uploading = true;
		PutExtra extra = new PutExtra();
		Date dtNow = new Date(System.currentTimeMillis());

		SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");

		final String picName = SharedPrefer.getUserId() + "_b_"+ format.format(dtNow) + ".jpg";

		IO.putFile(this, mQiniuAuth, picName, mUploadPicUri, extra,
				new CallBack() {

					@Override
					public void onProcess(long current, long total) {}

					@Override
					public void onSuccess(UploadCallRet ret) {
						uploading = false;
						String key = ret.getKey();
						// The returned key, not the local name, is what gets registered with the
						// server.
						mTuyaKey = key;
						sendDataToServer();
					}

					@Override
					public void onFailure(CallRet ret) {
						Toast.makeText(DoTaskActivity.this, "你的网络不给力噢",Toast.LENGTH_SHORT).show();
						uploading = false;
						if (mProgressDialog != null)
							mProgressDialog.dismiss();
					}
				});
	}

	private void sendDataToServer() {
		Log.e(TAG, "kbg, sendDataToServer");
		// Registers the uploaded key as the task photo; result 100 opens the share screen with url
		// preUserUri plus key, 103 shows the server's errorMessage, and any other result is
		// ignored.
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", SharedPrefer.getUserId());
			jsonObject.put("taskId", mInputTaskId);
			jsonObject.put("dateId", mDateId);
			jsonObject.put("photoUri", mTuyaKey);

			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());
			Log.e(TAG, "kbg, send json xxx:" + params.toString());
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(Constants.TimeOutMillis);
			client.post(Constants.URL + "appBaby/taskInfo", params,
					new JsonHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {

							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							Log.i(TAG, "kbg, onFailure");
							if (mProgressDialog != null)
								mProgressDialog.dismiss();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {

							super.onSuccess(statusCode, headers, response);

							Log.e(TAG, "kbg, onSuccess, response:" + response);

							if (mProgressDialog != null)
								mProgressDialog.dismiss();

							if (response.optInt("result") == 100) {
								Intent intent = new Intent();
								intent.setClass(DoTaskActivity.this,
										ShareTaskActivity.class);
								intent.putExtra("taskId", mInputTaskId);
								intent.putExtra("banJi", mShareBanJiInfo);
								intent.putExtra("coin", mShareCoinNum);
								intent.putExtra("tuyaUrl", response.optString("preUserUri")+ mTuyaKey);
								intent.putExtra("uploadToken",mUploadToken);
								intent.putExtra("chaoYueNum", percent);
								intent.putExtra("text", mText);
								startActivity(intent);

							} else if (response.optInt("result") == 103) {
								String errMsg = response.optString("errorMessage");
								Toast.makeText(DoTaskActivity.this, errMsg,Toast.LENGTH_SHORT).show();
							}

						}

					});

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		Log.e(TAG, "kbg, onBackPressed");
		// Set before super, which finishes the activity; a result set after finishing is not
		// delivered.
		setAllFinishResult();
		super.onBackPressed();
	}
	
	/**
	 * Result code 20 with "popCoinFlg", which is 0 unless a completion reported another value;
	 * both exit paths use it.
	 */
	private void setAllFinishResult(){
		Intent intent = new Intent();
		intent.putExtra("popCoinFlg", mIsAllFinish);
		setResult(20, intent);
	}
	
	//对于摇奖用的弹出框
	public void popGetYaoJiangJinbiToast(int jinBiNum, String title) {
		// 弹出获得金币数量的页面
		LayoutInflater inflater = LayoutInflater.from(YuErApplication
				.getContext());
		// Builds a full-screen custom Toast: the go button opens YaoJiangActivity and the close
		// button finishes this activity.
		View view = inflater.inflate(R.layout.yaojiang_pop_window, null);
		TextView pay_pop_money_tv = (TextView) view
				.findViewById(R.id.pay_pop_money_tv);
		pay_pop_money_tv.setText(String.valueOf(jinBiNum));
		TextView pay_pop_content_tv = (TextView) view
				.findViewById(R.id.pay_pop_content_tv);
		pay_pop_content_tv.setText(title);
		ImageView go_yaojiang_iv = (ImageView) view
				.findViewById(R.id.go_yaojiang_iv);
		go_yaojiang_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(DoTaskActivity.this,YaoJiangActivity.class);
				startActivity(intent);
				
			}
		});

		ImageView guanbi_yaojiang_iv = (ImageView) view
				.findViewById(R.id.guanbi_yaojiang_iv);
		guanbi_yaojiang_iv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		Toast jinBiToast = new Toast(YuErApplication.getContext());
		jinBiToast.setView(view);
		jinBiToast.setGravity(Gravity.FILL, 0, 0);
		jinBiToast.show();

	}

}
