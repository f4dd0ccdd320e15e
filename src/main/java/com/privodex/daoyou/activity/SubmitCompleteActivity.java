/*
 * Shows the outcome of an order submission, using the "title" extra both as the screen title and
 * as the mode switch. The error title shows the "failure" extra with an option to keep choosing,
 * and any other title shows a success message.
 */
package com.privodex.daoyou.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.privodex.daoyou.R;

/**
 * @Description 提交完成
 */
public class SubmitCompleteActivity extends TitleActivity {
	
	private TextView tv_failure, tv_operation;
	private String title, failure;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(View.inflate(this, R.layout.activity_submit_complete, null));
		title = getIntent().getStringExtra("title");
		showTitle(title);
		initView();
	}
	
	private void initView() {
		tv_failure = (TextView) findViewById(R.id.tv_failure);
		tv_operation = (TextView) findViewById(R.id.tv_operation);
		// Only this exact title selects the error layout; any other value, including a missing
		// one, shows success.
		if ("错误提示".equals(title)) {
			failure = getIntent().getStringExtra("failure");
			tv_failure.setText(failure);
			tv_operation.setText("继续挑选其他助手");
		} else {
			tv_failure.setText("订单提交成功");
			tv_operation.setText("返回首页");
		}
		tv_operation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both modes return RESULT_OK, so the caller cannot tell success from failure by
				// the result code.
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
