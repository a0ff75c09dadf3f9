/*
 * Base for the app's action-bar screens. It styles the action bar, makes the Up arrow finish the
 * current screen, and supplies a modal progress dialog under PROGRESS_DLG that subclasses open and
 * close with showDialog and dismissDialog.
 */
package com.ralrero.pricticeteach;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

/**通用基类：
 * 1.添加左上角返回按钮。
 * 2.加载、提交数据的进度条对话框
 * 
 *
 */
public class BaseActivity extends SherlockActivity {
	
	protected static final int PROGRESS_DLG = 2000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header_actionbar));
		super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // enable home button
        getSupportActionBar().setDisplayShowHomeEnabled(false);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Up/Home only finishes this screen, returning to whatever lies below it on the stack
		// rather than to a fixed parent; every other item goes to the superclass.
		switch (item.getItemId()) {
		
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			finish();
			return true;

		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog = null;
		// ProgressDialog.show creates an indeterminate dialog and shows it at once; any id other
		// than PROGRESS_DLG yields null.
		switch (id) {
		case PROGRESS_DLG:		
			dialog = ProgressDialog.show(this, "", "加载中，请稍后...", true);
			break;
		default:			
			break;
		}
		return dialog;
	}
	
}
