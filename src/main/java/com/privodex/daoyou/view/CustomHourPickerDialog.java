/*
 * Offers a single wheel of whole hours from 08:00 to 18:00 and hands the chosen label to a
 * callback when the complete button is pressed. The wheel works on indexes 0 to 10, which map
 * one-to-one onto the labels array. mHour holds the current index: the constructor sets it, the
 * wheel's listener keeps it current, and onClick reads its label back through the same array.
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
 * 返回的时间格式为String : XX:XX
 * 
 * 该类已实现 设置初始时间的参数
 *
 */
public class CustomHourPickerDialog extends Dialog implements View.OnClickListener {

    private NumberPicker np_hour;
    /**
     * MAX_HOUR and MIN_HOUR are picker indexes, not clock hours; 0 to 10 covers the eleven entries
     * of values.
     */
    private static final int MAX_HOUR = 10;
    private static final int MIN_HOUR = 0;
    private static final String[] values = new String[]{"08:00", "09:00", "10:00", "11:00", "12:00", "13:00", "14:00", "15:00", "16:00", "17:00", "18:00"};
    private int mHour;
    private OnTimeSetListener mCallBack;

    public CustomHourPickerDialog(Context context, OnTimeSetListener callBack) {
        super(context, R.style.TimePickerDialog);
        setContentView(R.layout.hour_picker);
        mCallBack = callBack;

        mHour = MIN_HOUR;
        init();
    }

    /**
     * The hour string must match an entry exactly: "13:00" sets mHour to 5. Any other string
     * leaves mHour at its default 0, so the wheel opens on "08:00".
     */
    public CustomHourPickerDialog(Context context, String hour, OnTimeSetListener callBack) {
        super(context, R.style.TimePickerDialog);
        setContentView(R.layout.hour_picker);
        mCallBack = callBack;
        /**
         * 设置初始 时间
         */
        for (int i = 0; i < values.length; i++) {
            if (hour.equals(values[i])) {
                mHour = i;
            }
        }
        init();
    }

    private void init() {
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
                mHour = newVal;
            }
        });

        np_hour.setMinValue(MIN_HOUR);
        np_hour.setMaxValue(MAX_HOUR);
        np_hour.setDisplayedValues(values);
        // This is set after the range and labels, so the index is in range and shows its label.
        np_hour.setValue(mHour);
    }

    private void initButton() {
        findViewById(R.id.btn_complete).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The stored index is turned back into its label, e.g. index 2 gives "10:00".
        mCallBack.onTimeSet(values[mHour]);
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
        public void onTimeSet(String hour);
    }

}
