/*
 * Collects a city, scenic spot and booking date and time, lets the user find a guide either by
 * code or at random, and forwards the chosen guide to an order submission screen. Each button
 * click copies the date and time text views into the year to minute string fields and joins them
 * into one booking-time string. getGuides and getRandomGuide fetch guides from
 * StringConstants.GUIDES, and the results fill the ViewPager through TourGuideInfoAdapter.
 * onActivityResult sets selectedGuide from the guide detail screens, and submitting requires it. A
 * date must be picked before a time, and picking a new date clears the time.
 */
package com.privodex.daoyou.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privodex.daoyou.R;
import com.privodex.daoyou.adapter.TourGuideInfoAdapter;
import com.privodex.daoyou.app.AppContext;
import com.privodex.daoyou.bean.UserBean;
import com.privodex.daoyou.util.HttpRequestUtil;
import com.privodex.daoyou.util.StringConstants;
import com.privodex.daoyou.view.CustomTimePickerDialog;
import com.privodex.daoyou.view.RangeDatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 帮助客户下单
 */
public class PlaceOrderActivity extends TitleActivity implements View.OnClickListener,
		DatePickerDialog.OnDateSetListener, CustomTimePickerDialog.OnTimeSetListener {
	
	/**
	 * Request codes that onActivityResult tells apart; a GUIDEDETAIL result carries back an
	 * "index" into guides.
	 */
	public static final int GUIDEDETAIL = 101;
	public static final int GUIDEDRANDOM = 102;
	private static final int CITY = 103;
	private static final int SCENIC_SPOTS = 104;
	private static final int SUBMIT_ORDER = 105;
	
	private ViewPager viewpager;
	private TextView tv_country, tv_city, tv_scenic_spots, tv_search_tips;
	private TextView tv_year, tv_month, tv_day, tv_hour, tv_minute;
	private EditText et_scenic_spots, et_number;
	private InputMethodManager imm;
	private RangeDatePickerDialog dateDialog;
	private CustomTimePickerDialog timeDialog;
	/**
	 * Today's date, read once in initData with the month zero-based as Calendar gives it;
	 * onTimeSet uses it to tell whether the chosen date is today.
	 */
	private int currentYear, currentMonth, currentDay, currentHour, currentMinute;
	/**
	 * The picked date and time; mYear stays 0 until a date is set, which blocks the time picker.
	 */
	private int mYear, mMonth, mDay, mHour, mMinute;
	private TourGuideInfoAdapter adapter;
	
	/**
	 * Copied from the text views on each button click; the GUIDEDRANDOM result reuses them to
	 * rebuild the booking-time string.
	 */
	private String year, month, day, hour, minute;
	/**
	 * Backs the adapter, and indexes returned by the detail screen point into this list.
	 */
	private List<UserBean> guides;
	/**
	 * Set by the scenic spot picker; when empty, the typed spot name is used instead.
	 */
	private String scenicspots_id;
	/**
	 * Null until a guide is checked, and cleared by each new search.
	 */
	private UserBean selectedGuide;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(View.inflate(this, R.layout.activity_place_order, null));
		initView();
		showTitle("帮助客户下单");
	}

	private void initView() {
		tv_country = (TextView) findViewById(R.id.tv_country);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_scenic_spots = (TextView) findViewById(R.id.tv_scenic_spots);
		tv_search_tips = (TextView) findViewById(R.id.tv_search_tips);
		et_scenic_spots = (EditText) findViewById(R.id.et_scenic_spots);
		et_number = (EditText) findViewById(R.id.et_number);
		tv_year = (TextView) findViewById(R.id.tv_year);
		tv_month = (TextView) findViewById(R.id.tv_month);
		tv_day = (TextView) findViewById(R.id.tv_day);
		tv_hour = (TextView) findViewById(R.id.tv_hour);
		tv_minute = (TextView) findViewById(R.id.tv_minute);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		tv_city.setOnClickListener(this);
		tv_scenic_spots.setOnClickListener(this);
		tv_year.setOnClickListener(this);
		tv_month.setOnClickListener(this);
		tv_day.setOnClickListener(this);
		tv_hour.setOnClickListener(this);
		tv_minute.setOnClickListener(this);
		findViewById(R.id.btn_search).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		findViewById(R.id.tv_tuijian).setOnClickListener(this);
		initData();
	}
	
	private void initData() {
		Calendar calendar = Calendar.getInstance();
		currentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so March is stored as 2, matching what the date dialog and
        // onDateSet use.
        currentMonth = calendar.get(Calendar.MONTH);
        currentDay = calendar.get(Calendar.DATE);
        tv_country.setText(AppContext.user.countries_name);
	}
	
	/**
	 * Looks up guides by code within the user's country; time is only handed to the adapter and is
	 * not sent with the request.
	 */
	private void getGuides(String guide_code, final String time) {
		// A new search replaces the shown guides, so the earlier choice no longer holds.
		selectedGuide = null;
		HttpRequestUtil httpUtil = new HttpRequestUtil(this);
		httpUtil.put("_token_", AppContext.token);
		httpUtil.put("countries_id", AppContext.user.countries_id);
		httpUtil.put("guide_code", guide_code);
		httpUtil.setRequestCallBack(new HttpRequestUtil.RequestCallBack() {
			@Override
			public void requestSuccess(String data) {
				try {
					JSONObject object = new JSONObject(data);
					// Reads the "data" field as a JSON array of UserBean; if the field is missing,
					// getString throws and the catch below leaves the views as they were.
					guides = new Gson().fromJson(object.getString("data"), new TypeToken<List<UserBean>>(){}.getType());
					if (guides != null && guides.size() > 0) {
						adapter = new TourGuideInfoAdapter(PlaceOrderActivity.this, guides, time);
						viewpager.setAdapter(adapter);
						viewpager.setVisibility(View.VISIBLE);
						tv_search_tips.setVisibility(View.GONE);
					} else {
						tv_search_tips.setText("该助手不存在,请重新输入");
						tv_search_tips.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void requestFailure(int code, String failure) {
				// The "暂无数据" server message is shown as the not-found tip, and any other message
				// is shown as it is.
				viewpager.setVisibility(View.GONE);
				if ("暂无数据".equals(failure)) {
					tv_search_tips.setText("该助手不存在,请重新输入");
				} else {
					tv_search_tips.setText(failure);
				}
				tv_search_tips.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void indexCallBack(int index) {
				// Any index other than REQUEST_START closes the loading dialog.
				if (index == REQUEST_START) {
					showLoadDialog("正在加载，请稍候...");
				} else {
					closeLoadDialog();
				}
			}
		});
		httpUtil.doAsyncRequestGet(StringConstants.GUIDES);
	}
	
	/**
	 * Sends the user's country and city ids, the booking time and a random flag to the same
	 * endpoint, and expects one guide object back rather than a list.
	 */
	private void getRandomGuide(final String time) {
		HttpRequestUtil httpUtil = new HttpRequestUtil(this);
		httpUtil.put("_token_", AppContext.token);
		httpUtil.put("countries_id", AppContext.user.countries_id);
		httpUtil.put("cities_id", AppContext.user.cities_id);
		httpUtil.put("booking_time", time);
		httpUtil.put("random", "true");
		httpUtil.setRequestCallBack(new HttpRequestUtil.RequestCallBack() {
			@Override
			public void requestSuccess(String data) {
				try {
					JSONObject object = new JSONObject(data);
					UserBean guide = new Gson().fromJson(object.getString("data"), UserBean.class);
					if (guide != null) {
						// guides now holds only this guide, so the cards of an earlier search
						// and their choice go.
						guides = new ArrayList<UserBean>();
						guides.add(guide);
						viewpager.setVisibility(View.GONE);
						selectedGuide = null;
						// Opens the detail screen at index 0; its OK result comes back under
						// GUIDEDRANDOM, which then shows and selects this guide.
						Intent intent = new Intent(PlaceOrderActivity.this, TourGuideDetailActivity1.class);
						intent.putExtra("index", 0);
						intent.putExtra("guide", guide);
						intent.putExtra("time", time);
						startActivityForResult(intent, GUIDEDRANDOM);
						tv_search_tips.setVisibility(View.GONE);
					} else {
						tv_search_tips.setText("暂无助手");
						tv_search_tips.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void requestFailure(int code, String failure) {
				if ("暂无数据".equals(failure)) {
					tv_search_tips.setText("暂无助手");
				} else {
					tv_search_tips.setText(failure);
				}
				tv_search_tips.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void indexCallBack(int index) {
				if (index == REQUEST_START) {
					showLoadDialog("正在加载，请稍候...");
				} else {
					closeLoadDialog();
				}
			}
		});
		httpUtil.doAsyncRequestGet(StringConstants.GUIDES);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_city:
			Intent intent1 = new Intent(this, PersonalInfoOptionActivity.class);
			intent1.putExtra("title", "城市");
			intent1.putExtra("content", tv_city.getText().toString());
			startActivityForResult(intent1, CITY);
			break;
		case R.id.tv_scenic_spots:
			// The placeholder text still showing means no city has been chosen yet.
			if ("请选择城市".equals(tv_city.getText().toString())) {
				showToast("请选择城市!");
				return;
			}
			Intent intent2 = new Intent(this, PersonalInfoOptionActivity.class);
			intent2.putExtra("title", "环游景点");
			intent2.putExtra("content", tv_scenic_spots.getText().toString());
			startActivityForResult(intent2, SCENIC_SPOTS);
			break;
		case R.id.tv_year:
		case R.id.tv_month:
		case R.id.tv_day:
			// Created once and reused, so it always starts from today's date as read in initData.
			if (dateDialog == null) {
				dateDialog = new RangeDatePickerDialog(this, R.style.DatePicker, this, currentYear, currentMonth, currentDay);
			}
			dateDialog.show();
			break;
		case R.id.tv_hour:
		case R.id.tv_minute:
			// The time check in onTimeSet compares against the chosen date, so a date must exist
			// first.
			if (mYear == 0) {
				showToast("请先选择日期!");
				return;
			}
			if (timeDialog == null) {
				timeDialog = new CustomTimePickerDialog(this, this);
			}
			timeDialog.show();
			break;
		case R.id.tv_tuijian:
			year = tv_year.getText().toString();
			month = tv_month.getText().toString();
			day = tv_day.getText().toString();
			hour = tv_hour.getText().toString();
			minute = tv_minute.getText().toString();
			if ("请选择城市".equals(tv_city.getText().toString())) {
				showToast("请选择城市!");
				return;
			}
			// Only year and hour are checked, because onDateSet fills year, month and day together
			// and onTimeSet fills hour and minute together.
			if (TextUtils.isEmpty(year) || TextUtils.isEmpty(hour)) {
				showToast("请选择预约时间!");
				return;
			}
			// For example, year text Y with "03", "07", "09" and "05" gives "Y-03-07 09:05".
			getRandomGuide(year + "-" + month + "-" + day + " " + hour + ":" + minute);
			break;
		case R.id.btn_search:
			year = tv_year.getText().toString();
			month = tv_month.getText().toString();
			day = tv_day.getText().toString();
			hour = tv_hour.getText().toString();
			minute = tv_minute.getText().toString();
			String guide_code = et_number.getText().toString();
			if (TextUtils.isEmpty(guide_code)) {
				showToast("请输入助手编号!");
			} else {
				if (TextUtils.isEmpty(year) || TextUtils.isEmpty(hour)) {
					showToast("请选择预约时间!");
				} else {
					getGuides(guide_code, year + "-" + month + "-" + day + " " + hour + ":" + minute);
				}
			}
			// Runs after every search click, including when validation fails.
			hideSoftInput();
			break;
		case R.id.btn_submit:
			year = tv_year.getText().toString();
			month = tv_month.getText().toString();
			day = tv_day.getText().toString();
			hour = tv_hour.getText().toString();
			minute = tv_minute.getText().toString();
			if ("请选择城市".equals(tv_city.getText().toString())) {
				showToast("请选择城市!");
				return;
			}
			// Either a picked spot id or a typed spot name is enough.
			if (TextUtils.isEmpty(scenicspots_id) && TextUtils.isEmpty(et_scenic_spots.getText().toString())) {
				showToast("请选择环游景点!");
				return;
			}
			if (TextUtils.isEmpty(year) || TextUtils.isEmpty(hour)) {
				showToast("请选择预约时间!");
				return;
			}
			// In this class selectedGuide is set only in onActivityResult, after a guide detail or
			// random result.
			if (selectedGuide == null) {
				showToast("请选择助手!");
				return;
			}
			Intent intent = new Intent(this, SubmitPersonalInfoActivity.class);
			intent.putExtra("guides_id", selectedGuide.id);
			intent.putExtra("booking_time", year + "-" + month + "-" + day + " " + hour + ":" + minute);
			// A picked spot id takes priority over the typed name, so only one of the two extras
			// is sent.
			if (!TextUtils.isEmpty(scenicspots_id)) {
				intent.putExtra("scenicspots_id", scenicspots_id);
			} else {
				if (!TextUtils.isEmpty(et_scenic_spots.getText().toString())) {
					intent.putExtra("scenicspots_name", et_scenic_spots.getText().toString());
				}
			}
			startActivityForResult(intent, SUBMIT_ORDER);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are not OK are ignored here, but the superclass still receives every
		// result.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case GUIDEDETAIL:
				// -1 means the extra was absent; the selection changes only for a real index and
				// otherwise keeps the earlier guide.
				int index = data.getIntExtra("index", -1);
				adapter.setCheckedItem(index);
				adapter.notifyDataSetChanged();
				if (index != -1) {
					selectedGuide = guides.get(index);
				}
				break;
			case GUIDEDRANDOM:
				// Rebuilds the cards from the one-guide list, using the time strings stored when
				// the recommend button was clicked.
				adapter = new TourGuideInfoAdapter(PlaceOrderActivity.this, guides, year + "-" + month + "-" + day + " " + hour + ":" + minute);
				viewpager.setAdapter(adapter);
				viewpager.setVisibility(View.VISIBLE);
				tv_search_tips.setVisibility(View.GONE);
				adapter.setCheckedItem(0);
				adapter.notifyDataSetChanged();
				selectedGuide = guides.get(0);
				break;
			case CITY:
				tv_city.setText(data.getStringExtra("content"));
				break;
			case SCENIC_SPOTS:
				scenicspots_id = data.getStringExtra("id");
				String content = data.getStringExtra("content");
				tv_scenic_spots.setText(content);
				// Choosing "其他" reveals the free-text field for typing a spot name.
				if ("其他".equals(content)) {
					et_scenic_spots.setVisibility(View.VISIBLE);
				} else {
					et_scenic_spots.setVisibility(View.GONE);
				}
				break;
			case SUBMIT_ORDER:
				String type = data.getStringExtra("type");
				// Only a "success" type closes this screen as well; any other type leaves the user
				// here to try again.
				if ("success".equals(type)) {
					setResult(RESULT_OK);
					finish();
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
		mYear = year;
		mMonth = monthOfYear;
		mDay = dayOfMonth;
		tv_year.setText(mYear + "");
		// monthOfYear is zero-based, so mMonth < 9 covers the displayed months 1 to 9; for example
		// 2 becomes "03", and day 7 becomes "07".
		if (mMonth < 9) {
			tv_month.setText("0" + (mMonth + 1));
		} else {
			tv_month.setText((mMonth + 1) + "");
		}
		if (mDay < 10) {
			tv_day.setText("0" + mDay);
		} else {
			tv_day.setText(mDay + "");
		}
		// The old time is cleared because it could already be past on the new date.
		tv_hour.setText("");
		tv_minute.setText("");
	}

	@Override
	public void onTimeSet(int hourOfDay, int minute) {
		// Applies only when the chosen date is today. For example, at 14:30 the times 13:59 and
		// 14:30 are rejected and 14:31 is accepted.
		if (currentYear == mYear && currentMonth == mMonth && currentDay == mDay) {
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			String time = sdf.format(new Date());
			// "HH:mm" always gives five characters, so the hour is at 0 to 2 and the minute starts
			// at 3.
			currentHour = Integer.parseInt(time.substring(0, 2));
			currentMinute = Integer.parseInt(time.substring(3));
			if (hourOfDay < currentHour) {
				showToast("所选时间应大于当前时间!");
				return;
			} else if (hourOfDay == currentHour) {
				if (minute <= currentMinute) {
					showToast("所选时间应大于当前时间!");
					return;
				}
			}
		}
		mHour = hourOfDay;
		mMinute = minute;
		// Pads the time to two digits, so 9:05 shows as "09" and "05" and joins into the booking
		// string as "09:05".
		if (mHour < 10) {
			tv_hour.setText("0" + mHour);
		} else {
			tv_hour.setText(mHour + "");
		}
		if (mMinute < 10) {
			tv_minute.setText("0" + mMinute);
		} else {
			tv_minute.setText(mMinute + "");
		}
	}
	
	/**
	 * @Description 隐藏软键盘
	 */
	private void hideSoftInput() {
		// Fetched on the first call only and reused afterwards.
		if (imm == null) {
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		// getCurrentFocus supplies the window token, so the keyboard can only be hidden when some
		// view has focus.
		if (imm.isActive() && getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
