/*
 * Custom AlertDialog whose content is a layout inflated in the constructor and shown through
 * super.setContentView. Callers fill its two text views and attach a click listener to its image
 * through the setters, which all rely on initView having run.
 */
package com.ixrerix.main;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbeno.ixrerix.R;

public class FinishCreateDialog extends AlertDialog {
	private Context context;
	public LayoutInflater layoutInflater;
	public View FinishCreateDialogView;
	private TextView mChildAge_Tv,mGridClass_TV;
	private ImageView mFinishCreateStudentCard_IV;
	public FinishCreateDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		initView();
	}

	private void initView() {
		FinishCreateDialogView = LayoutInflater.from(context).inflate(R.layout.activity_finish_create, null);
		mChildAge_Tv = (TextView)FinishCreateDialogView.findViewById(R.id.ChildAge_Tv);
		mGridClass_TV = (TextView)FinishCreateDialogView.findViewById(R.id.GridClass_TV);
		mFinishCreateStudentCard_IV = (ImageView)FinishCreateDialogView.findViewById(R.id.FinishCreateStudentCard_IV);
		super.setContentView(FinishCreateDialogView);
	}
	/**
	 * Left empty so a later call with a layout id cannot replace the inflated view the setters
	 * write to.
	 */
	@Override
	public void setContentView(int layoutResID) {
	}
	public View getFinishCreateDialogView() {
		return FinishCreateDialogView;
	}

	public void setmChildAge_Tv(CharSequence text) {
		mChildAge_Tv.setText(text);
	}

	public void setmGridClass_TV(CharSequence text) {
		mGridClass_TV.setText(text);
	}

	public void setImgListener(View.OnClickListener listener) {
		mFinishCreateStudentCard_IV.setOnClickListener(listener);
	}
}
