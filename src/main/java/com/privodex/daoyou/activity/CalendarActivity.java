/*
 * Work-calendar editor. A ViewPager of month pages starts from the year, month and index extras,
 * the arrow buttons step one page either way, and the adapter's onChange callback updates the
 * header. Save collects the selected day strings from the shared AppContext.calendarList for the
 * current month and the next three. It builds one JSON object keyed by "yyyy-MM" and posts it with
 * the token, then finishes the screen on success.
 */
package com.privodex.daoyou.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.privodex.daoyou.R;
import com.privodex.daoyou.adapter.CalendarViewPagerAdapter;
import com.privodex.daoyou.app.AppContext;
import com.privodex.daoyou.util.HttpRequestUtil;
import com.privodex.daoyou.util.StringConstants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description (日历)
 * 
 */
public class CalendarActivity extends TitleActivity implements View.OnClickListener,CalendarViewPagerAdapter.OnDateChangeListener {
	
	private TextView tv_date;
	private ViewPager viewpager;
	
    private int year;
    private int month;
    private int index;
	
	private CalendarViewPagerAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(View.inflate(this, R.layout.activity_calendar, null));
		initView();
		showTitle("我的工作日历");
	}
	
	private void initView() {
		tv_date = (TextView) findViewById(R.id.tv_date);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		initViewPager();
	}

	private void initViewPager() {
		year = getIntent().getIntExtra("year",0);
		month = getIntent().getIntExtra("month",1);
		index = getIntent().getIntExtra("index",0);
		adapter = new CalendarViewPagerAdapter(this,year,month,index);
		viewpager.setAdapter(adapter);
		viewpager.setCurrentItem(index);
		adapter.setOnDateChangeListener(this);
		findViewById(R.id.iv_left).setOnClickListener(this);
		findViewById(R.id.iv_right).setOnClickListener(this);
		findViewById(R.id.tv_save).setOnClickListener(this);
	}

	private void postCalendarData(String workday) {
		HttpRequestUtil httpUtil = new HttpRequestUtil(this);
		httpUtil.put("_token_", AppContext.token);
		httpUtil.put("workday", workday);
		httpUtil.setRequestCallBack(new HttpRequestUtil.RequestCallBack() {
			@Override
			public void requestSuccess(String response) {
				showToast("保存成功!");
				finish();
			}
			@Override
			public void requestFailure(int type, String msg) {
				showToast(msg);
			}
			@Override
			public void indexCallBack(int index) {
				// The dialog is opened in onClick before posting, so this callback only needs to
				// close it.
				if (index != REQUEST_START) {
					closeLoadDialog();
				}
			}
		});
		httpUtil.doAsyncRequestPost(StringConstants.WORKDAY);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			// ViewPager clamps the index, so pressing left on the first page or right on the last
			// does nothing.
			viewpager.setCurrentItem(viewpager.getCurrentItem()-1);
			break;
		case R.id.iv_right:
			viewpager.setCurrentItem(viewpager.getCurrentItem()+1);
			break;
		case R.id.tv_save:
			showLoadDialog("正在保存，请稍候...");
			// The "M" and "d" patterns are unpadded, so the parsed month is 1 to 12.
			String currentDate = new SimpleDateFormat("yyyy-M-d").format(new Date());
			int year = Integer.parseInt(currentDate.split("-")[0]);
			int month = Integer.parseInt(currentDate.split("-")[1]);
			List<String> dates = new ArrayList<String>();
			// Four month keys are built with zero padding and rollover. For month 11 of year Y the
			// keys are "Y-11", "Y-12", "(Y+1)-01" and "(Y+1)-02". For month 7 they are "Y-07" to
			// "Y-10".
			for (int i = 0; i < 4; i++) {
				if (month+i>12) {
					dates.add((year+1)+"-0"+(month+i-12));
				} else if (month+i<10) {
					dates.add(year+"-0"+(month+i));
				} else {
					dates.add(year+"-"+(month+i));
				}
			}
			StringBuilder sBuilder = new StringBuilder();
			sBuilder.append("{");
			for (int i = 0; i < dates.size(); i++) {
				JSONArray array = new JSONArray();
				JSONObject object = new JSONObject();
				for (int j = 0; j < AppContext.calendarList.size(); j++) {
					// The match is by substring, so each entry whose text contains the key, such
					// as "Y-07", goes into that month's array. An entry matching no key is not
					// sent.
					if(AppContext.calendarList.get(j).contains(dates.get(i))){
						array.put(AppContext.calendarList.get(j));
					}
				}
				try {
					object.put(dates.get(i), array);
					String json = object.toString();
					// Each one-key object such as {"Y-07":[...]} loses its braces and gains a
					// comma, so the four pairs join into a single object.
					sBuilder.append(json.substring(1,json.length()-1)+",");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Removes the trailing comma and closes the object, giving
			// {"Y-07":[...],"Y-08":[...],...}.
			sBuilder.deleteCharAt(sBuilder.length()-1).append("}");
			postCalendarData(sBuilder.toString());
			break;
		}
	}

	@Override
	public void onChange(String year, String month) {
		// The header shows the month before the year, as the adapter supplies them.
		tv_date.setText(month + " " + year);
	}
}
