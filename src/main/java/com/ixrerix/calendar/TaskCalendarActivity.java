/*
 * Shows a month calendar of a user's daily coin records and lets the user replace their avatar.
 * onCreate builds the views, sets the month cursor mCd to now, and posts the user id with mCd as
 * yyMM; the reply fills the name, the coin total and mCalendarCoinJsonList, which drives both the
 * calendar cells and cell clicks. The month arrows move mCd and fetch again without reloading the
 * avatar. The avatar flow chains pick or capture, then crop, then fetch an upload token, then
 * upload the file with the Qiniu SDK, then post the returned key to the profile endpoint, which
 * finally redisplays the head image.
 */
package com.ixrerix.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.wt.calendarcard.CalendarCardHuMa;
import com.wt.calendarcard.CardGridItem;
import com.wt.calendarcard.OnCellItemClick;
import com.ixrerix.utils.Constants;
import com.ixrerix.utils.SharedPrefer;
import com.ixrerix.utils.SystemUtils;
import com.ixrerix.utils.TongJi;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskCalendarActivity extends Activity {

	private static final String TAG = "TaskCalendarActivity";
	
	private CalendarCardHuMa mCalendarCardView;

	/**
	 * Every message falls to the default branch, so this handler currently does nothing with what
	 * it receives.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			default:
				break;
			}
		};
	};
	
	private TextView mUserNameTv;
	
	private ImageLoader mImageLoader;
	
	private DisplayImageOptions mOptionsUserHeadUrlDisPlayImage;

	/**
	 * One JSON object per day from the last successful calendar reply; cleared and refilled on
	 * each reply, so it always reflects only the latest month received.
	 */
	private List<JSONObject> mCalendarCoinJsonList = new ArrayList<>();
	
	private TextView make_task_calendar_baby_tv;
	private TextView calendarBabyName;
	
	private ImageView mPig_img;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_calendar);
		initAsyncImageLoader();
		initTaskCalendarView();
		//初始化记录
		getTaskCalendarInfoFromServer(true);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Avatar images are cached on disk but not in memory, and the default head picture stands in
	 * while loading, for an empty URL and on failure.
	 */
	private void initAsyncImageLoader() {
		mImageLoader = ImageLoader.getInstance();
		
		mOptionsUserHeadUrlDisPlayImage = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.user_default_head_pic)
				.showImageForEmptyUri(R.drawable.user_default_head_pic)
				.showImageOnFail(R.drawable.user_default_head_pic)
				.cacheInMemory(false).cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.displayer(new RoundedBitmapDisplayer(0))
				.resetViewBeforeLoading(true).build();
	}
	
	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating, e.g. 113 dp at density 1.5
	 * gives 169.5 + 0.5 = 170 px.
	 */
	public int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 * Must run before getTaskCalendarInfoFromServer, since the request reads mCd and the reply
	 * writes into mUserNameTv, mHeadCiv and the calendar view, all assigned here.
	 */
	private void initTaskCalendarView() {
		mPig_img = (ImageView) findViewById(R.id.Pig_img);
		
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPig_img.getLayoutParams();
		// The margin is changed on the existing params object in place, with no later
		// setLayoutParams call.
		lp.leftMargin = dip2px(113);
		
		make_task_calendar_baby_tv = (TextView) findViewById(R.id.make_task_calendar_baby_tv);
		
		calendarBabyName = (TextView) findViewById(R.id.calendarBabyName);
		calendarBabyName.setText(SharedPrefer.getUserName());
		
		ImageView make_task_calendar_get_pay_iv = (ImageView) findViewById(R.id.make_task_calendar_get_pay_iv);
		make_task_calendar_get_pay_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(TaskCalendarActivity.this, GetPayActivity.class);
				startActivity(intent);
			}
		});
		
		ImageView make_task_calendar_see_child_iv = (ImageView) findViewById(R.id.make_task_calendar_see_child_iv);
		make_task_calendar_see_child_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TaskCalendarActivity.this, BabyMoneyActivity.class);
				startActivity(intent);
			}
		});
		
		ImageView backIv = (ImageView) findViewById(R.id.back_iv);
		backIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		mHeadCiv = (CircleImageView)findViewById(R.id.owner_head_iv);
		mHeadCiv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleUploadAvatarBtn();
			}
		});
		mUserNameTv = (TextView)findViewById(R.id.user_name_tv);
		mCd = Calendar.getInstance();
		
		mCalendarCardView = (CalendarCardHuMa) findViewById(R.id.calendarCard);
		
		mCalendarCardView.setOnCellItemClick(new OnCellItemClick() {

			

			@Override
			public void onCellClick(View v, CardGridItem item) {
				Log.e(TAG, "kbg, onCellClick");
				// Two-digit year, month and day, the same shape the server uses for each entry's
				// dateId, so a plain string comparison finds the clicked day.
				SimpleDateFormat sdFormatter = new SimpleDateFormat("yyMMdd", Locale.getDefault());
				
				String selectDate = sdFormatter.format(item.getDate().getTime());
				
				boolean isFound = false;
				// The first entry whose dateId matches and whose coinNum is above zero opens that
				// day's task list; a matching entry with zero coins is skipped and the search goes
				// on, and if none qualifies a toast is shown.
				for (int i = 0; i < mCalendarCoinJsonList.size(); i++) {
					String dateId = mCalendarCoinJsonList.get(i).optString("dateId");
					int coin = mCalendarCoinJsonList.get(i).optInt("coinNum");
					if (dateId.equals(selectDate)) {
						if (coin > 0) {
							isFound = true;
							Intent intent = new Intent();
							intent.setClass(TaskCalendarActivity.this, TaskListByDayActivity.class);
							intent.putExtra("dateId", dateId);
							startActivity(intent);
							break;
						}
					}
				}
				if (!isFound) {
					Toast.makeText(TaskCalendarActivity.this, "当天无记录", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// The calendar receives today as yyyy-MM-dd, a different format from the yyMMdd day ids
		// and the yyMM request value.
		mCalendarCardView.setSelectDate(getCurrentDate());
		
		ImageView lastMonthIv = (ImageView) findViewById(R.id.last_month_iv);
		lastMonthIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Calendar.add rolls the year as needed, so going back from January lands on
				// December of the previous year; false keeps the current avatar instead of
				// reloading it.
				mCd.add(Calendar.MONTH,-1);// 月份减1
				mCalendarCardView.setDateDisplay(mCd);
				getTaskCalendarInfoFromServer(false);
			}
		});
		
		ImageView nextMonthIv = (ImageView) findViewById(R.id.next_month_iv);
		nextMonthIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCd.add(Calendar.MONTH,1);// 月份加1
				mCalendarCardView.setDateDisplay(mCd);
				getTaskCalendarInfoFromServer(false);
			}
		});

		TongJi.getTongjiFromServer("2");
	}
	
	private String getCurrentDate() {
		Date nowTime = new Date(System.currentTimeMillis());
		SimpleDateFormat sdFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		String currentDay = sdFormatter.format(nowTime);
		return currentDay;
	}
	
	/**
	 * Reads mCd rather than the clock, so after the arrows move the month this yields the
	 * displayed month, not the current one.
	 */
	private String getCurrentDateFormatToServer() {
		SimpleDateFormat sdFormatter = new SimpleDateFormat("yyMM", Locale.getDefault());
		String currentDay = sdFormatter.format(mCd.getTime());
		return currentDay;
	}
	
	private Calendar mCd;
	
	
	/**
	 * isUpdateHead is true only for the first load from onCreate; month changes pass false so the
	 * head image is not fetched again.
	 */
	private void getTaskCalendarInfoFromServer(final boolean isUpdateHead) {
		Log.i(TAG, "kbg, getTaskCalendarInfoFromServer");
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("userId", SharedPrefer.getUserId());
			
			// The month to load is sent as four digits, two for the year and two for the month.
			jsonObject.put("num", getCurrentDateFormatToServer());

			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());

			 AsyncHttpClient client = new AsyncHttpClient();
			 client.setTimeout(Constants.TimeOutMillis);
			 client.post(Constants.URL + "appBaby/rili", params,
			 new JsonHttpResponseHandler() {
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable,
						errorResponse);
				Log.i(TAG,
						"kbg, onFailure");
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					final JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				int result = response.optInt("result");
				// 100 is the success code; any other result leaves the name, coin total, list and
				// calendar as they were.
				if (result == 100) {
					mUserNameTv.setText(response.optString("nickName"));
					
					if (isUpdateHead) {
						// The head URL is the server's user prefix plus the stored photo path,
						// followed by a fixed 194 by 194 image-processing query.
						String headUrl = response.optString("preUserUri") + response.optString("photoUri") + "?imageView2/1/w/194/h/194";
						mImageLoader.displayImage(headUrl, mHeadCiv, mOptionsUserHeadUrlDisPlayImage);	
					}
					
					int babyCoin = response.optInt("babyTotalCoinNum");
					make_task_calendar_baby_tv.setText(babyCoin + "个");
					// Clearing before adding makes the new month's entries replace the old ones
					// rather than append to them.
					mCalendarCoinJsonList.clear();
					//每一天的数据显示
					JSONArray itemArray = response.optJSONArray("list");
					for (int i = 0; i < itemArray.length(); i++) {
						JSONObject jsonObject = (JSONObject) itemArray.opt(i);  
						mCalendarCoinJsonList.add(jsonObject);
					}
					
					// The register date from the reply goes to the calendar view along with the
					// day list, and notifyChanges redraws the cells.
					mCalendarCardView.setCalendarInfoList(mCalendarCoinJsonList, response.optString("registerDate"));
					mCalendarCardView.notifyChanges();
					
				}
			}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	
	private CircleImageView mHeadCiv;
	
	/**
	 * Static, so the upload token set on it is shared by every instance of this activity.
	 */
	public static Authorizer mQiniuAuth = new Authorizer();
	/**
	 * Request codes that tell the album and camera results apart in onActivityResult.
	 */
	private final int FLAG_IMAGE_PICK = 170, FLAG_IMAGE_CAPTURE = 187;
	private ProgressDialog mProgressDialog;
	private Uri mUploadPicUri, mCropUri;
	/**
	 * Holds the last token received; it is also set on mQiniuAuth before each upload.
	 */
	private String mQiniuToken = "";
	
	private boolean ExistSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}
	
	/**
	 * Item 0 opens the image picker; any other item opens the camera.
	 */
	private void handleUploadAvatarBtn() {
		String[] choose = { "从相册选择", "拍照上传" };
		AlertDialog uploadDialog = new AlertDialog.Builder(this)
				.setItems(choose, new DialogInterface.OnClickListener() {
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
							// 判断存储卡是否可用，存储照片文件
							Uri uri;
							// Without mounted storage the camera gets no output file, and
							// onActivityResult then shows the no-storage toast instead of
							// cropping.
							if (ExistSDCard()) {
								final File file = new File(Constants.SaveAppFilePath + "head_temp.jpg");
								uri = Uri.fromFile(file);
								intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
							}
							startActivityForResult(intent, FLAG_IMAGE_CAPTURE);
						}
					}
				}).setNegativeButton("取消", null).create();
		uploadDialog.show();
	}
	
	private void cropImageUri(Uri uri) {
		// The crop edge scales a 127-pixel size on a 720-pixel-wide screen, e.g. width 1080 gives
		// 1080 * 127 / 720 = 190 after integer division.
		int sizeImageHead = (SystemUtils.getScreenWidth(this) * 127) / 720;
		// Kept as a fallback in case the crop result carries no output URI.
		mCropUri = uri;
		long millisecond = System.currentTimeMillis();
		// The millisecond suffix gives each crop its own file in the cache directory.
		Uri outputUri = Uri.fromFile(new File(getCacheDir(), "cropped" + millisecond));
		new Crop(uri).output(outputUri).asSquare().withMaxSize(sizeImageHead, sizeImageHead).start(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The camera wrote to head_temp.jpg, so the same path is rebuilt here rather than read
		// from the result intent.
		if (requestCode == FLAG_IMAGE_CAPTURE && resultCode == RESULT_OK) {
			if (ExistSDCard()) {// 有SDCard，读图片
				File temp = new File(Constants.SaveAppFilePath + "head_temp.jpg");
				cropImageUri(Uri.fromFile(temp));
			} else {
				Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT)
						.show();
			}
		}
		
		// Only a non-null result intent is checked here; the picked image URI comes from its data.
		if (requestCode == FLAG_IMAGE_PICK) {
			Log.e(TAG, "kbg, onActivityResult, from album");
			if (data != null) {
				cropImageUri(data.getData());
			}
		}
		
		// The three checks are independent, so a crop result reaches handleCrop whatever its
		// result code.
		if (requestCode == Crop.REQUEST_CROP) {
			handleCrop(resultCode, data);
		}
	}
	
	/**
	 * A successful crop records the image to upload and starts the token request; a cancelled crop
	 * does nothing.
	 */
	private void handleCrop(int resultCode, Intent result) {
		if (resultCode == RESULT_OK) {
			Uri picUri = Crop.getOutput(result);
			if (picUri == null) {
				picUri = mCropUri;
			}
			mUploadPicUri = picUri;
			getQiniuTokenFromServer();
		} else if (resultCode == Crop.RESULT_ERROR) {
			Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Asks the server for an upload token, sending type 1; only a success reply with result 100
	 * goes on to the upload.
	 */
	private void getQiniuTokenFromServer() {
		Log.i(TAG, "kbg, getQiniuTokenFromServer");
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("type", 1);

			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());

			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(Constants.TimeOutMillis);
			client.post(Constants.URL + "appInit/uploadToken", params,
					new JsonHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							Log.i(TAG,
									"kbg, onFailure");
							Toast.makeText(TaskCalendarActivity.this, "你的网络不给力噢",
									Toast.LENGTH_SHORT).show();
							// The progress dialog is dismissed only when one exists.
							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
							}
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							int result = response.optInt("result");
							if (result == 100) {
								mQiniuToken = response.optString("uploadToken");
								// The token must be on the shared authorizer before
								// uploadPicToQiniu runs, since the upload call is given that
								// authorizer.
								mQiniuAuth.setUploadToken(mQiniuToken);
								uploadPicToQiniu();
							} else {
								if (mProgressDialog != null) {
									mProgressDialog.dismiss();
								}
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Volatile because the upload callbacks clear it; while it is true, further upload requests
	 * are ignored.
	 */
	volatile boolean uploading = false;

	private void uploadPicToQiniu() {
		if (!uploading) {
			uploading = true;
			PutExtra mExtra = new PutExtra();
			Date dtNow = new Date(System.currentTimeMillis());
			// No locale is given, so the default one formats the second-resolution timestamp in
			// the file name.
			SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
			// The name joins the user id, the marker _b_ and the timestamp, so two uploads by one
			// user in the same second get the same name.
			String picName = SharedPrefer.getUserId() + "_b_" + format.format(dtNow) + ".jpg";
			IO.putFile(this, mQiniuAuth, picName, mUploadPicUri, mExtra,
					new CallBack() {

						@Override
						public void onProcess(long current, long total) {
						}

						@Override
						public void onSuccess(UploadCallRet ret) {
							// The flag is cleared on both success and failure so a later avatar
							// change can upload again.
							uploading = false;
							String key = ret.getKey();
							// Type 3 tells the profile endpoint that the string is the new avatar
							// key.
							modifyUserInfoToServerByType(3, key);
						}

						@Override
						public void onFailure(CallRet ret) {
							Log.e(TAG,
									"kbg, onFailure:" + ret.getResponse());
							Toast.makeText(TaskCalendarActivity.this, "你的网络不给力噢",
									Toast.LENGTH_SHORT).show();
							uploading = false;
							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
							}
						}
					});
		}
	}
	
	/**
	 * Posts the user id, a change type and a string to the profile endpoint; in this activity it
	 * is only called with type 3 and an uploaded file key.
	 */
	private void modifyUserInfoToServerByType(final int type, final String key) {
		Log.i(TAG, "kbg, modifyUserInfoToServerByType");
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("userId", SharedPrefer.getUserId());
			jsonObject.put("type", type);
			jsonObject.put("str", key);
			
			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());

			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(Constants.TimeOutMillis);
			client.post(Constants.URL + "appUser/modify", params,
					new JsonHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							
							Log.i(TAG,
									"kbg, onFailure");
							Toast.makeText(TaskCalendarActivity.this, "你的网络不给力噢", Toast.LENGTH_SHORT).show();
						}


						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							Log.i("rili", "======------------" + response.toString());
							if (response.optInt("result") == 100) {
								Toast.makeText(TaskCalendarActivity.this, "修改头像成功", Toast.LENGTH_SHORT).show();
								Log.i(TAG, response.toString());
								// Only an avatar change redraws the head, built from the reply's
								// user prefix and the key just uploaded, with the same 194 by 194
								// query.
								if (type == 3) {
									String headUrl = response.optString("preUserUri") + key + "?imageView2/1/w/194/h/194";
									mImageLoader.displayImage(headUrl, mHeadCiv, mOptionsUserHeadUrlDisPlayImage);									
								}
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}	
}
