/*
 * Date picker dialog that limits picks to the span from today to the same day about three months
 * later. On API level 11 and above, both ends go to the picker's own min and max dates. Below 11,
 * the upper end is kept in fields, and onDateChanged resets any out-of-range pick to the nearer
 * end.
 */
package com.privodex.daoyou.view;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;
import android.widget.DatePicker;

import java.util.Calendar;

public class RangeDatePickerDialog extends DatePickerDialog 
{
	private int year_min;
	private int month_min;
	private int day_min;
	private int year_max;
	private int month_max;
	private int day_max;
	private Calendar calendar ;
	
    @SuppressLint("NewApi")
	public RangeDatePickerDialog(Context context, int theme, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) 
	{
		super(context, theme, callBack, year, monthOfYear, dayOfMonth);
		setTitle("请选择日期");
	    calendar = Calendar.getInstance();
	    
	    year_min=calendar.get(Calendar.YEAR);
	    month_min=calendar.get(Calendar.MONTH);
	    day_min=calendar.get(Calendar.DAY_OF_MONTH);
	    
	    // 当月及其后两个月的天数
	    int baseday = 0;
	    // Day count of this month and the next two in a non-leap year, e.g. March gives 31+30+31 =
	    // 92.
	    if( month_min == Calendar.JANUARY || month_min == Calendar.DECEMBER)
	    	baseday = 90;
	    else 
	    if( month_min == Calendar.FEBRUARY)
	    	baseday = 89;
	    else
	    if( month_min == Calendar.APRIL || month_min == Calendar.SEPTEMBER)
	    	baseday = 91;
	    else
	    if( month_min == Calendar.MARCH || 
		    month_min == Calendar.MAY || 
		    month_min == Calendar.JUNE ||
		    month_min == Calendar.JULY || 
		    month_min == Calendar.AUGUST ||
		    month_min == Calendar.OCTOBER ||
		    month_min == Calendar.NOVEMBER) 
	    	baseday = 92;
	    
	    if(getAndroidSDKVersion()>=11)
	    {
	    	// Time is zeroed so the minimum is midnight today, keeping today selectable.
	    	calendar.set(year_min, month_min, day_min,0,0,0);
	    	calendar.set(Calendar.MILLISECOND, 0);
	    	getDatePicker().setMinDate(calendar.getTimeInMillis());
	    	// max  设置在三个月以后。
	   		calendar.set(year_min, month_min, day_min+baseday);
	   		getDatePicker().setMaxDate(calendar.getTimeInMillis());
	    }
	    else
	    {
       		// max  设置在三个月以后。
	   		calendar.set(year_min, month_min, day_min+baseday);
	   		// Calendar rolls the overflowing day forward, e.g. March 10 plus 92 is day 102 of
	   		// March, which is June 10.
	   		year_max=calendar.get(Calendar.YEAR);
	   		month_max=calendar.get(Calendar.MONTH);
	   	 	day_max=calendar.get(Calendar.DAY_OF_MONTH);
	    }
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int month, int day) 
	{
		if(getAndroidSDKVersion()<11)
		{
			setTitle("请选择日期");
			// Year is compared first, then month, then day, and the picker is reset to whichever
			// bound was passed; init passes this so the dialog keeps getting changes.
			if (year < year_min)
			{
				view.init(year_min, month_min, day_min, this);
			}
			else 
			if(year > year_max)
			{
				view.init(year_max, month_max, day_max, this);
			}
			else
			{
				if (year == year_min) 
				{
					if (month < month_min) 
					{
						view.init(year_min, month_min, day_min, this);
					}
					else 
					if(month == month_min)
					{
						if (day < day_min) 
						{
							view.init(year_min, month_min, day_min, this);
						}
					}
				}
				// Not chained with else, so both bound checks run when the two bounds share a
				// year.
				if (year == year_max) 
				{
					if (month > month_max) 
					{
						view.init(year_max, month_max, day_max, this);
					} 
					else 
					if(month == month_max) 
					{
						if (day > day_max) 
						{
							view.init(year_max, month_max, day_max, this);
						}
					}
				}
			}
		}
		else
		{
			// From API 11 the picker enforces setMinDate and setMaxDate itself.
			super.onDateChanged( view,  year,  month,  day) ;
		}
	}

	@Override
	protected void onStop() 
	{
		// 不调用 super.onStop()
	} 
	
	private int getAndroidSDKVersion() 
	{
        int version = 0;
        try 
        {
            version = Integer.valueOf(android.os.Build.VERSION.SDK_INT);
        } 
        catch (NumberFormatException e) 
        {
        	
        }
        return version;
    }
}
