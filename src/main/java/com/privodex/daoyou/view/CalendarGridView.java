package com.privodex.daoyou.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.GridView;

/**
 * One month page of the calendar pager: seven equal columns, Sunday first.
 */
public class CalendarGridView extends GridView {

	public CalendarGridView(Context context) {
		super(context);
		// Seven columns match getWeekdayOfMonth, where 0 is Sunday and fills the first column.
		setNumColumns(7);
		setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		setGravity(Gravity.CENTER);
		setVerticalSpacing(1);
		setHorizontalSpacing(1);
		// A transparent selector hides the press highlight on day cells.
		setSelector(new ColorDrawable(Color.TRANSPARENT));
	}
}
