/*
 * Lists the deposit bills of one IncomeBean. The constructor takes its bill list and wallet once,
 * and each row shows the bill's date, its getLocalCarry amount after the wallet's currency symbol,
 * and its remark.
 */
package com.privodex.daoyou.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privodex.daoyou.R;
import com.privodex.daoyou.bean.IncomeBean;

import java.util.List;

/**
 * 押金账单（Item）
 */
public class DepositAdapter extends BaseAdapter {

	private Context context;
	private List<IncomeBean.Bill> list;
	private IncomeBean.Wallet wallet;

	/**
	 * incomeBean must be non-null, and so must its bill list, since getCount calls size on it with
	 * no null check.
	 */
	public DepositAdapter(Context context, IncomeBean incomeBean) {
		this.context = context;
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
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_deposit, null);
			holder = new ViewHolder();
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			holder.tv_remark = (TextView) convertView.findViewById(R.id.tv_remark);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		IncomeBean.Bill bill = list.get(position);
		// Keeps characters 0 to 9 of created_at as the date part; a value shorter than ten
		// characters throws StringIndexOutOfBoundsException.
		holder.tv_time.setText(bill.created_at.substring(0, 10));
		// The symbol comes from the wallet, so every row uses the same currency whatever the bill.
		holder.tv_money.setText(wallet.currency_symbol + bill.getLocalCarry());
		// A null remark leaves the column empty.
		holder.tv_remark.setText(bill.remark);
		return convertView;
	}

	class ViewHolder {
		TextView tv_time;
		TextView tv_money;
		TextView tv_remark;
	}
}
