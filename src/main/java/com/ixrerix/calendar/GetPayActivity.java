/*
 * Shows one week's chore and habit pay summary for the signed-in user, and lets the parent record
 * paying the child by attaching a photo. onCreate posts the month from the "dateTime" extra to
 * appPayroll/search with tag 1, which fills the text views and builds the week strip once; tapping
 * a week label repeats the search with tag 0, which refreshes only the fields. Tapping the photo
 * chains picking or capturing, cropping, fetching an upload token, uploading through the Qiniu
 * library, then posting to appPayroll/payroll and searching again. The fields monthAddYear and
 * babyPayNum carry the last response's week and amount into that final post.
 */
package com.ixrerix.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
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
import com.ixrerix.bean.Salary;
import com.ixrerix.utils.Constants;
import com.ixrerix.utils.SharedPrefer;
import com.ixrerix.utils.SystemUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPayActivity extends Activity {
	private static final String TAG = "GetPayActivity";
	private ImageView iv_back_getPay;
	private TextView tv_name_getPay;
	private ImageView img_getPay_takePhotos;
	private ImageView btn_hostory_getPay;
	private TextView tv_data_getPay;
	private TextView tv_workTime_getPay;
	private TextView tv_workNumber_getPay;
	private TextView tv_workGetGold_getPay;
	private TextView tv_habitNumber_getPay;
	private TextView tv_HabitGetGold_getPay;
	private TextView tv_goldAll_getPay;
	private TextView tv_babyGetGoldAll_getPay;
	private TextView tv_babyName_getPay;
	private TextView tv_babyTime_getPay;
	private ImageView img_calendar_getPay;
	private DisplayImageOptions mOptionsUserGetPayImageUrlDisPlayImage;// UILdraw图片需要的
	private ImageLoader mImageLoader;// UILdraw图片需要的
	private HorizontalScrollView horizontalScrollView;
	private LinearLayout linear_layout;
	private Uri uri;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			default:
				break;
			}
		};
	};
	Calendar now = Calendar.getInstance();
	//"0"为默认 表示当前周
	public String monthAddYear = "0";
	/**
	 * Yuan amount formatted from the last successful search, for example "3.5"; it is posted as
	 * "money" and passed to the share screen.
	 */
	private String babyPayNum = "";

	boolean boodata = true;
	private String dataNY = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_pay);
		monthAddYear = getIntent().getStringExtra("dateTime");// 获取到跳转的日期

		initView();// 界面加载
		initAsyncImageLoader();// 定义UIL的属性
		// Tag 1 marks the first load, the only call that builds the week strip.
		getPayrollInfoFromServer(monthAddYear, 1);// 查询所有的工资信息 日期、周数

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
	 * @note 图片加载配置
	 */
	private void initAsyncImageLoader() {
		// The same placeholder drawable is shown while loading, for an empty URI and on failure,
		// so displayImage("") below shows the placeholder for an unpaid week.
		mImageLoader = ImageLoader.getInstance();
		// 图片加载
		mOptionsUserGetPayImageUrlDisPlayImage = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.getpayactivityputimage)
				.showImageForEmptyUri(R.drawable.getpayactivityputimage)
				.showImageOnFail(R.drawable.getpayactivityputimage)
				.cacheInMemory(false).cacheOnDisk(true)// 本地缓存
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.displayer(new RoundedBitmapDisplayer(0)).resetViewBeforeLoading(true)// 加载其他图片前先去空屏幕
				.build();// 构建完成
	}

	private void initView() {

		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);

		iv_back_getPay = (ImageView) findViewById(R.id.back_iv);
		iv_back_getPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				GetPayActivity.this.finish();
			}
		});
		tv_name_getPay = (TextView) findViewById(R.id.tv_name_getPay);
		tv_name_getPay.setText(SharedPrefer.getUserName()); // 取出用户姓名
		img_getPay_takePhotos = (ImageView) findViewById(R.id.img_getPay_takePhotos);
		btn_hostory_getPay = (ImageView) findViewById(R.id.btn_hostory_getPay);
		btn_hostory_getPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(GetPayActivity.this, HistoryActivity.class);
				GetPayActivity.this.startActivity(intent);
			}
		});
		tv_data_getPay = (TextView) findViewById(R.id.tv_data_getPay);
		tv_workTime_getPay = (TextView) findViewById(R.id.tv_workTime_getPay);
		tv_workNumber_getPay = (TextView) findViewById(R.id.tv_workNumber_getPay);
		tv_workGetGold_getPay = (TextView) findViewById(R.id.tv_workGetGold_getPay);
		tv_habitNumber_getPay = (TextView) findViewById(R.id.tv_habitNumber_getPay);
		tv_HabitGetGold_getPay = (TextView) findViewById(R.id.tv_HabitGetGold_getPay);
		tv_goldAll_getPay = (TextView) findViewById(R.id.tv_goldAll_getPay);
		tv_babyGetGoldAll_getPay = (TextView) findViewById(R.id.tv_babyGetGoldAll_getPay);
		tv_babyName_getPay = (TextView) findViewById(R.id.tv_babyName_getPay);
		tv_babyTime_getPay = (TextView) findViewById(R.id.tv_babyTime_getPay);

	};

	/**
	 * Adds one label per historyWeekList entry and shows the text after the first "-" plus "周": an
	 * entry whose second field is "23" shows "23周". An entry with no "-" makes sa[1] throw.
	 */
	public void loadScrollView(final Salary salary) {

		// The array is shared by every label's click listener, so one click can restyle all
		// labels.
		final TextView[] tvs = new TextView[salary.getHistoryWeekList().size()];

		for (int i = 0; i < salary.getHistoryWeekList().size(); i++) {
			// 实例化一个承载周数的容器
			// R.layout.item_week表示这个容器的布局文件；linear_layout表示承载容器的布局控件
			View view = LayoutInflater.from(this).inflate(R.layout.item_week, linear_layout, false);

			final TextView text_week = (TextView) view.findViewById(R.id.text_week);

			String[] sa = salary.getHistoryWeekList().get(i).split("-");

			text_week.setText(sa[1] + "周");
			// Copies the index into a final local so the anonymous listener can capture it.
			final int temp = i;
			tvs[i] = text_week;
			tvs[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tapped label gets q_1 with white text and every other label gets q_2
					// with red text. Only the tapped week is searched, with tag 0, so the strip is
					// not rebuilt.
					for (int j = 0; j < salary.getHistoryWeekList().size(); j++) {
						if (j == temp) {
							tvs[j].setBackgroundResource(R.drawable.q_1);
							tvs[j].setTextColor(Color.WHITE);
							tvs[j].setTextSize(12);

							getPayrollInfoFromServer(salary.getHistoryWeekList().get(j), 0); // 点击周查接口
						} else {
							tvs[j].setBackgroundResource(R.drawable.q_2);
							tvs[j].setTextColor(Color.RED);
							tvs[j].setTextSize(12);
						}
					}

				}

			});

			// The label that matches validWeek starts highlighted, and the scroll to it is posted
			// so that it runs after layout, when getWidth is no longer zero.
			if (salary.getValidWeek().equals(salary.getHistoryWeekList().get(i))) {
				text_week.setBackgroundResource(R.drawable.q_1);
				text_week.setTextColor(Color.WHITE);
				text_week.setTextSize(12);

				// 滚动到有效周的位置
				horizontalScrollView.post(new Runnable() {
					@Override
					public void run() {
						int w = text_week.getWidth();
						String[] sa1 = salary.getHistoryWeekList().get(0).split("-");
						int a = Integer.parseInt(sa1[1]);
						String[] sa2 = salary.getValidWeek().split("-");
						int b = Integer.parseInt(sa2[1]);
						// Scrolls by whole items counted from the first history week, taking each
						// item as its width plus 15 px. With a first week of 20, a valid week of
						// 23 and w = 100, x = (23-20+1)*(100+15) = 460.
						int x = (b - a + 1) * (w + 15);
						horizontalScrollView.scrollTo(x, 0);
					}
				});
			}
			// 为这些个容器添加数据
			linear_layout.addView(view);
		}
	}

	/**
	 * Appends the supplyWeekList entries after the history weeks, with q_3 styling and no click
	 * listener.
	 */
	public void loadScrollView2(final Salary salary) {

		for (int i = 0; i < salary.getSupplyWeekList().size(); i++) {
			// 实例化一个承载周数的容器
			// R.layout.item_week表示这个容器的布局文件；linear_layout表示承载容器的布局控件
			View view = LayoutInflater.from(this).inflate(R.layout.item_week, linear_layout, false);

			final TextView text_week = (TextView) view.findViewById(R.id.text_week);
			text_week.setBackgroundResource(R.drawable.q_3);
			text_week.setTextColor(Color.WHITE);
			text_week.setTextSize(12);
			String[] sa = salary.getSupplyWeekList().get(i).split("-");
			text_week.setText(sa[1] + "周");
			// 为这些个容器添加数据
			linear_layout.addView(view);
			text_week.setClickable(false);

		}

	}

	/**
	 * Formats epoch milliseconds as "MM月dd日" in the default time zone; the GregorianCalendar round
	 * trip gives back the same instant.
	 */
	public String parseDate(long s) {
		Date date = new Date(s);
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(date);
		SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
		String s1 = format.format(gc.getTime());
		return s1;
	}

	/**
	 * Posts requestData as {userId, month}. Tag 1 also builds the week strip, and tag 0 only
	 * refreshes the text, images and listeners.
	 */
	private void getPayrollInfoFromServer(String date, final int tag) { // 获取工资信息
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("userId", SharedPrefer.getUserId());
			jObject.put("month", date);
			RequestParams params = new RequestParams();
			params.put("requestData", jObject.toString());
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(Constants.TimeOutMillis);// 超时
			String url = Constants.URL + "appPayroll/search";
			client.post(url, params, new JsonHttpResponseHandler() {
				// 定义 返回的参数数据；
				private String habitNumString;
				private String dataTimeString;
				private String taskNumsString;
				private int allTime;
				// 工资条图片
				private String imageUrl;

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
					super.onSuccess(statusCode, headers, response);

					Log.e("GetPayActivity", "============>" + response.toString());

					// The whole response is parsed into Salary, but only its week lists and
					// validWeek are read.
					final Salary salary = JSON.parseObject("" + response, Salary.class);

					// Result 100 fills the screen and 101 shows a server error toast; any other
					// code, or a failed request, leaves the screen as it was.
					if (response.optInt("result") == 100) {

						// 默认查询有效周集合
						if (tag == 1) {
							// The container is looked up only here, before loadScrollView uses it
							// as the inflate parent and add target. Tag 0 calls skip this block,
							// so week clicks and refreshes never add labels again.
							linear_layout = (LinearLayout) findViewById(R.id.linear_layout);

							// Both branches add the history weeks, and the supply weeks are
							// appended only when there are fewer than five; for example, 3 history
							// weeks are followed by every supply week.
							if (salary.getHistoryWeekList().size() >= 5) {

								loadScrollView(salary);

							} else if (salary.getHistoryWeekList().size() < 5) {
								loadScrollView(salary);
								loadScrollView2(salary);
							}
						}

						monthAddYear = response.optString("validWeek");// 获取有效周的数据

						// 周工资时间区间
						long startTime = response.optLong("startTime");
						long endTime = response.optLong("endTime");
						tv_data_getPay.setText(parseDate(startTime) + "-" + parseDate(endTime));

						boodata = response.optJSONObject("coinNum").optString("dateTime")
								.equals(response.optString("today"));

						// workHour is treated as seconds by getAllTime.
						allTime = response.optInt("workHour");
						tv_workTime_getPay.setText("家务工时：" + getAllTime(allTime));
						taskNumsString = response.optJSONObject("mission").optInt("taskNum") + "次";
						tv_workNumber_getPay.setText("家务任务：" + taskNumsString);
						// 获取金币个数
						tv_workGetGold_getPay
								.setText("获得金币：" + response.optJSONObject("mission").optInt("coinNum") + "个");
						// 获取习惯任务次数
						habitNumString = response.optJSONObject("custom").optInt("taskNum") + "次";
						tv_habitNumber_getPay.setText("习惯任务：" + response.optJSONObject("custom").optInt("taskNum") + "次");
						// 获取金币个数
						tv_HabitGetGold_getPay
								.setText("获得金币：" + response.optJSONObject("custom").optInt("coinNum") + "个");
						// 获取金币奖励总计
						tv_goldAll_getPay.setText("金币奖励总计：" + response.optJSONObject("coinNum").optInt("coinNum") + "个");
						// 10个金币=1元 换算后人民币 自增类型Float；
						float babyGetGoldNum = (float) response.optJSONObject("coinNum").optInt("coinNum") / 10;

						// The "0.0" pattern keeps one decimal: 35 coins gives 3.5f and "3.5", and
						// 7 coins gives "0.7".
						DecimalFormat decimalFormat = new DecimalFormat("0.0");
						babyPayNum = decimalFormat.format(babyGetGoldNum);
						// 妈妈向孩子奖励工资总计

						tv_babyGetGoldAll_getPay.setText("妈妈向孩子奖励工资总计：" + babyPayNum + "元");

						// 妈妈传图片
						img_getPay_takePhotos.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// 判断是否完成所有的作业
								if (response.optInt("isAllFinish") == 0
										&& response.optString("today").equals(response.optString("validWeek"))) {
									Toast.makeText(getApplicationContext(), "各位妈妈！完成本周所有作业后才能给孩子发工资噢！", Toast.LENGTH_SHORT).show();
								} else {
									ImageUpLoadBtn();
								}

							}
						});

						// 宝宝姓名
						tv_babyName_getPay.setText(SharedPrefer.getUserName());
						// 如果已发放工资 显示图片和时间
						if (!response.optString("userPayroll").equals("")
								&& response.optJSONObject("userPayroll").optBoolean("ifGrant")) {
							// The image URL is the response's preUserUri, then the stored imgUri,
							// then a fixed query suffix; it is kept in imageUrl for the share
							// screen.
							imageUrl = response.optString("preUserUri")
									+ response.optJSONObject("userPayroll").optString("imgUri") // 图片拼接
									+ "?imageView2/1/w/194/h/194";
							mImageLoader.displayImage(imageUrl, img_getPay_takePhotos, mOptionsUserGetPayImageUrlDisPlayImage);
							dataTimeString = response.optJSONObject("userPayroll").optString("createTime");// 创建时间
							tv_babyTime_getPay.setText(response.optJSONObject("userPayroll").optString("createTime"));
						} else {
							// 能传图片
							tv_babyTime_getPay.setText("工资未发放");
							tv_babyTime_getPay.setTextColor(Color.RED);
							// An empty URI with resetViewBeforeLoading clears any earlier photo
							// and shows the placeholder.
							mImageLoader.displayImage("", img_getPay_takePhotos, mOptionsUserGetPayImageUrlDisPlayImage);

						}

						// 图片 跳转分享界面
						img_calendar_getPay = (ImageView) findViewById(R.id.img_calendar_getPay);
						// Sharing opens SharePayrollActivity only for a paid week and forwards the
						// values cached from this response; otherwise both paths show the same
						// toast.
						img_calendar_getPay.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {

								if (!response.optString("userPayroll").equals("")) {
									if (response.optJSONObject("userPayroll").optBoolean("ifGrant")) {
										// 不能传图片

										Intent intent = new Intent(GetPayActivity.this, SharePayrollActivity.class);
										// 传值
										intent.putExtra("f_salary", babyPayNum);
										intent.putExtra("f_data", dataTimeString); // 妈妈奖励时间
										intent.putExtra("f_allworktime", getAllTime(allTime)); // 家务工时
										intent.putExtra("f_worknum", taskNumsString); // 家务任务次数
										intent.putExtra("f_hibatnum", habitNumString); // 习惯任务次数
										intent.putExtra("f_image", imageUrl);
										intent.putExtra("uploadToken", response.optString("uploadToken"));
										GetPayActivity.this.startActivity(intent);
									} else {
										Toast.makeText(getApplicationContext(), "您好！给孩子发完本周工资才能分享耶！", Toast.LENGTH_SHORT)
										.show();
									}
								} else {
									Toast.makeText(getApplicationContext(), "您好！给孩子发完本周工资才能分享耶！", Toast.LENGTH_SHORT).show();
								}
							}
						});

					} else if (response.optInt("result") == 101) {
						Toast.makeText(GetPayActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @param second
	 *            秒，最大只能是99小时
	 */
	private String getAllTime(int second) {
		String retStr;

		if (second <= 0) {
			retStr = "0小时0分0秒";
		} else if (second / 60 < 60) { // 如果小于60分钟
			retStr = "0小时" + unitFormat(second / 60) + "分" + unitFormat(second % 60) + "秒";
		} else { // 如果大于60分钟
			if (second / 3600 > 99) { // 如果大于99小时
				retStr = "99小时59分59秒";
			} else {
				retStr = unitFormat(second / 3600) + "小时" + unitFormat((second / 60) % 60) + "分"
						+ unitFormat((second - ((second / 3600) * 3600) - (((second / 60) % 60) * 60))) + "秒";
			}
		}
		return retStr;
	}

	/**
	 * Zero-pads 0 to 9 to two digits and leaves other values unchanged: 5 gives "05", 42 gives
	 * "42" and -3 gives "-3".
	 */
	public static String unitFormat(int i) {
		String retStr = null;
		if (i >= 0 && i < 10)
			retStr = "0" + Integer.toString(i);
		else
			retStr = "" + i;
		return retStr;
	}

	/**
	 * True only when the external storage state equals MEDIA_MOUNTED.
	 */
	private boolean ExistSDCard() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Item 0 opens the gallery with FLAG_IMAGE_PICK. Item 1 opens the camera and, when storage is
	 * mounted, directs its output to the fixed payroll_temp.jpg that onActivityResult reads back.
	 */
	private void ImageUpLoadBtn() {
		final String[] choose = new String[] { "从相册选择", "拍照上传" };

		AlertDialog uploadDialog = new AlertDialog.Builder(GetPayActivity.this)
		.setItems(choose, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int i) {
				if (i == 0) {
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

					startActivityForResult(intent, FLAG_IMAGE_PICK);
				} else {
					// 调用相机
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					if (ExistSDCard()) {
						File file = new File(Constants.SaveAppFilePath + "payroll_temp.jpg");

						if (!file.exists()) {
							// Creates the parent directories so the camera can write the file
							// there.
							file.getParentFile().mkdirs();
						}
						Uri imageUri = Uri.fromFile(file);
						// 指定图片输出地址
						intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					}
					startActivityForResult(intent, FLAG_IMAGE_CAPTURE);
				}
			}
		}).setNegativeButton("取消", null).create();
		uploadDialog.show();
	}

	/**
	 * mCropUri holds the crop source and is the fallback when Crop returns no output;
	 * mUploadPicUri is the file that uploadPicToQiniu sends.
	 */
	private Uri mCropUri;
	private Uri mUploadPicUri;

	private String mQiniuToken;
	/**
	 * Static, so every instance shares one authorizer; each new token is set on it just before the
	 * upload.
	 */
	public static Authorizer mQiniuAuth = new Authorizer();
	boolean isUpdateImage;

	/**
	 * 裁剪图片
	 *
	 * @param uri
	 */
	private void cropImageUri(Uri uri) {
		// Scales the crop's maximum side by screen width / 720 * 127: a 720 px screen gives 127
		// and a 1080 px screen gives 190.
		int sizeImageHead = SystemUtils.getScreenWidth(this) * 127 / 720; // 大头贴尺寸
		mCropUri = uri;
		long millonSecond = System.currentTimeMillis();
		// The current-millisecond suffix gives each crop its own file in the cache directory.
		Uri outputUri = Uri.fromFile(new File(getCacheDir(), "cropped" + millonSecond));
		new Crop(uri).output(outputUri).asSquare().withMaxSize(sizeImageHead, sizeImageHead).start(this);
	}

	/**
	 * These codes tell gallery and camera results apart from Crop.REQUEST_CROP in
	 * onActivityResult.
	 */
	private final int FLAG_IMAGE_PICK = 0xaa;
	private final int FLAG_IMAGE_CAPTURE = 0xbb;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The camera result is handled only on RESULT_OK and reads the fixed temp file, not the
		// returned intent; the gallery result is cropped whenever data is non-null.
		if (requestCode == FLAG_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
			if (ExistSDCard()) {
				File temp = new File(Constants.SaveAppFilePath + "payroll_temp.jpg");
				if (!temp.exists()) {
					temp.getParentFile().mkdirs();
				}
				cropImageUri(Uri.fromFile(temp));
			} else {
				Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
			}
		}
		if (requestCode == FLAG_IMAGE_PICK) {
			Log.e(TAG, "kbg, onActivityResult, from album");
			if (data != null) {
				cropImageUri(data.getData());
			}
		}
		// Every crop result goes to handleCrop, whatever its resultCode.
		if (requestCode == Crop.REQUEST_CROP) {
			handleCrop(resultCode, data);
		}
	}

	private void handleCrop(int resultCode, Intent result) {
		if (resultCode == RESULT_OK) {
			Uri picUri = Crop.getOutput(result);
			picUri = picUri == null ? mCropUri : picUri;
			mUploadPicUri = picUri;
			getQiniuTokenFromServer();
		} else if (resultCode == Crop.RESULT_ERROR) {
			// Only RESULT_ERROR shows a message; a cancelled crop does nothing.
			Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	private ProgressDialog mProgressDialog;

	/**
	 * Posts {type: 1} to appInit/uploadToken. On result 100 the token is set on the shared
	 * authorizer and the upload starts; other results stop the chain.
	 */
	private void getQiniuTokenFromServer() { // 获取七牛上传token
		Log.i(TAG, "kbg, getQiniuTokenFromServer");
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("type", 1);
			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(Constants.TimeOutMillis);
			String url = Constants.URL + "appInit/uploadToken";
			client.post(url, params, new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable,
						JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					Toast.makeText(GetPayActivity.this, "你的网络不给力噢", Toast.LENGTH_SHORT).show();
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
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
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set before the upload and cleared in both upload callbacks, so a call made while an upload
	 * is running does nothing.
	 */
	volatile boolean uploading = false;

	/**
	 * 上传工资条图片
	 */
	private void uploadPicToQiniu() {
		if (!uploading) {
			uploading = true;
			PutExtra extra = new PutExtra();
			Date dtNow = new Date(System.currentTimeMillis());
			SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
			// The key is the user id, "_b_", a twelve-digit time stamp and ".jpg", so user 42 gets
			// a name starting "42_b_".
			String picName = SharedPrefer.getUserId() + "_b_" + format.format(dtNow) + ".jpg";
			IO.putFile(this, mQiniuAuth, picName, mUploadPicUri, extra, new CallBack() {
				@Override
				public void onProcess(long current, long total) {
				}

				@Override
				public void onSuccess(UploadCallRet ret) {
					uploading = false;
					// The key returned by the upload is posted to the server as PhotoUri.
					String key = ret.getKey();
					sendDataToServer(key);
					Log.i("URL", "=================七牛返回接口" + key);

				}

				@Override
				public void onFailure(CallRet ret) {
					Log.e(TAG, "kbg, onFailure:" + ret.getResponse());
					Toast.makeText(GetPayActivity.this, "你的网络不给力噢", Toast.LENGTH_SHORT).show();
					uploading = false;
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
				}
			});
		}
	}

	/**
	 * 保存工资发放信息 到服务器
	 * 
	 * @param url
	 *            图片路径
	 */
	private void sendDataToServer(String url) {
		Log.i(TAG, "kbg, modifyUserInfoToServerByType");
		try {
			JSONObject jsonObject = new JSONObject();
			// 数据
			jsonObject.put("PhotoUri", url);
			// 用户id
			jsonObject.put("userId", SharedPrefer.getUserId());
			// 工资金额
			jsonObject.put("money", babyPayNum);
			// 工资关联的月份
			jsonObject.put("month", monthAddYear);
			Log.i("URL", "=================babyPayNum" + babyPayNum);
			Log.i("URL", "=================url" + url);
			Log.i("URL", "=================monthAddYear" + monthAddYear);
			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(Constants.TimeOutMillis);
			String urldata = Constants.URL + "appPayroll/payroll";
			client.post(urldata, params, new JsonHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable,
						JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					Log.i(TAG, "kbg, onFailure");
					Toast.makeText(GetPayActivity.this, "你的网络不给力噢", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);

					if (response.optInt("result") == 100) {
						Toast.makeText(GetPayActivity.this, "工资已发放！孩子很开心！", Toast.LENGTH_SHORT).show();
						getPayrollInfoFromServer(monthAddYear, 0); // 上传成功后刷新工资信息
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
