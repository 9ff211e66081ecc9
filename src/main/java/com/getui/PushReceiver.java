/*
 * Receives push broadcasts and branches on the integer "action" extra. For 10001 it acknowledges
 * the message by task and message id. It then parses the payload as JSON and reads data.pushType.
 * If the app has no running task and pushType is not listed, it opens WelcomeActivity. For 10002
 * it takes the new client id and posts it, with the stored user id, to the server's appPush/token
 * endpoint. No state is kept between broadcasts apart from the TAG constant.
 */
package com.getui;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixrerix.login.WelcomeActivity;
import com.ixrerix.utils.SharedPrefer;
import com.ixrerix.utils.Constants;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver{

	private static final String TAG = "PushReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle bundle = intent.getExtras(); 
		Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));

		// Bundle.getInt returns 0 when "action" is absent, and 0 falls to the default case, which
		// does nothing.
		switch (bundle.getInt("action")) {
	
		case 10001:
			// 获取透传数据
			byte[] payload = bundle.getByteArray("payload");
			
			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");
			// 第三方回执调用接口
			boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
			System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));
			
			if (payload != null) {
				// Decodes with the platform default charset, so the sender's encoding must match
				// it for non-ASCII text to survive.
				String data = new String(payload);
				
				Log.d(TAG, "dev, Got Payload:" + data);
				JSONObject jsonData = null;
				// On malformed JSON the exception is only printed and jsonData stays null, which
				// the null check on "data" below turns into an early exit.
				try {
					jsonData = new JSONObject(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// 判断应用是否运行
				ActivityManager am 
				= (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
				// At most 100 tasks are examined. A task counts as this app when either its top or
				// its base activity is from this package.
				List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(100);
				String MY_PKG_NAME = context.getPackageName();
				boolean isAppRunning = false;
				for (ActivityManager.RunningTaskInfo info : taskList) {
				    if (info.topActivity.getPackageName().equals(MY_PKG_NAME)
				    		|| info.baseActivity.getPackageName().equals(MY_PKG_NAME)) {
				        isAppRunning = true;
				        break;
				    }
				}
				
				Log.e(TAG, "dev, isAppRunning:" + isAppRunning);
				
				JSONObject jsonObject = jsonData != null ? jsonData.optJSONObject("data") : null;
				if (jsonObject == null) {
					// Leaves the whole switch, not just this if, so nothing after it runs when
					// "data" is missing or not an object.
					break;
				}
				// optString yields "" when pushType is missing. "" equals none of "1" to "14", so
				// a missing type behaves like an unlisted one.
				String pushType = jsonObject.optString("pushType");
				if (!pushType.equals("1")
						&& !pushType.equals("2")
						&& !pushType.equals("3")
						&& !pushType.equals("4")
						&& !pushType.equals("5")
						&& !pushType.equals("6")
						&& !pushType.equals("7")
						&& !pushType.equals("9")
						&& !pushType.equals("8")
						&& !pushType.equals("10")
						&& !pushType.equals("11")
						&& !pushType.equals("12")
						&& !pushType.equals("13")
						&& !pushType.equals("14")
						&& !isAppRunning) {
					Intent appIntent = new Intent();
					appIntent.setClass(context, WelcomeActivity.class ); 
					// Needed because the start comes from a receiver's context, not an Activity;
					// without a new task the start call is rejected.
					appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK ); 
					context.startActivity(appIntent);
				}
				String pushId = jsonObject.optString("pushId");
				if (pushId != null && pushId.length() > 0) {
					
					
				}
				
				
			}

			break;
			
		
		
		case 10002:
			// 获取ClientID(CID)
			String cid = bundle.getString("clientid");
			Log.i(TAG, "dev, get clientId:" + cid);
			sendPushClientIdToServer(cid);
			
			break;
		default:
			break;
		}
	
	}
	
	/**
	 * Wraps userId and the client id (under the key "str") in one JSON object. It sends that as
	 * the single form field requestData in an asynchronous POST with the configured timeout. The
	 * method returns at once, and the server reply is handled later on the handler callbacks.
	 */
	private void sendPushClientIdToServer(String clientId) {
		
		String userId = SharedPrefer.getUserId();
		try {
			JSONObject jsonObject = new JSONObject();
			// org.json's put drops the key when the value is null, so an unset user id produces a
			// body without "userId".
			jsonObject.put("userId", userId);
			jsonObject.put("str", clientId);
			
			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());
			
			String url = Constants.URL + "appPush/token";
			// A fresh client is built per call, so the timeout set on the next line applies to
			// this request only.
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(Constants.TimeOutMillis);
			client.post(url, params, new JsonHttpResponseHandler() {
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, 
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					Log.i(TAG, "dev, sendPushClientIdToServer,onSuccess, response:" + response);
					
					response.optInt("result");
					
				};
				
			});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
	}
}
