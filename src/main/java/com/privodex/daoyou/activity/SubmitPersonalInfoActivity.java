/*
 * Collects the booker's name and phone, an optional second contact and a gender, checks them, then
 * posts a booking request that joins these fields with extras from the launching intent. Gender is
 * picked in PersonalInfoOptionActivity, started for result, and comes back as the label text.
 * Either outcome of the post opens SubmitCompleteActivity for result. When that screen returns OK,
 * this activity finishes and hands its caller a "type" extra of success or failure. The checkbox
 * copies the main contact into the second contact fields.
 */
package com.privodex.daoyou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.privodex.daoyou.R;
import com.privodex.daoyou.app.AppContext;
import com.privodex.daoyou.util.HttpRequestUtil;
import com.privodex.daoyou.util.StringConstants;
import com.privodex.daoyou.util.Utils;

public class SubmitPersonalInfoActivity extends TitleActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Request codes that onActivityResult uses to tell the three child screens apart; they only
	 * need to differ from each other.
	 */
	private static final int GENDER = 101;
	private static final int SUCCESS = 102;
	private static final int FAILURE = 103;
	private EditText et_name1, et_name2, et_phone1, et_phone2;
	private CheckBox checkbox;
	private TextView tv_gender;
	/**
	 * Filled from the form in onClick just before submitOrder reads them; sex is assigned only
	 * when the label reads "男" or "女", so it stays null until one of those is shown.
	 */
	private String name1, name2, phone1, phone2, sex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(View.inflate(this, R.layout.activity_submit_personal_info, null));
		initView();
	}

	private void initView() {
		showTitle("提交个人信息");
		et_name1 = (EditText) findViewById(R.id.et_name1);
		et_name2 = (EditText) findViewById(R.id.et_name2);
		et_phone1 = (EditText) findViewById(R.id.et_phone1);
		et_phone2 = (EditText) findViewById(R.id.et_phone2);
		tv_gender = (TextView) findViewById(R.id.tv_gender);
		checkbox = (CheckBox) findViewById(R.id.checkbox);
		tv_gender.setOnClickListener(this);
		checkbox.setOnCheckedChangeListener(this);
		findViewById(R.id.tv_submit).setOnClickListener(this);
	}

	/**
	* @descrition 提交订单
	**/
	private void submitOrder() {
		// Relies on onClick having copied the form into name1, phone1 and the other fields first.
		HttpRequestUtil util = new HttpRequestUtil(this);
		util.put("_token_", AppContext.token);
		util.put("guides_id", getIntent().getStringExtra("guides_id"));
		util.put("countries_id", AppContext.user.countries_id);
		util.put("cities_id", AppContext.user.cities_id);
		util.put("booking_time", getIntent().getStringExtra("booking_time"));
		// A scenic spot id wins over a name; the name is sent only when the id is empty, and
		// neither is sent when both are empty.
		if(!TextUtils.isEmpty(getIntent().getStringExtra("scenicspots_id"))) {
			util.put("scenicspots_id", getIntent().getStringExtra("scenicspots_id"));
		}else if(!TextUtils.isEmpty(getIntent().getStringExtra("scenicspots_name"))) {
			util.put("scenicspots_name", getIntent().getStringExtra("scenicspots_name"));
		}
		util.put("realname", name1);
		util.put("phone", phone1);
		// Optional values are left out of the request rather than sent as empty strings.
		if (!TextUtils.isEmpty(sex)) {
			util.put("sex", sex);
		}
		if (!TextUtils.isEmpty(name2)) {
			util.put("agent_name", name2);
		}
		if (!TextUtils.isEmpty(phone2)) {
			util.put("agent_phone", phone2);
		}

		// Both outcomes open the same completion screen; only the request code differs, which is
		// how onActivityResult knows which "type" to report.
		util.setRequestCallBack(new HttpRequestUtil.RequestCallBack() {
			
			@Override
			public void requestSuccess(String response) {
				Intent intent = new Intent(SubmitPersonalInfoActivity.this,
						SubmitCompleteActivity.class);
				intent.putExtra("title", "订单提交成功");
				startActivityForResult(intent, SUCCESS);
			}
			
			@Override
			public void requestFailure(int type, String message) {
				Intent intent = new Intent(SubmitPersonalInfoActivity.this,
						SubmitCompleteActivity.class);
				intent.putExtra("title", "错误提示");
				intent.putExtra("failure", message);
				startActivityForResult(intent, FAILURE);
			}
			
			@Override
			public void indexCallBack(int index) {
				// Any index other than REQUEST_START closes the dialog, so it is hidden whether
				// the request ended well or not.
				if(index == REQUEST_START) {
					showLoadDialog("正在提交，请稍候...");
				}else {
					closeLoadDialog();
				}
			}
		});
		util.doAsyncRequestPost(StringConstants.LOCK);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only RESULT_OK is handled, so a completion screen closed any other way leaves this form
		// open with its input intact.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case GENDER:
				// The label is read again on submit to derive sex, so it must hold the exact
				// picked text.
				tv_gender.setText(data.getStringExtra("content"));
				break;
			case SUCCESS:
				Intent intent = new Intent();
				intent.putExtra("type", "success");
				setResult(RESULT_OK, intent);
				finish();
				break;
			case FAILURE:
				Intent intent2 = new Intent();
				intent2.putExtra("type", "failure");
				setResult(RESULT_OK, intent2);
				finish();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_gender:
			Intent intent = new Intent(this, PersonalInfoOptionActivity.class);
			intent.putExtra("title", "性别");
			intent.putExtra("content", tv_gender.getText().toString());
			intent.putExtra("source", "submit");
			startActivityForResult(intent, GENDER);
			break;

		case R.id.tv_submit:
			// Maps the shown label to the code the server expects: "男" gives "1", "女" gives "2".
			if("男".equals(tv_gender.getText())) {
				sex = "1";
			}else if("女".equals(tv_gender.getText())) {
				sex = "2";
			}
			name1 = et_name1.getText().toString();
			name2 = et_name2.getText().toString();
			phone1 = et_phone1.getText().toString();
			phone2 = et_phone2.getText().toString();
			// Checks run in order and the first failure shows a toast and stops; for example name
			// "A" with phone "123" fails Utils.isMobile and no request is sent. The second phone
			// is checked only when it is not empty.
			if (TextUtils.isEmpty(name1)) {
				showToast("请输入姓名!");
			} else if (TextUtils.isEmpty(phone1)) {
				showToast("请输入手机号码!");
			} else if (!Utils.isMobile(phone1)) {
				showToast("请输入正确的手机号码!");
			}else if(!TextUtils.isEmpty(phone2) && !Utils.isMobile(phone2)) {
				showToast("请输入正确的境外联系人手机号码!");
			}else {
				submitOrder();
			}
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking copies the current text once; later edits to the first fields are not mirrored.
		// Unchecking clears both second fields.
		if (isChecked) {
			et_name2.setText(et_name1.getText().toString());
			et_phone2.setText(et_phone1.getText().toString());
		} else {
			et_name2.getText().clear();
			et_phone2.getText().clear();
		}

	}

}
