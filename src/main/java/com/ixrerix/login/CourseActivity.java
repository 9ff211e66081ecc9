/*
 * Shows a weekly course timetable for the user whose id SharedPrefer.getUserId returns. onCreate
 * binds the views and then posts that id to the classList endpoint. The JSON reply is parsed into
 * a Course. Only when its result code is 100 does the code add one TextView per course name to the
 * relative layout, placing each by margins computed with dip2px and choosing its background by
 * comparing the row to getCurrWeek. It then adds the current day's icon and highlight frame and
 * writes the weekly salary.
 */
package com.ixrerix.login;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evbeno.ixrerix.R;
import com.ixrerix.bean.ClassList;
import com.ixrerix.bean.Course;
import com.ixrerix.utils.SharedPrefer;
import com.ixrerix.utils.Constants;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseActivity extends Activity {
	private static final String TAG = "CourseActivity";
	private ScrollView scrollView;
	private RelativeLayout relative;
	private ImageView image_back;
	private TextView text_salary;
	private int flag = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course);
		// initView must run before the listener is attached below, or image_back would still be
		// null; the response callback also draws into relative and text_salary.
		initView();
		getNetData();
		image_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
	}
/**
 * 初始化控件
 */
	private void initView() {
		scrollView = (ScrollView)findViewById(R.id.scrollView);
		relative = (RelativeLayout)findViewById(R.id.relative);
		image_back = (ImageView)findViewById(R.id.image_back);
		text_salary = (TextView)findViewById(R.id.text_salary);
		
	}
	/**
	 * Multiplies by display density and adds 0.5 so the int cast rounds to nearest instead of
	 * truncating, e.g. 64.5dp at density 1.5 gives 96.75 + 0.5 = 97.25, so 97px.
	 */
	public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
         return (int) (dpValue * scale + 0.5f);
   }
