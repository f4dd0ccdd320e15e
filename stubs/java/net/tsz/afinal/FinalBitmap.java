/*
 * Stand-in for afinal's FinalBitmap: shows a picture from a URL in an ImageView by handing it on
 * to Universal Image Loader (set up by the app in AppContext); the callback gets the loaded Bitmap.
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class FinalBitmap {
	private Context context;

	public interface DownLoadBitmapCallBack {
		void onLoadComplete(Bitmap bitmap);
	}

	private FinalBitmap(Context context) {
		this.context = context;
	}

	/** threadSize is left to Universal Image Loader's own configuration. */
	public static FinalBitmap create(Context context, int threadSize) {
		return new FinalBitmap(context);
	}

	public void display(ImageView imageView, String uri, DownLoadBitmapCallBack callback) {
		display(imageView, uri, null, callback);
	}

	public void display(ImageView imageView, String uri, BitmapDisplayConfig config, final DownLoadBitmapCallBack callback) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true);
		if (config != null) {
			if (config.getLoadingBitmap() != null) {
				Drawable loading = new BitmapDrawable(context.getResources(), config.getLoadingBitmap());
				builder.showImageOnLoading(loading).showImageForEmptyUri(loading).showImageOnFail(loading);
			}
			if (config.getAnimationType() == 1) {
				builder.displayer(new FadeInBitmapDisplayer(300));
			}
			if (config.isNeverCalculate()) {
				builder.imageScaleType(ImageScaleType.NONE);
			}
		}
		SimpleImageLoadingListener listener = null;
		if (callback != null) {
			listener = new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					callback.onLoadComplete(loadedImage);
				}
			};
		}
		ImageLoader.getInstance().displayImage(uri, imageView, builder.build(), listener);
	}
}
