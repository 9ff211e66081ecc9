/*
 * Shows a user's weekly, monthly and yearly completion counts, split into home tasks and the rest,
 * plus a weekly progress ring. onCreate binds the views, then initNetData posts the user id and
 * parses the reply with fastjson into Honor. When result is 100 the text views are filled and a
 * background thread sets the ring from the week count against the week target. A failed request is
 * only logged and leaves the views unchanged.
 */
package com.ixrerix.main;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evbeno.ixrerix.R;
import com.ixrerix.bean.Honor;
import com.ixrerix.utils.SharedPrefer;
import com.ixrerix.view.RoundProgressBar;
import com.ixrerix.utils.Constants;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宝贝光荣榜
 */
public class HonorActivity extends Activity {
	private static final String TAG = "CourseActivity";
	private ImageView image_back;
	private TextView text_flowercount_week,text_flowercount_month,text_flowercount_year,text_homework,text_habitwork,text_dest_month
	,text_complete_month,text_dest_year,text_complete_year,text_home_week,text_target_week;
	private RoundProgressBar roundProgressBar;
	private int progress=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_honor);
		// Views must be bound before the request is sent, because the response handler writes to
		// them.
		initView();
		image_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		initNetData();
	}

	private void initView() {
		image_back = (ImageView) findViewById(R.id.image_back);
		text_flowercount_week = (TextView) findViewById(R.id.text_flowercount_week);
		text_flowercount_month = (TextView) findViewById(R.id.text_flowercount_month);
		text_flowercount_year = (TextView) findViewById(R.id.text_flowerscount_year);
		text_homework = (TextView) findViewById(R.id.text_homework);
		text_habitwork = (TextView) findViewById(R.id.text_habitwork);
		text_dest_month = (TextView) findViewById(R.id.text_dest_month);
		text_complete_month = (TextView) findViewById(R.id.text_complete_month);
		text_dest_year = (TextView) findViewById(R.id.text_dest_year);
		text_complete_year = (TextView) findViewById(R.id.text_complete_year);
		text_home_week = (TextView) findViewById(R.id.text_home_week);
		text_target_week = (TextView) findViewById(R.id.text_target_week);
		roundProgressBar = (RoundProgressBar) findViewById(R.id.progressBar);
	}

	/**
	 * 网络请求数据
	 */
	private void initNetData() {
		try {
			JSONObject obj = new JSONObject();
			obj.put("userId", SharedPrefer.getUserId());
			// The server reads the whole request from the single requestData field as a JSON
			// string.
			RequestParams params  = new RequestParams();//这里决定了服务器收到的是什么
			params.put("requestData", obj.toString()); 
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(Constants.TimeOutMillis);// 设置超时时间
			client.post(Constants.URL + "appBaby/honor", params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,final  JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					Log.e(TAG, "response:" + response);
					// The response is turned back into a string and parsed into Honor, so its
					// getters reflect the JSON field names.
					final Honor honor = JSON.parseObject(""+response, Honor.class);
					if (honor.getResult() == 100) {
						//本周作业次数=星星次数
						text_flowercount_week.setText(honor.getWeekTimes()+"");
						// The home-task count is added and then subtracted, so the month label
						// shows the month total; the year label below works the same way.
						text_flowercount_month.setText((honor.getMonthHomeTaskTimes()+honor.getMonthTimes()-honor.getMonthHomeTaskTimes())+"");
						text_flowercount_year.setText((honor.getYearHomeTaskTimes()+honor.getYearTimes()-honor.getYearHomeTaskTimes())+"");
						text_homework.setText(honor.getWeekHomeTaskTimes()+"次");
						// Other tasks are the week total minus home tasks, e.g. 7 total with 3
						// home gives 4.
						text_habitwork.setText((honor.getWeekTimes()-honor.getWeekHomeTaskTimes())+"次");
						
						//这里的一班取得是总次数 - 家务作业次数
						text_dest_month.setText("家务作业："+honor.getMonthHomeTaskTimes()+"次");
						text_complete_month.setText("习惯作业："+(honor.getMonthTimes()-honor.getMonthHomeTaskTimes())+"次");
						text_dest_year.setText("家务作业："+honor.getYearHomeTaskTimes()+"次");
						text_complete_year.setText("习惯作业："+(honor.getYearTimes()-honor.getYearHomeTaskTimes())+"次");
						text_home_week.setText(honor.getWeekTimes()+"");
						text_target_week.setText("目标："+honor.getWeekTargetTimes());
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								//这里的进度条
								progress=(int) (((1.0f)*honor.getWeekTimes()/honor.getWeekTargetTimes())*100);
								Log.i(TAG, progress+"");
								roundProgressBar.setProgress(progress);
								// The sleep comes after the single setProgress call and ends the
								// thread.
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, 
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					Log.e(TAG, "response:" + errorResponse);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
