/*
 * Shows finished orders as numbered rows of item_history_order. setData swaps the list and
 * getCount treats null as empty. Each row shows the scenic spot name, meet time, order id, income
 * with its currency symbol and the customer's star score, and recycled rows are reused through a
 * ViewHolder in the tag.
 */
package com.privodex.daoyou.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.privodex.daoyou.R;
import com.privodex.daoyou.bean.OrderBean;

import java.util.List;

/**
 * 历史订单（Item）: finished orders with their income and the customer's score.
 */
public class HistoryOrderAdapter extends BaseAdapter {

	private Context context;
	private List<OrderBean> list;

	public HistoryOrderAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Stores the list as is; the caller must call notifyDataSetChanged afterwards.
	 */
	public void setData(List<OrderBean> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
			convertView = View.inflate(context, R.layout.item_history_order, null);
			holder = new ViewHolder();
			holder.tv_index = (TextView) convertView.findViewById(R.id.tv_index);
			holder.tv_scenicspots = (TextView) convertView.findViewById(R.id.tv_scenicspots);
			holder.tv_meet_time = (TextView) convertView.findViewById(R.id.tv_meet_time);
			holder.tv_order_code = (TextView) convertView.findViewById(R.id.tv_order_code);
			holder.tv_income = (TextView) convertView.findViewById(R.id.tv_income);
			holder.ratingbar = (RatingBar) convertView.findViewById(R.id.ratingbar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrderBean bean = list.get(position);
		// Numbers start at 1, so position 0 shows "1". The "" + makes a String, so setText does
		// not take the int as a resource id.
		holder.tv_index.setText("" + (position + 1));
		holder.tv_scenicspots.setText(bean.scenicspots_name);
		// Keeps the first 16 characters of meet_time; a shorter value throws
		// StringIndexOutOfBoundsException.
		holder.tv_meet_time.setText("会面时间: " + bean.meet_time.substring(0, 16));
		holder.tv_order_code.setText("订单号: " + bean.id);
		// Unlike the deposit list, each order carries its own currency symbol.
		holder.tv_income.setText("收益: " + bean.currency_symbol + bean.getLocal_income());
		holder.ratingbar.setRating(bean.score);
		return convertView;
	}

	class ViewHolder {
		TextView tv_index;
		TextView tv_scenicspots;
		TextView tv_meet_time;
		TextView tv_order_code;
		TextView tv_income;
		RatingBar ratingbar;
	}
}
