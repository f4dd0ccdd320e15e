/*
 * Base screen for photo-taking activities: it loads a title-bar layout, makes the left title
 * button close the screen, and lets subclasses place their content in a shared container. It also
 * gives subclasses one reusable toast and one lazily created progress dialog. The dialog reports
 * its cancel back to this activity. On destroy it calls HttpUtils.cancelRequest for this activity,
 * closes the dialog and removes itself from AppContext.activityList.
 */
package com.privodex.daoyou.vHello;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jph.takephoto.app.TakePhotoActivity;
import com.loopj.android.http.HttpUtils;
import com.privodex.daoyou.R;
import com.privodex.daoyou.app.AppContext;

public class TakeBasePhotoActivity extends TakePhotoActivity implements DialogInterface.OnCancelListener {
	public Button btnLeft, btnRight;
	public TextView titleView;
	public View headerView;
	Toast toast;
	protected FrameLayout mFlowLayout;
	ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_title);
		// init looks views up by id, so it must run after setContentView has inflated the title
		// layout, or every lookup returns null.
		init();
	}

	private void init() {
		headerView = findViewById(R.id.header);
		btnLeft = (Button) findViewById(R.id.title_btn_left);
		btnRight = (Button) findViewById(R.id.title_btn_right);
		titleView = (TextView) findViewById(R.id.title_textview);
		mFlowLayout = (FrameLayout) findViewById(R.id.flow_layout);
		// Tapping the overlay frame itself hides it.
		mFlowLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideFlowView();
			}
		});

		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Fills the content container in both directions; subclasses call this after super.onCreate so
	 * the container already exists.
	 */
	public void addView(View view) {
		LinearLayout contenner = (LinearLayout) findViewById(R.id.view_contenner);
		contenner.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void addView(View view, LinearLayout.LayoutParams params) {
		LinearLayout contenner = (LinearLayout) findViewById(R.id.view_contenner);
		contenner.addView(view, params);
	}

	protected void showTitle(int res) {
		showTitle(getString(res));
	}

	protected void showTitle(String title) {
		titleView.setText(title);
	}

	protected void hideFlowView() {
		if (mFlowLayout != null) {
			mFlowLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Back first closes a visible overlay and only performs the normal back action when the
	 * overlay is not showing.
	 */
	public void onBackPressed() {
		if (mFlowLayout.getVisibility() == View.VISIBLE) {
			hideFlowView();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * One Toast is kept and its text replaced, so repeated calls reuse the same toast rather than
	 * creating a new one each time.
	 */
	public void showToast(String msg) {
		if (toast == null) {
			toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}

	public void showToast(int resId) {
		showToast(getString(resId));
	}

	public boolean isShowLoading() {
		if (progressDialog == null) {
			return false;
		} else
			return progressDialog.isShowing();
	}

	public void showLoadDialog() {
		showLoadDialog("");
	}

	public void showLoadDialog(final String msg) {
		showLoadDialog(msg, true);
	}

	public void showLoadDialog(final int msg) {
		showLoadDialog(getString(msg));
	}

	/**
	 * The dialog is built once and reused until closeLoadDialog clears it. A null or empty msg
	 * falls back to a default loading text. When the dialog is already showing, a second call only
	 * updates the message and the cancelable flag.
	 */
	public void showLoadDialog(final String msg, boolean cancelable) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		final String text = TextUtils.isEmpty(msg) ? "加载中，请稍候..." : msg;
		progressDialog.setCancelable(cancelable);

		progressDialog.setMessage(text);
		if (!progressDialog.isShowing()) {
			progressDialog.setOnCancelListener(this);
			progressDialog.show();
		}
	}

	/**
	 * cancel rather than dismiss, so the cancel listener, this activity's onCancel, still runs;
	 * clearing the field makes the next show build a new dialog.
	 */
	public void closeLoadDialog() {
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
	}

	public boolean getLoadDialogStatus() {
		return progressDialog == null ? false : progressDialog.isShowing();
	}

	@Override
	protected void onDestroy() {
		// Pending requests and the dialog are cleared before super.onDestroy, while the activity
		// is still intact.
		HttpUtils.cancelRequest(this);
		closeLoadDialog();
		AppContext.activityList.remove(this);
		super.onDestroy();
	}

	/**
	 * Empty hook, called when the loading dialog is cancelled by the user or by closeLoadDialog;
	 * subclasses can override it.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {

	}
}
