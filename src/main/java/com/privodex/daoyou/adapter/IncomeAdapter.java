/*
 * Lists an IncomeBean's bills, one row each, with order id, the date part of the creation time and
 * the income prefixed by the wallet's currency symbol, or nothing if wallet is null. Rows are
 * recycled through a ViewHolder caching the four TextViews, and the remark line appears only when
 * a remark exists.
 */
package com.privodex.daoyou.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privodex.daoyou.R;
import com.privodex.daoyou.bean.IncomeBean;

import java.util.List;

/**
 * 全部收益（Item）
 */
public class IncomeAdapter extends BaseAdapter {
	
	private Context context;
	private List<IncomeBean.Bill> list;
	private IncomeBean.Wallet wallet;

	public IncomeAdapter(Context context, IncomeBean incomeBean) {
		this.context = context;
		// The bean's list is held as given; getCount calls size() on it, so bill must not be null.
		this.list = incomeBean.bill;
		this.wallet = incomeBean.wallet;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row inflates and caches its views once; a recycled row reuses the holder from its
		// tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_income, null);
			holder = new ViewHolder();
			holder.tv_order_num = (TextView) convertView.findViewById(R.id.tv_order_num);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_income = (TextView) convertView.findViewById(R.id.tv_income);
			holder.tv_proxy_order = (TextView) convertView.findViewById(R.id.tv_proxy_order);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		IncomeBean.Bill bill = list.get(position);
		holder.tv_order_num.setText("订单号: " + bill.order_id);
		// First ten characters, so created_at must be at least that long.
		holder.tv_time.setText(bill.created_at.substring(0, 10));
		holder.tv_income.setText("收益: " + (wallet == null ? "" : wallet.currency_symbol) + bill.getLocalCarry());
		// Visibility is set in both branches because a recycled row keeps whatever state its last
		// bind left.
		if (TextUtils.isEmpty(bill.remark)) {
			holder.tv_proxy_order.setVisibility(View.GONE);
		} else {
			holder.tv_proxy_order.setVisibility(View.VISIBLE);
			holder.tv_proxy_order.setText("(" + bill.remark + ")");
		}
		return convertView;
	}
	
	class ViewHolder {
		TextView tv_order_num;
		TextView tv_time;
		TextView tv_income;
		TextView tv_proxy_order;
	}
}
