/*
 * Lists orders given through setData, numbering rows from 1 and showing scenic spot, meet time,
 * meet site and order id. Rows with no meet site get an add-address button that starts
 * ModifyOrderActivity with the order as an extra, and rows with one show the added state. setData
 * only swaps the list; the caller must refresh the view. Rows are recycled through a ViewHolder.
 */
package com.privodex.daoyou.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privodex.daoyou.R;
import com.privodex.daoyou.activity.ModifyOrderActivity;
import com.privodex.daoyou.bean.OrderBean;

import java.util.List;

public class OrderAdapter extends BaseAdapter {
	
	private List<OrderBean> list;
	private Activity context;
	
	public OrderAdapter(Activity context) {
		this.context = context;
	}

	public void setData(List<OrderBean> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list shows no rows, so the adapter can be attached before setData.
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
			convertView = View.inflate(context, R.layout.item_order, null);
			holder = new ViewHolder();
			holder.tv_index = (TextView) convertView.findViewById(R.id.tv_index);
			holder.tv_add_address = (TextView) convertView.findViewById(R.id.tv_add_address);
			holder.tv_scenicspots = (TextView) convertView.findViewById(R.id.tv_scenicspots);
			holder.tv_meet_time = (TextView) convertView.findViewById(R.id.tv_meet_time);
			holder.tv_meet_site = (TextView) convertView.findViewById(R.id.tv_meet_site);
			holder.tv_order_code = (TextView) convertView.findViewById(R.id.tv_order_code);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final OrderBean bean = list.get(position);
		holder.tv_index.setText("" + (position + 1));
		holder.tv_scenicspots.setText(bean.scenicspots_name);
		// Keeps the first 16 characters, so meet_time must be at least that long.
		holder.tv_meet_time.setText("会面时间: " + bean.meet_time.substring(0, 16));
		holder.tv_meet_site.setText("会面地点: " + bean.meet_site);
		holder.tv_order_code.setText("订单号: " + bean.id);
		if (TextUtils.isEmpty(bean.meet_site)) {
			holder.tv_add_address.setText("会面地点\n未添加");
			holder.tv_add_address.setBackgroundResource(R.drawable.bg_add_address);
			// The listener is replaced on every bind, so a recycled row opens the order now shown.
			holder.tv_add_address.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ModifyOrderActivity.class);
					intent.putExtra("order", bean);
					context.startActivity(intent);
				}
			});
		} else {
			holder.tv_add_address.setText("会面地点\n已添加");
			holder.tv_add_address.setBackgroundResource(R.drawable.bg_add_address_blue);
			// A recycled row may still hold a listener from an earlier bind; turning clickable off
			// stops it firing, and a later setOnClickListener makes the row clickable again.
			holder.tv_add_address.setClickable(false);
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_index;
		TextView tv_scenicspots;
		TextView tv_meet_time;
		TextView tv_meet_site;
		TextView tv_order_code;
		TextView tv_add_address;
	}
}
