/*
 * Shows one order fetched by the id passed in its Intent and lets the user record three steps in
 * order: arrival, start and finish, one checkbox each. A ticked checkbox asks for confirmation in
 * a dialog and then calls operateOrder, which posts the step to the server and reloads the order.
 * initData then ticks and locks each box whose step the order's operate code marks as done.
 * backType records which confirmation is open so the back key can undo the tick. The order can be
 * edited only before arrival, and the detail reloads when the edit screen returns RESULT_OK.
 */
package com.privodex.daoyou.vHello.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.attr.dialog.SweetAlertDialog;
import com.google.gson.Gson;
import com.welvetec.AbLogUtil;
import com.welvetec.StringUtil;
import com.privodex.daoyou.R;
import com.privodex.daoyou.activity.ModifyOrderActivity;
import com.privodex.daoyou.activity.TitleActivity;
import com.privodex.daoyou.app.AppContext;
import com.privodex.daoyou.bean.OrderBean;
import com.privodex.daoyou.util.HttpRequestUtil;
import com.privodex.daoyou.util.StringConstants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

//当前订单详情
public class OrderDetailActivity  extends TitleActivity implements View.OnClickListener
{
	private Context context;
	private TextView tv_order_code,tv_agent_name,				//订单号、联系人
		tv_agent_phone, tv_scenicspots, tv_meet_time,			//联系方式、环游起点、会面时间
		tv_meet_site, tv_total_time, tv_pay_full,				//会面地点、总时长、应付总费用
		tv_pay_wait, tv_time1, tv_pay_price,					//等待费用、到达时间、已付费用
		tv_time2, tv_time3, tv_pay_discount,					//开始时间、完成时间、优惠券
		tv_pay_need;											//客人应付现金
	private CheckBox checkbox1, checkbox2, checkbox3;
	private OrderBean order;
	private String orderId;
	/**
	 * -1 while no step confirmation is open; 1, 2 or 3 while the dialog for checkbox1, 2 or 3 is
	 * up. Each dialog's click handler resets it to -1.
	 */
	private int backType = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(View.inflate(this, R.layout.activity_order_detail, null));
		context = this;
		// orderId comes from the "id" extra and is sent with every fetch and every step request.
		orderId = getIntent().getStringExtra("id");
		showTitle("当前订单");
		initView();
		//进入页面调用提示框
		new Handler().postDelayed(new Runnable() {
			public void run() {
				setupEnterDialog();
			}
		}, 500);
	}
	//点击回退键拦截
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With no confirmation open, the screen closes; otherwise the pending box is unticked
			// so the abandoned step leaves no tick. The key is still passed to super in every
			// case.
			switch (backType) {
				case -1:
					finish();
					break;

				case 1:
					checkbox1.setChecked(false);
					break;

				case 2:
					checkbox2.setChecked(false);
					break;

				case 3:
					checkbox3.setChecked(false);
					break;

				default:
					break;
			}
		}

		return super.onKeyDown(keyCode, event);
	}
	//创建进入弹出提示
	private void setupEnterDialog() {
		SweetAlertDialog dialog1 = new SweetAlertDialog(context, 3);
		dialog1.show();
		dialog1.setType(1);
		// The entry notice's click callback is empty, so the choice made in it triggers nothing
		// here.
		dialog1.setOnClickeEvent(new SweetAlertDialog.clickEvent()
		{
			public void click(int t) {
			}
		});
	}

	private void initView()
	{
		tv_order_code = (TextView) findViewById(R.id.tv_order_code);//订单号
		tv_agent_name = (TextView) findViewById(R.id.tv_agent_name);//联系人
		tv_agent_phone = (TextView) findViewById(R.id.tv_agent_phone);//联系方式
		tv_scenicspots = (TextView) findViewById(R.id.tv_scenicspots);//环游起点
		tv_meet_time = (TextView) findViewById(R.id.tv_meet_time);//会面时间
		tv_meet_site = (TextView) findViewById(R.id.tv_meet_site);//会面地点
		tv_total_time = (TextView) findViewById(R.id.tv_total_time);//总时长
		tv_pay_full = (TextView) findViewById(R.id.tv_pay_full);//应付总费用
		tv_pay_wait = (TextView) findViewById(R.id.tv_pay_wait);//等待费用
		tv_pay_price = (TextView) findViewById(R.id.tv_pay_price);//已付费用
		tv_pay_discount = (TextView) findViewById(R.id.tv_pay_discount);//优惠券
		tv_pay_need = (TextView) findViewById(R.id.tv_pay_need);//客人应付现金
		tv_time1 = (TextView) findViewById(R.id.tv_time1);//到达时间
		tv_time2 = (TextView) findViewById(R.id.tv_time2);//开始时间
		tv_time3 = (TextView) findViewById(R.id.tv_time3);//完成时间
		checkbox1 = (CheckBox) findViewById(R.id.checkbox1);
		checkbox2 = (CheckBox) findViewById(R.id.checkbox2);
		checkbox3 = (CheckBox) findViewById(R.id.checkbox3);
		checkbox1.setOnClickListener(this);
		checkbox2.setOnClickListener(this);
		checkbox3.setOnClickListener(this);
		findViewById(R.id.btn_change_order).setOnClickListener(this);

		// The labels are filled only when this request returns; until then order is null, which
		// onClick checks before arrival and before editing.
		getOrderData();
	}

	private void getOrderData()
	{
		HttpRequestUtil httpRequestUtil = new HttpRequestUtil(this);
		httpRequestUtil.put("_token_", AppContext.token);
		httpRequestUtil.put("id", orderId);
		httpRequestUtil.setRequestCallBack(new HttpRequestUtil.RequestCallBack()
		{
			@Override
			public void requestSuccess(String result)
			{
				try
				{
					AbLogUtil.d(result);
					JSONObject jsonObject = new JSONObject(result);
					// A null data object leaves the views untouched, and a parse failure is only
					// printed.
					order = new Gson().fromJson(jsonObject.getString("data"), OrderBean.class);
					if(order != null)
					{
						initData("finish");
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void requestFailure(int statusCode, String text)
			{
				showToast(text);
			}

			@Override
			public void indexCallBack(int index)
			{
				if(index == REQUEST_START)
					showLoadDialog("正在加载，请稍候...");
				else
					closeLoadDialog();
			}
		});
		httpRequestUtil.doAsyncRequestGet(StringConstants.ORDER_DETAIL);
	}

	private void operateOrder(final String type, final CheckBox checkBox, final TextView textView)
	{
		HttpRequestUtil httpRequestUtil = new HttpRequestUtil(this);
		// The step goes out as a POST that carries a put method-override parameter, with the step
		// name in operate.
		httpRequestUtil.put("HTTP_X_HTTP_METHOD_OVERRIDE", "put");
		httpRequestUtil.put("_token_", AppContext.token);
		httpRequestUtil.put("id", orderId);
		httpRequestUtil.put("operate", type);
		httpRequestUtil.setRequestCallBack(new HttpRequestUtil.RequestCallBack()
		{
			@Override
			public void requestSuccess(String result)
			{
				try
				{
					AbLogUtil.d(result);
					JSONObject jsonObject = new JSONObject(result);
					order = new Gson().fromJson(jsonObject.getString("data"), OrderBean.class);
					// On success the box is locked and its label shows the current time. For a
					// yyyy-MM-dd HH:mm:ss string, the format setTotalTime also parses, characters
					// 11 to 15 are HH:mm.
					checkBox.setEnabled(false);
					if("arrival".equals(type)){
						textView.setText(StringUtil.getFullDate().substring(11, 16));
					}else if("begin".equals(type)){
						textView.setText(StringUtil.getFullDate().substring(11, 16));
					}else{
						// Any type other than arrival and begin also redraws the views from the
						// response before the reload.
						if("finish".equals(type)){
							textView.setText(StringUtil.getFullDate().substring(11, 16));
						}
						initData("finish");
					}

					// The order is fetched again so initData redraws the labels and boxes from the
					// server's state.
					getOrderData();
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void requestFailure(int statusCode, String text)
			{
				showToast(text);
				// A failed step unticks the box so the user can try again.
				checkBox.setChecked(false);
			}

			@Override
			public void indexCallBack(int index)
			{
				if(index == REQUEST_START)
					showLoadDialog("正在加载，请稍候...");
				else
					closeLoadDialog();
			}
		});
		httpRequestUtil.doAsyncRequestPost(StringConstants.OPERATE);
	}

	private void initData(String timeType)
	{
		tv_order_code.setText("订  单  号:  " + order.id);
		tv_agent_name.setText("联  系  人:  " + order.realname);
		tv_agent_phone.setText("联系方式:  " + order.phone);
		tv_scenicspots.setText("环游起点:  " + order.scenicspots_name);
		tv_meet_time.setText("会面时间:  " + order.meet_time.substring(0, 16));
		tv_meet_site.setText("会面地点:  " + order.meet_site);
		tv_pay_full.setText("客人应付总费用: " + order.currency_symbol + order.getLocal_pay_full());
		tv_pay_wait.setText("等待费用: " + order.currency_symbol + order.getLocal_pay_wait());
		tv_pay_need.setText(Html.fromHtml("客人应付现金: <Font color='#ff6500'>" + order.currency_symbol + order.getLocal_pay_need() + "</Font>"));
		// The waiting fee shows only when pay_wait is neither "0" nor "0.00".
		if(!"0".equals(order.getPay_wait()) && !"0.00".equals(order.getPay_wait()))
			tv_pay_wait.setVisibility(View.VISIBLE);
		else
			tv_pay_wait.setVisibility(View.GONE);
		tv_pay_price.setText("客人已付费用: " + order.currency_symbol + order.getLocal_pay_total());
		tv_pay_discount.setText("优  惠  券: " + order.currency_symbol + order.getLocal_pay_discount());

		// The three blocks are cumulative. Operate "4" ticks and locks arrival; "6" also does so
		// for start; "7" adds finish and the total time. Boxes locked here cannot be clicked
		// again.
		if("4".equals(order.operate) || "6".equals(order.operate) || "7".equals(order.operate))
		{
			tv_time1.setText(order.arrival_time.substring(11, 16));
			tv_time1.setVisibility(View.VISIBLE);
			checkbox1.setChecked(true);
			checkbox1.setEnabled(false);
		}

		if("6".equals(order.operate) || "7".equals(order.operate))
		{
			tv_time2.setText(order.begin_time.substring(11, 16));
			tv_time2.setVisibility(View.VISIBLE);
			checkbox2.setChecked(true);
			checkbox2.setEnabled(false);
		}

		if("7".equals(order.operate))
		{
			// A missing finish time, or the all-zero placeholder, is replaced by the current time
			// so the label and the total below have a value.
			if(StringUtil.isEmptyOrNull(order.finish_time) || order.finish_time.equals("0000-00-00 00:00:00"))
				order.finish_time = StringUtil.getFullDate();

			tv_time3.setText(order.finish_time.substring(11, 16));
			tv_time3.setVisibility(View.VISIBLE);
			checkbox3.setChecked(true);
			checkbox3.setEnabled(false);

			setTotalTime();
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.checkbox1:
				//是否已到达
				if(checkbox1.isChecked())
				{
					//会面地点是否填写（订单未加载时同样不可到达）
					if(order == null || TextUtils.isEmpty(order.meet_site))
					{
						showToast("请先填写会面地点!");
						checkbox1.setChecked(false);
					}else
					{
						// backType is set before the dialog opens so the back key can untick this
						// box while the dialog is up. t == 0 unticks the box, and any other value
						// sends the arrival step.
						backType = 1;
						SweetAlertDialog dialog = new SweetAlertDialog(context, 3);
						dialog.show();
						dialog.setType(2);
						dialog.setOnClickeEvent(new SweetAlertDialog.clickEvent() {
							public void click(int t) {
								backType = -1;
								if (t == 0) {
									checkbox1.setChecked(false);
								} else {
									operateOrder("arrival", checkbox1, tv_time1);
								}
							}
						});
					}
				}
				break;

			case R.id.checkbox2:
				//是否已经到达
				if(!checkbox1.isChecked())
				{
					showToast("请先选择是否已经到达");
					checkbox2.setChecked(false);
				}else
				{
					if(checkbox2.isChecked())
					{
						backType = 2;
						SweetAlertDialog dialog = new SweetAlertDialog(context, 3);
						dialog.show();
						dialog.setType(3);
						dialog.setOnClickeEvent(new SweetAlertDialog.clickEvent() {
							public void click(int t) {
								backType = -1;
								if (t == 0) {
									checkbox2.setChecked(false);
								} else {
									operateOrder("begin", checkbox2, tv_time2);
								}
							}
						});
					}
				}
				break;

			case R.id.checkbox3:
				//是否已经到达
				if(!checkbox1.isChecked())
				{
					showToast("请先选择是否已经到达");
					checkbox3.setChecked(false);
				}else
				{
					//是否已经开始
					if(!checkbox2.isChecked())
					{
						showToast("请先选择是否已经开始");
						checkbox3.setChecked(false);
					}else
					{
						if(checkbox3.isChecked())
						{
							backType = 3;
							SweetAlertDialog dialog = new SweetAlertDialog(context, 3);
							dialog.show();
							dialog.setType(4);
							dialog.setOnClickeEvent(new SweetAlertDialog.clickEvent() {
								public void click(int t) {
									backType = -1;
									if (t == 0) {
										checkbox3.setChecked(false);
									} else {
										operateOrder("finish", checkbox3, tv_time3);
									}
								}
							});
						}
					}
				}
				break;

			case R.id.btn_change_order:
				// Once arrival is ticked the order can no longer be edited, and before the order
				// has loaded the button does nothing.
				if(checkbox1.isChecked())
				{
					showToast("环游已开始不可再修改订单!");
				}else if(order != null)
				{
					Intent intent = new Intent(context, ModifyOrderActivity.class);
					// The whole OrderBean goes to the edit screen under request code 101.
					intent.putExtra("order", order);
					startActivityForResult(intent, 101);
				}
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any RESULT_OK reloads the order, whatever the request code.
		if(resultCode == RESULT_OK)
			getOrderData();
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void setTotalTime()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try
		{
			Date finish_date = sdf.parse(order.finish_time);
			Date begin_date = sdf.parse(order.begin_time);

			// The seconds between begin and finish are split into hours and minutes. For example,
			// 5400 s gives 5400/3600 = 1 and (5400%3600)/60 = 30, shown as 1小时30分. A parse failure
			// leaves the label unchanged.
			long diff = (finish_date.getTime() - begin_date.getTime())/1000;
			tv_total_time.setText("总计时长:  " + diff/3600 + "小时" + (diff%3600)/60 + "分");
			tv_total_time.setVisibility(View.VISIBLE);
		} catch (ParseException e)
		{
			e.printStackTrace();
		}
	}
}
