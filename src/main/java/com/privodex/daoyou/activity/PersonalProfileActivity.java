/*
 * This screen edits the user's profile text. The field is prefilled from the cached user, and a
 * counter tracks its length. 完成 posts the whole text as "proinfo" with a put override. On success
 * it shows a toast, sets RESULT_OK without data and closes; on failure the message is shown and
 * the screen stays open.
 */
package com.privodex.daoyou.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.privodex.daoyou.R;
import com.privodex.daoyou.app.AppContext;
import com.privodex.daoyou.util.HttpRequestUtil;
import com.privodex.daoyou.util.StringConstants;

public class PersonalProfileActivity extends TitleActivity {
	private EditText et_content;
	private TextView tv_count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(View.inflate(this, R.layout.activity_personal_profile, null));
		initView();
	}

	private void initView() {
		showTitle("个人简介");
		btnRight.setText("完成");
		btnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is sent as it stands, even when empty.
				updatePersonalInfo(et_content.getText().toString());
			}
		});
		et_content = (EditText) findViewById(R.id.et_content);
		tv_count = (TextView) findViewById(R.id.tv_count);
		et_content.setText(AppContext.user.proinfo);
		et_content.addTextChangedListener(new TextWatcher() {
			// Holds the text from onTextChanged, which runs before afterTextChanged, so the
			// counter shows the new length.
			CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				tv_count.setText("" + temp.length());
			}
		});
		// The watcher is added after the text is prefilled, so the initial count must be set here
		// by hand.
		tv_count.setText("" + et_content.getText().length());
	}

	/**
	 * 提交接口 个人资料
	 */
	private void updatePersonalInfo(String content) {
		HttpRequestUtil requestUtil = new HttpRequestUtil(this);
		requestUtil.put("HTTP_X_HTTP_METHOD_OVERRIDE", "put");
		requestUtil.put("_token_", AppContext.token);
		requestUtil.put("proinfo", content);
		requestUtil.setRequestCallBack(new HttpRequestUtil.RequestCallBack() {
			@Override
			public void requestSuccess(String response) {
				showToast("操作成功!");
				setResult(RESULT_OK);
				finish();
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
		requestUtil.doAsyncRequestPost(StringConstants.USERINFO);
	}
}
