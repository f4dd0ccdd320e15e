package com.privodex.daoyou.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

/**
 * Date dialog for a year and a month: it starts on day 1, and in spinner mode the day column and
 * the calendar view are hidden, so the listener's year and month are the choice.
 */
public class NoDayDatePickerDialog extends DatePickerDialog {

	public NoDayDatePickerDialog(Context context, int theme, OnDateSetListener callBack, int year, int monthOfYear) {
		// Day 1 exists in every month, so the chosen year and month never move to a later month.
		super(context, theme, callBack, year, monthOfYear, 1);
		setTitle("请选择月份");
		getDatePicker().setCalendarViewShown(false);
		// "day" is the platform's own spinner id; when it is 0 or not found, as in calendar mode,
		// the dialog stays unchanged.
		int dayId = Resources.getSystem().getIdentifier("day", "id", "android");
		if (dayId != 0) {
			View day = getDatePicker().findViewById(dayId);
			if (day != null) {
				day.setVisibility(View.GONE);
			}
		}
	}
}
