/*
 * Lists system announcements, each row of item_message showing a message's updated_at time and
 * content. The list is fixed at construction, and recycled rows are reused through a ViewHolder
 * kept in the tag.
 */
package com.privodex.daoyou.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privodex.daoyou.R;
import com.privodex.daoyou.bean.MessageBean;

import java.util.List;

/**
 * 系统公告（Item）
 */
public class MessageAdapter extends BaseAdapter {

	private Context context;
	private List<MessageBean> list;

	/**
	 * list must be non-null, because getCount calls size on it with no check; it is stored, not
	 * copied.
	 */
	public MessageAdapter(Context context, List<MessageBean> list) {
		this.context = context;
		this.list = list;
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
			convertView = View.inflate(context, R.layout.item_message, null);
			holder = new ViewHolder();
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MessageBean bean = list.get(position);
		// The time is shown exactly as received, without trimming or reformatting.
		holder.tv_time.setText(bean.updated_at);
		holder.tv_content.setText(bean.content);
		return convertView;
	}

	class ViewHolder {
		TextView tv_time;
		TextView tv_content;
	}
}
