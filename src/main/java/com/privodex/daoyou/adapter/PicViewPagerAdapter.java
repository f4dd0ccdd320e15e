package com.privodex.daoyou.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.privodex.daoyou.R;
import com.privodex.daoyou.app.AppContext;
import com.privodex.daoyou.bean.PhotoBean;

import java.util.List;

/**
 * Big photo pager: one page per dot, so it keeps the fixed slots of the photo grid; slots without
 * a photo show the default picture. The dot of the page shown is fully opaque, the others faded.
 */
public class PicViewPagerAdapter extends PagerAdapter {

	private Context mContext;
	private List<ImageView> dots;
	private List<PhotoBean> list;

	public PicViewPagerAdapter(Context context, List<ImageView> dots) {
		mContext = context;
		this.dots = dots;
	}

	/**
	 * Also calls notifyDataSetChanged, which rebuilds the pages through getItemPosition.
	 */
	public void setData(List<PhotoBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// One page per dot, not per photo; photos beyond the number of dots never show.
		return dots.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// With no data yet, or fewer photos than dots, the slot shows the default picture.
		if (list == null || list.size() <= position) {
			imageView.setImageResource(R.drawable.morentu);
		} else {
			ImageLoader.getInstance().displayImage(list.get(position).photo, imageView,
					AppContext.getInstance().getDefaultOptions());
		}
		container.addView(imageView, 0);
		return imageView;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		for (int i = 0; i < dots.size(); i++) {
			// With 3 dots and page 1 shown the alphas are 0.3, 1.0 and 0.3.
			dots.get(i).setAlpha(i == position ? 1.0f : 0.3f);
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself as the page key, so the key and the view
		// are the same object.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (object != null && object instanceof View) {
			// Removing the view on destroy keeps the container from holding pages the pager has
			// dropped.
			container.removeView((View) object);
		}
	}

	/**
	 * POSITION_NONE makes notifyDataSetChanged rebuild the pages so loaded photos replace the
	 * default picture.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
