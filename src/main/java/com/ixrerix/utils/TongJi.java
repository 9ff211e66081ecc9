/*
 * Reports a module click to the server, sending the saved user id and a type string. The same
 * requestData JSON is posted asynchronously, and neither failure nor success changes app state.
 */
package com.ixrerix.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class TongJi {
	protected static final String TAG = "TongJi";

	// 埋点数据发送给服务器
	public static void getTongjiFromServer(String type) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", SharedPrefer.getUserId());
			// Unlike the int type in SystemUtils, this type is a string, so type "5" is sent
			// quoted as "type":"5".
			jsonObject.put("type", type);
			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());

			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(Constants.TimeOutMillis);
			// Creates a new client for each event.
			client.post(Constants.URL + "appModularClike/modularClick", params,
					new JsonHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							response.optInt("result");
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
