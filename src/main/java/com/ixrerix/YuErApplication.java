/*
 * Runs once at process start. It keeps the application context in a static field so code without a
 * Context can reach it, creates the app's save folder, and sets up the shared image loader with
 * default settings.
 */
package com.ixrerix;

import android.app.Application;
import android.content.Context;

import java.io.File;

import com.ixrerix.utils.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class YuErApplication extends Application {
	/**
	 * Set in onCreate, so getContext returns null until the Application has been created.
	 */
	private static Context mContext;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		// 分享截图等文件保存在应用目录下
		new File(Constants.SaveAppFilePath).mkdirs();
		// Sets up the process-wide ImageLoader singleton once, before any screen loads an image.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static Context getContext() {
		return mContext;
	}
}
