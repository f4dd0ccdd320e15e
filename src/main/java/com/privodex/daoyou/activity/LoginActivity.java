/*
 * Signs a guide in by checking that name and password are filled, posting them to the login
 * endpoint, and, when the reply carries a token, storing the token and user details both in
 * AppContext statics and through LoginManager before opening MainActivity. The same click handler
 * sends the two text links to AboutActivity, which gets a different title for each.
 */
package com.privodex.daoyou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.privodex.daoyou.R;
import com.privodex.daoyou.app.AppContext;
import com.privodex.daoyou.bean.UserBean;
import com.privodex.daoyou.util.HttpRequestUtil;
import com.privodex.daoyou.util.ImageViewAsyncLoadingTask;
import com.privodex.daoyou.util.LoginManager;
import com.privodex.daoyou.util.StringConstants;
import com.privodex.daoyou.view.RoundImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener{
	
	private RoundImageView iv_avatar;
	private EditText et_name;
	private EditText et_pwd;
	private Button btn_login;
	/**
	 * Trimmed input is captured by toLogin and read by login when it builds the request.
	 */
	private String name;
	private String pwd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
	}

	private void initView() {
		iv_avatar = (RoundImageView) findViewById(R.id.iv_avatar);
		btn_login = (Button) findViewById(R.id.btn_login);
		et_name = (EditText) findViewById(R.id.et_name);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		
		btn_login.setOnClickListener(this);
		findViewById(R.id.tv_join_us).setOnClickListener(this);
		findViewById(R.id.tv_forget_pwd).setOnClickListener(this);
		
		// The avatar URL kept by LoginManager is loaded asynchronously into the round image, with
		// the logo drawable passed as a third argument.
		String avatar_url = LoginManager.getInstance(this).getAvatar();
		new ImageViewAsyncLoadingTask().execute(iv_avatar,avatar_url,R.drawable.icon_login_logo);
	}

	/**
	 * 登录
	 */
	private void login() {
		HttpRequestUtil util = new HttpRequestUtil(this);
		util.put("username",name);
		util.put("password",pwd);
		util.setRequestCallBack(new HttpRequestUtil.RequestCallBack() {
			@Override
			public void requestSuccess(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// A reply with no user object throws here, before any token is kept.
					UserBean user = new Gson().fromJson(jsonObject.getJSONObject("data").toString(),UserBean.class);
					// optString gives an empty string when the key is absent, so a reply without a
					// token falls through to the failure toast below.
					AppContext.token = jsonObject.optString("_token_");
					LoginManager loginManager = LoginManager.getInstance(LoginActivity.this);
					loginManager.saveToken(AppContext.token);
					AppContext.user = user;
					// The guide code saved here is read by MainActivity to register the push
					// alias.
					loginManager.saveCountry(user.countries_id,user.countries_name);
					AppContext.deposit_min_limit = user.deposit_min_limit;
					loginManager.saveDepositMinLimit(user.deposit_min_limit);
					loginManager.saveGuideCode(user.id);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The outcome is judged only after the try block, and only by whether
				// AppContext.token is non-empty.
				if(TextUtils.isEmpty(AppContext.token)){
					showToast("登录失败!");
				}else{
					Intent intent = new Intent(LoginActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
				}
			}
			@Override
			public void requestFailure(int type, String message) {
				showToast(message);
			}
			@Override
			public void indexCallBack(int index) {
				// REQUEST_START opens the progress dialog; any other index closes it.
				if(index == REQUEST_START){
					showLoadDialog("正在登录，请稍候...");
				}else{
					closeLoadDialog();
				}
			}
		});
		util.doAsyncRequestPost(StringConstants.LOGIN);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			toLogin();
			break;
		case R.id.tv_join_us://加入我们
			// Both links open the same AboutActivity, which can tell them apart only by the title
			// extra.
			Intent intent1 = new Intent(this,AboutActivity.class);
			intent1.putExtra("title","加入我们");
			startActivity(intent1);
			break;
		case R.id.tv_forget_pwd://忘记密码
			Intent intent2 = new Intent(this,AboutActivity.class);
			intent2.putExtra("title","忘记密码");
			startActivity(intent2);
			break;
		default:
			break;
		}
	}

	private void toLogin() {
		name = et_name.getText().toString().trim();
		pwd = et_pwd.getText().toString().trim();
		// The name is checked first, so with both fields empty only the username prompt shows.
		if(TextUtils.isEmpty(name)){
			showToast("请输入用户名!");
		}else if(TextUtils.isEmpty(pwd)){
			showToast("请输入密码!");
		}else{
			login();
		}
	}
	
}
