/*
 * Shows a child's study card: on creation it sets up avatar loading, binds views and click
 * handlers, then posts the user id to "appBaby/card" and fills the nickname, avatar, a summary
 * text and week, month and year figures from the JSON reply. Tapping the name opens a dialog whose
 * checked text goes to "appUser/modify" with type 1. Tapping the avatar runs gallery or camera,
 * then onActivityResult, a square crop, handleCrop, an upload-token request, a Qiniu upload, and
 * finally "appUser/modify" with type 2 and the returned key. mCropUri and mUploadPicUri carry the
 * image between these asynchronous steps, and the uploading flag stops a second upload from
 * starting while one runs.
 */
package com.ixrerix.main;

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
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.ixrerix.calendar.TaskCalendarActivity;
import com.ixrerix.utils.Constants;
import com.ixrerix.utils.SharedPrefer;
import com.ixrerix.utils.SystemUtils;
import com.ixrerix.utils.TongJi;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XueJiKaActivity extends Activity {

	private static final String TAG = "XueJiKaActivity";
	/**
	 * Static, so one authorizer is shared by every instance; getQiniuTokenFromServer sets its
	 * upload token just before uploadPicToQiniu uses it.
	 */
	public static Authorizer mQiniuAuth = new Authorizer(); // 七牛授权认证
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptionsUserHeadUrlDisPlayImage;
	private TextView mNameTv;
	private ImageView mHeadIv;
	private TextView xuejika_week_prenct_tv;
	private TextView xuejika_week_time_tv;
	private TextView xuejika_moth_prenct_tv;
	private TextView xuejika_moth_time_tv;
	private TextView xuejika_year_prenct_tv;
	private TextView xuejika_year_time_tv;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			}
		}
	};
	/**
	 * Collects the taskList entries of card responses as strings.
	 */
	private List<String> mTaskStringList = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xuejika);
		// The image loader and the view fields must be ready before the request is sent, because
		// its success callback writes to mNameTv, mHeadIv and the six figure views.
		initAsyncImageLoader();
		initXueJiKaView();
		getXueJiKaInfoFromServer();
	}
	
	

	private void initAsyncImageLoader() {
		// 加载及缓存用户头像
		mImageLoader = ImageLoader.getInstance();
		// Every state (loading, empty URL, failure) shows the same default head picture, so a
		// missing or broken avatar URL never leaves the view blank; a radius of 0 keeps square
		// corners.
		mOptionsUserHeadUrlDisPlayImage = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.user_default_head_pic)
				// sampleImageForEnptyUri（默认未加载）: 地址为空时的图片显示。
				.showImageForEmptyUri(R.drawable.user_default_head_pic)
				// sampleImageOnFail（默认空白）: 地址不可用时的图片显示
				.showImageOnFail(R.drawable.user_default_head_pic)
				// cacheInMemory（默认false），设置下载的图片是否要缓存到内存中
				.cacheInMemory(false)
				// cacheOnDisc（默认false），设置下载的图片是否要缓存到SD卡中，如果想上面这2个属性都设置为false，则每次加载都会重新下载这张图片
				.cacheOnDisk(true)
				// considerExifParams
				.considerExifParams(true)
				// 设置图片的压缩类型
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.displayer(new RoundedBitmapDisplayer(0))
				// 图片加载前是否重置imageview，默认false，true：图片加载前清除原来的图片
				.resetViewBeforeLoading(true).build();// 建立DisplayImageOption
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}

	/**
	 * Assigns the view fields and attaches the back, calendar, edit-name and avatar click
	 * handlers; the network callbacks later rely on these fields being non-null.
	 */
	private void initXueJiKaView() {
		ImageView backIv = (ImageView) findViewById(R.id.back_iv);
		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				XueJiKaActivity.this.finish();
			}
		});
		
		ImageView calendar_iv = (ImageView)findViewById(R.id.calendar_iv);
		calendar_iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(XueJiKaActivity.this, TaskCalendarActivity.class);
				XueJiKaActivity.this.startActivity(intent);
			}
		});

		// 修改昵称
		ImageView xuejika_edit_name_iv = (ImageView) findViewById(R.id.xuejika_edit_name_iv);
		xuejika_edit_name_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				modifyNameDialog();
			}
		});
		mNameTv = (TextView) findViewById(R.id.name_tv);
		// 点击头像，上传头像
		mHeadIv = (ImageView) findViewById(R.id.head_iv);
		mHeadIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleUploadAvatarBtn();
			}
		});

		xuejika_week_prenct_tv = (TextView) findViewById(R.id.xuejika_week_prenct_tv);
		xuejika_week_time_tv = (TextView) findViewById(R.id.xuejika_week_time_tv);
		xuejika_moth_prenct_tv = (TextView) findViewById(R.id.xuejika_moth_prenct_tv);
		xuejika_moth_time_tv = (TextView) findViewById(R.id.xuejika_moth_time_tv);
		xuejika_year_prenct_tv = (TextView) findViewById(R.id.xuejika_year_prenct_tv);
		xuejika_year_time_tv = (TextView) findViewById(R.id.xuejika_year_time_tv);
		
		TongJi.getTongjiFromServer("1");

	}

	// 从服务器获取学习卡页面数据
	private void getXueJiKaInfoFromServer() {
		// The user id is wrapped in a JSON object and sent as the single form field "requestData";
		// the token and modify requests use the same pattern.
		Log.i(TAG, "kbg, getXueJiKaInfoFromServer");
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", SharedPrefer.getUserId());
			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(Constants.TimeOutMillis);
			client.post(Constants.URL + "appBaby/card", params,
					new JsonHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							Log.i(TAG, "kbg, onFailure");

						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							Log.e(TAG, "response:" + response);
							// A "result" of 100 is the only value treated as success; any other
							// value leaves name, avatar and figures unchanged.
							if (response.optInt("result") == 100) {
								mTaskStringList.clear();
								StringBuilder sb = new StringBuilder();
								// The nickname is wrapped in a font tag and passed through
								// Html.fromHtml so it shows in dark green.
								sb.append("<font color='#0b4201'>");
								sb.append(response.optString("nickName"));
								sb.append("</font>");
								Spanned spanned = Html.fromHtml(sb
										.toString());
								mNameTv.setText(spanned);
								
								//刷新头像
								String headUrl = response.optString("preUserUri") + response.optString("babyUri")+ "?imageView2/1/w/204/h/204";
								// The URL joins the server prefix and the avatar key, and the
								// suffix asks the image host for a 204 by 204 version; a missing
								// key gives an empty part, so the loader shows the default picture
								// on failure.
								mImageLoader.displayImage(headUrl, mHeadIv,
										mOptionsUserHeadUrlDisPlayImage);
								
								// optString returns an empty string for absent keys, so every
								// label line is still shown, only with no value after it.
								TextView simpleInfoTv = (TextView)findViewById(R.id.simple_info_tv);
								StringBuilder simpleInfoSb = new StringBuilder();
								simpleInfoSb.append("生日：");
								simpleInfoSb.append(response.optString("birthday"));
								simpleInfoSb.append("\n");
								simpleInfoSb.append("级别：");
								simpleInfoSb.append(response.optString("className"));
								simpleInfoSb.append("\n");
								simpleInfoSb.append("校龄：");
								simpleInfoSb.append(response.optString("schoolAge"));
								simpleInfoSb.append("天");
								simpleInfoSb.append("\n");
								simpleInfoSb.append("作业已完成：");
								simpleInfoSb.append(response.optString("finishDay"));
								simpleInfoSb.append("天");
								simpleInfoSb.append("\n");
								simpleInfoSb.append("作业未完成：");
								simpleInfoSb.append(response.optString("unfinishDay"));
								simpleInfoSb.append("天");
								simpleInfoTv.setText(simpleInfoSb.toString());
								
								JSONObject countInfo = response.optJSONObject("countInfo");																
								// An absent countInfo becomes an empty object, so optInt and
								// optLong below yield 0 and the views show "0%" and zero durations
								// instead of throwing.
								if (countInfo == null) {
									countInfo = new JSONObject();
								}
															
								xuejika_week_prenct_tv.setText(countInfo.optInt("weekPercent") + "%");																	
								// Durations arrive in seconds. For weekTime 3725: hours =
								// 3725/3600 = 1, minutes = 3725/60 − 60·1 = 62 − 60 = 2, seconds =
								// 3725 % 60 = 5, shown as 1小时2分钟5秒; month and year use the same
								// arithmetic.
								long hoursWeek = countInfo.optLong("weekTime") / 3600; // 小时
								long minWeek = countInfo.optLong("weekTime") / 60
										- 60 * hoursWeek; // 分钟
								xuejika_week_time_tv.setText("家务工时" + "  " + hoursWeek + "小时"
										+ minWeek + "分钟"
										+ countInfo.optLong("weekTime") % 60
										+ "秒");

								xuejika_moth_prenct_tv.setText(countInfo.optInt("monthPercent") + "%");
								long hoursMoth = countInfo.optLong("monthTime") / 3600; // 小时
								long minMoth = countInfo.optLong("monthTime") / 60
										- 60 * hoursMoth; // 分钟
								xuejika_moth_time_tv.setText("家务工时" + "  " + hoursMoth + "小时"
										+ minMoth + "分钟"
										+ countInfo.optLong("monthTime") % 60
										+ "秒");

								xuejika_year_prenct_tv.setText(countInfo.optInt("yearPercent") + "%");
								long hoursYear = countInfo.optLong("yearTime") / 3600; // 小时
								long minYear = countInfo.optLong("yearTime") / 60
										- 60 * hoursYear; // 分钟
								xuejika_year_time_tv.setText("家务工时" + "  " + hoursYear + "小时"
										+ minYear + "分钟"
										+ countInfo.optLong("yearTime") % 60
										+ "秒");

							}

							// This runs for any successful HTTP reply, not only result 100;
							// optJSONArray gives null when taskList is absent, and optString turns
							// each element, whatever its type, into a string.
							JSONArray itemArray = response
									.optJSONArray("taskList");
							if (itemArray != null) {
								for (int i = 0; i < itemArray.length(); i++) {
									String taskId = itemArray.optString(i);																
									mTaskStringList.add(taskId);
								}
							}
							
							

						};
						
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prefills the box with the stored user name. The OK handler trims the text and accepts 1 to 4
	 * characters, e.g. "  Tom  " becomes "Tom" (3) and is sent, while an empty or 5-character
	 * entry only shows a toast; the dialog closes either way, so a rejected name must be typed
	 * again.
	 */
	private void modifyNameDialog() {
		View inputTextView = LayoutInflater.from(this).inflate(
				R.layout.input_text_dialog, null);
		final EditText name = (EditText) inputTextView
				.findViewById(R.id.input_name_et);
		name.setText(SharedPrefer.getUserName());
		AlertDialog modifyNameDialog = new AlertDialog.Builder(this)
				.setMessage("请输入要修改的宝宝姓名").setView(inputTextView)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// 如果取消，就什么都不做
					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						if (name.getText().toString().trim().length() <= 0) {
							Toast.makeText(XueJiKaActivity.this, "修改失败，昵称不能为空",
									Toast.LENGTH_SHORT).show();
						} else if (name.getText().toString().trim().length() > 4) {
							Toast.makeText(XueJiKaActivity.this,
									"修改失败，昵称最大长度为4",
									Toast.LENGTH_SHORT).show();
						} else {
							// Type 1 marks a nickname change; mNameTv changes only after the
							// server answers with result 100.
							modifyUserInfoToServerByType(1, name.getText()
									.toString().trim());
						}
					}
				}).create();
		modifyNameDialog.show();
	}

	/**
	 * True only for the read-write mounted state; read-only or removed storage returns false.
	 */
	private boolean ExistSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/**
	 * Item 0 opens the gallery; any other index opens the camera. With mounted storage the camera
	 * is told to write into head_temp.jpg, creating its parent folders first; without storage no
	 * output file is given and onActivityResult later shows a toast instead of cropping.
	 */
	private void handleUploadAvatarBtn() {
		final String[] choose = { "从相册选择", "拍照上传" };
		AlertDialog dlg2 = new AlertDialog.Builder(this).setItems(choose,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							Intent intent = new Intent(Intent.ACTION_PICK, null);
							intent.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
							startActivityForResult(intent, FLAG_IMAGE_PICK);
						} else {
							// 直接调用系统相机
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// 根据文件地址创建文件
							if (ExistSDCard()) {
								File file = new File(Constants.SaveAppFilePath
										+ "head_temp.jpg");
								Uri uri = Uri.fromFile(file);
								if (!file.exists()) {
									file.getParentFile().mkdirs();
								}
								intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
							}
							startActivityForResult(intent, FLAG_IMAGE_CAPTURE);
						}
					}
				}).setNegativeButton("取消", null).create();
		dlg2.show();
	}

	/**
	 * The crop size is screen width × 127 / 720, multiplied first so integer division keeps
	 * precision: a 1080-pixel screen gives 137160 / 720 = 190. The output name ends in the current
	 * milliseconds so each crop writes a new cache file, and mCropUri keeps the source for
	 * handleCrop's fallback.
	 */
	private void cropImageUri(Uri uri) {
		int sizeImageHead = SystemUtils.getScreenWidth(this)
				* 127 / 720;
		mCropUri = uri;
		long millonSecond = System.currentTimeMillis();
		Uri outputUri = Uri.fromFile(new File(getCacheDir(), "cropped"
				+ millonSecond));
		new Crop(uri).output(outputUri).asSquare()
				.withMaxSize(sizeImageHead, sizeImageHead).start(this);
	}

	/**
	 * Set by handleCrop and read by uploadPicToQiniu when the upload starts.
	 */
	private Uri mUploadPicUri;
	private Uri mCropUri;
	private ProgressDialog mProgressDialog;
	/**
	 * Request codes that let onActivityResult tell gallery and camera results apart; they must
	 * differ from each other and from Crop.REQUEST_CROP.
	 */
	private final int FLAG_IMAGE_PICK = 170;
	private final int FLAG_IMAGE_CAPTURE = 187;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request codes differ, so at most one of the three branches below runs for a given
		// result.
		super.onActivityResult(requestCode, resultCode, data);
		// 调用相机拍照取图片
		if (requestCode == FLAG_IMAGE_CAPTURE && resultCode == RESULT_OK) {
			// The camera result carries no URI when EXTRA_OUTPUT was used, so the same
			// head_temp.jpg path is rebuilt here and passed to the crop step.
			if (ExistSDCard()) {
				File temp = new File(Constants.SaveAppFilePath + "head_temp.jpg");
				if (!temp.exists()) {
					temp.getParentFile().mkdirs();
				}
				Uri uri = Uri.fromFile(temp);
				cropImageUri(uri);

			} else {
				Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT)
						.show();
			}
		}
		// 直接在相册里面选图片
		if (requestCode == FLAG_IMAGE_PICK) {
			Log.e(TAG, "kbg, onActivityResult, from album");
			// The gallery returns the chosen image's URI in the intent; a null intent means
			// nothing was picked and no crop starts.
			if (data != null) {
				Uri uri = data.getData(); // 得到图片的全路径
				cropImageUri(uri);
			}
		}

		if (requestCode == Crop.REQUEST_CROP) {
			handleCrop(resultCode, data);
		}
	}

	/**
	 * On success the cropped file is used, or the uncropped source from mCropUri if the cropper
	 * returned no output URI; an error shows its message, and a cancel does nothing.
	 */
	private void handleCrop(int resultCode, Intent result) {
		if (resultCode == RESULT_OK) {
			Uri uri = Crop.getOutput(result);
			if (uri == null) {
				uri = mCropUri; // 直接使用选中的原图
			}
			mUploadPicUri = uri;
			getQiniuTokenFromServer(); // 从服务器获取七牛token后，上传到七牛
		} else if (resultCode == Crop.RESULT_ERROR) {
			Toast.makeText(this, Crop.getError(result).getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

	// 从服务器获取七牛token
	private String mQiniuToken = "";

	/**
	 * Type 1 requests a token for avatar uploads. On result 100 the token is stored on the shared
	 * authorizer and the upload starts; on any other result or a network failure the progress
	 * dialog, if one exists, is dismissed.
	 */
	private void getQiniuTokenFromServer() {
		Log.i(TAG, "kbg, getQiniuTokenFromServer");
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("type", 1); // 用户编辑头像用1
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
							Toast.makeText(XueJiKaActivity.this, "你的网络不给力噢",
									Toast.LENGTH_SHORT).show();
							// 上传图片信息失败后，要关闭进度条
							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
							}
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (response.optInt("result") == 100) {
								mQiniuToken = response.optString("uploadToken");
								mQiniuAuth.setUploadToken(mQiniuToken);
								uploadPicToQiniu();
							} else {
								if (mProgressDialog != null) {
									mProgressDialog.dismiss();
								}
							}
						};
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Volatile because the upload callbacks may run on another thread; it is set before IO.putFile
	 * and cleared in both callbacks, so a call during an upload returns without doing anything.
	 */
	volatile boolean uploading = false;

	private void uploadPicToQiniu() {
		if (uploading) {
			return;
		}
		uploading = true;
		PutExtra extra = new PutExtra();
		Date dtNow = new Date(System.currentTimeMillis());
		// The name is the user id, "_b_", a 12-digit stamp from two-digit year to seconds, and
		// ".jpg"; two uploads by one user within the same second get the same name.
		SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
		String picName = SharedPrefer.getUserId() + "_b_"
				+ format.format(dtNow) + ".jpg";
		IO.putFile(this, mQiniuAuth, picName, mUploadPicUri, extra,
				new CallBack() {
					@Override
					public void onProcess(long current, long total) {
					}

					@Override
					public void onSuccess(UploadCallRet ret) {

						uploading = false;
						// The key that the upload service returns is sent to the app server as the
						// new avatar value, with type 2.
						String key = ret.getKey();
						// 把七牛返回的key作为modifyUserInfoToServerByType方法的参数，再发送给应用服务器
						modifyUserInfoToServerByType(
								2,
								key);
					}

					@Override
					public void onFailure(CallRet ret) {
						Toast.makeText(XueJiKaActivity.this, "你的网络不给力噢",
								Toast.LENGTH_SHORT).show();
						uploading = false;
						// 上传图片信息失败后，要关闭进度条
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
					}
				});

	}

	// 修改昵称等相关信息
	private void modifyUserInfoToServerByType(final int type,
			final String value) {
		// Sends userId, type (1 for nickname, 2 for avatar key) and the value as "str". On result
		// 100, type 1 puts the plain name into mNameTv, without the green colour used when the
		// card loads, and type 2 rebuilds the avatar URL from this response's preUserUri plus the
		// key. Failures and other result codes are only logged or ignored, with no toast.
		Log.i(TAG, "kbg, modifyUserInfoToServerByType");
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", SharedPrefer.getUserId());
			jsonObject.put("type", type);
			jsonObject.put("str", value);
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
							Log.i(TAG, "kbg, onFailure");

						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (response.optInt("result") == 100) {
								if (type == 1) {
									mNameTv.setText(value);
									Toast.makeText(XueJiKaActivity.this,
											"修改昵称成功", Toast.LENGTH_SHORT)
											.show();
								} else if (type == 2) {
									// 刷新头像
									String headUrl = response.optString("preUserUri") + value+ "?imageView2/1/w/204/h/204";
									mImageLoader.displayImage(headUrl,
											mHeadIv,
											mOptionsUserHeadUrlDisPlayImage);
									Toast.makeText(XueJiKaActivity.this,
											"修改头像成功", Toast.LENGTH_SHORT)
											.show();
								}
							}
						};
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	

}
