/*
 * Binds a list of CommentBean to item_comment rows. setData swaps the list, getCount treats a null
 * list as empty, and getView fills the name, time, star rating and comment text of each row,
 * reusing recycled rows through a ViewHolder kept in the row's tag.
 */
package com.privodex.daoyou.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.privodex.daoyou.R;
import com.privodex.daoyou.bean.CommentBean;

import java.util.List;

/**
 * 助手评论（Item）
 */
public class CommentAdapter extends BaseAdapter {

	private Context context;
	private List<CommentBean> list;

	public CommentAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Stores the given list as is and does not call notifyDataSetChanged; the caller must do that
	 * after setting new data.
	 */
	public void setData(List<CommentBean> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	/**
	 * getItem and getItemId return fixed values; getView reads rows straight from list by
	 * position.
	 */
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
		// A row is inflated only when no recycled view is offered; the holder in its tag saves
		// repeating the findViewById lookups on every bind.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_comment, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.ratingbar = (RatingBar) convertView.findViewById(R.id.ratingbar);
			holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommentBean bean = list.get(position);
		holder.tv_name.setText(bean.users_realname);
		holder.tv_time.setText(bean.comment_time);
		holder.ratingbar.setRating(bean.score);
		holder.tv_comment.setText(bean.comment);
		return convertView;
	}

	class ViewHolder {
		TextView tv_name;
		TextView tv_time;
		RatingBar ratingbar;
		TextView tv_comment;
	}
}
