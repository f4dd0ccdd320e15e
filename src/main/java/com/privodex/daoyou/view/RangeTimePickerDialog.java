/*
 * Time picker dialog that snaps minutes to 10-minute steps and holds hours between 8 and 17, where
 * 17 allows only minute 0. Each correction is written back with mIgnoreEvent raised, so the change
 * events it fires are skipped.
 */
package com.privodex.daoyou.view;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

public class RangeTimePickerDialog extends TimePickerDialog 
{
	private boolean mIgnoreEvent = false;
	private final static int TIME_PICKER_INTERVAL=10; //设置间隔为10分钟
	
    public RangeTimePickerDialog(Context context, int theme, OnTimeSetListener callBack, int hourOfDay, int minute,boolean is24HourView) 
    {
    	super(context,theme, callBack, hourOfDay,minute, is24HourView);
    }
        
    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) 
	{
		if (!mIgnoreEvent) 
		{
			if(minute%TIME_PICKER_INTERVAL!=0)
			{
				int minuteFloor=minute-(minute%TIME_PICKER_INTERVAL);
				// One past a step counts as stepping up and goes to the next step; anything else
				// drops to the floor: 1 gives 10, 9 gives 0, 51 gives 60, which wraps to 0.
				minute=minuteFloor+(minute==minuteFloor+1 ? TIME_PICKER_INTERVAL : 0);
				if(minute==60)
					minute=0;
				mIgnoreEvent = true;
				view.setCurrentMinute(minute);
				mIgnoreEvent = false;
			}
			
			if(hourOfDay>=17)
			{
				mIgnoreEvent = true;
				view.setCurrentHour(17);
				mIgnoreEvent = false;
			}
			else
			if(hourOfDay<=8)
			{
				mIgnoreEvent = true;
				view.setCurrentHour(8);
				mIgnoreEvent = false;
			}
			
			if(hourOfDay>=17)
			{
				mIgnoreEvent = true;
				view.setCurrentMinute(0);
				mIgnoreEvent = false;
			}
			
	       	super.onTimeChanged( view, hourOfDay, minute) ;
		}
	}
	
	@Override
	protected void onStop() 
	{
		// 不调用 super.onStop()
    }

}
