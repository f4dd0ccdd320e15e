/*
 * Password-change form. Clicking enter requires all three fields to be filled and the new password
 * to match its confirmation. The request is then sent as a POST carrying a put-method override,
 * the token and both passwords. On success the stored user is cleared, every open activity is
 * finished and the login screen is started, so the user must sign in again.
 */
package com.privodex.daoyou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.privodex.daoyou.R;
import com.privodex.daoyou.app.AppContext;
import com.privodex.daoyou.util.HttpRequestUtil;
import com.privodex.daoyou.util.LoginManager;
import com.privodex.daoyou.util.StringConstants;

/**
 * @description (修改密码Activity)
 * 
 */
public class ChangePswActivity extends TitleActivity {
	
	private EditText et_psw_old;
	private EditText et_psw_new;
	private EditText et_psw_confirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(View.inflate(this, R.layout.activity_change_psw, null));
		showTitle("修改密码");
		initView();
	}

	private void initView() {
		et_psw_old = (EditText) findViewById(R.id.et_psw_old);
		et_psw_new = (EditText) findViewById(R.id.et_psw_new);
		et_psw_confirm = (EditText) findViewById(R.id.et_psw_confirm);
		findViewById(R.id.tv_enter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String psw_old = et_psw_old.getText().toString();
				String psw_new = et_psw_new.getText().toString();
				String psw_confirm = et_psw_confirm.getText().toString();
				// Any empty field gives the same prompt. The mismatch check runs only once all
				// three are filled.
				if (!TextUtils.isEmpty(psw_old)&&!TextUtils.isEmpty(psw_new)
						&&!TextUtils.isEmpty(psw_confirm)) {
					// Only new and confirm are compared. The old password is checked by the server
					// request alone.
					if (!psw_new.equals(psw_confirm)) {
						showToast("新密码两次输入不一致!");
					} else {
						updatePsw(psw_old,psw_new);
					}
				}else{
					showToast("请输入密码!");
				}
			}
		});
	}

	private void updatePsw(String psw_old, String psw_new) {
		HttpRequestUtil httpUtil = new HttpRequestUtil(this);
		// A parameter naming the put method travels with what is sent as a POST.
		httpUtil.put("HTTP_X_HTTP_METHOD_OVERRIDE", "put");
		httpUtil.put("_token_", AppContext.token);
		httpUtil.put("old_password", psw_old);
		httpUtil.put("new_password", psw_new);
		httpUtil.setRequestCallBack(new HttpRequestUtil.RequestCallBack() {
			@Override
			public void requestSuccess(String response) {
				showToast("修改成功,请重新登录!");
				// The user is cleared first so the login screen starts with no saved session.
				LoginManager.getInstance(ChangePswActivity.this).clearUser();
				// This also finishes the current screen, since it is in the list. The login intent
				// is started afterwards from the same context.
				AppContext.finishAllActivity();
				Intent intent = new Intent(ChangePswActivity.this, LoginActivity.class);
				startActivity(intent);
			}
			@Override
			public void requestFailure(int type, String msg) {
				showToast(msg);
			}
			@Override
			public void indexCallBack(int index) {
				if (index == REQUEST_START) {
					showLoadDialog("正在修改，请稍候...");
				} else {
					closeLoadDialog();
				}
			}
		});
		
		httpUtil.doAsyncRequestPost(StringConstants.PASSWORD);
	}
}
