/*
 * Shows an about screen: onCreate inflates the layout and makes this activity the click listener
 * for three views. The version label shows the installed package's version name. The back icon
 * closes the screen, and tapping the contact line copies a fixed number to the clipboard and shows
 * a short toast.
 */
package com.ixrerix.setting;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evbeno.ixrerix.R;

@SuppressWarnings("deprecation")
public class AboutActivity extends Activity implements View.OnClickListener {
	@SuppressWarnings("unused")
	private static final String TAG = "AboutActivity";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initAboutView();
	}

	private void initAboutView() {
		ImageView backIv = (ImageView) findViewById(R.id.back_iv);
		backIv.setOnClickListener(this);
		
		TextView versionTv = (TextView) findViewById(R.id.version_tv);
		// getVersion returns null when the package lookup throws, and string concatenation then
		// makes the label read "vnull".
		versionTv.setText("v" + getVersion());
		versionTv.setOnClickListener(this);
		
		TextView qqGroupTv = (TextView) findViewById(R.id.qq_group_tv);
		qqGroupTv.setText("商务合作及咨询QQ：123456789");
		qqGroupTv.setOnClickListener(this);

	}
	
	/**
	 * Asks the package manager for this app's own package info with no flags and returns its
	 * versionName; any exception is printed and the method returns null.
	 */
	public String getVersion() {  
	       String versionname = null;  
	      try {  
	           PackageManager manager = this.getPackageManager();  
	           PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);  
	           versionname = info.versionName;    
	      } catch (Exception e) {  
	       e.printStackTrace();  
	      }  
	       return versionname;  
	 }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
			
		case R.id.qq_group_tv:
			 ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
		        // 将文本内容放到系统剪贴板里。
			 ClipData clip = ClipData.newPlainText("123456789", "123456789");
		        cm.setPrimaryClip(clip);
		        Toast.makeText(this, "已复制至剪贴板", Toast.LENGTH_SHORT).show();
		        
		default:
			break;
		}
	}

}
