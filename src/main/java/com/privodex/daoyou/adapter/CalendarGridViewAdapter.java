/*
 * Builds a 42-cell month grid of trailing previous-month days, the month itself and leading
 * next-month days, and renders each cell from two shared static lists in AppContext. The
 * constructor records today's date, then getCalendar asks SpecialCalendar for the month length,
 * the first weekday and the previous month's length, and getweek fills dayNumber and currentFlag.
 * getView works out each cell's real year and month, marks days found in bookingList or
 * calendarList, and greys cells outside the month or before today. Only when hosted by
 * CalendarActivity do later current-month cells open an hour picker, whose onTimeSet callback
 * edits calendarList and the clicked cell.
 */
package com.privodex.daoyou.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privodex.daoyou.R;
import com.privodex.daoyou.activity.CalendarActivity;
import com.privodex.daoyou.app.AppContext;
import com.privodex.daoyou.util.SpecialCalendar;
import com.privodex.daoyou.view.CustomHourPickerDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CalendarGridViewAdapter extends BaseAdapter implements
		CustomHourPickerDialog.OnTimeSetListener {

	private boolean isLeapyear = false; // 是否为闰年
	private int daysOfMonth = 0; // 某月的天数
	/**
	 * Also the number of leading previous-month cells, since the grid's day 1 sits at this index.
	 */
	private int dayOfWeek = 0; // 具体某一天是星期几
	private int lastDaysOfMonth = 0; // 上一个月的总天数
	private Context mContext;
	/**
	 * Six rows of seven, holding the day-of-month number shown in each cell.
	 */
	private int[] dayNumber = new int[42]; // 一个gridview中的日期存入此数组中
	private SpecialCalendar sc = null;
	/**
	 * Today's cell index in the current month, dayNumber.length for a past month, -1 otherwise;
	 * getView shows positions at or after it as selectable.
	 */
	private int currentFlag = -1; // 用于标记当天
	/**
	 * Tag set on booked cells; the click listener checks it so booked days never open the picker.
	 */
	private final String TASK = "task";
	private String sys_year = "";
	private String sys_month = "";
	private String sys_day = "";
	private int year;
	private int month;
	/**
	 * Cell last clicked; onTimeSet reads its day and repaints it.
	 */
	private TextView mTextView;
	/**
	 * Created on the first click and reused for every cell, with this adapter as its listener.
	 */
	private CustomHourPickerDialog timeDialog;

	@SuppressWarnings("unused")
	public CalendarGridViewAdapter(Context context, int year, int month) {
		mContext = context;
		this.year = year;
		this.month = month;
		sc = new SpecialCalendar();
		// "M" and "d" give no zero padding (March 7 gives "3" and "7"), matching the
		// String.valueOf comparisons in getweek.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		String sysDate = sdf.format(new Date());

		sys_year = sysDate.split("-")[0];
		sys_month = sysDate.split("-")[1];
		sys_day = sysDate.split("-")[2];

		// Must run here so dayNumber and currentFlag are filled before the grid asks for any view.
		getCalendar();
	}

	/**
	 * 得到某年的某月的天数且这月的第一天是星期几
	 */
	public void getCalendar() {
		isLeapyear = sc.isLeapYear(year);
		daysOfMonth = sc.getDaysOfMonth(isLeapyear, month);
		dayOfWeek = sc.getWeekdayOfMonth(year, month);
		lastDaysOfMonth = sc.getDaysOfMonth(isLeapyear, month - 1);
		getweek();
	}

	/**
	 * 填充网格中42个格子的日期（上月末、本月、下月初）
	 */
	private void getweek() {
		int j = 1;
		// A month before today's has no day left to edit: no cell reaches currentFlag.
		if (year * 12 + month < Integer.parseInt(sys_year) * 12 + Integer.parseInt(sys_month)) {
			currentFlag = dayNumber.length;
		}
		for (int i = 0; i < dayNumber.length; i++) {
			// 上一个月
			if (i < dayOfWeek) {
				// With dayOfWeek 3 and a 30-day previous month, temp is 28, so cells 0 to 2 show
				// 28, 29, 30.
				int temp = lastDaysOfMonth - dayOfWeek + 1;
				dayNumber[i] = temp + i;
			} else if (i < daysOfMonth + dayOfWeek) {
				// 本月
				int day = i - dayOfWeek + 1;
				// Cell dayOfWeek holds day 1; with dayOfWeek 3, cell 10 is day 8.
				dayNumber[i] = day;
				// 得到当前日期是哪天
				if (sys_year.equals(String.valueOf(year))
						&& sys_month.equals(String.valueOf(month))
						&& sys_day.equals(String.valueOf(day))) {
					// Stays -1 in a month after today's, so every current-month cell passes the
					// position >= currentFlag test in getView.
					currentFlag = i;
				}
			} else {
				// 下一个月
				dayNumber[i] = j;
				j++;
			}
		}
	}

	@Override
	public int getCount() {
		return dayNumber.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 初始化单元格
		View view = View.inflate(mContext, R.layout.item_calendar, null);

		final int day = dayNumber[position];
		// 设置日期
		final TextView textView = (TextView) view.findViewById(R.id.textview);
		// An empty tag means not booked until a bookingList match below sets TASK.
		textView.setTag("");
		textView.setText(day + "");

		int year_temp;
		int month_temp;
		for (int i = 0; i < AppContext.bookingList.size(); i++) {
			String calendar = AppContext.bookingList.get(i);
			year_temp = year;
			month_temp = month;
			// Leading cells belong to the previous month and trailing ones to the next, wrapping
			// month 0 to December of year-1 and 13 to January of year+1.
			if (position < dayOfWeek) {
				month_temp--;
				if (month_temp == 0) {
					year_temp--;
					month_temp = 12;
				}
			} else if (position >= (daysOfMonth + dayOfWeek)) {
				month_temp++;
				if (month_temp == 13) {
					year_temp++;
					month_temp = 1;
				}
			}
			// Four forms cover padded and unpadded month and day: day 5 of month 3 matches
			// "Y-3-5", "Y-03-05", "Y-3-05" and "Y-03-5".
			if (calendar.equals(year_temp + "-" + month_temp + "-" + day)
					|| calendar.equals(year_temp + "-0" + month_temp + "-0"
							+ day)
					|| calendar.equals(year_temp + "-" + month_temp + "-0"
							+ day)
					|| calendar.equals(year_temp + "-0" + month_temp + "-"
							+ day)) {
				textView.setBackgroundResource(R.drawable.task_bg);
				textView.setTag(TASK);
			}
		}
		String date_time;
		for (int i = 0; i < AppContext.calendarList.size(); i++) {
			date_time = AppContext.calendarList.get(i);
			// Only the date part is compared, so each entry must be at least 10 characters or
			// substring throws.
			String calendar = date_time.substring(0, 10);
			year_temp = year;
			month_temp = month;
			if (position < dayOfWeek) {
				month_temp--;
				if (month_temp == 0) {
					year_temp--;
					month_temp = 12;
				}
			} else if (position >= (daysOfMonth + dayOfWeek)) {
				month_temp++;
				if (month_temp == 13) {
					year_temp++;
					month_temp = 1;
				}
			}
			if (calendar.equals(year_temp + "-" + month_temp + "-" + day)
					|| calendar.equals(year_temp + "-0" + month_temp + "-0"
							+ day)
					|| calendar.equals(year_temp + "-" + month_temp + "-0"
							+ day)
					|| calendar.equals(year_temp + "-0" + month_temp + "-"
							+ day)) {
				// onTimeSet writes 18:00 picks as "... 18:00:00". This loop runs after the booking
				// loop, so its background replaces task_bg while the TASK tag stays.
				if (date_time.contains("18:00:00")) {
					textView.setBackgroundResource(R.drawable.delete_bg);
				} else {
					textView.setBackgroundResource(R.drawable.part_time_bg);
				}
			}
		}
		// 当前月信息显示
		if (position < daysOfMonth + dayOfWeek && position >= dayOfWeek && position >= currentFlag) {
			textView.setTextColor(Color.BLACK);
			if (mContext.getClass().equals(CalendarActivity.class)) {
				// Strictly after today: today's cell is black but not clickable; in a future month
				// every day passes, since currentFlag is -1.
				if (position > currentFlag) {
					textView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!TASK.equals(textView.getTag())) {
								if (timeDialog == null) {
									timeDialog = new CustomHourPickerDialog(
											mContext,
											CalendarGridViewAdapter.this);
								}
								timeDialog.show();
								mTextView = textView;
							}
						}
					});
				}
			}
		} else {
			textView.setTextColor(Color.GRAY);
		}
		return view;
	}

	@Override
	public void onTimeSet(String hour) {
		// Only current-month cells get listeners, so this adapter's year and month complete the
		// date.
		int day = Integer.parseInt(mTextView.getText().toString());
		String month_temp;
		// Zero-padded so the entry reads like "Y-03-07", which getView's padded match forms
		// accept.
		if (month < 10) {
			month_temp = "0" + month;
		} else {
			month_temp = "" + month;
		}
		String day_temp;
		if (day < 10) {
			day_temp = "0" + day;
		} else {
			day_temp = "" + day;
		}
		// Hour "18:00" yields "Y-03-07 18:00:00", the text getView tests for.
		String time = year + "-" + month_temp + "-" + day_temp + " "
				+ hour + ":00";
		// "08:00" clears the day instead of adding, removing every entry containing the date; i
		// steps back after each removal so the shifted next element is not skipped.
		if ("08:00".equals(hour)) {
			for (int i = 0; i < AppContext.calendarList.size(); i++) {
				if (AppContext.calendarList.get(i).contains(
						year + "-" + month_temp + "-" + day_temp)) {
					AppContext.calendarList.remove(i);
					i--;
				}
			}
			mTextView.setBackgroundResource(R.color.transparent);
		} else if ("18:00".equals(hour)) {
			mTextView.setBackgroundResource(R.drawable.delete_bg);
			AppContext.calendarList.add(time);
		} else {
			mTextView.setBackgroundResource(R.drawable.part_time_bg);
			AppContext.calendarList.add(time);
		}
	}
}
