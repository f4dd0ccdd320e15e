/*
 * Edits the meeting details of the order passed as the "order" extra: it fills the scenic spot,
 * meeting place and time from the order, lets the guide pick a date and then a time, and posts the
 * changes to the meet endpoint. A date pick always leads into the time dialog, and the time
 * handler writes the label text that save later sends. On success it returns RESULT_OK to the
 * caller and closes.
 */
package com.privodex.daoyou.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.privodex.daoyou.R;
import com.privodex.daoyou.app.AppContext;
import com.privodex.daoyou.bean.OrderBean;
import com.privodex.daoyou.util.HttpRequestUtil;
import com.privodex.daoyou.util.StringConstants;
import com.privodex.daoyou.view.CustomTimePickerDialog;
import com.privodex.daoyou.view.RangeDatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 修改订单
 * 
 */
public class ModifyOrderActivity extends TitleActivity implements DatePickerDialog.OnDateSetListener, View.OnClickListener, CustomTimePickerDialog.OnTimeSetListener {

	private EditText et_scenicspots;
	private EditText et_meet_site;
	private TextView tv_time;
	private RangeDatePickerDialog dateDialog;
	private CustomTimePickerDialog timeDialog;
	
	/**
	 * The month is zero-based, as in Calendar and DatePicker; one is added only when formatting.
	 */
	private int mYear,mMonth,mDay,mHour,mMinute;//会面时间年、月、日、时、分
	/**
	 * currentHour and currentMinute are filled only when a time is picked for today.
	 */
	private int currentYear,currentMonth,currentDay,currentHour,currentMinute;//当前时间年、月、日、时、分
	
