/*
 * Edits one text field of the user's profile. The "title" extra decides the keyboard type, whether
 * the box may be left empty, and which request parameter carries the value. The "content" extra
 * fills the box at start. The right title button validates the input, then posts the value to the
 * user-info endpoint with a put override. On success the screen returns the value in "content"
 * with RESULT_OK and finishes.
 */
package com.privodex.daoyou.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.privodex.daoyou.R;
import com.privodex.daoyou.app.AppContext;
import com.privodex.daoyou.util.HttpRequestUtil;
import com.privodex.daoyou.util.StringConstants;
import com.privodex.daoyou.util.Utils;

/**
 * 个人信息修改
 */
public class PersonalInfoEditActivity extends TitleActivity implements OnClickListener {

	private String title;// 标题
	private String content;// 已有内容

	private EditText et_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(View.inflate(this, R.layout.activity_personal_info_edit, null));
		title = getIntent().getStringExtra("title");
		content = getIntent().getStringExtra("content");
		initView();
	}

	private void initView() {
		showTitle(title);
		btnRight.setText("完成");
		btnRight.setOnClickListener(this);
		et_content = (EditText) findViewById(R.id.et_content);
		et_content.setText(content);
		// QQ, emergency contact and account get a numeric keyboard. English name and email get
		// email-address text input. All other titles keep the layout's input type.
		if ("QQ".equals(title) || "紧急联系方式".equals(title) || "账户".equals(title))
			et_content.setInputType(InputType.TYPE_CLASS_NUMBER);
		else if ("英文".equals(title) || "邮箱".equals(title))
			et_content.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_right:
			content = et_content.getText().toString();
			// Only school, emergency contact, QQ and email may be cleared, and an email is checked
			// with Utils.isEmail only when it is not empty.
			if (TextUtils.isEmpty(content) && !title.equals("所在学校") && !title.equals("紧急联系方式") && !title.equals("QQ")
					&& !title.equals("邮箱")) {
				showToast("请输入" + title);
			} else if ("邮箱".equals(title) && !TextUtils.isEmpty(content) && !Utils.isEmail(content)) {
				showToast("请输入正确的邮箱!");
			} else {
				updatePersonalInfo();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 修改个人信息
	 */
	private void updatePersonalInfo() {
		HttpRequestUtil util = new HttpRequestUtil(this);
		// The request goes out as a POST with HTTP_X_HTTP_METHOD_OVERRIDE set to put as a
		// parameter.
		util.put("HTTP_X_HTTP_METHOD_OVERRIDE", "put");
		util.put("_token_", AppContext.token);
		// A title outside this chain adds no field, so only the token and the override are sent.
		if ("姓名".equals(title))
			util.put("realname", content);
		else if ("英文".equals(title))
			util.put("engname", content);
		else if ("手机".equals(title))
			util.put("phone", content);
		else if ("微信".equals(title))
			util.put("wechat", content);
		else if ("QQ".equals(title))
			util.put("qq", content);
		else if ("邮箱".equals(title))
			util.put("email", content);
		else if ("所在学校".equals(title))
			util.put("school", content);
		else if ("地址".equals(title))
			util.put("address", content);
		else if ("账户".equals(title))
			util.put("bank_card", content);
		else if ("紧急联系方式".equals(title))
			util.put("contact_second", content);
		util.setRequestCallBack(new HttpRequestUtil.RequestCallBack() {

			@Override
			public void requestSuccess(String response) {
				showToast("操作成功!");
				Intent data = new Intent();
				// content still holds the value checked in onClick, so the caller receives exactly
				// what was sent.
				data.putExtra("content", content);
				setResult(Activity.RESULT_OK, data);
				finish();
			}

			@Override
			public void requestFailure(int type, String msg) {
				showToast(msg);
			}

			@Override
			public void indexCallBack(int index) {
				if (index == REQUEST_START)
					showLoadDialog("正在修改，请稍候...");
				else
					closeLoadDialog();
			}
		});
		util.doAsyncRequestPost(StringConstants.USERINFO);
	}
}
