/*
 * Builds a photo post from a title, body text, two to four cropped photos each with its own
 * caption, and a location, then submits it. Each photo comes from the gallery or camera, goes
 * through a square crop, and is then stored twice: as an UploadPicEntity in mUploadPicList and as
 * a row view in mMultiUploadPicLL. Adding and deleting touch both together, so row i and list
 * entry i describe the same picture. Sending runs a fixed chain of asynchronous steps: confirm
 * dialog, upload-token request, uploads of pictures 1 to 4 in turn (each storing its returned
 * key), and finally a JSON post that pairs each row's caption with its key.
 */
package com.ixrerix.quan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.ixrerix.YuErApplication;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the back, send, gallery, camera and location views, and
 * dispatches on the view id in onClick.
 */
public class FaBaoLiaoActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "FaBaoLiaoActivity";

	private EditText mTitleEt;
	private TextView mLeftContentSizeTv;
	private EditText mContentEt;
	private LinearLayout mMultiUploadPicLL;

	/**
	 * Request codes that onActivityResult uses to tell the results apart; Crop.REQUEST_CROP is a
	 * fourth code handled there, so these values must stay distinct from it.
	 */
	private final int FLAG_IMAGE_PICK = 0xAA;
	private final int FLAG_IMAGE_CAPTURE = 0xBB;
	private final int FLAG_BAOLIAO_LOCATION = 0xCC;

	/**
	 * Order matters: index 0 to 3 decides which uploadPicNToQiniu method uploads an entry and
	 * which mUploadPicNKey slot receives its key.
	 */
	private List<UploadPicEntity> mUploadPicList = new ArrayList<UploadPicEntity>();
	private ProgressDialog mProgressDialog;

	/**
	 * Main-thread handler whose message 0 scrolls the page to the top of the picture container;
	 * handleCrop sends it with a 100 ms delay, so the scroll runs after the new row has been
	 * added.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ScrollView mScrollView = (ScrollView) findViewById(R.id.scrollview);
				mScrollView.scrollTo(0, (int) mMultiUploadPicLL.getY());
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fa_baoliao);

		// The location starts from the stored values and is replaced if the location picker
		// returns a result.
		mLatitude = SharedPrefer.getLatitude();
		mLongitude = SharedPrefer.getLongitude();
		mAddress = SharedPrefer.getCity();

		initFaBaoLiaoView();

		// The sample is played later with play(1, ...) in sendBaoLiaoToServer, which relies on the
		// id that load assigns, since the returned id is not stored.
		mJinBiSoundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		mJinBiSoundPool.load(YuErApplication.getContext(), R.raw.jinbi, 1);
	}

	/**
	 * actionBar view初始化
	 */
	private void initFaBaoLiaoView() {
		ImageView backIv = (ImageView) findViewById(R.id.back_iv);
		backIv.setOnClickListener(this);

		mMultiUploadPicLL = (LinearLayout) findViewById(R.id.multi_upload_pic_ll);

		Button sendBaoLiaoBt = (Button) findViewById(R.id.send_baoliao_bt);
		sendBaoLiaoBt.setOnClickListener(this);
		
		mLocationTv = (TextView)findViewById(R.id.location_tv);
		mLocationTv.setText(SharedPrefer.getCity());
		mLocationTv.setOnClickListener(this);

		initBaoLiaoInputView();
		
		// 爆料界面统计
		TongJi.getTongjiFromServer("5");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;

		case R.id.send_baoliao_bt:
			sendBaoLiaoDialog();
			break;

		case R.id.pick_pic_iv:
			// The cap of four counts cropped pictures in the list and matches the four upload
			// methods and four key fields; a picture still being picked or cropped is not counted
			// yet.
			if (mUploadPicList.size() >= 4) {
				Toast.makeText(this, "最多上传4张照片", Toast.LENGTH_SHORT).show();
			} else {
				Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
				pickIntent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(pickIntent, FLAG_IMAGE_PICK);
			}
			break;

		case R.id.take_photo_iv:
			if (mUploadPicList.size() >= 4) {
				Toast.makeText(this, "最多上传4张照片", Toast.LENGTH_SHORT).show();
			} else {
				Intent takePicIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// 判断存储卡是否可以用，可用进行存储
				if (ExistSDCard()) {
					File tempFile = new File(
							Constants.SaveAppFilePath + "temp.jpg");
					Uri uri = Uri.fromFile(tempFile);
					takePicIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				}
				startActivityForResult(takePicIntent, FLAG_IMAGE_CAPTURE);
			}
			
			break;
			
		// The picker activity is expected to return address, latitude and longitude string extras,
		// which onActivityResult reads.
		case R.id.location_tv:
			Log.e(TAG, "kbg, click location");
			Intent locIntent = new Intent();
			locIntent.setClass(this, FaBaoLiaoLocListActivity.class);
			startActivityForResult(locIntent, FLAG_BAOLIAO_LOCATION);
			break;

		default:
			break;
		}
	}

	/**
	 * 判断存储卡是否可用
	 */
	private boolean ExistSDCard() {
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 获取拍照
		if (requestCode == FLAG_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
			// 判断存储卡是否可以用，可用进行存储
			if (ExistSDCard()) {
				File temp = new File(Constants.SaveAppFilePath + "temp.jpg");
				cropImageUri(Uri.fromFile(temp));
			} else {
				Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT)
						.show();
			}
		}

		// 从相册获取照片
		if (requestCode == FLAG_IMAGE_PICK) {
			Log.e(TAG, "kbg, onActivityResult, from album");
			if (data != null) {
				cropImageUri(data.getData());
			}
		}

		// Crop results from both sources end up here; handleCrop checks the result code itself.
		if (requestCode == Crop.REQUEST_CROP) {
			handleCrop(resultCode, data);
		}

		// 爆料获取地理位置
		if (requestCode == FLAG_BAOLIAO_LOCATION) {
			Log.e(TAG, "kbg, onActivityResult, from baoliao location");
			if (data != null) {
				mAddress = data.getStringExtra("address");
				mLatitude = data.getStringExtra("latitude");
				mLongitude = data.getStringExtra("longitude");

				Log.e(TAG, "kbg, onActivityResult, mAddress:" + mAddress);
				Log.e(TAG, "kbg, onActivityResult, mLatitude:" + mLatitude);
				Log.e(TAG, "kbg, onActivityResult, mLongitude:" + mLongitude);
				
				mLocationTv.setText(mAddress);
			}
		}
	}

	/**
	 * The output goes to the cache directory as "cropped" followed by twelve time digits, so crops
	 * made in different seconds get separate files, and asSquare forces a square crop.
	 */
	private void cropImageUri(Uri uri) {
		Uri outputUri = Uri.fromFile(new File(getCacheDir(), "cropped"
				+ getTimeString()));
		new Crop(uri).output(outputUri).asSquare().start(FaBaoLiaoActivity.this);
	}

	/**
	 * On success the entity gets an empty description and the cropped output uri, then its row is
	 * appended and a delayed scroll is queued; a cancelled crop (neither OK nor error) changes
	 * nothing.
	 */
	private void handleCrop(int resultCode, Intent result) {
		if (resultCode == RESULT_OK) {
			UploadPicEntity entity = new UploadPicEntity();
			entity.description = "";
			entity.uri = Crop.getOutput(result);

			mUploadPicList.add(entity);
			updateUploadPicView(entity);
			mHandler.sendEmptyMessageDelayed(0, 100);
		} else if (resultCode == Crop.RESULT_ERROR) {
			Toast.makeText(this, Crop.getError(result).getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Each row holds the image, a delete control and the caption field input_miaoshu_et, which the
	 * send checks and sendBaoLiaoToServer read by child index; rows are appended in list order.
	 */
	private void updateUploadPicView(final UploadPicEntity entity) {
		final RelativeLayout rl = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.baoliao_upload_pic_item, null);
		ImageView baoliaoPicIv = (ImageView) rl.findViewById(R.id.upload_pic_iv);
		baoliaoPicIv.setImageURI(entity.uri);

		TextView deleteItemIv = (TextView) rl.findViewById(R.id.delete_tv);
		deleteItemIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e(TAG, "kbg, xxx, id:" + v.getId());
				deleteAlbumDialog(rl, entity);
			}
		});

		mMultiUploadPicLL.addView(rl);
	}

	/**
	 * Removing the row and the entity together keeps the list and the layout aligned, and the
	 * pictures after it move down one index, so their upload slot changes too.
	 */
	private void deleteAlbumDialog(final RelativeLayout rl, final UploadPicEntity entity) {
		AlertDialog deleteAlertDialog = new AlertDialog.Builder(this)
				.setMessage("是否删除照片？")
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
							}
						})
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								mMultiUploadPicLL.removeView(rl);
								mUploadPicList.remove(entity);
							}
						}).create();
		deleteAlertDialog.show();
	}

	/**
	 * 作用：(发布爆料输入界面初始化)
	 * 参数说明：
	 * 返回值：无
	 */
	private void initBaoLiaoInputView() {
		mTitleEt = (EditText)findViewById(R.id.input_biaoti_et);
		mLeftContentSizeTv = (TextView) findViewById(R.id.left_content_text_size_tv);
		mContentEt = (EditText) findViewById(R.id.input_content_et);
		mContentEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Shows the current length against 800, e.g. "12/800" after twelve characters; the
				// counter only displays the length and does not limit it.
				mLeftContentSizeTv.setText(String.valueOf(mContentEt.length())
						+ "/800");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) { 
			}
		});

		// 选择手机图片按钮
		ImageView pickImageIv = (ImageView) findViewById(R.id.pick_pic_iv);
		pickImageIv.setOnClickListener(this);

		// 拍照按钮
		ImageView takePhotoIv = (ImageView) findViewById(R.id.take_photo_iv);
		takePhotoIv.setOnClickListener(this);
	}

	/**
	 * 作用：( 发布爆料的dialog)
	 * 参数说明：
	 * 返回值：无
	 */
	private void sendBaoLiaoDialog() {
		Log.e(TAG, "kbg, sendBaoLiaoDialog");
		// The checks run in order (title of at least 5 characters, content of at least 10, at
		// least two picture rows, a caption on each row) and the first one that fails shows its
		// toast and stops. For example, a 4-character title is reported even if every other field
		// is empty.
		if (mTitleEt.getText().toString().length() < 5) {
			Toast.makeText(this, "标题至少填写5个字", Toast.LENGTH_SHORT).show();
		} else if (mContentEt.getText().toString().length() < 10) {
			Toast.makeText(this, "内容至少填写10个字", Toast.LENGTH_SHORT).show();
		} else {
			// 检测图片多图片上传 
			int size = mMultiUploadPicLL.getChildCount();
			if (size < 2) {
				Toast.makeText(this, "至少上传两张图片", Toast.LENGTH_SHORT).show();
			} else {
				for (int i = 0; i < size; i++) {
					View itemView = mMultiUploadPicLL.getChildAt(i);
					EditText et = (EditText) itemView.findViewById(R.id.input_miaoshu_et);
					if (et.getText().toString().length() > 0) {
						// do nothing 
					} else {
						Toast.makeText(this, "图片描述不能为空", Toast.LENGTH_SHORT).show();
						return;
					}
				}
			
				AlertDialog sendBaoliaoAlertDialog = new AlertDialog.Builder(
						this)
						.setMessage("是否发布照片？")
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface arg0,
											int arg1) {
									}
								})
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface arg0,
											int arg1) {
										// After the two-row check above, the list holds at least
										// two entries here, so this branch starts the token
										// request.
										if (mUploadPicList.size() >= 1) {
											getQiniuTokenFromServer();
										} else {
											sendBaoLiaoToServer();
										}
										
										// The dialog is assigned right after the request starts,
										// and the later callbacks of the chain dismiss it when it
										// ends in success or failure.
										mProgressDialog = ProgressDialog.show(
												FaBaoLiaoActivity.this, null,
												"正在发布照片中...");
									}
								}).create();
				sendBaoliaoAlertDialog.show();
			}
		}
	}

	/**
	 * 作用：(获取七牛上传token)
	 * 参数说明：
	 * 返回值：无
	 */
	private void getQiniuTokenFromServer() {
		Log.i(TAG, "kbg, getQiniuTokenFromServer");
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("type", 1);
			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(Constants.TimeOutMillis);
			client.post(Constants.URL + "appInit/uploadToken",
					params, new JsonHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);

							Log.i(TAG, "kbg, onFailure");
							mProgressDialog.dismiss();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);

							if (response.optInt("result") == 100) {
								mQiniuToken = response
										.optString("uploadToken");
								mQiniuAuth.setUploadToken(mQiniuToken);

								if (mUploadPicList.size() >= 1) {
									uploadPic1ToQiniu();
								} else {
									sendBaoLiaoToServer();
								}
							} else {
								mProgressDialog.dismiss();
								Toast.makeText(FaBaoLiaoActivity.this, response.optString("errorMessage", "服务器错误"), Toast.LENGTH_SHORT).show();
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Static, so every instance of this activity shares one authorizer, and each token response
	 * overwrites its token.
	 */
	public static Authorizer mQiniuAuth = new Authorizer();
	private String mQiniuToken = "";
	/**
	 * Set before each putFile and cleared in both of its callbacks; an upload method called while
	 * it is set returns without doing anything.
	 */
	volatile boolean uploading = false;

	/**
	 * 作用：(上传照片至七牛)
	 * 参数说明：
	 * 返回值：无
	 */
	private void uploadPic1ToQiniu() {
		Log.e(TAG, "kbg, uploadPic1ToQiniu");
		if (!uploading) {
			uploading = true;
			PutExtra extra = new PutExtra();
			Uri uri = mUploadPicList.get(0).uri;
			String name = SharedPrefer.getUserId() + "_s_1_" + getTimeString() + ".jpg";
			IO.putFile(this, mQiniuAuth, name, uri, extra, new CallBack() {
				@Override
				public void onProcess(long current, long total) {
				}

				@Override
				public void onSuccess(UploadCallRet ret) {
					// The flag is cleared before the next upload is called, so that method's guard
					// lets it run.
					uploading = false;
					String key = ret.getKey();
					mUploadPic1Key = key;
					if (mUploadPicList.size() >= 2) {
						uploadPic2ToQiniu();
					} else {
						sendBaoLiaoToServer();
					}
				}

				@Override
				public void onFailure(CallRet ret) {
					uploading = false;
					mProgressDialog.dismiss();
				}
			});
		}
	}

	/**
	 * Same step for list entry 1 with "_s_2_" in the name and key slot 2; it goes on to picture 3
	 * only when the list has at least three entries.
	 */
	private void uploadPic2ToQiniu() {
		Log.e(TAG, "kbg, uploadPic2ToQiniu");
		if (!uploading) {
			uploading = true;
			PutExtra extra = new PutExtra();
			Uri uri = mUploadPicList.get(1).uri;
			String name = SharedPrefer.getUserId() + "_s_2_" + getTimeString() + ".jpg";
			IO.putFile(this, mQiniuAuth, name, uri, extra, new CallBack() {
				@Override
				public void onProcess(long current, long total) {
				}

				@Override
				public void onSuccess(UploadCallRet ret) {
					uploading = false;
					String key = ret.getKey();
					mUploadPic2Key = key;
					if (mUploadPicList.size() >= 3) {
						uploadPic3ToQiniu();
					} else {
						sendBaoLiaoToServer();
					}
				}

				@Override
				public void onFailure(CallRet ret) {
					uploading = false;
					mProgressDialog.dismiss();
				}
			});
		}
	}

	/**
	 * Same step for list entry 2 with "_s_3_" in the name and key slot 3; it goes on to picture 4
	 * only when the list has four entries.
	 */
	private void uploadPic3ToQiniu() {
		Log.e(TAG, "kbg, uploadPic3ToQiniu");
		if (!uploading) {
			uploading = true;
			PutExtra extra = new PutExtra();
			Uri uri = mUploadPicList.get(2).uri;
			String name = SharedPrefer.getUserId() + "_s_3_" + getTimeString() + ".jpg";
			IO.putFile(this, mQiniuAuth, name, uri, extra, new CallBack() {
				@Override
				public void onProcess(long current, long total) {
				}

				@Override
				public void onSuccess(UploadCallRet ret) {
					uploading = false;
					String key = ret.getKey();
					mUploadPic3Key = key;
					if (mUploadPicList.size() >= 4) {
						uploadPic4ToQiniu();
					} else {
						sendBaoLiaoToServer();
					}
				}

				@Override
				public void onFailure(CallRet ret) {
					uploading = false;
					mProgressDialog.dismiss();
				}
			});
		}
	}

	/**
	 * Last step of the chain for list entry 3 with "_s_4_" in the name; success always goes
	 * straight to the post.
	 */
	private void uploadPic4ToQiniu() {
		Log.e(TAG, "kbg, uploadPic4ToQiniu");
		if (!uploading) {
			uploading = true;
			PutExtra extra = new PutExtra();
			Uri uri = mUploadPicList.get(3).uri;
			String name = SharedPrefer.getUserId() + "_s_4_" + getTimeString() + ".jpg";
			IO.putFile(this, mQiniuAuth, name, uri, extra, new CallBack() {
				@Override
				public void onProcess(long current, long total) {
				}

				@Override
				public void onSuccess(UploadCallRet ret) {
					uploading = false;
					String key = ret.getKey();
					mUploadPic4Key = key;
					sendBaoLiaoToServer();
				}

				@Override
				public void onFailure(CallRet ret) {
					uploading = false;
					mProgressDialog.dismiss();
				}
			});
		}
	}

	/**
	 * 作用：(从系统时间截获取)
	 * 参数说明：
	 * 返回值：无
	 */
	private String getTimeString() {
		// Formats as yyMMddHHmmss, twelve digits to the second, used in the crop file name and the
		// upload names.
		Date dtNow = new Date(System.currentTimeMillis());
		SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
		return format.format(dtNow);
	}

	/**
	 * Upload keys by picture position, filled in order by the upload chain before
	 * sendBaoLiaoToServer reads them.
	 */
	private String mUploadPic1Key;
	private String mUploadPic2Key;
	private String mUploadPic3Key;
	private String mUploadPic4Key;
	private String mAddress;
	private String mLatitude;
	private String mLongitude;
	private TextView mLocationTv;
	private SoundPool mJinBiSoundPool;
	
	/**
	 * 作用：(发布爆料统一接口)
	 * 参数说明：
	 * 返回值：无
	 */
	private void sendBaoLiaoToServer() {
		// Joins each row's caption and its key into two strings, each item followed by "<>". For
		// example, captions "a" and "b" with keys k1 and k2 give str "a<>b<>" and uri "k1<>k2<>",
		// trailing separator included.
		Log.e(TAG, "kbg, sendBaoLiaoToServer");
		String miaoshu = "";
		String photo_uri = "";

		int size = mMultiUploadPicLL.getChildCount();
		for (int i = 0; i < size; i++) {
			View itemView = mMultiUploadPicLL.getChildAt(i);
			EditText et = (EditText) itemView.findViewById(R.id.input_miaoshu_et);
			miaoshu += et.getText().toString() + "<>";
			
			// Only child indexes 0 to 3 map to a key slot, which matches the cap of four pictures.
			if (i == 0) {
				photo_uri = photo_uri + mUploadPic1Key + "<>";
			} else if (i == 1) {
				photo_uri = photo_uri + mUploadPic2Key + "<>";
			} else if (i == 2) {
				photo_uri = photo_uri + mUploadPic3Key + "<>";
			} else if (i == 3) {
				photo_uri = photo_uri + mUploadPic4Key + "<>";
			}
		}

		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", SharedPrefer.getUserId());
			jsonObject.put("title", mTitleEt.getText().toString());
			jsonObject.put("content", mContentEt.getText().toString());
			jsonObject.put("str", miaoshu);
			jsonObject.put("uri", photo_uri);
			jsonObject.put("address", mAddress);
			jsonObject.put("lat", mLatitude);
			jsonObject.put("lng", mLongitude);

			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(Constants.TimeOutMillis);
			client.post(Constants.URL + "appBabyNews/add",
					params, new JsonHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);

							Log.i(TAG, "kbg, onFailure");
							Toast.makeText(FaBaoLiaoActivity.this, "你的网络不给力噢", Toast.LENGTH_SHORT).show();
							mProgressDialog.dismiss();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							Log.i(TAG, "kbg, onSuccess, response:" + response);
							// The dialog is dismissed before the result is checked, so it closes
							// whatever code the server returns.
							mProgressDialog.dismiss();
							
							// Result 100 sets RESULT_OK with extra result=100 for the caller,
							// finishes, shows the coin toast with addCoinNum, plays the loaded
							// sample and reports a statistics event. Result 103 shows the server's
							// errorMessage. Any other result closes the dialog with no message.
							if (response.optInt("result") == 100) {
								Toast.makeText(FaBaoLiaoActivity.this, "发布照片成功", Toast.LENGTH_SHORT).show();
								
								Intent intent = new Intent();
								intent.putExtra("result", 100);
								setResult(Activity.RESULT_OK, intent);
								finish();
								SystemUtils.popGetJinbiToast(response.optInt("addCoinNum"), "妈妈获得育儿成长金币");
								
								mJinBiSoundPool.play(1, 1, 1, 0, 0, 1);
								
								// 爆料发布成功统计
								TongJi.getTongjiFromServer("9");
							} else if (response.optInt("result") == 103) {
								String errMsg = response.optString("errorMessage");
								Toast.makeText(FaBaoLiaoActivity.this, errMsg, Toast.LENGTH_SHORT).show();
							}
						}
					});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 收起软键盘
	 * 
	 */
	private void collapseSoftInputMethod() {
		// Hides the keyboard only when there is a focused view whose window token can be passed.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Pairs a cropped image uri with a description; handleCrop sets description to "", and the
	 * captions that get sent are read from the row EditTexts.
	 */
	public class UploadPicEntity {
		public String description;
		public Uri uri;
	}
}