	private String meet_time;//会面时间
	private String meet_site;//会面地点
	private OrderBean order;
	private Context mContext;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        addView(View.inflate(this,R.layout.activity_change_order,null));
        order = (OrderBean) getIntent().getSerializableExtra("order");
        initView();
        initData();
        showTitle("修改当前订单");
    }

    private void initView() {
    	tv_time = (TextView) findViewById(R.id.tv_time);
		et_scenicspots = (EditText) findViewById(R.id.et_scenicspots);
		et_meet_site = (EditText) findViewById(R.id.et_meet_site);
		
		findViewById(R.id.tv_save).setOnClickListener(this);
		tv_time.setOnClickListener(this);
	}
    
	private void initData() {
		//当前时间
		Calendar calendar = Calendar.getInstance();
		currentYear = calendar.get(Calendar.YEAR);
		currentMonth = calendar.get(Calendar.MONTH);
		currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		
		// An empty meeting time or an all-zero date starts the picker on today.
		if(TextUtils.isEmpty(order.meet_time) || order.meet_time.contains("0000-00-00")){
			mYear = currentYear;
			mMonth = currentMonth;
			mDay = currentDay;
		}else{
			// Takes the part before the first space as year-month-day; the month part minus one
			// gives the zero-based month, so "03" becomes 2.
			String date = order.meet_time.split(" ")[0];
			mYear = Integer.parseInt(date.split("-")[0]);
			mMonth = Integer.parseInt(date.split("-")[1])-1;
			mDay = Integer.parseInt(date.split("-")[2]);
		}
		// The first 16 characters are "yyyy-MM-dd HH:mm", which drops seconds so the label matches
		// what onTimeSet writes.
		if(!TextUtils.isEmpty(order.meet_time) && order.meet_time.length() >= 16){
			tv_time.setText(order.meet_time.substring(0, 16));
		}
		et_scenicspots.setText(order.scenicspots_name);
		et_meet_site.setText(order.meet_site);
    }
	
	/**
	 * 修改订单
	 */
	private void modifyOrder() {
		HttpRequestUtil util = new HttpRequestUtil(this);
		// Sent as a POST carrying this field set to "put", with the token and order id alongside
		// the edited values.
		util.put("HTTP_X_HTTP_METHOD_OVERRIDE","put");
		util.put("_token_",AppContext.token);
		util.put("id",order.id);
		util.put("scenicspots_name",et_scenicspots.getText().toString().trim());
		util.put("meet_time",meet_time);
		util.put("meet_site",meet_site);
		util.setRequestCallBack(new HttpRequestUtil.RequestCallBack() {
			@Override
			public void requestSuccess(String response) {
				// The response body is not read; RESULT_OK only tells the starting screen that the
				// edit went through.
				ModifyOrderActivity.this.setResult(RESULT_OK);
				finish();
			}
			@Override
			public void requestFailure(int type, String message) {
				showToast(message);
			}
			@Override
			public void indexCallBack(int index) {
				if(index == REQUEST_START){
					showLoadDialog("正在加载，请稍候...");
				}else{
					closeLoadDialog();
				}
			}
		});
		util.doAsyncRequestPost(StringConstants.MEET);
	}
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_save://保存
			meet_site = et_meet_site.getText().toString();
			// The time comes from the label, so it is empty until the order supplied one or a time
			// has been picked.
			meet_time = tv_time.getText().toString();
			if(TextUtils.isEmpty(meet_time)){
				showToast("请输入会面时间!");
			}else if(TextUtils.isEmpty(meet_site)){
				showToast("请输入会面地点!");
			}else{
				modifyOrder();
			}
			break;
		case R.id.tv_time://时间选择
			// Built once, on the first tap, starting at mYear, mMonth and mDay, then reused.
			if(dateDialog == null)dateDialog = new RangeDatePickerDialog(mContext, R.style.DatePicker, this,mYear,mMonth,mDay);
			dateDialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
		mYear = year;
		mMonth = monthOfYear;
		mDay = dayOfMonth;
		// Reused after the first creation; it reports back through onTimeSet with the chosen hour
		// and minute.
		if(timeDialog == null)timeDialog = new CustomTimePickerDialog(mContext,this);
		timeDialog.show();
	}

	@Override
	public void onTimeSet(int hourOfDay, int minute) {
		// Only a pick for today is checked against the clock: at 14:30, both 14:30 and 14:29 are
		// rejected and 14:31 is accepted. A rejection leaves the label and the stored hour and
		// minute unchanged.
		if(currentYear == mYear && currentMonth == mMonth && currentDay == mDay){
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");     
			String time = formatter.format(new Date());
			currentHour = Integer.parseInt(time.substring(0,2));
			// substring(3) takes the minutes after "HH:".
			currentMinute = Integer.parseInt(time.substring(3));
			if(hourOfDay<currentHour){
				showToast("所选时间应大于当前时间!");
				return;
			}else if(hourOfDay == currentHour && minute<=currentMinute){
				showToast("所选时间应大于当前时间!");
				return;
			}	
		}
		mHour = hourOfDay;
		mMinute = minute;
		String month_temp;
		String day_temp;
		String hour_temp;
		String minute_temp;
		// mMonth is zero-based, so below 9 means a one-digit month: mMonth 8 gives "09" and mMonth
		// 9 gives "10".
		if(mMonth < 9){
			month_temp = "0"+(mMonth+1);
		}else{
			month_temp = (mMonth+1)+"";
		}
		if(mDay<10){
			day_temp = "0"+mDay;
		}else{
			day_temp = mDay+"";
		}
		if(mHour<10){
			hour_temp = "0"+mHour;
		}else{
			hour_temp = mHour+"";
		}
		if(mMinute<10){
			minute_temp = "0"+mMinute;
		}else{
			minute_temp = mMinute+"";
		}
		// For example, month index 2, day 5, 9:07 yields "yyyy-03-05 09:07", which is the form the
		// save button sends.
		tv_time.setText(mYear+"-"+month_temp+"-"+day_temp+" "+hour_temp+":"+minute_temp);
	}
	
}