/**
 * 联网获取数据
 */
	private void getNetData() {
		try {
				// The request body is a JSON object holding userId, sent as a string in the
				// requestData form field.
				JSONObject obj = new JSONObject();
				obj.put("userId", SharedPrefer.getUserId());
				RequestParams params = new RequestParams();
				params.put("requestData", obj.toString());
				AsyncHttpClient client = new AsyncHttpClient();
				client.setTimeout(Constants.TimeOutMillis);
				client.post(Constants.URL + "appBaby/classList", params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.e(TAG, "response:"+response);
						// fastjson maps the response fields onto a Course bean.
						Course course = JSON.parseObject(response.toString(), Course.class);
						// Any other result code leaves the grid empty and the salary label
						// unchanged.
						if (course.getResult()==100) {
							//1-7范围内的所有列表
							@SuppressWarnings("unchecked")
							List<ClassList>[] list = new List[8];
							list[1] = course.getNewClassList1();
							list[2] = course.getNewClassList2();
							list[3] = course.getNewClassList3();
							list[4] = course.getNewClassList4();
							list[5] = course.getNewClassList5();
							list[6] = course.getNewClassList6();
							list[7] = course.getNewClassList0();
							// Every list must be non-null here, since size() is called on each.
							int[] count = new int[8];
							count[1] = course.getNewClassList1().size();
							count[2] = course.getNewClassList2().size();
							count[3] = course.getNewClassList3().size();
							count[4] = course.getNewClassList4().size();
							count[5] = course.getNewClassList5().size();
							count[6] = course.getNewClassList6().size();
							count[7] = course.getNewClassList0().size();
							
							
							
							for (int i = 1; i <= 7; i++) {
								
								for (int j = 0; j < count[i]; j++) {
									if (j<3) {
										TextView textCourse = new TextView(CourseActivity.this);
										//设置上课当天背景
										if (i==course.getCurrWeek()) {
											textCourse.setBackgroundDrawable(getResources().getDrawable(R.drawable.thisday_a));
										}else if (i<course.getCurrWeek()) {
											textCourse.setBackgroundDrawable(getResources().getDrawable(R.drawable.finish_a));
										}else {
											textCourse.setBackgroundDrawable(getResources().getDrawable(R.drawable.unstart_a));
										}
									
										// True only when getCurrWeek is 0. Then rows 1 to 6 are
										// overridden to finished and row 7 to current-day, since i
										// < 7 holds for every other row.
										if (7==(course.getCurrWeek()+7)) {
											textCourse.setBackgroundDrawable(getResources().getDrawable(R.drawable.thisday_a));
											if (i<(course.getCurrWeek()+7)) {
												textCourse.setBackgroundDrawable(getResources().getDrawable(R.drawable.finish_a));
											}
										}
										textCourse.setText(list[i].get(j).getName());
										textCourse.setGravity(Gravity.CENTER);
										textCourse.setTextSize(10f);
										textCourse.setTextColor(Color.WHITE);
										textCourse.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
										RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
												RelativeLayout.LayoutParams.WRAP_CONTENT);
										// Columns are 80dp apart starting at 116dp and rows 64dp
										// apart starting at 72dp, e.g. i=1, j=2 gives left 276dp,
										// top 72dp.
										params.leftMargin = dip2px(116)+dip2px(80)*(j);
										params.topMargin = dip2px(72)+(i-1)*dip2px(64);
										relative.addView(textCourse, params);
									}else {
										TextView textCourse = new TextView(CourseActivity.this);
										//设置上课当天背景
										if (i==course.getCurrWeek()) {
											textCourse.setBackgroundDrawable(getResources().getDrawable(R.drawable.thisday_a));
										}else if (i<course.getCurrWeek()) {
											textCourse.setBackgroundDrawable(getResources().getDrawable(R.drawable.finish_a));
										}else {
											textCourse.setBackgroundDrawable(getResources().getDrawable(R.drawable.unstart_a));
										}
									
										if (7==(course.getCurrWeek()+7)) {
											textCourse.setBackgroundDrawable(getResources().getDrawable(R.drawable.thisday_a));
											if (i<(course.getCurrWeek()+7)) {
												textCourse.setBackgroundDrawable(getResources().getDrawable(R.drawable.finish_a));
											}
										}
										textCourse.setGravity(Gravity.CENTER);
										textCourse.setText(list[i].get(j).getName());
										textCourse.setTextSize(10f);
										textCourse.setTextColor(Color.WHITE);
										textCourse.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
										RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
												RelativeLayout.LayoutParams.WRAP_CONTENT);
										// Columns restart at j-3, e.g. j=4 on row 2 gives left
										// 196dp, top 166dp; entries from j=6 on keep extending
										// this lower line to the right.
										params.leftMargin = dip2px(116)+dip2px(80)*(j-3);
										params.topMargin = dip2px(102)+(i-1)*dip2px(64);
										relative.addView(textCourse, params);
									}
								}
							}
							//星期日为当天时的标记
							if (course.getCurrWeek()==0) {
								ImageView image = new ImageView(CourseActivity.this);
								image.setImageDrawable(getResources().getDrawable(R.drawable.sun_a));
								image.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
								RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
										RelativeLayout.LayoutParams.WRAP_CONTENT);
								params.leftMargin = dip2px(32);
								params.topMargin = dip2px(73)+dip2px(64)*(6);
								relative.addView(image, params);
								ImageView imageBound = new ImageView(CourseActivity.this);
								imageBound.setImageDrawable(getResources().getDrawable(R.drawable.thisday_layout_a));
								imageBound.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
								RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
										RelativeLayout.LayoutParams.WRAP_CONTENT);
								params1.leftMargin = dip2px(15);
								params1.topMargin = dip2px(67)+dip2px(64)*(6);
								relative.addView(imageBound, params1);
							}
							// Icons for rows 1 to 6; each is built on every pass but only added
							// when its row equals getCurrWeek, so at most one appears.
							int[] img = {R.drawable.mon_a,R.drawable.tue_a,R.drawable.wed_a,R.drawable.thu_a,R.drawable.fri_a,R.drawable.sat_a};
							for (int i = 0; i < img.length; i++) {
								ImageView image = new ImageView(CourseActivity.this);
								image.setImageDrawable(getResources().getDrawable(img[i]));
								
								image.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
								RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
										RelativeLayout.LayoutParams.WRAP_CONTENT);
								params.leftMargin = dip2px(32);
								params.topMargin = dip2px(76)+dip2px(64)*(i);
								if ((i+1)==course.getCurrWeek()) {
									relative.addView(image, params);
								}
								//边框
								ImageView imageBound = new ImageView(CourseActivity.this);
								imageBound.setImageDrawable(getResources().getDrawable(R.drawable.thisday_layout_a));
								imageBound.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
								RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
										RelativeLayout.LayoutParams.WRAP_CONTENT);
								params1.leftMargin = dip2px(15);
								// The frame steps by 64.5dp, rounded once by dip2px and then
								// multiplied, e.g. at density 1.5, i=5 gives 98 + 97*5 = 583px.
								params1.topMargin = dip2px(65)+dip2px(64.5f)*(i);
								// Same condition as the icon above, so the frame and the icon
								// appear together.
								if (i==(course.getCurrWeek()-1)) {
									relative.addView(imageBound, params1);
								}
							}
							float salary = course.getWeekSalary();
							// Concatenating with an empty string uses float-to-string formatting,
							// so 1200 displays as 1200.0.
							text_salary.setText(salary+"");
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// Only the superclass is called, so the grid and salary stay blank on a
						// failed request.
						super.onFailure(statusCode, headers, throwable, errorResponse);
						
					}
				});
		} catch (JSONException e) {
			// Only obj.put can throw here; in that case no request is sent.
			e.printStackTrace();
		}
	}
}
