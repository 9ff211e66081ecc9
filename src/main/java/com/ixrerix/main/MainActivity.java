/*
 * Main home screen that shows a user's daily tasks, coin totals and time spent, and opens the
 * app's other screens. onCreate binds the header views, attaches navigation clicks, starts the
 * push SDK, the Baidu location client and the Umeng update check. Each onResume posts the user id
 * to the appBaby/today endpoint. A successful reply fills the header figures and refills
 * mTaskJsonList, and the reply's task count picks which of the 4, 5 or 6 slot grids is shown. Task
 * icons read mTaskJsonList by slot position when tapped and open DoTaskActivity for a result. Each
 * location fix is saved to SharedPrefer and posted as a startup record.
 */
package com.ixrerix.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.evbeno.ixrerix.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.ixrerix.calendar.GetPayActivity;
import com.ixrerix.calendar.MyMoneyActivity;
import com.ixrerix.calendar.TaskCalendarActivity;
import com.ixrerix.login.CourseActivity;
import com.ixrerix.quan.HuMaQuanActivity;
import com.ixrerix.setting.AboutActivity;
import com.ixrerix.utils.SharedPrefer;
import com.ixrerix.utils.SystemUtils;
import com.ixrerix.view.RoundProgressBar;
import com.ixrerix.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements OnClickListener {
	/**
	 * Public and static, so other classes can read it. Each successful reply sets it true when the
	 * reply's photoUri is non-empty and false otherwise. It keeps its last value across instances
	 * of this activity.
	 */
	public static boolean FLAG = false;

	/**
	 * Log tag shared by every Log call in this class.
	 */
	private static final String TAG = "CourseActivity";
	/**
	 * Request code passed to every DoTaskActivity launch. onActivityResult acts only on results
	 * that carry this code.
	 */
	private static final int REQUEST_FROM_DO_TASK_ACTIVITY = 1; // 从DoTaskActivity返回时的int值

	private RoundProgressBar roundProgressBar;
	/**
	 * Whole-number percentage that the background thread in getTaskListFromServer computes from
	 * nowTimes and times before pushing it to roundProgressBar.
	 */
	private int progress = 0;
	/**
	 * Last photoUri string from the server. It is read only to decide the value of FLAG.
	 */
	private String photoUri;

	private ImageLoader mImageLoader;
	/**
	 * Built once in initAsyncImageLoader. It is used for every head image load into mHeadCiv.
	 */
	private DisplayImageOptions mOptionsUserHeadUrlDisPlayImage;

	/**
	 * Containers for the 6, 5 and 4 task grids. Each initTaskListView method makes one of them
	 * VISIBLE and sets the other two to GONE.
	 */
	private RelativeLayout relative_task_6, relative_task_5, relative_task_4;

	/**
	 * Six-slot grid views. For slot n, the _tv view shows the name, the _tv_left view shows the
	 * remaining count, and the _complete icon replaces that count once it reaches 0.
	 */
	private ImageView task1_complete, task2_complete, task3_complete,
			task4_complete, task5_complete, task6_complete;
	private TextView task1_tv, task2_tv, task3_tv, task4_tv, task5_tv, task6_tv;
	private TextView task1_tv_left, task2_tv_left, task3_tv_left,
			task4_tv_left, task5_tv_left, task6_tv_left;
	/**
	 * Tappable task icons for the six-slot grid. Slot n reads entry n-1 of mTaskJsonList at click
	 * time.
	 */
	private ImageView mTask1Iv, mTask2Iv, mTask3Iv, mTask4Iv, mTask5Iv,
			mTask6Iv;
	private RelativeLayout mTask1Rl, mTask2Rl, mTask3Rl, mTask4Rl, mTask5Rl,
			mTask6Rl;

	/**
	 * Four-slot grid views, with the same name, left count and complete icon roles as the six-slot
	 * fields.
	 */
	private ImageView task41_complete, task42_complete, task43_complete,
			task44_complete;
	private TextView task41_tv, task42_tv, task43_tv, task44_tv;
	private TextView task41_tv_left, task42_tv_left, task43_tv_left,
			task44_tv_left;
	private ImageView mTask41Iv, mTask42Iv, mTask43Iv, mTask44Iv;
	private RelativeLayout mTask41Rl, mTask42Rl, mTask43Rl, mTask44Rl;

	/**
	 * Five-slot grid views, with the same roles as the six-slot fields.
	 */
	private ImageView task51_complete, task52_complete, task53_complete,
			task54_complete, task55_complete;
	private TextView task51_tv, task52_tv, task53_tv, task54_tv, task55_tv;
	private TextView task51_tv_left, task52_tv_left, task53_tv_left,
			task54_tv_left, task55_tv_left;
	private ImageView mTask51Iv, mTask52Iv, mTask53Iv, mTask54Iv, mTask55Iv;
	private RelativeLayout mTask51Rl, mTask52Rl, mTask53Rl, mTask54Rl, mTask55Rl;

	/**
	 * Header texts for coins, today's count and target, percentage, time spent and the completion
	 * label. Every one of them is rewritten on each successful reply.
	 */
	private TextView text_today_add_coin, text_week_salary,
			text_today_homeworkNum, text_today_target, text_percent,
			text_hour, text_min, text_sec, text_complete;// 今日和本周

	/**
	 * Two header blocks that swap visibility on each successful reply, driven by flag.
	 */
	private RelativeLayout layout_text1, layout_text2;

	private CircleImageView mHeadCiv; // 头像

	/**
	 * Starts true, so the first successful reply hides layout_text1 and shows layout_text2. Each
	 * later reply flips both the layouts and this value.
	 */
	private boolean flag = true;

	// 搖獎
	private ImageView image_yaojiang, image_humaquan;

	/**
	 * onDestroy releases this pool and sets it to null when it is non-null.
	 */
	private SoundPool mFinishTaskSoundPool; // 任务完成提示音

	private ImageView mum_count;

	/**
	 * Created and started in initBaiduMapLocation during onCreate, and stopped in onDestroy.
	 */
	private LocationClient mLocationClient;

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			default:
				break;
			}
		}
	};

	/**
	 * Tasks from the latest successful reply, in server order. Each task icon maps to a fixed
	 * index here: 0 to 5 for the six-slot grid, 0 to 3 for four slots and 0 to 4 for five slots.
	 * The list therefore has to be filled before a tap reads it.
	 */
	private List<JSONObject> mTaskJsonList = new ArrayList<JSONObject>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The header views are looked up first, because initMainView attaches listeners to
		// mum_count, image_humaquan and image_yaojiang, which are assigned just below.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// 上部textview
		text_today_add_coin = (TextView) findViewById(R.id.text_today_add_coin);
		text_week_salary = (TextView) findViewById(R.id.text_week_salary);
		text_today_homeworkNum = (TextView) findViewById(R.id.text_today_homeworkNum);
		text_today_target = (TextView) findViewById(R.id.text_today_target);
		roundProgressBar = (RoundProgressBar) findViewById(R.id.progressBar);
		layout_text1 = (RelativeLayout) findViewById(R.id.layout_text1);
		layout_text2 = (RelativeLayout) findViewById(R.id.layout_text2);

		text_percent = (TextView) findViewById(R.id.text_percent);// 百分比
		text_hour = (TextView) findViewById(R.id.text_hour);// 做作业时间
		text_min = (TextView) findViewById(R.id.text_min);
		text_sec = (TextView) findViewById(R.id.text_sec);
		image_yaojiang = (ImageView) findViewById(R.id.image_yaojiang);
		text_complete = (TextView) findViewById(R.id.text_complete);

		image_humaquan = (ImageView) findViewById(R.id.image_humaquan);
		mum_count = (ImageView) findViewById(R.id.mum_count);

		// Resets the stored completion marker to 0 on every creation. After that, the all-done
		// reward toast in a server reply fires only if the marker is set to 1 again later.
		SharedPrefer.saveFinish(0);

		// Starts the push SDK with the application context rather than the activity.
		PushManager.getInstance().initialize(getApplicationContext());

		initMainView();
		// mImageLoader and its options must exist before a reply arrives. The reply comes
		// asynchronously after the request that onResume sends, which runs after onCreate.
		initAsyncImageLoader();

		// 初始化百度定位
		initBaiduMapLocation();

		// 友盟自动更新检查
		UmengUpdateAgent.update(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLocationClient.stop();

		if (mFinishTaskSoundPool != null) {
			mFinishTaskSoundPool.release();
			mFinishTaskSoundPool = null;
		}
	}

	private void initAsyncImageLoader() {
		// Takes the shared ImageLoader singleton. The options use the default head drawable while
		// loading, for an empty URI and on failure. They cache on disk only, clear the view before
		// each load and decode at a power-of-two sample size. RoundedBitmapDisplayer(0) draws with
		// a corner radius of 0.
		mImageLoader = ImageLoader.getInstance();

		mOptionsUserHeadUrlDisPlayImage = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.user_default_head_pic)
				.showImageForEmptyUri(R.drawable.user_default_head_pic)
				.showImageOnFail(R.drawable.user_default_head_pic)
				.cacheInMemory(false).cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.displayer(new RoundedBitmapDisplayer(0)).resetViewBeforeLoading(
						true).build();
	}

	@Override
	protected void onResume() {
		// Fetching here rather than in onCreate refreshes counts, coins and the grid every time
		// the user returns, for example after finishing a task in DoTaskActivity.
		super.onResume();
		getTaskListFromServer();

		// Umeng session tracking is paired with MobclickAgent.onPause in onPause.
		MobclickAgent.onResume(this); // 友盟的数据统计
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 友盟的数据统计
	}

	private void initMainView() {
		// Each grid container is looked up once so the initTaskListView methods can switch between
		// them.
		relative_task_6 = (RelativeLayout) this
				.findViewById(R.id.relative_task_6);
		relative_task_5 = (RelativeLayout) this
				.findViewById(R.id.relative_task_5);
		relative_task_4 = (RelativeLayout) this
				.findViewById(R.id.relative_task_4);

		// 头像
		mHeadCiv = (CircleImageView) this.findViewById(R.id.owner_head_iv);
		// This and each navigation icon below start one activity through an explicit intent with
		// no extras and no result expected.
		mHeadCiv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, XueJiKaActivity.class);
				MainActivity.this.startActivity(intent);
			}
		});

		ImageView titleIv = (ImageView) this.findViewById(R.id.title_iv);
		titleIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, AboutActivity.class);
				MainActivity.this.startActivity(intent);
			}
		});
		ImageView calendarIv = (ImageView) this.findViewById(R.id.calendar_iv);
		calendarIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, TaskCalendarActivity.class);
				MainActivity.this.startActivity(intent);
			}
		});

		mum_count.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.setClass(MainActivity.this, MyMoneyActivity.class);
						MainActivity.this.startActivity(intent);
					}
				});

		image_humaquan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, HuMaQuanActivity.class);
				MainActivity.this.startActivity(intent);
			}
		});
		image_yaojiang.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, YaoJiangActivity.class);
				MainActivity.this.startActivity(intent);
			}
		});
		// 红包
		ImageView getPay = (ImageView) findViewById(R.id.get_pay_iv);
		getPay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, GetPayActivity.class);
				MainActivity.this.startActivity(intent);
			}
		});

		// 查看等勋章
		ImageView honor_iv = (ImageView) findViewById(R.id.honor_iv);
		honor_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MainActivity.this, HonorActivity.class);
				MainActivity.this.startActivity(intent);
			}
		});

		// 查看本周课程
		ImageView course_iv = (ImageView) findViewById(R.id.image_thisweek_course);
		course_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MainActivity.this,
						CourseActivity.class);
				MainActivity.this.startActivity(intent);
			}
		});

		// 快速记录
		findViewById(R.id.fast_record_rl).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MainActivity.this.startActivity(new Intent(MainActivity.this, FastRecordActivity.class));
			}
		});

		// Six-slot grid views. Only the icons get listeners. The rows and texts are filled later
		// by initTaskListView6.
		mTask1Rl = (RelativeLayout) findViewById(R.id.task1_rl);
		mTask2Rl = (RelativeLayout) findViewById(R.id.task2_rl);
		mTask3Rl = (RelativeLayout) findViewById(R.id.task3_rl);
		mTask4Rl = (RelativeLayout) findViewById(R.id.task4_rl);
		mTask5Rl = (RelativeLayout) findViewById(R.id.task5_rl);
		mTask6Rl = (RelativeLayout) findViewById(R.id.task6_rl);

		task1_tv = (TextView) findViewById(R.id.task1_tv);
		task2_tv = (TextView) findViewById(R.id.task2_tv);
		task3_tv = (TextView) findViewById(R.id.task3_tv);
		task4_tv = (TextView) findViewById(R.id.task4_tv);
		task5_tv = (TextView) findViewById(R.id.task5_tv);
		task6_tv = (TextView) findViewById(R.id.task6_tv);
		task1_tv_left = (TextView) findViewById(R.id.task1_tv_left);
		task2_tv_left = (TextView) findViewById(R.id.task2_tv_left);
		task3_tv_left = (TextView) findViewById(R.id.task3_tv_left);
		task4_tv_left = (TextView) findViewById(R.id.task4_tv_left);
		task5_tv_left = (TextView) findViewById(R.id.task5_tv_left);
		task6_tv_left = (TextView) findViewById(R.id.task6_tv_left);
		task1_complete = (ImageView) findViewById(R.id.task1_complete);
		task2_complete = (ImageView) findViewById(R.id.task2_complete);
		task3_complete = (ImageView) findViewById(R.id.task3_complete);
		task4_complete = (ImageView) findViewById(R.id.task4_complete);
		task5_complete = (ImageView) findViewById(R.id.task5_complete);
		task6_complete = (ImageView) findViewById(R.id.task6_complete);

		mTask1Iv = (ImageView) findViewById(R.id.task1_iv);
		// The taskId is read when the user taps, not when the listener is attached, so it always
		// comes from the most recent reply. This slot uses index 0.
		mTask1Iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, DoTaskActivity.class);
				intent.putExtra("taskId", mTaskJsonList.get(0).optString(
						"taskId"));
				startActivityForResult(intent,
						REQUEST_FROM_DO_TASK_ACTIVITY);
			}
		});

		mTask2Iv = (ImageView) findViewById(R.id.task2_iv);
		mTask2Iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, DoTaskActivity.class);
				intent.putExtra("taskId", mTaskJsonList.get(1).optString(
						"taskId"));
				startActivityForResult(intent,
						REQUEST_FROM_DO_TASK_ACTIVITY);
			}
		});

		mTask3Iv = (ImageView) findViewById(R.id.task3_iv);
		mTask3Iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, DoTaskActivity.class);
				intent.putExtra("taskId", mTaskJsonList.get(2).optString(
						"taskId"));
				startActivityForResult(intent,
						REQUEST_FROM_DO_TASK_ACTIVITY);
			}
		});

		mTask4Iv = (ImageView) findViewById(R.id.task4_iv);
		mTask4Iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, DoTaskActivity.class);
				intent.putExtra("taskId", mTaskJsonList.get(3).optString(
						"taskId"));
				startActivityForResult(intent,
						REQUEST_FROM_DO_TASK_ACTIVITY);
			}
		});

		mTask5Iv = (ImageView) findViewById(R.id.task5_iv);
		mTask5Iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, DoTaskActivity.class);
				intent.putExtra("taskId", mTaskJsonList.get(4).optString(
						"taskId"));
				startActivityForResult(intent,
						REQUEST_FROM_DO_TASK_ACTIVITY);
			}
		});

		mTask6Iv = (ImageView) findViewById(R.id.task6_iv);
		mTask6Iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, DoTaskActivity.class);
				intent.putExtra("taskId", mTaskJsonList.get(5).optString(
						"taskId"));
				startActivityForResult(intent,
						REQUEST_FROM_DO_TASK_ACTIVITY);
			}
		});

		// Four-slot grid views, filled by initTaskListView4.
		mTask41Rl = (RelativeLayout) findViewById(R.id.task41_rl);
		mTask42Rl = (RelativeLayout) findViewById(R.id.task42_rl);
		mTask43Rl = (RelativeLayout) findViewById(R.id.task43_rl);
		mTask44Rl = (RelativeLayout) findViewById(R.id.task44_rl);

		task41_tv = (TextView) findViewById(R.id.task41_tv);
		task42_tv = (TextView) findViewById(R.id.task42_tv);
		task43_tv = (TextView) findViewById(R.id.task43_tv);
		task44_tv = (TextView) findViewById(R.id.task44_tv);
		task41_tv_left = (TextView) findViewById(R.id.task41_tv_left);
		task42_tv_left = (TextView) findViewById(R.id.task42_tv_left);
		task43_tv_left = (TextView) findViewById(R.id.task43_tv_left);
		task44_tv_left = (TextView) findViewById(R.id.task44_tv_left);
		task41_complete = (ImageView) findViewById(R.id.task41_complete);
		task42_complete = (ImageView) findViewById(R.id.task42_complete);
		task43_complete = (ImageView) findViewById(R.id.task43_complete);
		task44_complete = (ImageView) findViewById(R.id.task44_complete);

		// Four-slot icons reuse indices 0 to 3 of the same mTaskJsonList as the six-slot grid,
		// because only one grid is visible at a time.
		mTask41Iv = (ImageView) findViewById(R.id.task41_iv);
		mTask41Iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, DoTaskActivity.class);
				intent.putExtra("taskId", mTaskJsonList.get(0).optString(
						"taskId"));
				startActivityForResult(intent,
						REQUEST_FROM_DO_TASK_ACTIVITY);
			}
		});

		mTask42Iv = (ImageView) findViewById(R.id.task42_iv);
		mTask42Iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, DoTaskActivity.class);
				intent.putExtra("taskId", mTaskJsonList.get(1).optString(
						"taskId"));
				startActivityForResult(intent,
						REQUEST_FROM_DO_TASK_ACTIVITY);
			}
		});

		mTask43Iv = (ImageView) findViewById(R.id.task43_iv);
		mTask43Iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, DoTaskActivity.class);
				intent.putExtra("taskId", mTaskJsonList.get(2).optString(
						"taskId"));
				startActivityForResult(intent,
						REQUEST_FROM_DO_TASK_ACTIVITY);
			}
		});

		mTask44Iv = (ImageView) findViewById(R.id.task44_iv);
		mTask44Iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, DoTaskActivity.class);
				intent.putExtra("taskId", mTaskJsonList.get(3).optString(
						"taskId"));
				startActivityForResult(intent,
						REQUEST_FROM_DO_TASK_ACTIVITY);
			}
		});

		// Five-slot grid views, filled by initTaskListView5.
		mTask51Rl = (RelativeLayout) findViewById(R.id.task51_rl);
		mTask52Rl = (RelativeLayout) findViewById(R.id.task52_rl);
		mTask53Rl = (RelativeLayout) findViewById(R.id.task53_rl);
		mTask54Rl = (RelativeLayout) findViewById(R.id.task54_rl);
		mTask55Rl = (RelativeLayout) findViewById(R.id.task55_rl);

		task51_tv = (TextView) findViewById(R.id.task51_tv);
		task52_tv = (TextView) findViewById(R.id.task52_tv);
		task53_tv = (TextView) findViewById(R.id.task53_tv);
		task54_tv = (TextView) findViewById(R.id.task54_tv);
		task55_tv = (TextView) findViewById(R.id.task55_tv);
		task51_tv_left = (TextView) findViewById(R.id.task51_tv_left);
		task52_tv_left = (TextView) findViewById(R.id.task52_tv_left);
		task53_tv_left = (TextView) findViewById(R.id.task53_tv_left);
		task54_tv_left = (TextView) findViewById(R.id.task54_tv_left);
		task55_tv_left = (TextView) findViewById(R.id.task55_tv_left);
		task51_complete = (ImageView) findViewById(R.id.task51_complete);
		task52_complete = (ImageView) findViewById(R.id.task52_complete);
		task53_complete = (ImageView) findViewById(R.id.task53_complete);
		task54_complete = (ImageView) findViewById(R.id.task54_complete);
		task55_complete = (ImageView) findViewById(R.id.task55_complete);

		// Five-slot icons use indices 0 to 4 of mTaskJsonList.
		mTask51Iv = (ImageView) findViewById(R.id.task51_iv);
		mTask51Iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, DoTaskActivity.class);
				intent.putExtra("taskId", mTaskJsonList.get(0).optString(
						"taskId"));
				startActivityForResult(intent,
						REQUEST_FROM_DO_TASK_ACTIVITY);
			}
		});

		mTask52Iv = (ImageView) findViewById(R.id.task52_iv);
		mTask52Iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, DoTaskActivity.class);
				intent.putExtra("taskId", mTaskJsonList.get(1).optString(
						"taskId"));
				startActivityForResult(intent,
						REQUEST_FROM_DO_TASK_ACTIVITY);
			}
		});

		mTask53Iv = (ImageView) findViewById(R.id.task53_iv);
		mTask53Iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, DoTaskActivity.class);
				intent.putExtra("taskId", mTaskJsonList.get(2).optString(
						"taskId"));
				startActivityForResult(intent,
						REQUEST_FROM_DO_TASK_ACTIVITY);
			}
		});

		mTask54Iv = (ImageView) findViewById(R.id.task54_iv);
		mTask54Iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, DoTaskActivity.class);
				intent.putExtra("taskId", mTaskJsonList.get(3).optString(
						"taskId"));
				startActivityForResult(intent,
						REQUEST_FROM_DO_TASK_ACTIVITY);
			}
		});

		mTask55Iv = (ImageView) findViewById(R.id.task55_iv);
		mTask55Iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, DoTaskActivity.class);
				intent.putExtra("taskId", mTaskJsonList.get(4).optString(
						"taskId"));
				startActivityForResult(intent,
						REQUEST_FROM_DO_TASK_ACTIVITY);
			}
		});
	}

	/**
	 * The listener is registered before start() so it receives the first fix. The options ask for
	 * battery-saving mode, coordinate type "bd09ll" and address data. The address data is what
	 * fills getAddrStr and getCity in MyLocationListener.
	 */
	private void initBaiduMapLocation() {
		mLocationClient = new LocationClient(getApplicationContext());
		MyLocationListener listener = new MyLocationListener();
		mLocationClient.registerLocationListener(listener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);

		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	/**
	 * Sends one startup record per location fix. The record is a JSON object with userId, lat,
	 * lng, numeric type 1 and appType as the string "1". On failure it only writes a log entry,
	 * and a successful reply is not read.
	 */
	private void recordAppStartUp(double lat, double lng) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", SharedPrefer.getUserId());
			jsonObject.put("lat", lat);
			jsonObject.put("lng", lng);
			jsonObject
					.put("type", 1);
			jsonObject
					.put("appType", "1");

			RequestParams params = new RequestParams();
			// The server expects the whole JSON body as a single form field named requestData.
			// getTaskListFromServer sends its body the same way.
			params.put("requestData", jsonObject.toString());

			// A new AsyncHttpClient is created for each call, with the timeout from Constants.
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(Constants.TimeOutMillis);
			client
					.post(Constants.URL + "appRecord/startup", params,
							new JsonHttpResponseHandler() {
								@Override
								public void onFailure(int statusCode,
										Header[] headers, Throwable throwable,
										JSONObject errorResponse) {
									super.onFailure(statusCode, headers,
											throwable, errorResponse);
									Log.i(TAG, "kbg, onFailure");
								}

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, JSONObject response) {
									super.onSuccess(statusCode, headers,
											response);
								}
							});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the user id to appBaby/today and updates the whole screen from the reply. A failure
	 * shows a short network toast and leaves the previous screen state untouched. Only result
	 * values 100 and 103 are handled. Any other result value changes nothing.
	 */
	private void getTaskListFromServer() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", SharedPrefer.getUserId());

			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());

			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(Constants.TimeOutMillis);
			client.post(Constants.URL + "appBaby/today", params,
					new JsonHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode,
								Header[] headers, Throwable throwable,
								JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							Toast.makeText(MainActivity.this, "你的网络不给力噢", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(int statusCode,
								Header[] headers, JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							Log.e(TAG, "response:" + response);

							// optInt returns 0 when the result field is missing, which matches
							// neither branch below.
							int result = response.optInt("result");

							// The full update path. It fills the header, progress, time, head
							// image and task list, then shows a salary dialog or the reward
							// toasts.
							if (result == 100) {
								photoUri = response.optString("photoUri");
								if (!photoUri.isEmpty() && photoUri != null) {
									FLAG = true;
								} else {
									FLAG = false;
								}
								int todayCoinNum = response
										.optInt("todayCoinNum");// 一天收获
								double weekCoinNum = response
										.optDouble("weekCoinNum");// 一周收获

								text_today_add_coin.setText(todayCoinNum + "");
								// Shows whole weekly totals without a decimal. For example, 12.0
								// shows "12" and 12.5 shows "12.5".
								if (weekCoinNum % 1 == 0) {
									text_week_salary.setText((int) weekCoinNum
											+ "");
								} else {
									text_week_salary.setText(weekCoinNum + "");
								}

								final int nowTimes = response.optInt("nowTimes"); // 已完成
								final int times = response.optInt("times"); // 总数

								text_today_homeworkNum.setText(nowTimes + "");
								text_today_target.setText("目标：" + times);
								// Alternates the two header blocks on every successful reply. The
								// branches are exhaustive, so exactly one block is visible after
								// each reply.
								if (flag) {
									layout_text1
											.setVisibility(View.INVISIBLE);
									layout_text2.setVisibility(View.VISIBLE);
									flag = false;
								} else if (!flag) {
									layout_text2
											.setVisibility(View.INVISIBLE);
									layout_text1.setVisibility(View.VISIBLE);
									flag = true;
								}
								// When today's count has reached the target, for example 3 of 3,
								// the count and target hide and the lottery icon and completion
								// text appear. Any other pair reverses this.
								if (nowTimes == times) {
									text_today_homeworkNum
											.setVisibility(View.INVISIBLE);
									text_today_target
											.setVisibility(View.INVISIBLE);
									image_yaojiang
											.setVisibility(View.VISIBLE); // 显示摇奖
									text_complete
											.setVisibility(View.VISIBLE); // 显示完成作业
								} else {
									text_today_homeworkNum
											.setVisibility(View.VISIBLE);
									text_today_target
											.setVisibility(View.VISIBLE);
									image_yaojiang
											.setVisibility(View.INVISIBLE);
									text_complete
											.setVisibility(View.INVISIBLE);
								}

								// 百分比
								int todayPercent = response
										.optInt("todayPercent");
								text_percent
										.setText(todayPercent + "%");

								// Computes the percentage in float and truncates it to int. For
								// example, nowTimes 2 and times 3 give 66. It passes that value to
								// roundProgressBar, then sleeps 100 ms.
								new Thread(new Runnable() {
									@Override
									public void run() {
										progress = (int) ((float) nowTimes
												/ times * 100);
										roundProgressBar
												.setProgress(progress);
										try {
											Thread.sleep(100);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}).start();

								// 做作业用时
								long todayTime = response.optLong("todayTime"); // 时间
								// Splits seconds into hours, minutes and seconds. For example,
								// 3725 gives hour 1, min 62 - 60 = 2 and sec 5.
								long hour = todayTime / 3600;
								long min = todayTime / 60 - 60 * hour;
								long sec = todayTime % 60;

								text_hour.setText(hour + "");
								text_min.setText(min + "");
								text_sec.setText(sec + "");

								// 头像
								SharedPrefer.saveUserName(response
										.optString("nickName"));

								// The head URL is preUserUri followed by babyUri, with a fixed
								// image query suffix appended. Missing fields become empty strings
								// through optString.
								String headUrl = response
										.optString("preUserUri")
										+ response.optString("babyUri")
										+ "?imageView2/1/w/90/h/90";
								mImageLoader.displayImage(headUrl, mHeadCiv,
										mOptionsUserHeadUrlDisPlayImage);

								// Cleared before refilling, so entries from an earlier reply never
								// mix with the new list.
								mTaskJsonList.clear();

								JSONArray itemArray = response
										.optJSONArray("list");
								// Each list element is taken with opt(i) and cast to JSONObject,
								// preserving server order.
								for (int i = 0; i < itemArray.length(); i++) {
									JSONObject jsonObject = (JSONObject) itemArray
											.opt(i);
									mTaskJsonList.add(jsonObject);
								}

								// Only task counts of 6, 4 or 5 switch the grid. Any other count
								// leaves the previously visible grid and its texts as they were.
								if (mTaskJsonList.size() == 6) { // 6个任务时
									initTaskListView6();
								} else if (mTaskJsonList.size() == 4) { // 4个任务时
									initTaskListView4();
								} else if (mTaskJsonList.size() == 5) { // 5个任务时
									initTaskListView5();
								}

								// 处理发工资
								boolean isGrant = response
										.optBoolean("isGrant");
								if (isGrant == true) {
									final AlertDialog.Builder builder = new AlertDialog.Builder(
											MainActivity.this);
									int weekNum = response
											.optInt("weekNum");
									// weekNum 1 and 2 pick different messages. Any other value
									// leaves the dialog with buttons only.
									if (weekNum == 1) {
										builder.setMessage("您好！可以给孩子发放本周工资了，赶紧去发放吧！");
									} else if (weekNum == 2) {
										builder.setMessage("您好！孩子上周工资还未发，赶紧去发放吧！");
									}
									builder.setPositiveButton(
											"立即发放",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface arg0,
														int arg1) {
													Intent intent = new Intent(
															MainActivity.this,
															GetPayActivity.class);
													MainActivity.this
															.startActivity(intent);
												}
											});
									// The negative button has an empty handler, so it only
									// dismisses the dialog.
									builder
											.setNegativeButton(
													"以后再说",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface arg0,
																int arg1) {
														}
													});
									builder.create();
									builder.show();
								} else {
									// Login reward toast. It appears only when addCoinNum is above
									// 0 and addCoinType is 1 (three days) or 2 (seven days). Other
									// types show nothing.
									int addCoinNum = response
											.optInt("addCoinNum");
									if (addCoinNum > 0) // 为0的时候不提示
									{
										int addCoinFlag = response
												.optInt("addCoinType"); // 1连续登录3日奖励，2连续登录7日奖励
										if (addCoinFlag == 1) {
											SystemUtils.popGetJinbiToast(
													response
															.optInt("addCoinNum"),
													"连续登录三日奖励");
										} else if (addCoinFlag == 2) {
											SystemUtils.popGetJinbiToast(
													response
															.optInt("addCoinNum"),
													"连续登录七日奖励");
										}
									}

									// 显示全部完成奖励
									int finishFlag = SharedPrefer.getFinish();

									// 作业全部完成赠送奖励
									if (finishFlag == 1) {
										SystemUtils.popGetJinbiToast(10,
												"作业全部完成奖励");
										SharedPrefer.saveFinish(0);
									}
								}
							} else if (result == 103) {
								// For result 103, the server's own errorMessage text is shown as a
								// toast.
								final String errMsg = response
										.optString("errorMessage");
								Toast t = Toast.makeText(MainActivity.this,
										errMsg, Toast.LENGTH_SHORT);
								t.show();
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析6个任务名称
	 */
	private void initTaskListView6() {
		relative_task_6.setVisibility(View.VISIBLE);
		relative_task_5.setVisibility(View.GONE);
		relative_task_4.setVisibility(View.GONE);

		for (int i = 0; i < mTaskJsonList.size(); i++) {
			JSONObject jsonObject = mTaskJsonList.get(i);
			final String name = jsonObject.optString("name");
			final int leftTimes = jsonObject.optInt("times")
					- jsonObject.optInt("nowTimes"); // 剩余数

			if (i == 0) {
				mTask1Rl.setVisibility(View.VISIBLE);
				task1_tv.setText(name);
				task1_tv_left.setText(leftTimes + "");

				if (leftTimes == 0) {
					task1_complete.setVisibility(View.VISIBLE);
					task1_tv_left.setVisibility(View.INVISIBLE);
				} else {
					task1_complete.setVisibility(View.GONE);
					task1_tv_left.setVisibility(View.VISIBLE);
				}
			} else if (i == 1) {
				mTask2Rl.setVisibility(View.VISIBLE);
				task2_tv.setText(name);
				task2_tv_left.setText(leftTimes + "");

				if (leftTimes == 0) {
					task2_complete.setVisibility(View.VISIBLE);
					task2_tv_left.setVisibility(View.INVISIBLE);
				} else {
					task2_complete.setVisibility(View.GONE);
					task2_tv_left.setVisibility(View.VISIBLE);
				}
			} else if (i == 2) {
				mTask3Rl.setVisibility(View.VISIBLE);
				task3_tv.setText(name);
				task3_tv_left.setText(leftTimes + "");

				if (leftTimes == 0) {
					task3_complete.setVisibility(View.VISIBLE);
					task3_tv_left.setVisibility(View.INVISIBLE);
				} else {
					task3_complete.setVisibility(View.GONE);
					task3_tv_left.setVisibility(View.VISIBLE);
				}
			} else if (i == 3) {
				mTask4Rl.setVisibility(View.VISIBLE);
				task4_tv.setText(name);
				task4_tv_left.setText(leftTimes + "");

				if (leftTimes == 0) {
					task4_complete.setVisibility(View.VISIBLE);
					task4_tv_left.setVisibility(View.INVISIBLE);
				} else {
					task4_complete.setVisibility(View.GONE);
					task4_tv_left.setVisibility(View.VISIBLE);
				}
			} else if (i == 4) {
				mTask5Rl.setVisibility(View.VISIBLE);
				task5_tv.setText(name);
				task5_tv_left.setText(leftTimes + "");

				if (leftTimes == 0) {
					task5_complete.setVisibility(View.VISIBLE);
					task5_tv_left.setVisibility(View.INVISIBLE);
				} else {
					task5_complete.setVisibility(View.GONE);
					task5_tv_left.setVisibility(View.VISIBLE);
				}
			} else if (i == 5) {
				mTask6Rl.setVisibility(View.VISIBLE);
				task6_tv.setText(name);
				task6_tv_left.setText(leftTimes + "");

				if (leftTimes == 0) {
					task6_complete.setVisibility(View.VISIBLE);
					task6_tv_left.setVisibility(View.INVISIBLE);
				} else {
					task6_complete.setVisibility(View.GONE);
					task6_tv_left.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * 解析4个任务名称
	 */
	private void initTaskListView4() {
		relative_task_6.setVisibility(View.GONE);
		relative_task_5.setVisibility(View.GONE);
		relative_task_4.setVisibility(View.VISIBLE);

		for (int i = 0; i < mTaskJsonList.size(); i++) {
			JSONObject jsonObject = mTaskJsonList.get(i);
			String name = jsonObject.optString("name");
			int leftTimes = jsonObject.optInt("times")
					- jsonObject.optInt("nowTimes"); // 剩余数

			if (i == 0) {
				mTask41Rl.setVisibility(View.VISIBLE);
				task41_tv.setText(name);
				task41_tv_left.setText(leftTimes + "");

				if (leftTimes == 0) {
					task41_complete.setVisibility(View.VISIBLE);
					task41_tv_left.setVisibility(View.INVISIBLE);
				} else {
					task41_complete.setVisibility(View.GONE);
					task41_tv_left.setVisibility(View.VISIBLE);
				}
			} else if (i == 1) {
				mTask42Rl.setVisibility(View.VISIBLE);
				task42_tv.setText(name);
				task42_tv_left.setText(leftTimes + "");

				if (leftTimes == 0) {
					task42_complete.setVisibility(View.VISIBLE);
					task42_tv_left.setVisibility(View.INVISIBLE);
				} else {
					task42_complete.setVisibility(View.GONE);
					task42_tv_left.setVisibility(View.VISIBLE);
				}
			} else if (i == 2) {
				mTask43Rl.setVisibility(View.VISIBLE);
				task43_tv.setText(name);
				task43_tv_left.setText(leftTimes + "");

				if (leftTimes == 0) {
					task43_complete.setVisibility(View.VISIBLE);
					task43_tv_left.setVisibility(View.INVISIBLE);
				} else {
					task43_complete.setVisibility(View.GONE);
					task43_tv_left.setVisibility(View.VISIBLE);
				}
			} else if (i == 3) {
				mTask44Rl.setVisibility(View.VISIBLE);
				task44_tv.setText(name);
				task44_tv_left.setText(leftTimes + "");

				if (leftTimes == 0) {
					task44_complete.setVisibility(View.VISIBLE);
					task44_tv_left.setVisibility(View.INVISIBLE);
				} else {
					task44_complete.setVisibility(View.GONE);
					task44_tv_left.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * 解析5个任务名称
	 */
	private void initTaskListView5() {
		relative_task_6.setVisibility(View.GONE);
		relative_task_4.setVisibility(View.GONE);
		relative_task_5.setVisibility(View.VISIBLE);

		for (int i = 0; i < mTaskJsonList.size(); i++) {
			JSONObject jsonObject = mTaskJsonList.get(i);
			String name = jsonObject.optString("name");
			int leftTimes = jsonObject.optInt("times")
					- jsonObject.optInt("nowTimes"); // 剩余数

			if (i == 0) {
				mTask51Rl.setVisibility(View.VISIBLE);
				task51_tv.setText(name);
				task51_tv_left.setText(leftTimes + "");

				if (leftTimes == 0) {
					task51_complete.setVisibility(View.VISIBLE);
					task51_tv_left.setVisibility(View.INVISIBLE);
				} else {
					task51_complete.setVisibility(View.GONE);
					task51_tv_left.setVisibility(View.VISIBLE);
				}
			} else if (i == 1) {
				mTask52Rl.setVisibility(View.VISIBLE);
				task52_tv.setText(name);
				task52_tv_left.setText(leftTimes + "");

				if (leftTimes == 0) {
					task52_complete.setVisibility(View.VISIBLE);
					task52_tv_left.setVisibility(View.INVISIBLE);
				} else {
					task52_complete.setVisibility(View.GONE);
					task52_tv_left.setVisibility(View.VISIBLE);
				}
			} else if (i == 2) {
				mTask53Rl.setVisibility(View.VISIBLE);
				task53_tv.setText(name);
				task53_tv_left.setText(leftTimes + "");

				if (leftTimes == 0) {
					task53_complete.setVisibility(View.VISIBLE);
					task53_tv_left.setVisibility(View.INVISIBLE);
				} else {
					task53_complete.setVisibility(View.GONE);
					task53_tv_left.setVisibility(View.VISIBLE);
				}
			} else if (i == 3) {
				mTask54Rl.setVisibility(View.VISIBLE);
				task54_tv.setText(name);
				task54_tv_left.setText(leftTimes + "");

				if (leftTimes == 0) {
					task54_complete.setVisibility(View.VISIBLE);
					task54_tv_left.setVisibility(View.INVISIBLE);
				} else {
					task54_complete.setVisibility(View.GONE);
					task54_tv_left.setVisibility(View.VISIBLE);
				}
			} else if (i == 4) {
				mTask55Rl.setVisibility(View.VISIBLE);
				task55_tv.setText(name);
				task55_tv_left.setText(leftTimes + "");

				if (leftTimes == 0) {
					task55_complete.setVisibility(View.VISIBLE);
					task55_tv_left.setVisibility(View.INVISIBLE);
				} else {
					task55_complete.setVisibility(View.GONE);
					task55_tv_left.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Runs once per fix from mLocationClient. It saves latitude and longitude as strings along
	 * with the address and city, then posts a startup record. Repeated fixes therefore post
	 * repeated records.
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation bLocation) {
			SharedPrefer.saveLatitude(bLocation.getLatitude() + "");
			SharedPrefer.saveLongitude(bLocation.getLongitude() + "");
			SharedPrefer.saveAddress(bLocation.getAddrStr());
			SharedPrefer.saveCity(bLocation.getCity());

			// 记录APP的开启
			recordAppStartUp(bLocation.getLatitude(), bLocation.getLongitude());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_FROM_DO_TASK_ACTIVITY) {
			// A missing popCoinFlg extra reads as 0, which shows nothing.
			int popCoinFlg = data.getIntExtra("popCoinFlg", 0);
			Log.e(TAG, "kbg, onActivityResult, pop coin flg:" + popCoinFlg);
			// With flag 1, the 10-coin completion toast shows here, and the stored marker is reset
			// to 0. This stops the next server reply's getFinish check from showing the same
			// reward a second time.
			if (popCoinFlg == 1) {
				SystemUtils.popGetJinbiToast(10, "当日任务全部完成奖励");
				SharedPrefer.saveFinish(0);
			}
		}
	}

	/**
	 * Time of the last back press that showed the exit hint. It starts at 0, so the first press
	 * always shows the hint.
	 */
	private long firstTime = 0;

	@Override
	public void onBackPressed() {
		Log.e(TAG, "kbg, onBackPressed");
		long secondTime = System.currentTimeMillis();
		if (secondTime - firstTime > 2000) {
			Toast t = Toast.makeText(MainActivity.this, "再按一次退出程序",
					Toast.LENGTH_SHORT);
			t.show();

			firstTime = secondTime;
		} else {
			super.onBackPressed();
		}
	}
}
