/*
 * Base for fragments that build their views in initView, which runs from onActivityCreated once
 * the host activity exists. It also offers a short toast helper and a single loading dialog.
 * showLoadDialog reuses the dialog while it exists, updating only its message and cancelability.
 * closeLoadDialog cancels and drops the dialog, so the next call creates a new one.
 */
package com.privodex.daoyou.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.privodex.daoyou.R;

public abstract class BaseFragment extends Fragment {
	protected ProgressDialog progressDialog = null;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	protected abstract void initView();

	protected void showToast(String msg) {
		// Skips the toast when the fragment has no activity.
		if (null != getActivity()) {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
	}

	public void showLoadDialog() {
		showLoadDialog("");
	}

	public void showLoadDialog(String msg) {
		showLoadDialog(msg, true);
	}

	public void showLoadDialog(String msg, boolean canceld) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setCanceledOnTouchOutside(false);
		}
		String string = TextUtils.isEmpty(msg) ? getString(R.string.is_loading_data) : msg;
		progressDialog.setCancelable(canceld);
		progressDialog.setMessage(string);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public void closeLoadDialog() {
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
	}

}
