/*
 * Collects a child's name, birthday and cropped photo, then registers them with the server in
 * three chained asynchronous steps. Pressing the create button first requests an upload token,
 * then uploads the photo to Qiniu, then posts the profile with the returned storage key. Each step
 * starts the next only from its success callback; any failure toasts and dismisses the shared
 * progress dialog. The server's success reply is passed to the main-thread handler, which shows
 * the success dialog that leads to MainActivity. The birthday calendar, chosen photo Uri and
 * in-flight upload flag are the fields these steps share.
 */
package com.ixrerix.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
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
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 激活系统后完善资料
 * 1、activity_finish_ziliao，完善资料界面
 * 2、activity_finish_create，激活成功对话框
 */
public class FinishZiliaoActivity extends Activity implements OnClickListener {
	
	private final static String TAG="FinishZiliaoActivity";
	
	private EditText mInputNameEt;
	private TextView mBirthdayTv,mChildAge_Tv,mGridClass_TV;
	private ImageView mCreate_StudentCard_Iv,mUploadPic1Iv;
	private ImageView mFinishCreateStudentCard_IV;
	/**
	 * Built and loaded in initFinishZiliaoView and played only when the success dialog's card is
	 * tapped, so the sound has time to load first.
	 */
	private SoundPool mJinBiSoundPool;
	
	private ProgressDialog mProgressDialog;
	/**
	 * Static, so every instance of this activity shares one authorizer; it carries the upload
	 * token set in getQiniuTokenFromServer and is passed to IO.putFile.
	 */
	public static Authorizer mQiniuAuth = new Authorizer();
	
