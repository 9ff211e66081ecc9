/*
 * Builds a grid of quick-record tasks from the server and lets the user mark one more completion
 * of a task by tapping an empty star. onCreate starts the list request; on success the handler
 * stores dateId and the task array and calls initFastRecordView, which adds a header row and one
 * row per task to the relative layout. Tapping an unfilled star asks for confirmation, then
 * fastRecordToServer posts the completion. A successful post clears the drawn views and fetches
 * the list again, so the grid is rebuilt from fresh counts. It then either plays the reward sound
 * or offers two other screens.
 */
package com.ixrerix.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evbeno.ixrerix.R;
import com.ixrerix.calendar.ChongZhiActivity;
import com.ixrerix.quan.FaBaoLiaoActivity;
import com.ixrerix.utils.SharedPrefer;
import com.ixrerix.utils.SystemUtils;
import com.ixrerix.utils.Constants;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FastRecordActivity extends Activity {

	/**
	 * relative is the container every dynamic row is added to and cleared from; the other layout
	 * field is not assigned in this class.
	 */
	private RelativeLayout relative,fast_record_rl;
	/**
	 * The task list from the last successful fetch, replaced on each refetch; row i of the grid
	 * and the star click handler both index into it.
	 */
	private JSONArray optJSONArray;
	/**
	 * Date id from the last fetch, sent back with every completion request.
	 */
	private int dateId;
	boolean isFirst = true;
	private static final String TAG = "FastRecordActivity";
	private MediaPlayer mBangPlayer;
	private ScrollView scrollview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fast_record);
		// The request is asynchronous and its handler runs after onCreate returns, so relative is
		// already assigned when initFastRecordView uses it.
		getFastRecordFromServer();
		relative = (RelativeLayout) findViewById(R.id.relative);
		TextView name_tv = (TextView) findViewById(R.id.name_tv);
		name_tv.setText(SharedPrefer.getUserName());
		ImageView back_iv = (ImageView) findViewById(R.id.back_iv);
		back_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// The sound is loaded once here, played on each rewarded completion, and released in
		// onDestroy.
		mBangPlayer = MediaPlayer.create(this, R.raw.m40);
	}
	/**
	 * Converts dp to pixels, rounding to nearest by adding 0.5 before truncating; e.g. 37 dp at
	 * density 1.5 gives 55.5 + 0.5 = 56 px.
	 */
	public int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	/**
	 * 请求快速记录的列表进行界面绘制
	 */
	private void getFastRecordFromServer() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", SharedPrefer.getUserId());

			RequestParams params  = new RequestParams();
			params.put("requestData", jsonObject.toString());
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(Constants.TimeOutMillis);
			// A result of 100 in the JSON body is treated as success; any other value leaves the
			// screen unchanged, and a transport failure is only logged.
			client.post(Constants.URL + "appBaby/preQuick", params, new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable,
						JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					Log.e(TAG, "kbg, onFailure");
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					Log.e(TAG, "kbg, onSuccess, response:" + response);
					int result =response.optInt("result");
					if(result==100){
						//挨个取到名字次数 金币 
						dateId=response.optInt("dateId");
						optJSONArray = response.optJSONArray("list");
						initFastRecordView();
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化表格界面
	 */
	private void initFastRecordView() {
		// One extra iteration is for the header: i = 0 draws the column titles and i >= 1 draws
		// task i - 1, so a list of 3 tasks gives 4 rows.
		for (int i = 0; i < optJSONArray.length()+1; i++) {
			//布局管理器框的位置
			ImageView mImageView = new ImageView(this);
			mImageView.setImageDrawable(getResources().getDrawable(R.drawable.fast_record_biaoge));
			LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Each row's background image is 37 dp below the previous one, starting at 132 dp; the
			// texts in a row sit 9 dp lower at 141 dp.
			mLayoutParams.topMargin = dip2px(132)+dip2px(37)*i;
			mLayoutParams.leftMargin = dip2px(25);
			relative.addView(mImageView, mLayoutParams);
			if(i==0){
				//第一个要显示任务名称、金币奖励、任务次数
				TextView mTextView1 = new TextView(this);
				mTextView1.setTextSize(15);
				mTextView1.setTextColor(0xff5D3403);
				mTextView1.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				mTextView1.setText("任务名称");
				mTextView1.setGravity(Gravity.CENTER_VERTICAL);
				// The header ids 1, 2 and 3 let each title be placed RIGHT_OF the one before it.
				mTextView1.setId(1);
				LayoutParams mLayoutParams1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				mLayoutParams1.topMargin = dip2px(141);
				mLayoutParams1.leftMargin = dip2px(33);
				relative.addView(mTextView1, mLayoutParams1);

				TextView mTextView2 = new TextView(this);
				mTextView2.setTextSize(15);
				mTextView2.setTextColor(0xff5D3403);
				mTextView2.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				mTextView2.setText("金币奖励");
				mTextView2.setGravity(Gravity.CENTER_VERTICAL);
				mTextView2.setId(2);
				LayoutParams mLayoutParams2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				mLayoutParams2.addRule(RelativeLayout.RIGHT_OF, 1);
				mLayoutParams2.topMargin = dip2px(141);
				mLayoutParams2.leftMargin = dip2px(19);
				relative.addView(mTextView2, mLayoutParams2);

				TextView mTextView3 = new TextView(this);
				mTextView3.setTextSize(15);
				mTextView3.setTextColor(0xff5D3403);
				mTextView3.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				mTextView3.setText("任务次数");
				mTextView3.setGravity(Gravity.CENTER);
				mTextView3.setId(3);
				LayoutParams mLayoutParams3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				mLayoutParams3.addRule(RelativeLayout.RIGHT_OF, 2);
				mLayoutParams3.topMargin = dip2px(141);
				mLayoutParams3.leftMargin = dip2px(86);
				relative.addView(mTextView3, mLayoutParams3);
			}else{

				JSONObject jsonObject = (JSONObject) optJSONArray.opt(i-1);
				/**
				 * 显示名字
				 */
				TextView mTextViewMingCheng = new TextView(this);
				mTextViewMingCheng.setTextSize(15);
				mTextViewMingCheng.setTextColor(0xff5D3403);
				mTextViewMingCheng.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				mTextViewMingCheng.setText(jsonObject.optString("taskName"));
				mTextViewMingCheng.setGravity(Gravity.CENTER_VERTICAL);
				// Row ids are i*10+1 and i*10+2, so row 2 uses 21 and 22; these never collide with
				// each other or with the header ids 1 to 3, and the coin label and coin icon chain
				// RIGHT_OF them.
				mTextViewMingCheng.setId(i*10+1);
				LayoutParams mLayoutParamsMingCheng = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				mLayoutParamsMingCheng.topMargin = dip2px(141)+dip2px(37)*i;
				mLayoutParamsMingCheng.leftMargin = dip2px(33);
				relative.addView(mTextViewMingCheng, mLayoutParamsMingCheng);

				/**
				 * 显示数字
				 */
				TextView mTextViewGeShu = new TextView(this);
				mTextViewGeShu.setTextSize(15);
				mTextViewGeShu.setTextColor(0xff5D3403);
				mTextViewGeShu.setLayoutParams(new LayoutParams(22, 75));
				mTextViewGeShu.setText(jsonObject.optInt("nowCoin") + "个");
				mTextViewGeShu.setGravity(Gravity.CENTER_VERTICAL);
				mTextViewGeShu.setId(i*10+2);
				LayoutParams mLayoutParamsGeShu = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				mLayoutParamsGeShu.addRule(RelativeLayout.RIGHT_OF, i*10+1);
				mLayoutParamsGeShu.topMargin = dip2px(141)+dip2px(37)*i;
				mLayoutParamsGeShu.leftMargin = dip2px(19);
				relative.addView(mTextViewGeShu, mLayoutParamsGeShu);
				/**
				 * 金币图标
				 */
				ImageView mImageViewJinBi = new ImageView(this);
				mImageViewJinBi.setImageDrawable(getResources().getDrawable(R.drawable.fast_record_jinbi));
				mImageViewJinBi.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				LayoutParams mLayoutParamsJinBi = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				mLayoutParamsJinBi.addRule(RelativeLayout.RIGHT_OF, i*10+2);
				mLayoutParamsJinBi.topMargin = dip2px(143)+dip2px(37)*i;
				mLayoutParamsJinBi.leftMargin = dip2px(9);
				relative.addView(mImageViewJinBi, mLayoutParamsJinBi);

				/**
				 * 随后根据任务次数绘制星星
				 */
				int totalTimes = jsonObject.optInt("totalTimes");
				int nowTimes = jsonObject.optInt("nowTimes");
				for (int j = 0; j < totalTimes; j++) {
					ImageView mImageViewXing = new ImageView(this);
					mImageViewXing.setImageDrawable(getResources().getDrawable(R.drawable.fast_record_xing_2));
					// The tag encodes row and star as i*100+j, e.g. row 2 star 3 is 203; the click
					// handler decodes the row from it, which holds while a task has fewer than 100
					// stars.
					mImageViewXing.setTag(i*100+j);
					mImageViewXing.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					LayoutParams mLayoutParamsXing = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					mLayoutParamsXing.topMargin = dip2px(139)+dip2px(37)*i;
					mLayoutParamsXing.addRule(RelativeLayout.ALIGN_LEFT);
					// Stars are spaced 53 dp apart starting at 190 dp, so star j = 2 sits at 296
					// dp.
					mLayoutParamsXing.leftMargin = dip2px(190)+dip2px(53)*j;//左侧间距随着次数逐渐增加
					mImageViewXing.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							//判断此次任务的点击是否被选中，只有在没有点击的显示下才能执行下面的操作，否则提示系统任务宝宝已经完成了
							//对于同一个标记进行两次判断，一次料事是否 该被点击，二是点击之后确认要使用快速添加任务
							boolean selected = v.isSelected();//判断此次任务的点击是否被选中
							// The selected flag set below marks already completed stars; these
							// only show a toast and never send a request.
							if(selected){
								Toast.makeText(FastRecordActivity.this, "此次任务宝宝已经完成了", Toast.LENGTH_SHORT).show();
							}else{
								isFirst=false;
								final int tag = (Integer) v.getTag();
								// Decodes the array index from the tag: 203 / 100 = 2, minus 1
								// gives index 1, the same task row 2 was drawn from.
								int tagId = tag/100-1;
								final JSONObject jsonObjectTaskId= (JSONObject) optJSONArray.opt(tagId);
								/**
								 * 修改之后需要获取对应任务的id
								 */
								final int taskId = jsonObjectTaskId.optInt("taskId");
								final String taskName = jsonObjectTaskId.optString("taskName");
								Builder builder = new AlertDialog.Builder(FastRecordActivity.this);
								builder.setMessage("确定使用快速添加任务，为宝宝完成这次 "+taskName+"作业任务吗？");
								builder.setPositiveButton("确定", new OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										// dateId is the field from the latest fetch, read when the
										// user confirms.
										fastRecordToServer(taskId,dateId);
									}
								});
								builder.setNegativeButton("取消", new OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
									}
								});
								builder.show();
							}
						}
					});
					//界面一开始绘制的图形应该根据nowTimes次数决定填充的星星
					if(j<nowTimes){
						mImageViewXing.setImageDrawable(getResources().getDrawable(R.drawable.fast_record_xing_1));
						mImageViewXing.setSelected(true);
					}
					relative.addView(mImageViewXing, mLayoutParamsXing);
				}
			}

		}
	}

	/**
	 * 某次任务完成，向后台发送请求
	 * @param taskId 任务id
	 * @param dateId 日期的id
	 */
	protected void fastRecordToServer(int taskId,int dateId ) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", SharedPrefer.getUserId());
			jsonObject.put("taskId", taskId);
			jsonObject.put("dateId", dateId);
			RequestParams params  = new RequestParams();
			params.put("requestData", jsonObject.toString());
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(Constants.TimeOutMillis);
			client.post(Constants.URL + "appBaby/quickFinish", params, new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable,
						JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					Log.i(TAG, "kbg, onFailure");
					Toast.makeText(FastRecordActivity.this, "你的网络不给力噢", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					int result = response.optInt("result");
					if(result==100){
						//请求成功之后移除所有视图，重新请求服务器生成界面
						relative.removeAllViews();
						getFastRecordFromServer();
						int addCoinNum=response.optInt("addCoinNum");//宝贝加的金币
						// A positive addCoinNum means coins were awarded; zero or a missing field
						// means none were, and the dialog is shown instead.
						if(addCoinNum>0){
							SystemUtils.popGetJinbiToast(addCoinNum, "妈妈奖励宝贝");
							if(mBangPlayer!=null){
								mBangPlayer.start();
							}
						}else if(!isFinishing()){
							final String[] choose={"去充值","赚金币"};
							AlertDialog uploadDialog = new AlertDialog.Builder(FastRecordActivity.this)
							.setItems(choose, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// which is the item position in choose: 0 opens
									// ChongZhiActivity and 1 opens FaBaoLiaoActivity.
									if(which==0){
										Intent intent = new Intent();
										intent.setClass(FastRecordActivity.this, ChongZhiActivity.class);
										startActivity(intent);
									}else if(which==1){
										Intent intent = new Intent();
										intent.setClass(FastRecordActivity.this, FaBaoLiaoActivity.class);
										startActivity(intent);
									}
								}
							})
							.setNegativeButton("取消", null).create();
							uploadDialog.setTitle("很遗憾，目前妈妈金币不足，无法给宝宝支付奖励金币");
							uploadDialog.show();
						}
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check and reset let this run even if the player was never created.
		if(mBangPlayer!=null){
			//释放掉
			mBangPlayer.release();
			//置为null，便于GC
			mBangPlayer = null;
		}
	}
}
