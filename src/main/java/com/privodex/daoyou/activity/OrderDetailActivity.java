/*
 * Shows one tour order loaded from the server and lets the guide record three steps in order:
 * arrival at the meeting point, start of service and end of service, each with its own checkbox.
 * onCreate reads the order id from the launching intent. initView binds the views and starts
 * getOrderData, which stores the response in the shared order field and draws it through initData.
 * Ticking a checkbox opens a confirmation dialog, whose "yes" button calls operateOrder to post
 * that step and then updates the row or the whole screen. Editing opens another screen, and
 * returning from it with an OK result reloads the order.
 */
package com.privodex.daoyou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.Gson;
import com.privodex.daoyou.R;
import com.privodex.daoyou.app.AppContext;
import com.privodex.daoyou.bean.OrderBean;
import com.privodex.daoyou.util.HttpRequestUtil;
import com.privodex.daoyou.util.StringConstants;
import com.privodex.daoyou.view.CustomDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends TitleActivity implements View.OnClickListener {

    /**
     * Id taken from the intent extra "id"; every detail and step request sends it.
     */
    private String orderId;
    /**
     * Latest order returned by the server, replaced by each detail load and each accepted step; it
     * stays null until the first load succeeds, and onClick and initData read it.
     */
    private OrderBean order;
    private TextView tv_order_code, tv_agent_name, tv_agent_phone, tv_scenicspots, tv_meet_time,
            tv_meet_site, tv_total_time, tv_pay_full, tv_pay_wait, tv_pay_price,tv_pay_discount,
            tv_pay_need, tv_time1, tv_time2, tv_time3;
    private CheckBox checkbox1, checkbox2, checkbox3;
    /**
     * Reassigned by every showTipsDialog call, so the dialog's button listeners always dismiss the
     * dialog that was just built.
     */
    private CustomDialog quitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View childView = View.inflate(this, R.layout.activity_order_detail, null);
        addView(childView);
        // Must be read before initView, because initView starts the request that sends this id.
        orderId = getIntent().getStringExtra("id");
        showTitle("当前订单");
        initView();
    }

    private void initView() {
        tv_order_code = (TextView) findViewById(R.id.tv_order_code);
        tv_agent_name = (TextView) findViewById(R.id.tv_agent_name);
        tv_agent_phone = (TextView) findViewById(R.id.tv_agent_phone);
        tv_scenicspots = (TextView) findViewById(R.id.tv_scenicspots);
        tv_meet_time = (TextView) findViewById(R.id.tv_meet_time);
        tv_meet_site = (TextView) findViewById(R.id.tv_meet_site);
        tv_total_time = (TextView) findViewById(R.id.tv_total_time);
        tv_pay_full = (TextView) findViewById(R.id.tv_pay_full);
        tv_pay_wait = (TextView) findViewById(R.id.tv_pay_wait);
        tv_pay_price = (TextView) findViewById(R.id.tv_pay_price);
        tv_pay_discount = (TextView) findViewById(R.id.tv_pay_discount);
        tv_pay_need = (TextView) findViewById(R.id.tv_pay_need);
        tv_time1 = (TextView) findViewById(R.id.tv_time1);
        tv_time2 = (TextView) findViewById(R.id.tv_time2);
        tv_time3 = (TextView) findViewById(R.id.tv_time3);

        checkbox1 = (CheckBox) findViewById(R.id.checkbox1);
        checkbox2 = (CheckBox) findViewById(R.id.checkbox2);
        checkbox3 = (CheckBox) findViewById(R.id.checkbox3);

        // These are click listeners rather than checked-change listeners, so the setChecked calls
        // in this class never re-enter onClick.
        checkbox1.setOnClickListener(this);
        checkbox2.setOnClickListener(this);
        checkbox3.setOnClickListener(this);
        findViewById(R.id.btn_change_order).setOnClickListener(this);
        // Started only after every view is bound, because initData writes to all of them.
        getOrderData();
    }

    /**
     * 获取订单的数据
     */
    private void getOrderData() {
        HttpRequestUtil request = new HttpRequestUtil(this);
        request.put("_token_", AppContext.token);
        request.put("id", orderId);
        request.setRequestCallBack(new HttpRequestUtil.RequestCallBack() {
            @Override
            public void requestSuccess(String result) {
                try {
                    JSONObject o = new JSONObject(result);
                    // Only the "data" member is mapped onto OrderBean; if it is missing, the
                    // JSONException is printed and the screen stays empty.
                    order = new Gson().fromJson(o.getString("data"), OrderBean.class);
                    // Gson returns null for a JSON null body, and in that case nothing is drawn.
                    if (order != null) {
                        initData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestFailure(int flag, String result) {
                showToast(result);
            }

            @Override
            public void indexCallBack(int index) {
                // The loading dialog opens when the request starts and closes for any other index.
                if (index == REQUEST_START) {
                    showLoadDialog("正在加载，请稍候...");
                } else {
                    closeLoadDialog();
                }
            }
        });
        request.doAsyncRequestGet(StringConstants.ORDER_DETAIL);
    }

    /**
     * 操作订单状态：arrival：达到会面地点；begin：开始服务；finish：结束服务
     */
    private void operateOrder(final String type, final CheckBox checkBox, final TextView textView) {
        HttpRequestUtil request = new HttpRequestUtil(this);
        // Sent as a form field alongside the POST so that the request is labelled as a put.
        request.put("HTTP_X_HTTP_METHOD_OVERRIDE", "put");
        request.put("_token_", AppContext.token);
        request.put("id", orderId);
        // One of "arrival", "begin" or "finish", as chosen by the dialog in showTipsDialog.
        request.put("operate", type);
        request.setRequestCallBack(new HttpRequestUtil.RequestCallBack() {
            @Override
            public void requestSuccess(String result) {
                try {
                    JSONObject o = new JSONObject(result);
                    order = new Gson().fromJson(o.getString("data"), OrderBean.class);
                    // The box is disabled only after the server accepts the step, so a recorded
                    // step cannot be unticked.
                    checkBox.setEnabled(false);
                    if ("arrival".equals(type)) {
                        // Characters 11 to 15 of a "yyyy-MM-dd HH:mm:ss" value, the format parsed
                        // in setTotalTime, are the HH:mm part.
                        textView.setText(order.arrival_time.substring(11,16));
                    }
                    else if ("begin".equals(type)) {
                        textView.setText(order.begin_time.substring(11, 16));
                    } else {
                        // 环游完成之后需要刷新界面
                        initData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestFailure(int flag, String result) {
                // On failure the box is unticked so that the guide can try the step again.
                showToast(result);
                checkBox.setChecked(false);
            }

            @Override
            public void indexCallBack(int index) {
                if (index == REQUEST_START) {
                    showLoadDialog("正在加载，请稍候...");
                } else {
                    closeLoadDialog();
                }
            }
        });
        request.doAsyncRequestPost(StringConstants.OPERATE);
    }

    /**
     * Draws the whole order from the order field and runs after each detail load and after the
     * finish step. Money rows join the currency symbol with the local-amount getters.
     */
    private void initData() {
        tv_order_code.setText("订  单  号:  " + order.id);
        tv_agent_name.setText("联  系  人:  " + order.realname);
        tv_agent_phone.setText("联系方式:  " + order.phone);
        tv_scenicspots.setText("环游起点:  " + order.scenicspots_name);
        // The first 16 characters keep the date and hour:minute and drop the seconds.
        tv_meet_time.setText("会面时间:  " + order.meet_time.substring(0, 16));
        tv_meet_site.setText("会面地点:  " + order.meet_site);
        tv_pay_full.setText("总费用: " + order.currency_symbol + order.getLocal_pay_full());
        tv_pay_wait.setText("等待费用: " + order.currency_symbol + order.getLocal_pay_wait());
        // The waiting fee is hidden only when the raw value is exactly "0" or "0.00"; another form
        // such as "0.0" still shows it.
        if ("0".equals(order.getPay_wait()) || "0.00".equals(order.getPay_wait())) {
            tv_pay_wait.setVisibility(View.GONE);
        } else {
            tv_pay_wait.setVisibility(View.VISIBLE);
        }
        tv_pay_price.setText("已    付: " + order.currency_symbol + order.getLocal_pay_total());
        tv_pay_discount.setText("优  惠  券: " + order.currency_symbol + order.getLocal_pay_discount());
        // The amount due is wrapped in a font tag so that Html.fromHtml colours it.
        tv_pay_need.setText(Html.fromHtml("应收现金: <Font color='#ff6500'>"
                + order.currency_symbol + order.getLocal_pay_need() + "</Font>"));
        // 根据状态显示时间及复选
        if ("4".equals(order.operate) ||
                "6".equals(order.operate) || "7".equals(order.operate)) {
            // Status codes form a ladder: 4, 6 and 7 all show the arrival time, 6 and 7 also show
            // the begin time, and only 7 shows the finish time, so each later code also ticks and
            // locks the earlier boxes.
            tv_time1.setText(order.arrival_time.substring(11,16));
            tv_time1.setVisibility(View.VISIBLE);
            checkbox1.setChecked(true);
            checkbox1.setEnabled(false);
        }
        if ("6".equals(order.operate) || "7".equals(order.operate)) {
            tv_time2.setText(order.begin_time.substring(11,16));
            tv_time2.setVisibility(View.VISIBLE);
            checkbox2.setChecked(true);
            checkbox2.setEnabled(false);
        }
        if ("7".equals(order.operate)) {
            tv_time3.setText(order.finish_time.substring(11,16));
            tv_time3.setVisibility(View.VISIBLE);
            checkbox3.setChecked(true);
            checkbox3.setEnabled(false);
            // The total duration is computed only in this branch, where a finish time exists.
            setTotalTime();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_change_order:
                // The order can be edited only while the arrival box is unticked. Any OK result
                // reloads the order whatever the request code, so 101 is not checked on return.
                if (checkbox1.isChecked()) {
                    showToast("环游已开始不可再修改订单!");
                } else {
                    Intent intent = new Intent(this, ModifyOrderActivity.class);
                    // putExtra accepts the bean, so OrderBean must be Serializable or Parcelable.
                    intent.putExtra("order", order);
                    startActivityForResult(intent, 101);
                }
                break;
            case R.id.checkbox1:
                // Only a tick is handled; arrival also needs a meeting place, otherwise the box is
                // unticked again.
                if (checkbox1.isChecked()) {
                    if (TextUtils.isEmpty(order.meet_site)) {
                        showToast("请先填写会面地点!");
                        checkbox1.setChecked(false);
                    } else {
                        showTipsDialog(checkbox1,tv_time1,"是否确定到达");
                    }
                }
                break;
            case R.id.checkbox2:
                // Each step needs the earlier boxes ticked; if one is not, the click is undone
                // with a toast.
                if (checkbox1.isChecked()) {
                    if (checkbox2.isChecked()) {
                        showTipsDialog(checkbox2,tv_time2,"是否开始记录开始时间");
                    }
                } else {
                    showToast("请先选择是否已经到达");
                    checkbox2.setChecked(false);
                }
                break;
            case R.id.checkbox3:
                if (checkbox1.isChecked()) {
                    if (checkbox2.isChecked()) {
                        // This last step is reached only when both earlier boxes are ticked.
                        if (checkbox3.isChecked()) {
                            showTipsDialog(checkbox3,tv_time3,"是否结束记录结束时间");
                        }
                    } else {
                        showToast("请先选择是否已经开始");
                        checkbox3.setChecked(false);
                    }
                } else {
                    showToast("请先选择是否已经到达");
                    checkbox3.setChecked(false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Reloads because the other screen may have changed the order on the server.
            getOrderData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * The message text selects the operation on confirm, so msg must match one of the three
     * strings compared below exactly; any other text just closes the dialog.
     */
    private void showTipsDialog(final CheckBox checkBox, final TextView textView, final String msg) {
        quitDialog = new CustomDialog(this, R.layout.horizontal_btn_dialog, false);
        ((TextView)quitDialog.findViewById(R.id.dialog_title)).setText("提示");
        ((TextView)quitDialog.findViewById(R.id.dialog_msg)).setText(msg);
        Button cancelBtn = (Button)quitDialog.findViewById(R.id.dialog_left_btn);
        Button sureBtn = (Button)quitDialog.findViewById(R.id.dialog_right_btn);
        cancelBtn.setText("否");
        sureBtn.setText("是");
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the request so that the loading dialog from operateOrder is
                // shown alone.
                quitDialog.dismiss();
                if ("是否确定到达".equals(msg)) {
                    operateOrder("arrival", checkBox, textView);
                }
                else if ("是否开始记录开始时间".equals(msg)) {
                    operateOrder("begin", checkBox, textView);
                }
                else if ("是否结束记录结束时间".equals(msg)) {
                    operateOrder("finish", checkBox, textView);
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling unticks the box so the screen again matches the server state.
                checkBox.setChecked(false);
                quitDialog.dismiss();
            }
        });
        quitDialog.show();
    }

    /**
     * Shows the time from begin to finish in whole hours and leftover minutes.
     */
    private void setTotalTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date finishDate=sdf.parse(order.finish_time);
            Date beginDate=sdf.parse(order.begin_time);
            // Difference in seconds; for example, 5400 s gives hour 5400/3600 = 1 and minutes
            // 5400%3600/60 = 30, shown as "1小时30分".
            long diff = (finishDate.getTime()-beginDate.getTime())/1000;
            long minutes = diff%3600 / 60;
            long hour = diff / 3600;
            tv_total_time.setText("总计时长:  " + hour + "小时" + minutes + "分");
            tv_total_time.setVisibility(View.VISIBLE);
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }
}
