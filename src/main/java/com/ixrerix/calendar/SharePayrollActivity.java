/*
 * Shows a payroll summary passed in through Intent extras, then turns that screen into an image
 * and shares it as a link. The photo from the "f_image" extra is loaded into the layout with
 * Universal Image Loader. Once it has loaded, a Handler message fires 300 ms later, and the layout
 * is rendered to a JPEG and uploaded to Qiniu with the token from the "uploadToken" extra. On
 * success the uploaded key goes into a share link handed to UmengShare. The progress dialog opens
 * when loading starts and closes on load failure or when the upload ends. The uploading flag
 * blocks a second upload while one is running.
 */
package com.ixrerix.calendar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.qiniu.auth.Authorizer;
import com.qiniu.io.IO;
import com.qiniu.rs.CallBack;
import com.qiniu.rs.CallRet;
import com.qiniu.rs.PutExtra;
import com.qiniu.rs.UploadCallRet;
import com.evbeno.ixrerix.R;
import com.ixrerix.utils.Constants;
import com.ixrerix.utils.SharedPrefer;
import com.ixrerix.utils.UmengShare;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SharePayrollActivity extends Activity {

	private static final String TAG = "SharePayroll";
	private TextView tv_gold_sharepayroll;
	private TextView tv_workHabit_sharepayroll;
	private TextView tv_workNum_sharepayroll;
	private TextView tv_workTime_sharepayroll;
	private TextView tv_data_sharepayroll;
	private TextView tv_babyname_sharepayroll;
	private TextView tv_name_sharepayroll;
	private ProgressDialog mProgressDialog;
	private int mInputChaoYueNum;

	private String f_salary;
	private String f_data;
	private String f_allworktime;
	private String f_hibatnum;
	private String f_worknum;
	private ImageView image_back;
	private String f_image;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptionsDisPlayImage;
	private ImageView img_sharepayroll_takePhotos;

	/**
	 * Created on the main thread with the Activity, so it handles messages there. Only message 0
	 * starts the upload; any other what value is ignored.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				uploadFileToQiniu();
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Static, so every instance shares one Authorizer. Each onCreate replaces the token with the
	 * one from its own Intent.
	 */
	public static Authorizer mQiniuAuth = new Authorizer();
	/**
	 * Set before an upload starts and cleared in every outcome (no file, success, failure). A
	 * repeated message 0 is dropped while it is true.
	 */
	volatile boolean uploading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_payroll);

		// A missing extra is null. The string concatenations in initView then show "null", for
		// example "null元".
		f_salary = getIntent().getStringExtra("f_salary");
		f_data = getIntent().getStringExtra("f_data");
		f_allworktime = getIntent().getStringExtra("f_allworktime");
		f_worknum = getIntent().getStringExtra("f_worknum");
		f_hibatnum = getIntent().getStringExtra("f_hibatnum");
		f_image = getIntent().getStringExtra("f_image");
		if (mInputChaoYueNum == 79) {
			mInputChaoYueNum = 0;
		}

		// The token must be set before uploadFileToQiniu runs, because IO.putFile reads it from
		// this Authorizer.
		mQiniuAuth.setUploadToken(getIntent().getStringExtra("uploadToken"));

		// The loader and options must exist before initView calls displayImage. initView must run
		// before the back button's listener is set, since it assigns image_back.
		initAsyncImageLoader();
		initView();

		image_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}

	/**
	 * 异步加载图片
	 */
	private void initAsyncImageLoader() {
		mImageLoader = ImageLoader.getInstance();

		// One placeholder drawable serves for loading, an empty URI and failure. Images are cached
		// on disk only, downsampled by powers of two, and drawn with a corner radius of 0.
		mOptionsDisPlayImage = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.news_detail_default_tuya)
				.showImageForEmptyUri(R.drawable.news_detail_default_tuya)
				.showImageOnFail(R.drawable.news_detail_default_tuya).cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).displayer(new RoundedBitmapDisplayer(0)).resetViewBeforeLoading(true).build();
	}

	private void initView() {
		image_back = (ImageView) findViewById(R.id.image_back);
		tv_babyname_sharepayroll = (TextView) findViewById(R.id.tv_babyname_sharepayroll);
		tv_name_sharepayroll = (TextView) findViewById(R.id.tv_name_sharepayroll);
		tv_gold_sharepayroll = (TextView) findViewById(R.id.tv_gold_sharepayroll);
		tv_data_sharepayroll = (TextView) findViewById(R.id.tv_data_sharepayroll);
		tv_workTime_sharepayroll = (TextView) findViewById(R.id.tv_workTime_sharepayroll);
		tv_workNum_sharepayroll = (TextView) findViewById(R.id.tv_workNum_sharepayroll);
		tv_workHabit_sharepayroll = (TextView) findViewById(R.id.tv_workHabit_sharepayroll);
		img_sharepayroll_takePhotos = (ImageView) findViewById(R.id.img_sharepayroll_takePhotos);

		tv_babyname_sharepayroll.setText(SharedPrefer.getUserName());
		tv_name_sharepayroll.setText(SharedPrefer.getUserName());
		tv_gold_sharepayroll.setText(f_salary + "元");
		tv_data_sharepayroll.setText(f_data);
		tv_workTime_sharepayroll.setText("家务工时总计：" + f_allworktime);
		tv_workNum_sharepayroll.setText("家务任务完成：" + f_worknum);
		tv_workHabit_sharepayroll.setText("习惯任务完成：" + f_hibatnum);

		// Drives the share flow: loading start opens the dialog, failure closes it with a toast,
		// and completion schedules the upload. Cancellation does nothing.
		ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String arg0, View arg1) {
				// The dialog is dismissed when the image fails to load or in the upload callbacks.
				mProgressDialog = ProgressDialog.show(SharePayrollActivity.this, null, "正在分享中...");
			}

			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
				mProgressDialog.dismiss();
				Toast.makeText(SharePayrollActivity.this, "你的网络不给力噢", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
				// Message 0 reaches mHandler 300 ms later, which calls uploadFileToQiniu on the
				// main thread.
				mHandler.sendEmptyMessageDelayed(0, 300);
			}

			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
			}
		};
		mImageLoader.displayImage(f_image, img_sharepayroll_takePhotos, mOptionsDisPlayImage, imageLoadingListener);
	}

	private void uploadFileToQiniu() {
		if (!uploading) {
			uploading = true;
			PutExtra extra = new PutExtra();
			// No file is returned when writing it failed, and nothing is uploaded.
			File uploadFile = saveImage();
			if (uploadFile == null) {
				uploading = false;
				mProgressDialog.dismiss();
				Toast.makeText(SharePayrollActivity.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
				return;
			}
			Log.e("11111", mQiniuAuth + "----" + uploadFile.getName() + "----" + uploadFile + "----" + extra);

			// The local file name is used as the remote key, for example
			// "42_s_<yyMMddHHmmss>_5821.jpg". The callbacks below clear the flag and close the
			// dialog.
			IO.putFile(mQiniuAuth, uploadFile.getName(), uploadFile, extra, new CallBack() {

				@Override
				public void onSuccess(UploadCallRet ret) {
					uploading = false;
					String key = ret.getKey();
					Log.e(TAG, "kbg, upload key:" + key);
					// The link path carries the user id and the uploaded key. The original photo
					// URI is passed as the share image.
					String str = "appShare/baby?from=a&userId=" + SharedPrefer.getUserId() + "&uri=" + key;

					UmengShare.getInstance().sharePayroll(SharePayrollActivity.this, SharedPrefer.getUserName() + "同学\t" + "工资领取单", "爱家务，好习惯，孩子更出色！",
							str, f_image);

					mProgressDialog.dismiss();
				}

				@Override
				public void onProcess(long current, long total) {
				}

				@Override
				public void onFailure(CallRet ret) {
					Log.e(TAG, "kbg, onFailure:" + ret);
					uploading = false;
					mProgressDialog.dismiss();
				}
			});
		}
	}

	/**
	 * Renders the share layout into a JPEG at quality 80 and returns its File, or null when it
	 * could not be written (the stream is closed and the partial file removed).
	 */
	public File saveImage() {
		// The old cache is destroyed first, so the bitmap reflects the layout as it is now, with
		// the loaded photo.
		RelativeLayout shareRl = (RelativeLayout) findViewById(R.id.linear_share);
		shareRl.destroyDrawingCache();
		shareRl.buildDrawingCache();
		Bitmap drawingCacheBm = shareRl.getDrawingCache();
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		Log.e(TAG, "kbg, path:" + path);
		String imagePath = getFilePath();
		Log.e(TAG, "kbg, imagePath:" + imagePath);
		File file = new File(imagePath);
		try {
			// Any exception here, from creating the file through compressing it, is caught below.
			// The file is then deleted and null is returned.
			file.createNewFile();
			FileOutputStream out = new FileOutputStream(file);
			try {
				// compress returns false when it could not encode. Throwing turns that into the
				// same cleanup path as an I/O error.
				if (!drawingCacheBm.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
					throw new IOException("not written: " + file);
				}
				out.flush();
			} finally {
				// Runs even when compress fails, so the stream is closed before the catch deletes
				// the file.
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();
			return null;
		}

		return file;
	}

	// 生成分享图片的保存路径（jpg）
	private String getFilePath() {
		String filepath;
		Date dtNow = new Date(System.currentTimeMillis());// 当前时间
		SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");

		filepath = Constants.SaveAppFilePath + String.format("%s_%s_%s", SharedPrefer.getUserId() + "_s", format.format(dtNow), GetRandom())
				+ ".jpg";

		return filepath;
	}

	/**
	 * Draws from 0 to 9999 and retries while the value is under 1000, so the result is always 1000
	 * to 9999. For example, 0.0734 gives 734 and is redrawn, while 0.5821 gives 5821 and is
	 * returned.
	 */
	private int GetRandom() {
		int intRandom;
		intRandom = (int) (Math.random() * 10000);
		while (intRandom < 1000) {
			intRandom = (int) (Math.random() * 10000);
		}

		return intRandom;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every result to UmengShare, so a share flow that returns through an Activity
		// result can finish.
		UmengShare.getInstance().onActivityResult(requestCode, resultCode, data);
	}
}
