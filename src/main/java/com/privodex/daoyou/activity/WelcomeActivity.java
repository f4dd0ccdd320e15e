/*
 * Splash screen that asks the server for version info at start and either shows an update dialog
 * or sends the user on by login state. checkLoginType opens the guide on first use, login when no
 * token is stored and the main screen otherwise, then finishes this activity. Each path that
 * leaves the splash ends in checkLoginType, except a forced update, where the dialog stays open
 * and the user stays here.
 */
package com.privodex.daoyou.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.privodex.daoyou.R;
import com.privodex.daoyou.app.AppContext;
import com.privodex.daoyou.util.HttpRequestUtil;
import com.privodex.daoyou.util.LoginManager;
import com.privodex.daoyou.util.StringConstants;
import com.privodex.daoyou.util.Utils;
import com.privodex.daoyou.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App欢迎页面
 */
public class WelcomeActivity extends Activity {

	/**
	 * Destination chosen by checkLoginType; set just before it is started.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		checkVersion();
	}

	// 判断登陆状态
	private void checkLoginType() {
		LoginManager loginManager = LoginManager.getInstance(this);
		boolean isFirst = loginManager.isFirstUse();
		String token = loginManager.getToken();
		if (isFirst) {
			intent = new Intent(this, GuideActivity.class);
		} else {
			if (TextUtils.isEmpty(token)) {
				intent = new Intent(this, LoginActivity.class);
			} else {// 已经登陆进入主界面
				intent = new Intent(this, MainActivity.class);
			}
		}
		startActivity(intent);
		finish();
	}

	// 请求版本信息
	private void checkVersion() {
		HttpRequestUtil util = new HttpRequestUtil(this);
		util.put("number", "" + Utils.getVersion(this));
		util.put("system", "ANDROID");
		util.setRequestCallBack(new HttpRequestUtil.RequestCallBack() {

			@Override
			public void requestSuccess(String response) {
				try {
					// The dialog appears whenever the reply parses and holds a "data" object; no
					// version comparison happens on the client, and a missing or bad body goes
					// straight to routing.
					JSONObject jsonObject = new JSONObject(response).getJSONObject("data");
					String msg = jsonObject.optString("content");
					String url = jsonObject.optString("update_url");
					String update_must = jsonObject.optString("update_must");
					showTipsDialog(msg, url, update_must);
				} catch (JSONException e) {
					e.printStackTrace();
					checkLoginType();
				}
			}

			@Override
			public void requestFailure(int type, String message) {
				// After a failed request the splash stays up for one second before routing.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						checkLoginType();
					}
				}, 1000);
			}

			@Override
			public void indexCallBack(int index) {
			}
		});
		util.doAsyncRequestGet(StringConstants.VERSION);
	}

	// 更新提示框
	private void showTipsDialog(String msg, final String url, final String update_must) {
		final CustomDialog quitDialog = new CustomDialog(this, R.layout.horizontal_btn_dialog, false);
		((TextView) quitDialog.findViewById(R.id.dialog_title)).setText("发现新版本");
		((TextView) quitDialog.findViewById(R.id.dialog_msg)).setText(msg);
		Button cancelBtn = (Button) quitDialog.findViewById(R.id.dialog_left_btn);
		Button sureBtn = (Button) quitDialog.findViewById(R.id.dialog_right_btn);
		cancelBtn.setText("取消");
		sureBtn.setText("立即升级");
		sureBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				webUpdate(url);
				// With update_must "1", the update button only opens the browser; the dialog stays
				// open and routing never runs.
				if (!"1".equals(update_must)) {
					quitDialog.dismiss();
					checkLoginType();
				}
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ("1".equals(update_must)) {
					Toast.makeText(WelcomeActivity.this, "强制升级,不可取消!", Toast.LENGTH_SHORT).show();
				} else {
					quitDialog.dismiss();
					checkLoginType();
					// Records that an optional update was declined, in state shared across the
					// app.
					AppContext.needUpdate = true;
				}
			}
		});
		quitDialog.show();
	}

	// 更新网址
	private void webUpdate(String url) {
		Intent intent = new Intent();
		// Opens the update URL through the system VIEW action, normally in a browser.
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		startActivity(intent);
	}

	/**
	 * Back is ignored, so the splash can only be left through routing.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	protected void onResume() {
		// Lifecycle hooks required by the push SDK, called in both onResume and onPause.
		JPushInterface.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
	}

}
