/*
 * Base activity for the app's screens. Each instance is added to AppContext.activityList when
 * created and removed when destroyed, so the whole stack can be finished at once. On destroy it
 * also cancels HTTP requests tied to it and closes its dialog. It offers one reused toast and a
 * lazily created progress dialog, and the request callbacks in subclasses open and close that
 * dialog.
 */
package com.privodex.daoyou.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.loopj.android.http.HttpUtils;
import com.privodex.daoyou.app.AppContext;

/**
 * @description (基础Activity)
 * 
 */
public class BaseActivity extends FragmentActivity implements DialogInterface.OnCancelListener {

	Toast toast;
	ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registering here lets AppContext.finishAllActivity reach this screen, as
		// ChangePswActivity does after a password change.
		AppContext.activityList.add(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// cancel http request
		HttpUtils.cancelRequest(this);
		// The dialog is dismissed before the activity is torn down, so no dialog outlives its
		// window.
		closeLoadDialog();
		AppContext.activityList.remove(this);
		super.onDestroy();
	}

	public void showToast(String msg) {
		// One toast is kept and its text replaced, so rapid messages overwrite each other rather
		// than queueing.
		if (toast == null)
			toast = Toast.makeText(getApplicationContext(), msg,
					Toast.LENGTH_SHORT);
		else
			toast.setText(msg);

		toast.show();
	}

	public void showToast(int strId) {
		showToast(getString(strId));
	}

	/**
	 * is request loading data
	 */
	public boolean isShowLoading() {
		return progressDialog == null ? false : progressDialog.isShowing();
	}

	/**
	 * show loading dialog
	 * 
	 * 
	 */
	public void showLoadDialog() {
		showLoadDialog("");
	}

	/**
	 * show loading dialog
	 * 
	 * @param msg
	 */
	public void showLoadDialog(String msg) {
		showLoadDialog(msg, true);
	}

	/**
	 * show loading dialog
	 * 
	 * @param msgId
	 */
	public void showLoadDialog(int msgId) {
		showLoadDialog(getString(msgId));
	}

	/**
	 * show loading dialog
	 * 
	 * @param msg
	 * @param canCancel
	 */
	public void showLoadDialog(String msg, boolean canCancel) {
		// Created once and reused until closeLoadDialog nulls it. A touch outside never dismisses
		// it.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		if (TextUtils.isEmpty(msg)) {
			msg = "加载中，请稍候...";
		}
		progressDialog.setCancelable(canCancel);
		progressDialog.setMessage(msg);
		// If the dialog is already showing, only its message and cancelability change; it is not
		// shown twice.
		if (!progressDialog.isShowing()) {
			// Cancelling with Back calls onCancel below, which is empty here, so subclasses may
			// override it.
			progressDialog.setOnCancelListener(this);
			progressDialog.show();
		}
	}

	/**
	 * close dialog
	 */
	public void closeLoadDialog() {
		if (progressDialog != null) {
			progressDialog.cancel();
			// Dropping the reference makes the next show call build a new dialog.
			progressDialog = null;
		}
	}

	/**
	 * 返回progressDialog的状态
	 * 
	 * @return true if shown
	 */
	public boolean getLoadDialogStatus() {
		return progressDialog == null ? false : progressDialog.isShowing();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}
}
