/*
 * Fetches the guide's schedule with the stored token and splits the response into booked days and
 * workdays, kept in AppContext's static lists. It then sets up a ViewPager of
 * CalendarViewPagerAdapter month pages. The pager opens at a year, month and page index from
 * MainActivity when neither MainActivity.year nor year1 equals 1988; otherwise it opens at the
 * current month on page 0. Arrow buttons move one page, and the adapter reports the shown month
 * back through onChange for the header text.
 */
package com.privodex.daoyou.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privodex.daoyou.R;
import com.privodex.daoyou.activity.MainActivity;
import com.privodex.daoyou.adapter.CalendarViewPagerAdapter;
import com.privodex.daoyou.app.AppContext;
import com.privodex.daoyou.util.HttpRequestUtil;
import com.privodex.daoyou.util.StringConstants;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarFragment extends BaseFragment implements View.OnClickListener,
		CalendarViewPagerAdapter.OnDateChangeListener {

	private View root;
	private TextView tv_date;
	private ViewPager viewpager;
	private CalendarViewPagerAdapter adapter;
	/**
	 * Current year and month, used only in the branch that does not use MainActivity's position.
	 */
	private int year, month;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fragment_calendar, null);
		return root;
	}

	@Override
	protected void initView() {
		tv_date = (TextView) root.findViewById(R.id.tv_date);
		viewpager = (ViewPager) root.findViewById(R.id.viewpager);
		getCalendarData();
	}

	/**
	 * 我的日程
	 */
	public void getCalendarData() {
		HttpRequestUtil util = new HttpRequestUtil(getActivity());
		util.put("_token_", AppContext.token);
		util.setRequestCallBack(new HttpRequestUtil.RequestCallBack() {
			@Override
			public void requestSuccess(String t) {

				try {
					JSONObject object = new JSONObject(t);
					JSONObject data = object.getJSONObject("data");
					// names() is null for an empty object, which then adds no day.
					JSONArray keys = data.names();
					// Both lists are emptied before parsing, so a response that fails partway
					// leaves only the days read up to that point.
					AppContext.bookingList.clear();
					AppContext.calendarList.clear();
					for (int i = 0; keys != null && i < keys.length(); i++) {
						// Under booking_day the array holds plain strings, and only the first ten
						// characters of each are kept.
						if ("booking_day".equals(keys.getString(i))) {
							JSONArray array = data.optJSONArray(keys.getString(i));
							for (int j = 0; j < array.length(); j++) {
								String day = array.getString(j).substring(0, 10);
								AppContext.bookingList.add(day);
							}
						} else {
							// Any other key is read as an array of objects, and each one's workday
							// value is kept unless it contains 08:00:00.
							JSONArray array = data.optJSONArray(keys.getString(i));
							for (int j = 0; j < array.length(); j++) {
								JSONObject json = array.getJSONObject(j);
								String day = json.optString("workday");
								if (!day.contains("08:00:00")) {
									AppContext.calendarList.add(day);
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after a JSON error too, so the pager is built from whatever the lists hold.
				initViewPager();
			}

			@Override
			public void requestFailure(int code, String message) {
				// On failure only the message is shown; the pager is not set up and the arrows get
				// no listeners.
				showToast(message);
			}

			@Override
			public void indexCallBack(int index) {
				// REQUEST_START opens the loading dialog; any other index closes it.
				if (index == REQUEST_START) {
					showLoadDialog("正在加载，请稍候...");
				} else {
					closeLoadDialog();
				}
			}
		});
		util.doAsyncRequestGet(StringConstants.WORKDAY);
	}

	private void initViewPager() {
		if (MainActivity.year != 1988 && MainActivity.year1 != 1988) {
			adapter = new CalendarViewPagerAdapter(getActivity(), MainActivity.year1, MainActivity.month1, MainActivity.index1);
			adapter.setOnDateChangeListener(this);
			viewpager.setAdapter(adapter);
			viewpager.setCurrentItem(MainActivity.index1);
		} else {
			// Pattern yyyy-M-d gives unpadded parts, so splitting on '-' yields the year and month
			// as plain integers for the adapter.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d");
			Date date = new Date();
			String currentDate = format.format(date);
			year = Integer.parseInt(currentDate.split("-")[0]);
			month = Integer.parseInt(currentDate.split("-")[1]);
			adapter = new CalendarViewPagerAdapter(getActivity(), year, month, 0);
			adapter.setOnDateChangeListener(this);
			viewpager.setAdapter(adapter);
		}

		// Arrow listeners are attached only here, once a response has been handled.
		root.findViewById(R.id.iv_left).setOnClickListener(this);
		root.findViewById(R.id.iv_right).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			// ViewPager clamps the index, so pressing past the first or last page stays where it
			// is.
			viewpager.setCurrentItem(viewpager.getCurrentItem() - 1);
			break;

		case R.id.iv_right:
			viewpager.setCurrentItem(viewpager.getCurrentItem() + 1);
			break;

		default:
			break;
		}
	}

	@Override
	public void onChange(String year, String month) {
		// Header shows the month, a space, then the year, as strings from the adapter.
		tv_date.setText(month + " " + year);
	}
}
