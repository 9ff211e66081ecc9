/*
 * Static helpers used across the app. Two read the current screen size in pixels from an Activity,
 * and one returns a device identifier from telephony, falling back to the Wi-Fi MAC address. The
 * toast methods inflate a layout with the application context, fill in any numbers or text, and
 * show it as a full-screen custom Toast. recordHongDianTimeToServerByType sends the saved user id
 * and a type code to the server asynchronously, without waiting for a reply.
 */
package com.ixrerix.utils;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evbeno.ixrerix.R;
import com.ixrerix.YuErApplication;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemUtils {
	public static int getScreenWidth(Activity act) {
		DisplayMetrics metric = new DisplayMetrics();
		// Reads the default display at call time, so the width and height swap when the device
		// rotates.
		act.getWindowManager().getDefaultDisplay().getMetrics(metric);
		return metric.widthPixels; // 屏幕宽度（像素）
	}

	public static int getScreenHeight(Activity act) {
		DisplayMetrics metric = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(metric);
		return metric.heightPixels; // 屏幕高度（像素）
	}

	/**
	 * 獲取使用者唯一序號
	 */
	public static String  getUniqueId() {
		TelephonyManager tm = (TelephonyManager) YuErApplication.getContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId needs the READ_PHONE_STATE permission. On devices where it returns null or
		// an empty string, the method uses the Wi-Fi MAC address instead.
		String str = tm.getDeviceId();
		if (str != null && str.length() > 0) {
			str = tm.getDeviceId();
		} else {
			WifiManager wm = (WifiManager) YuErApplication.getContext()
					.getSystemService(Context.WIFI_SERVICE);
			// The result here comes from the Wi-Fi connection info, not the phone, so the type of
			// the returned id depends on the device.
			str = wm.getConnectionInfo().getMacAddress();
		}
		return str;
	}
	
	
	
	/**
	 * 获取金币Toast
	 * 
	 * @param jinBiNum
	 */
	public static void popGetJinbiToast(int jinBiNum) {
		//生成Toast的View,同时创建view里面控件对象，并设置内容
		View toastView = LayoutInflater.from(YuErApplication.getContext())
				.inflate(R.layout.get_jinbi_toast_view, null);
		// The layout must contain a TextView with the id jinbi_tv, or this cast and the setText
		// below fail.
		TextView jinbiTv = (TextView) toastView.findViewById(R.id.jinbi_tv);

		// String.valueOf is needed because TextView.setText(int) would treat the number as a
		// string resource id.
		jinbiTv.setText(String.valueOf(jinBiNum));
		// 自定义一个Toast
		Toast jinBiToast = new Toast(YuErApplication.getContext());
		// 设置toast的View为上面加载的View
		jinBiToast.setView(toastView);
		// 设置toast显示的位置
		jinBiToast.setGravity(Gravity.FILL, 0, 0);
		// 设置toast显示的时长Toast.LENGTH_LONG 3500毫秒或者Toast.LENGTH_SHORT 2000毫秒
		jinBiToast.setDuration(2000);
		// 显示
		jinBiToast.show();
	}
	
	/**
	 * 获取金币Toast
	 * 
	 * @param jinBiNum
	 * @param title
	 */
	public static void popGetJinbiToast(int jinBiNum,String title) {
		//生成pay_pop_window的View,同时创建view里面控件对象，并设置内容
		View toastView = LayoutInflater.from(YuErApplication.getContext())
				.inflate(R.layout.pay_pop_window, null);
		// This overload uses a different layout, pay_pop_window, which shows both an amount and a
		// caption.
		TextView pay_pop_money_tv = (TextView) toastView.findViewById(R.id.pay_pop_money_tv);

		
		pay_pop_money_tv.setText(String.valueOf(jinBiNum));
		
		// The title is shown exactly as passed, with no formatting.
		TextView pay_pop_content_tv = (TextView) toastView.findViewById(R.id.pay_pop_content_tv);

		
		pay_pop_content_tv.setText(title);
		// 自定义一个Toast
		Toast jinBiToast = new Toast(YuErApplication.getContext());
		// 设置toast的View为上面加载的View
		jinBiToast.setView(toastView);
		// 设置toast显示的位置
		jinBiToast.setGravity(Gravity.FILL, 0, 0);
		// 设置toast显示的时长Toast.LENGTH_LONG 3500毫秒或者Toast.LENGTH_SHORT 2000毫秒
		jinBiToast.setDuration(2000);
		// 显示
		jinBiToast.show();
	}
	
	
	
	/**
	 * 获取20金币Toast
	 */
	public static void popGet20JinbiToast() {
		//生成Toast的View
		View toastView = LayoutInflater.from(YuErApplication.getContext())
				.inflate(R.layout.get_20_jinbi_toast_view, null);

		// 自定义一个Toast
		Toast jinBiToast = new Toast(YuErApplication.getContext());
		// 设置toast的View为上面加载的View
		jinBiToast.setView(toastView);
		// 设置toast显示的位置
		jinBiToast.setGravity(Gravity.FILL, 0, 0);
		// 设置toast显示的时长Toast.LENGTH_LONG 3500毫秒或者Toast.LENGTH_SHORT 2000毫秒
		jinBiToast.setDuration(2000);
		// 显示
		jinBiToast.show();
	}

	
	
	/**
	 * 获取30金币Toast
	 */
	public static void popGet30JinbiToast() {
		//生成Toast的View
		View toastView = LayoutInflater.from(YuErApplication.getContext())
				.inflate(R.layout.get_30_jinbi_toast_view, null);

		// 自定义一个Toast
		Toast jinBiToast = new Toast(YuErApplication.getContext());
		// 设置toast的View为上面加载的View
		jinBiToast.setView(toastView);
		// 设置toast显示的位置
		jinBiToast.setGravity(Gravity.FILL, 0, 0);
		// 设置toast显示的时长Toast.LENGTH_LONG 3500毫秒或者Toast.LENGTH_SHORT 2000毫秒
		jinBiToast.setDuration(2000);
		// 显示
		jinBiToast.show();
	}
	
	
	
	/**
	 * 获取注册金币Toast
	 */
	public static void popRegisterJinbiToast() {
		//生成Toast的View
		View toastView = LayoutInflater.from(YuErApplication.getContext())
				.inflate(R.layout.get_register_jinbi_toast_view, null);

		// 自定义一个Toast
		Toast jinBiToast = new Toast(YuErApplication.getContext());
		// 设置toast的View为上面加载的View
		jinBiToast.setView(toastView);
		// 设置toast显示的位置
		jinBiToast.setGravity(Gravity.FILL, 0, 0);
		// 设置toast显示的时长Toast.LENGTH_LONG 3500毫秒或者Toast.LENGTH_SHORT 2000毫秒
		jinBiToast.setDuration(2000);
		// 显示
		jinBiToast.show();
	}
	
	
	



	/**
	 * 投票时，花费后显示Toast
	 * 
	 * @param toupiaoCoinNum
	 */
	public static void popGetTouPiaoToast(int toupiaoCoinNum) {
		//生成Toast的View,同时创建view里面控件对象，并设置内容
		View toastView = LayoutInflater.from(YuErApplication.getContext())
				.inflate(R.layout.get_toupiao_toast_view, null);
		// The layout must contain toupiao_num_tv.
		TextView jinbiTv = (TextView) toastView.findViewById(R.id.toupiao_num_tv);
		// The count is written into the Chinese sentence, so a cost of 5 produces "此次投票花费5个金币".
		jinbiTv.setText("此次投票花费" + toupiaoCoinNum
				+ "个金币");
		// 自定义一个Toast
		Toast jinBiToast = new Toast(YuErApplication.getContext());
		// 设置toast的View为上面加载的View
		jinBiToast.setView(toastView);
		// 设置toast显示的位置
		jinBiToast.setGravity(Gravity.FILL, 0, 0);
		// 设置toast显示的时长Toast.LENGTH_LONG 3500毫秒或者Toast.LENGTH_SHORT 2000毫秒
		jinBiToast.setDuration(2000);
		// 显示
		jinBiToast.show();
	}
	

	
	
	// 红点记录发送给服务器，传入红点type
		public static void recordHongDianTimeToServerByType(int type) {
			// Builds a requestData form field holding a JSON object. For user "0" and type 3 it
			// sends {"userId":"0","type":3}.
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("userId", SharedPrefer.getUserId());
				jsonObject.put("type", type);
				RequestParams params = new RequestParams();
				params.put("requestData", jsonObject.toString());

				// A new client is created on each call. post returns at once, and the outcome
				// arrives later on the handler callbacks.
				AsyncHttpClient client = new AsyncHttpClient();
				client.setTimeout(Constants.TimeOutMillis);
				// The endpoint is Constants.URL followed by the relative path.
				client.post(Constants.URL + "appRecord/redPoint", params,
						new JsonHttpResponseHandler() {

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								super.onFailure(statusCode, headers, throwable,
										errorResponse);
								// A failure is only logged, with an empty tag, and the record is
								// not retried.
								Log.i("", "kbg" + "," + "onFailure");
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								response.optInt("result");
							}
						});
			} catch (JSONException e) {
				// If building the JSON fails, the stack trace is printed and no request is sent.
				e.printStackTrace();
			}
			
		}

}
