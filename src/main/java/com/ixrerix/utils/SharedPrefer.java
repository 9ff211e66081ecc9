/*
 * Stores and reads user profile fields, location, guide flags and a few settings as key/value
 * pairs in one private SharedPreferences file named by Constants.APPName. Every method reopens
 * that file through YuErApplication.getContext(), so the application context must exist before any
 * call. Each getter returns its own default when the key is missing: "0" for most strings, "" for
 * the phone number, null for the location fields, 0 for ints and false for the boolean. Each
 * setter commits synchronously on the calling thread. A key must always be written and read with
 * the same type, because SharedPreferences throws ClassCastException when a typed getter finds a
 * value of another type.
 */
package com.ixrerix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.ixrerix.YuErApplication;

/**
 * Every member is static, so callers need no instance. The shared file name is the only link
 * between the methods.
 */
public class SharedPrefer {

	public static String getUserId() {
		SharedPreferences sharepreferences = YuErApplication.getContext()
				.getSharedPreferences(Constants.APPName, Context.MODE_PRIVATE);
		// With no saved id this returns "0". SystemUtils and TongJi send that value to the server
		// as "userId".
		String userId = sharepreferences.getString("userId", "0");
		return userId;
	}

	public static void saveUserId(String userId) {
		SharedPreferences sharepreferences = YuErApplication.getContext()
				.getSharedPreferences(Constants.APPName, Context.MODE_PRIVATE);
		Editor editor = sharepreferences.edit();
		editor.putString("userId", userId);
		// commit() blocks until the value is written and returns a boolean that is not checked
		// here. Other methods see the new value right after this returns.
		editor.commit();
	}
	
	public static int getFinish() {
		SharedPreferences sharepreferences = YuErApplication.getContext()
				.getSharedPreferences(Constants.APPName, Context.MODE_PRIVATE);
		// An int key. Reading it with getString would throw, because it is stored with putInt.
		int finishFlag = sharepreferences.getInt("finishFlag",0);
		return finishFlag;
	}

	public static void saveFinish(int finishFlag) {
		SharedPreferences sharepreferences = YuErApplication.getContext()
				.getSharedPreferences(Constants.APPName, Context.MODE_PRIVATE);
		Editor editor = sharepreferences.edit();
		editor.putInt("finishFlag", finishFlag);
		editor.commit();
	}

	public static String getUserName() {
		SharedPreferences sharepreferences = YuErApplication.getContext()
				.getSharedPreferences(Constants.APPName, Context.MODE_PRIVATE);
		// Returns "0" when no name has been saved, so the display code cannot tell an unsaved name
		// from a name that is literally "0".
		return sharepreferences.getString("userName", "0");
	}

	public static void saveUserName(String userName) {
		SharedPreferences sharepreferences = YuErApplication.getContext()
				.getSharedPreferences(Constants.APPName, Context.MODE_PRIVATE);
		Editor editor = sharepreferences.edit();
		editor.putString("userName", userName);
		editor.commit();
	}

	public static String getUserBirthday() {
		SharedPreferences sharepreferences = YuErApplication.getContext()
				.getSharedPreferences(Constants.APPName, Context.MODE_PRIVATE);
		// Stored as a plain string with no format check, so callers must parse it themselves.
		return sharepreferences.getString("userBirthday", "0");
	}

	public static void saveUserBirthday(String birthday) {
		SharedPreferences sharepreferences = YuErApplication.getContext()
				.getSharedPreferences(Constants.APPName, Context.MODE_PRIVATE);
		Editor editor = sharepreferences.edit();
		editor.putString("userBirthday", birthday);
		editor.commit();
	}

	public static String getPhoneNum() {
		SharedPreferences sharepreferences = YuErApplication.getContext()
				.getSharedPreferences(Constants.APPName, Context.MODE_PRIVATE);
		// Unlike the other profile strings, the default here is the empty string, so callers test
		// for "" rather than "0".
		return sharepreferences.getString("phoneNum", "");
	}

	public static void savePhoneNum(String num) {
		SharedPreferences sharepreferences = YuErApplication.getContext()
				.getSharedPreferences(Constants.APPName, Context.MODE_PRIVATE);
		Editor editor = sharepreferences.edit();
		editor.putString("phoneNum", num);
		editor.commit();
	}

	public static String getUserHeadUrl() {
		SharedPreferences sharepreferences = YuErApplication.getContext()
				.getSharedPreferences(Constants.APPName, Context.MODE_PRIVATE);
		// Returns "0" when nothing is saved, not an empty string.
		return sharepreferences.getString("userHeadUrl", "0");
	}

	public static void saveUserHeadUrl(String userHeadUrl) {
		SharedPreferences sharepreferences = YuErApplication.getContext()
				.getSharedPreferences(Constants.APPName, Context.MODE_PRIVATE);
		Editor editor = sharepreferences.edit();
		editor.putString("userHeadUrl", userHeadUrl);
		editor.commit();
	}

	public static String getUserAk() {
		SharedPreferences sharepreferences = YuErApplication.getContext()
				.getSharedPreferences(Constants.APPName, Context.MODE_PRIVATE);
		// The key is "ak". The default is "0", the same as the other profile fields.
		return sharepreferences.getString("ak", "0");
	}

