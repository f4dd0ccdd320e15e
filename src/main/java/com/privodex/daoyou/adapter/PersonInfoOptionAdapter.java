/*
 * Backs a single-choice list of OptionBean rows. Each row shows an option's name_cn, and the check
 * mark appears only on the row whose name_cn equals the checked string, so selection is matched by
 * name rather than by position.
 */
package com.privodex.daoyou.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privodex.daoyou.R;
import com.privodex.daoyou.bean.OptionBean;

import java.util.List;

/**
 * 单选列表（Item）: the option whose name_cn equals the checked name shows the check mark.
 */
public class PersonInfoOptionAdapter extends BaseAdapter {

	private Context context;
	private List<OptionBean> list;
	private String checked;

	/**
	 * checked may be null, which leaves every row unchecked.
	 */
	public PersonInfoOptionAdapter(Context context, List<OptionBean> list, String checked) {
		this.context = context;
		this.list = list;
		this.checked = checked;
	}

	/**
	 * Does not call notifyDataSetChanged; the caller must do so.
	 */
	public void setCheckedItem(String checked) {
		// Changes which name is matched; rows redraw only after the caller calls
		// notifyDataSetChanged.
		this.checked = checked;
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
			convertView = View.inflate(context, R.layout.item_person_info_option, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OptionBean bean = list.get(position);
		holder.tv_name.setText(bean.name_cn);
		// An option with a null name never matches, even when checked is also null. Two options
		// with the same name as checked would both show the mark.
		if (bean.name_cn != null && bean.name_cn.equals(checked)) {
			holder.iv_check.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the mark's space, so names line up whether checked or not. Setting
			// it on every bind also clears the mark left on a recycled row.
			holder.iv_check.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_name;
		ImageView iv_check;
	}
}
