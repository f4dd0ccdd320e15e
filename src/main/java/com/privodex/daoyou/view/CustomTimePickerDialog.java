/*
 * Lets the user pick a time between 8:00 and 17:00 in ten-minute steps and reports the hour and
 * minute as ints through a callback. Two wheels share state: np_hour shows hours 8 to 17 directly,
 * while np_minute works on indexes 0 to 5 labelled "00" to "50". Each wheel's listener updates
 * mHour and mMinute and may move the other wheel. Rolling the minutes past 50, or back past 00,
 * carries into the hour, and reaching hour 17 locks the minutes at 00.
 */
package com.privodex.daoyou.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.privodex.daoyou.R;

import net.simonvt.numberpicker.NumberPicker;

/**
 * 自定义时间选择器
 * 返回的时间格式分别为： int :小时      &   int : 分钟
 *
 */
public class CustomTimePickerDialog extends Dialog implements View.OnClickListener {

    private NumberPicker np_hour;
    private NumberPicker np_minute;
    private static final int MAX_HOUR = 17;
    private static final int MIN_HOUR = 8;
    private static final String[] values = new String[]{"00", "10", "20", "30", "40", "50"};
    private int mHour;
    /**
     * Holds a minute index into values, not minutes; index 3 stands for 30.
     */
    private int mMinute;
    private OnTimeSetListener mCallBack;

    public CustomTimePickerDialog(Context context, OnTimeSetListener callBack) {
        super(context, R.style.TimePickerDialog);
        setContentView(R.layout.time_picker);
        mCallBack = callBack;
        mHour = MIN_HOUR;
        init();
    }

    public CustomTimePickerDialog(Context context,
                                  OnTimeSetListener callBack, int hour, int minute) {
        super(context, R.style.TimePickerDialog);
        setContentView(R.layout.time_picker);
        mCallBack = callBack;
        mHour = hour;
        // minute is taken as an index into values (0 to 5), not as a count of minutes.
        mMinute = minute;

        init();
    }

    private void init() {
        initMinute();
        initHour();
        initButton();
        setProperty();
    }

    /*
     * 初始化时间
     */
    private void initHour() {
        np_hour = (NumberPicker) findViewById(R.id.numberPicker1);
        np_hour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // At the last hour only 00 is allowed, so the minute wheel is reset and its
                // maximum cut to 0, making 17:00 the latest time. Any other hour restores all six
                // steps.
                if (newVal == MAX_HOUR) {
                    mMinute = 0;
                    np_minute.setValue(0);
                    np_minute.setMaxValue(0);
                } else {
                    np_minute.setMaxValue(5);
                }
                mHour = newVal;
            }
        });
        np_hour.setMinValue(MIN_HOUR);
        np_hour.setMaxValue(MAX_HOUR);
        np_hour.setValue(mHour);
    }

    /*
     * 初始化分钟
     */
    private void initMinute() {
        np_minute = (NumberPicker) findViewById(R.id.numberPicker2);
        np_minute.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // A jump from index 5 to 0 means the wheel wrapped forward past 50, so the hour
                // advances, wrapping 17 back to 8. The reverse jump from 0 to 5 steps the hour
                // back, wrapping 8 to 17. For example, 16:50 rolled to 00 becomes 17:00.
                if (newVal == 0 && oldVal == 5) {
                    if (mHour < MAX_HOUR) {
                        mHour++;
                    } else {
                        mHour = MIN_HOUR;
                    }
                    np_hour.setValue(mHour);
                } else if (newVal == 5 && oldVal == 0) {
                    if (mHour > MIN_HOUR) {
                        mHour--;
                    } else {
                        mHour = MAX_HOUR;
                    }
                    np_hour.setValue(mHour);
                }

                // This is checked after the carry because the new hour may be 17; in that case the
                // minute is forced to 00 instead of taking newVal.
                if (mHour == MAX_HOUR) {
                    mMinute = 0;
                    np_minute.setValue(0);
                    np_minute.setMaxValue(0);
                } else {
                    np_minute.setMaxValue(5);
                    mMinute = newVal;
                }
            }
        });

        np_minute.setMinValue(0);
        np_minute.setMaxValue(5);
        np_minute.setDisplayedValues(values);
        np_minute.setValue(mMinute);
    }

    private void initButton() {
        findViewById(R.id.btn_complete).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The minute index becomes a number through its label: index 4 gives "40", which is sent
        // as 40.
        mCallBack.onTimeSet(mHour, Integer.valueOf(values[mMinute]));
        dismiss();
    }

    private void setProperty() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        Display d = window.getWindowManager().getDefaultDisplay();
        lp.width = d.getWidth() * 1;
        window.setAttributes(lp);
    }

    public interface OnTimeSetListener {
        public void onTimeSet(int hour, int minute);
    }
}
