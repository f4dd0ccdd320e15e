/*
 * Pages through four consecutive months, each page a CalendarGridView backed by a
 * CalendarGridViewAdapter. Page `index` shows year_c/month_c, and every other page is offset by
 * position minus index months. setPrimaryItem reports the shown page's year and month name to the
 * listener and stores position, year and month in MainActivity's static fields, one set for a
 * MainActivity host and another for any other host. setOnDateChangeListener must be called before
 * a page becomes primary, as l is used unchecked. In MainActivity, tapping a cell opens
 * CalendarActivity at that page's month.
 */
package com.privodex.daoyou.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.privodex.daoyou.activity.CalendarActivity;
import com.privodex.daoyou.activity.MainActivity;
import com.privodex.daoyou.util.SpecialCalendar;
import com.privodex.daoyou.view.CalendarGridView;

public class CalendarViewPagerAdapter extends PagerAdapter {
	
	private Activity mContext;
	private int year_c;
	private int month_c;
	private int index;
	private int position_c;

	public OnDateChangeListener l;

	public CalendarViewPagerAdapter(Activity context,int year,int month, int index) {
		mContext = context;
		this.year_c = year;
		this.month_c = month;
		this.index = index;
	}

	@Override
	public int getCount() {
		// Fixed at four pages whatever the starting month.
		return 4;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		CalendarGridView gridView = new CalendarGridView(mContext);
		int year_t,month_t;
		final int year,month;
		// month_t may leave 1..12: 13 becomes January of year_c+1, 0 becomes December of year_c-1,
		// and -1 has remainder -1, giving November of year_c-1.
		month_t = month_c + (position - index);
		if (month_t % 12 == 0) {
			year_t = year_c + (month_t / 12 - 1);
			month_t = 12;
		} else if (month_t % 12 < 0) {
			year_t = year_c + (month_t / 12 - 1);
			month_t = month_t % 12 + 12;
		} else {
			year_t = year_c + (month_t / 12);
			month_t = month_t % 12;
		}
		year = year_t;
		month = month_t;
		gridView.setAdapter(new CalendarGridViewAdapter(mContext, year_t, month_t));
		container.addView(gridView, 0);
		if (mContext.getClass().equals(MainActivity.class)) {
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					Intent intent = new Intent(mContext, CalendarActivity.class);
					intent.putExtra("year", year);
					intent.putExtra("month", month);
					// position_c is read at tap time, so it carries whichever page setPrimaryItem
					// last reported.
					intent.putExtra("index", CalendarViewPagerAdapter.this.position_c);
					mContext.startActivity(intent);
				}
			});
		}
		return gridView;
	}
	
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		position_c = position;
		int year_t,month_t;
		month_t = month_c + (position - index);
		if (month_t % 12 == 0) {
			year_t = year_c + (month_t / 12 - 1);
			month_t = 12;
		} else if (month_t % 12 < 0) {
			year_t = year_c + (month_t / 12 - 1);
			month_t = month_t % 12 + 12;
		} else {
			year_t = year_c + (month_t / 12);
			month_t = month_t % 12;
		}
		// getEnOfMonth turns the month number into the name passed to the listener.
		l.onChange(year_t+"", new SpecialCalendar().getEnOfMonth(month_t));
		if (mContext.getClass().equals(MainActivity.class)) {
			MainActivity.index = position;
			MainActivity.year = year_t;
			MainActivity.month = month_t;
		} else {
			MainActivity.index1 = position;
			MainActivity.year1 = year_t;
			MainActivity.month1 = month_t;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (object != null && object instanceof View) {
			container.removeView((View) object);
		}
	}
	
	/**
	 * 设置日期更新的监听器
	 * @param l
	 */
	public void setOnDateChangeListener(OnDateChangeListener l) {
		this.l = l;
	}

	/**
	 * 日期改变完成时的数据回调接口
	 */
	public interface OnDateChangeListener {
		/**
		 * 改变设置的日期
		 * @param year 设置的年份
		 * @param month 设置的月份
		 */
		public void onChange(String year, String month);
	}
}