	/**
	 * Receives the server reply through what 0, with a Bundle holding "age" and "classes", as sent
	 * from finishZiliaoToServer; other what values are ignored.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				//立即体验
				Bundle bundle = (Bundle) msg.obj;
				String age = bundle.getString("age");
				String classes = bundle.getString("classes");
				
				showCreateSucessDialog(age,classes);
				break;
			default:
				break;
			}
		}
	};
	
	
	
	/**
	 * 创建学生卡成功后弹出激活成功对话框，点击后进入主界面并领取金币
	 * @param age
	 * @param classes
	 */
	private void showCreateSucessDialog(String age,String classes){
		// The dialog's views are looked up on the dialog itself, since they belong to its layout
		// and not to the activity's content view.
		final Dialog dialog = new Dialog(this, R.style.MyFinishCreateDialogStyle);
		dialog.setContentView(R.layout.activity_finish_create);

		mChildAge_Tv = (TextView) dialog.findViewById(R.id.ChildAge_Tv);
		mGridClass_TV=(TextView) dialog.findViewById(R.id.GridClass_TV);
		mFinishCreateStudentCard_IV=(ImageView) dialog.findViewById(R.id.FinishCreateStudentCard_IV);
		
		mChildAge_Tv.setText(age);
		mGridClass_TV.setText(classes);


		mFinishCreateStudentCard_IV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//进入主界面
				Intent intent = new Intent(FinishZiliaoActivity.this, MainActivity.class);
				startActivity(intent);
				dialog.dismiss();
				FinishZiliaoActivity.this.finish();
				
				SystemUtils.popGetJinbiToast(1000,"恭喜获得育儿成长金币");
				mJinBiSoundPool.play(1,1, 1, 0, 0, 1);
			}
		});


		dialog.show();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finish_ziliao);
		initFinishZiliaoView();
	}

	/**
	 * Holds the chosen birthday; it starts at the current moment and is changed only by
	 * mDateSetListener.
	 */
	private Calendar mCalendar;
	private void initFinishZiliaoView() {
		// Up to 10 streams on the system stream; the quality argument 5 is passed as given.
		mJinBiSoundPool = new SoundPool( 10 , AudioManager.STREAM_SYSTEM, 5 );
		mJinBiSoundPool.load(this, R.raw.jinbi, 1);
		
		mCalendar = Calendar.getInstance();
		RelativeLayout finishZiliaoRl = (RelativeLayout) findViewById(R.id.finish_ziliao_ll);
		// Tapping the background layout hides the soft keyboard.
		finishZiliaoRl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				collapseSoftInputMethod();
			}
		});


		mInputNameEt = (EditText) findViewById(R.id.owner_name_et);
		
		mBirthdayTv = (TextView) findViewById(R.id.owner_birthday_tv);
		mBirthdayTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker opens at the last chosen birthday, or at today before any choice.
				int year = mCalendar.get(Calendar.YEAR);
				int month = mCalendar.get(Calendar.MONTH);
				int day = mCalendar.get(Calendar.DAY_OF_MONTH);

				DatePickerDialog datePickerDialog = new DatePickerDialog(
						FinishZiliaoActivity.this,
						 mDateSetListener, year, month, day);// 月份是从0开始的
				datePickerDialog.show();
			}
		});

		mCreate_StudentCard_Iv = (ImageView) findViewById(R.id.create_studentcard_iv);
		mCreate_StudentCard_Iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order and the first failing one toasts and stops: an empty name,
				// no birthday picked, the birthday check against mCalendar, then no photo.
				String nameEditText = mInputNameEt.getText().toString().trim();
				if ((nameEditText == null) || (nameEditText.length() <= 0)) {
					Toast.makeText(FinishZiliaoActivity.this, "请修改姓名",
							Toast.LENGTH_SHORT).show();
				} else if (mBirthdayTv.getText().toString().length() <= 0) {
					Toast.makeText(FinishZiliaoActivity.this, "请选择宝宝生日",
							Toast.LENGTH_SHORT).show();
				} else if((mBirthdayTv.getText().toString()).equals((mCalendar
						.get(Calendar.YEAR)) + "-"+(mCalendar.get(Calendar.MONTH) + 1) + "-"+ (mCalendar.get(Calendar.DAY_OF_MONTH) + 1))){
					Toast.makeText(FinishZiliaoActivity.this, "请正确选择宝宝的生日",
							Toast.LENGTH_SHORT).show();
				} else if (mUploadPicUri1 == null) {
					Toast.makeText(FinishZiliaoActivity.this, "请上传宝宝照片",
							Toast.LENGTH_SHORT).show();
				} else {
					// The progress dialog stays up across the token, upload and profile requests;
					// each failure path dismisses it, and so does the final server reply.
					mProgressDialog = ProgressDialog.show(FinishZiliaoActivity.this, null, "正在发布图片中...");
					getQiniuTokenFromServer();
				}
			}
		});

		mUploadPic1Iv = (ImageView) findViewById(R.id.upload_pic1_iv);
		mUploadPic1Iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The only photo slot here is 1, and handleCrop stores the result only for that
				// slot.
				mUploadPicType = 1;
				handleUploadAvatarBtn();
			}
		});
	}



	/**
	 * 收起软件盘
	 */
	private void collapseSoftInputMethod() {
		Log.e(TAG, "kbg, collapseSoftInputMethod");
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// hideSoftInputFromWindow needs a window token, which comes from the focused view, so
		// nothing is done when no view has focus.
		if((imm != null) && (getCurrentFocus() != null)) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * True only when external storage is in the MEDIA_MOUNTED state.
	 */
	private boolean ExistSDCard() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 设置生日dialog
	 * 
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			// 添加容错处理
				Calendar nowTime= Calendar.getInstance();
				int nowYear = nowTime.get(Calendar.YEAR);
				int nowMonth = nowTime.get(Calendar.MONTH) + 1;
				int nowDate = nowTime.get(Calendar.DAY_OF_MONTH);
				// A date after today is reported with a toast but still accepted after the
				// clamping below.
				if (year > nowYear
						|| (year == nowYear && monthOfYear + 1 > nowMonth)
						|| (year == nowYear && monthOfYear + 1 == nowMonth && dayOfMonth > nowDate)) {
					Toast.makeText(FinishZiliaoActivity.this, "请输入正确的出生日期", Toast.LENGTH_SHORT)
							.show();
			}
				// Clamps year, then month, then day to today. For example, in the current month
				// with today being day 10, picking day 20 stores day 10; picking a later month of
				// this year first moves the month back to the current one.
				year = year > nowYear ? nowYear : year;
				if (year == nowYear && monthOfYear + 1 > nowMonth) {
					monthOfYear = nowMonth - 1;
				}
				dayOfMonth = ((year == nowYear && monthOfYear + 1 == nowMonth && dayOfMonth > nowDate) ? nowDate : dayOfMonth);

				mCalendar.set(Calendar.YEAR,year);
				mCalendar.set(Calendar.MONTH,monthOfYear);
				mCalendar.set(Calendar.DAY_OF_MONTH,dayOfMonth);
	
			
			// The shown text is year-month-day without zero padding, with the month shifted to
			// 1-based, so the ninth day of month 3 shows as "y-3-9".
			date = (mCalendar.get(Calendar.YEAR)) + "-"
					+ (mCalendar.get(Calendar.MONTH) + 1) + "-"
					+ (mCalendar.get(Calendar.DAY_OF_MONTH));

			mBirthdayTv.setText(date);
			// The text colour changes to black once a date is chosen.
			mBirthdayTv.setTextColor(Color.BLACK);
		}
	};
	private String date; // 生日

	/**
	 * Request codes that tell onActivityResult whether the result came from the album picker or
	 * the camera.
	 */
	private final int FLAG_IMAGE_PICK = 170;
	private final int FLAG_IMAGE_CAPTURE = 187;

	/**
	 * Set before the chooser opens so handleCrop knows which slot the cropped image belongs to.
	 */
	private int mUploadPicType;
	/**
	 * Null until a crop succeeds; the create button refuses to submit while it is null.
	 */
	private Uri mUploadPicUri1;
	private void handleUploadAvatarBtn() {
		String[] items = { "从相册选择", "拍照上传" };
		AlertDialog changePictureDialog = new AlertDialog.Builder(this)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 opens the album through ACTION_PICK for images; any other item
						// opens the camera.
						if (which == 0) {
							Intent intent = new Intent(
									Intent.ACTION_PICK,
									null);
							intent.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
							startActivityForResult(intent, FLAG_IMAGE_PICK);
						} else {
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// The camera is asked to write to the fixed file head_temp.jpg only
							// when storage is mounted; onActivityResult reads that same path back.
							if (ExistSDCard()) {

								File file = new File(Constants.SaveAppFilePath
										+ "head_temp.jpg");
								Uri uri = Uri.fromFile(file);
								intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

							}
							startActivityForResult(intent, FLAG_IMAGE_CAPTURE);
						}
					}

				}).setNegativeButton("取消", null).create();
		changePictureDialog.show();
	}
	
	private void cropImageUri(Uri uri) {
		// Crop side in pixels scales with screen width from a 720-pixel base: on a 1080-pixel-wide
		// screen, 1080 * 127 / 720 = 190 after integer division.
		int sizeImageHead=SystemUtils.getScreenWidth(this)*127/720;//截取图片的大小
		// The source Uri is kept so handleCrop can fall back to it when the crop result has no
		// output Uri.
		mCropUri = uri;
		long millonSecond =System.currentTimeMillis();
		// The current time in milliseconds makes each cropped file name in the cache directory
		// distinct.
		Uri outputUri = Uri.fromFile(new File(getCacheDir(), "cropped"+millonSecond));
		new Crop(uri).output(outputUri).asSquare().withMaxSize(sizeImageHead, sizeImageHead).start(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);

		// A camera result ignores the returned Intent and reads the file written through
		// EXTRA_OUTPUT, so it also needs storage to be mounted.
		if ((requestCode == FLAG_IMAGE_CAPTURE) && (resultCode == RESULT_OK)) {
			if (ExistSDCard()) {
				File file = new File(Constants.SaveAppFilePath
						+ "head_temp.jpg");
				Uri uri = Uri.fromFile(file);
				
				cropImageUri(uri);
			} else {
				Toast.makeText(FinishZiliaoActivity.this,
						"未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
			}
		}
		
		// Album results are not checked for RESULT_OK; a cancelled pick arrives with null data and
		// is skipped by the null check.
		if (requestCode == FLAG_IMAGE_PICK) {
			Log.e(TAG, "kbg, onActivityResult, from album");
			if (data != null) {
				cropImageUri(data.getData());
			}
		}
		
		// Crop results are passed to handleCrop whatever their result code.
		if (requestCode == Crop.REQUEST_CROP) {
			handleCrop(resultCode, data);
		}
	}
	private Uri mCropUri;

	private void handleCrop(int resultCode, Intent result) {
		// A cancelled crop leaves the previous photo and preview unchanged.
		if ((resultCode == RESULT_OK)) {
			Uri picUri = Crop.getOutput(result);
			if (picUri == null) {
				picUri = mCropUri;
			}

			if (mUploadPicType == 1) {
				mUploadPicUri1 = picUri;
				mUploadPic1Iv.setImageURI(picUri);
			}
		} else if (resultCode == Crop.RESULT_ERROR) {
			// Crop errors show the exception message carried in the result Intent.
			Toast.makeText(this, Crop.getError(result).getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

	private String mQiniuToken = "";
	private void getQiniuTokenFromServer() {
		Log.i(TAG, "kbg, getQiniuTokenFromServer");
		try {
			JSONObject jsonObject = new JSONObject();
			// Token requests send type 1 inside a JSON string in the requestData form field; the
			// profile request uses the same wrapping.
			jsonObject.put("type", 1);
			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(Constants.TimeOutMillis);
			client.post(Constants.URL + "appInit/uploadToken", params,
					new JsonHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable,
								JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							Log.i(TAG, "kbg, onFailure");
							Toast.makeText(
									FinishZiliaoActivity.this,
									"你的网络不给力噢",
									Toast.LENGTH_SHORT).show();
							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
							}
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							// Result 100 means success; then the token is stored on the shared
							// authorizer before the upload starts, because IO.putFile reads it
							// from there. Any other result only dismisses the progress dialog,
							// without a message.
							if (response.optInt("result") == 100) {
								mQiniuToken = response.optString("uploadToken");
								mQiniuAuth.setUploadToken(mQiniuToken);

								uploadPic1ToQiniu();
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
	 * Blocks a second upload while one is running; both upload callbacks reset it.
	 */
	volatile boolean uploading = false;
	private String mUploadPic1Key ;
	private void uploadPic1ToQiniu() {
		if (!uploading) {
			uploading = true;
			PutExtra extra = new PutExtra();

			Date dtNow = new Date(System.currentTimeMillis());
			SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");

			// The object key is the user id, "_b_", a 12-digit yyMMddHHmmss timestamp and ".jpg",
			// so keys for the same user differ by the second of upload.
			String picName = SharedPrefer.getUserId() + "_b_" + format.format(dtNow) + ".jpg";
			IO.putFile(this, mQiniuAuth, picName, mUploadPicUri1,
					extra, new CallBack() {
						@Override
						public void onProcess(long current, long total) {
						}

						@Override
						public void onSuccess(UploadCallRet ret) {
							uploading = false;
							String key = ret.getKey();
							// The key returned by storage, not the local Uri, is what
							// finishZiliaoToServer sends as photoUri.
							mUploadPic1Key = key;
							finishZiliaoToServer();
						}

						@Override
						public void onFailure(CallRet ret) {
							Log.e(TAG, "kbg, onFailure:" + ret.getResponse());
							Toast.makeText(
									FinishZiliaoActivity.this,
									"你的网络不给力噢",
									Toast.LENGTH_SHORT).show();
							uploading = false;
							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
							}
						}
					});
		}
	}
	private void finishZiliaoToServer() {
		Log.i(TAG, "kbg, finishZiliaoToServer");
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", SharedPrefer.getUserId());
			jsonObject.put("name", mInputNameEt.getText().toString().trim());
			jsonObject.put("photoUri", mUploadPic1Key);

			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			Calendar now = Calendar.getInstance();
			    // A birthday later than now is sent as today's date; otherwise mCalendar is sent,
			    // formatted zero-padded as yyyy-MM-dd, unlike the on-screen text.
			    if (mCalendar.getTime().after(now.getTime())) {
			    	String date=df.format(now.getTime());
			        jsonObject.put("dateStr", date);
			    } else {
			    	String date=df.format(mCalendar.getTime());
			    	jsonObject.put("dateStr", date);
			    }
			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());

			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(Constants.TimeOutMillis);
			client.post(Constants.URL + "appUser/addBabyInfo", params,
					new JsonHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable,
								JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							Log.i(TAG, "kbg, onFailure");
							Toast.makeText(
									FinishZiliaoActivity.this,
									"你的网络不给力噢",
									Toast.LENGTH_SHORT).show();
							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
							}
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							// The progress dialog is dismissed before the result code is read, so
							// every reply closes it.
							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
							}
							if (response.optInt("result") == 100) {
								SharedPrefer.saveUserName(mInputNameEt.getText()
										.toString().trim());
								// Stores the literal "1", not the chosen date.
								SharedPrefer.saveUserBirthday("1");

								String ageMsg = response.optString("babyAge");
								String classMsg = response.optString("className");

								Message msg = Message.obtain();
								msg.what = 0;

								Bundle bundle = new Bundle();
								bundle.putString("age",ageMsg);
								bundle.putString("classes",classMsg);
								msg.obj = bundle;

								// The age and class name from the reply reach the success dialog
								// through mHandler as what 0.
								mHandler.sendMessage(msg);

							} else if (response.optInt("result") == 103) {
								String errMsg = response.optString("errorMessage");
								Toast.makeText(FinishZiliaoActivity.this, errMsg,
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// No view is given the activity itself as its click listener; every view in this class
		// uses its own anonymous listener, so this switch has no cases.
		switch(v.getId()) {
		}
	}
	
	@Override
	public void onBackPressed() {
		
		Log.e(TAG, "kbg, onBackPressed");
	}
}