	public static void saveUserAk(String akKey) {
		SharedPreferences sharepreferences = YuErApplication.getContext()
				.getSharedPreferences(Constants.APPName, Context.MODE_PRIVATE);
		Editor editor = sharepreferences.edit();
		editor.putString("ak", akKey);
		editor.commit();
	}

	//签到模块获取涂鸦新手指引
	public static void saveQianDaoTuyaGuide(String type) {
		SharedPreferences sharepreferences = YuErApplication.getContext()
				.getSharedPreferences(Constants.APPName, Context.MODE_PRIVATE);
		Editor editor = sharepreferences.edit();
		// The key carries a suffix per type: type "1" writes "qiandao_tuya_guide_1". Each type is
		// tracked separately, and the value is always 1. No method here sets it back to 0.
		editor.putInt("qiandao_tuya_guide_"+type, 1);
		editor.commit();
	}
	public static int getQianDaoTuyaGuide(String type) {
		SharedPreferences sharepreferences = YuErApplication.getContext()
				.getSharedPreferences(Constants.APPName, Context.MODE_PRIVATE);
		// Returns 0 until saveQianDaoTuyaGuide has run for the same type, then 1.
		return sharepreferences.getInt("qiandao_tuya_guide_"+type, 0);
	}
	
	public static void saveLatitude(String latitude) {
		SharedPreferences sharepreferences = YuErApplication.getContext()
				.getSharedPreferences(Constants.APPName, Context.MODE_PRIVATE);
		Editor editor = sharepreferences.edit();
		editor.putString("latitude", latitude);
		editor.commit();
	}
	public static String getLatitude() {
		SharedPreferences sharepreferences = YuErApplication.getContext()
				.getSharedPreferences(Constants.APPName, Context.MODE_PRIVATE);
		// The coordinates are kept as strings, and the default is null. Callers must check for
		// null before parsing the value into a number.
		return sharepreferences.getString("latitude", null);
		
	}
	
	public static void saveLongitude(String longitude) {
		SharedPreferences sharepreferences = YuErApplication.getContext()
				.getSharedPreferences(Constants.APPName, Context.MODE_PRIVATE);
		Editor editor = sharepreferences.edit();
		editor.putString("longitude", longitude);
		editor.commit();
	}
	public static String getLongitude() {
		SharedPreferences sharepreferences = YuErApplication.getContext()
				.getSharedPreferences(Constants.APPName, Context.MODE_PRIVATE);
		// The null default means no longitude has been saved yet.
		return sharepreferences.getString("longitude", null);
		
	}
	
	public static void saveAddress(String address) {
		SharedPreferences sharepreferences = YuErApplication.getContext()
				.getSharedPreferences(Constants.APPName, Context.MODE_PRIVATE);
		Editor editor = sharepreferences.edit();
		editor.putString("address", address);
		editor.commit();
	}
	public static String getAddress() {
		SharedPreferences sharepreferences = YuErApplication.getContext()
				.getSharedPreferences(Constants.APPName, Context.MODE_PRIVATE);
		// The null default means no address has been saved yet.
		return sharepreferences.getString("address", null);
		
	}
	
	public static void saveCity(String city) {
		SharedPreferences sharepreferences = YuErApplication.getContext()
				.getSharedPreferences(Constants.APPName, Context.MODE_PRIVATE);
		Editor editor = sharepreferences.edit();
		editor.putString("city", city);
		editor.commit();
	}
	public static String getCity() {
		SharedPreferences sharepreferences = YuErApplication.getContext()
				.getSharedPreferences(Constants.APPName, Context.MODE_PRIVATE);
		// The null default means no city has been saved yet.
		return sharepreferences.getString("city", null);
		
	}
	
	
	
	public static void saveDoTaskActivityVoice(int value) {
		SharedPreferences sharepreferences = YuErApplication.getContext()
				.getSharedPreferences(Constants.APPName, Context.MODE_PRIVATE);
		Editor editor = sharepreferences.edit();
		// An int setting. Callers decide what each value means. The getter returns 0 until a value
		// is saved.
		editor.putInt("doTaskVoice", value);
		editor.commit();
	}
	public static int getDoTaskActivityVoice() {
		SharedPreferences sharepreferences = YuErApplication.getContext().getSharedPreferences(Constants.APPName, Context.MODE_PRIVATE);
		return sharepreferences.getInt("doTaskVoice", 0);
		
	}
	
	
	
	public static void saveZuanIsOrNot(boolean zuanIsOrNot) {
		SharedPreferences sharepreferences = YuErApplication.getContext()
				.getSharedPreferences(Constants.APPName, Context.MODE_PRIVATE);
		Editor editor = sharepreferences.edit();
		editor.putBoolean("zuanIsOrNot", zuanIsOrNot);
		editor.commit();
	}
	public static boolean getZuanIsOrNot() {
		SharedPreferences sharepreferences = YuErApplication.getContext().getSharedPreferences(Constants.APPName, Context.MODE_PRIVATE);
		// Returns false until saveZuanIsOrNot has stored a value.
		return sharepreferences.getBoolean("zuanIsOrNot", false);
		
	}
}
