/*
 * Shows income for one chosen month. Setup records the current year and month and requests income
 * data without a date parameter. A successful reply is parsed into incomeBean, and initData fills
 * the year and month labels, the two income amounts and the list adapter from it. Tapping the date
 * row opens a month picker. Choosing a month stores it, relabels the screen and requests data
 * again with a "yyyy-MM" date string.
 */
package com.privodex.daoyou.fragment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.privodex.daoyou.R;
import com.privodex.daoyou.adapter.IncomeAdapter;
import com.privodex.daoyou.app.AppContext;
import com.privodex.daoyou.bean.IncomeBean;
import com.privodex.daoyou.util.HttpRequestUtil;
import com.privodex.daoyou.util.StringConstants;
import com.privodex.daoyou.view.NoDayDatePickerDialog;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class IncomeFragment extends BaseFragment implements View.OnClickListener,DatePickerDialog.OnDateSetListener{
    private TextView tv_year;
    private TextView tv_month;
    private TextView tv_month_income;
    private TextView tv_total_income;
    private ListView listview;
    private View root;
    private NoDayDatePickerDialog dateDialog;
    private int mYear;
    /**
     * Zero-based, as Calendar.MONTH and DatePicker give it, so every label adds one before showing
     * it.
     */
    private int mMonth;
    /**
     * Replaced by each parsed reply and read by initData; it stays null until the first successful
     * request.
     */
    private IncomeBean incomeBean;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // Inflate the root for this fragment
        root = inflater.inflate(R.layout.fragment_income,null);
        return root;
    }

    @Override
    protected void initView() {
        // These lookups use root, so onCreateView must already have inflated it.
        tv_year = (TextView)root.findViewById(R.id.tv_year);
        tv_month = (TextView)root.findViewById(R.id.tv_month);
        tv_month_income = (TextView)root.findViewById(R.id.tv_month_income);
        tv_total_income = (TextView)root.findViewById(R.id.tv_total_income);
        listview = (ListView)root.findViewById(R.id.listview);
        root.findViewById(R.id.layout_date).setOnClickListener(this);

        // Seeds the picker and labels with the current month, while the first request leaves the
        // date out.
        Calendar calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);

        getIncomeData("");
    }

    /**
     * Callers must ensure incomeBean is non-null. When wallet is null, the two income labels keep
     * their previous text, but the list still gets a fresh adapter.
     */
    private void initData(){
        tv_year.setText(mYear+"年");
        // With mMonth 0 this shows "1".
        tv_month.setText(""+(mMonth+1));
        if (incomeBean.wallet != null) {
            tv_month_income.setText(incomeBean.wallet.currency_symbol+ incomeBean.wallet.getLocalMonth_income());
            tv_total_income.setText(incomeBean.wallet.currency_symbol+ incomeBean.wallet.getLocalMoney());
        }
        listview.setAdapter(new IncomeAdapter(getActivity(),incomeBean));
    }

    /**
     * An empty or null date (TextUtils.isEmpty covers both) sends only the token.
     */
    public void getIncomeData(String date) {
        HttpRequestUtil request = new HttpRequestUtil(getActivity());
        request.put("_token_", AppContext.token);
        if (!TextUtils.isEmpty(date)) {
            request.put("date",date);
        }
        request.setRequestCallBack(new HttpRequestUtil.RequestCallBack() {
            @Override
            public void requestSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optString returns "" when "data" is absent, and Gson turns empty input into
                    // null, which the check below skips.
                    incomeBean = new Gson().fromJson(jsonObject.optString("data"), IncomeBean.class);
                    if (null != incomeBean) {
                        initData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void requestFailure(int type, String msg) {
                showToast(msg);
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

        request.doAsyncRequestGet(StringConstants.INCOME);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_date:
                // The dialog is built once and then reused; later opens reset it to the stored
                // month, with day 1 as filler.
                if (null == dateDialog) {
                    dateDialog = new NoDayDatePickerDialog(getActivity(), R.style.DatePicker,this, mYear, mMonth);
                } else {
                    dateDialog.updateDate(mYear, mMonth, 1);
                }
                dateDialog.show();
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        this.mYear = year;
        this.mMonth = monthOfYear;
        tv_year.setText(mYear+"年");
        tv_month.setText(""+(mMonth+1));
        String date;
        // Zero-pads single-digit months, so mMonth 2 gives "Y-03" and mMonth 10 gives "Y-11".
        if (mMonth + 1 < 10) {
            date  = mYear+"-0"+(mMonth+1);
        }else {
            date  = mYear+"-"+(mMonth+1);
        }
        getIncomeData(date);
    }
}
