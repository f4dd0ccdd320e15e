/*
 * Shows a single pager page with up to four guides side by side, filling empty slots with blank
 * views so column widths stay equal. Each guide slot shows an asynchronously loaded avatar, name
 * and a star count from level_star, and opens TourGuideDetailActivity1 for a result with the slot
 * index, the guide and the time. setCheckedItem picks a slot to show a check icon; once one is
 * set, getItemPosition returns POSITION_NONE so a data-set-changed call rebuilds the page with the
 * mark.
 */
package com.privodex.daoyou.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.privodex.daoyou.R;
import com.privodex.daoyou.activity.PlaceOrderActivity;
import com.privodex.daoyou.activity.TourGuideDetailActivity1;
import com.privodex.daoyou.bean.UserBean;
import com.privodex.daoyou.util.ImageViewAsyncLoadingTask;
import com.privodex.daoyou.view.RoundImageView;

import java.util.List;

public class TourGuideInfoAdapter extends PagerAdapter {
	
	private Activity mContext;
	private List<UserBean> guides;
	/**
	 * Null when the two-argument constructor is used; passed on unchanged to the detail screen.
	 */
	private String time;
	/**
	 * -1 means no slot is checked.
	 */
	private int index = -1;

	public TourGuideInfoAdapter(Activity context, List<UserBean> guides) {
		mContext = context;
		this.guides = guides;
	}
	
	public TourGuideInfoAdapter(Activity activity,
			List<UserBean> guides, String time) {
		mContext = activity;
		this.guides = guides;
		this.time = time;
	}

	public void setCheckedItem(int index) {
		this.index = index;
	}

	@Override
	public int getCount() {
		// One page only, so guides past the fourth are never shown.
		return 1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		LinearLayout layout = (LinearLayout)View.inflate(mContext, R.layout.layout_viewpager, null);
		for (int i = 0; i < 4; i++) {
			if (guides.size() > i) {
				View child = View.inflate(mContext, R.layout.item_tour_guide_info, null);
				// Zero width with weight 1 gives four equal columns.
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
				child.setLayoutParams(param);
				layout.addView(child);
				UserBean guide = guides.get(i);
				// The slot index, read back in the click listener to pick the guide and report the
				// index.
				child.setTag(i);
				RoundImageView iv_avatar = (RoundImageView) child.findViewById(R.id.iv_avatar);
				TextView tv_name = (TextView) child.findViewById(R.id.tv_name);
				RatingBar ratingbar = (RatingBar) child.findViewById(R.id.ratingbar);
				new ImageViewAsyncLoadingTask().execute(iv_avatar, guide.avatar);
				tv_name.setText(guide.realname);
				// level_star must parse as an integer, or parseInt throws and the page is not
				// built.
				ratingbar.setNumStars(Integer.parseInt(guide.level_star));
				// With a single page, position is always 0 here.
				if (position == 0) {
					if (index == i) {
						child.findViewById(R.id.iv_check).setVisibility(View.VISIBLE);
					}
				}
				child.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, TourGuideDetailActivity1.class);
						intent.putExtra("index", (Integer)v.getTag());
						intent.putExtra("guide", guides.get((Integer)v.getTag()));
						intent.putExtra("time", time);
						// Request code GUIDEDETAIL lets the host activity identify the result from the
						// detail screen.
						mContext.startActivityForResult(intent, PlaceOrderActivity.GUIDEDETAIL);
					}
				});
			} else {
				// Blank filler keeps the remaining columns the same width.
				View child = new View(mContext);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
				child.setLayoutParams(param);
				layout.addView(child);
			}
		}
		container.addView(layout, 0);
		return layout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (object != null && object instanceof View) {
			container.removeView((View) object);
		}
	}
	
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager destroy and re-instantiate the page, which redraws the
		// check mark.
		if (index != -1) {
			return POSITION_NONE;
		} else {
			return super.getItemPosition(object);
		}
	}
}
