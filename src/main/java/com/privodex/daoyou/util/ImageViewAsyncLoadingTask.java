/*
 * Shows remote images in ImageViews through a FinalBitmap loader, optionally with a placeholder
 * drawable and size calculation. The static init must run before any instance is made, because the
 * constructor creates the loader only from the static context; without it, execute calls display
 * nothing. All execute overloads funnel into doExecute, and every instance shares one display
 * config and one cache of decoded placeholder bitmaps.
 */
package com.privodex.daoyou.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class ImageViewAsyncLoadingTask {
	public static String filePath ;
	public static Context context;
	private final int THREAD_SIZE = 7;
	private FinalBitmap mFinalBitmap;
	/**
	 * Static and changed on each configured call, so the placeholder and size setting of one call
	 * remain set for later calls from any instance.
	 */
	private static BitmapDisplayConfig config;
	
	/**
	 * Decoded placeholders keyed by resource id as a string, so each resource is decoded once and
	 * then reused.
	 */
	private static HashMap<String, Bitmap> bitmapMap;
	
	public ImageViewAsyncLoadingTask(){
		if(ImageViewAsyncLoadingTask.context != null){
			mFinalBitmap = FinalBitmap.create(ImageViewAsyncLoadingTask.context, THREAD_SIZE);
		}
		if(config == null){
			config = new BitmapDisplayConfig();
			/*
			 * 1: 渐显， 0:直接显示
			 */
			config.setAnimationType(1);
		}
		if(bitmapMap == null){
			bitmapMap = new HashMap<String, Bitmap>();
		}
	}
	
	public void execute(ImageView imageView, String uri){
		doExecute(imageView, uri, null, -1, false, null);
	}
	public void execute(ImageView imageView, String uri, int defaultDrawableResId){
		doExecute(imageView, uri, null, defaultDrawableResId, false, null);
	}
	public void execute(ImageView imageView, String uri,String filePath, int defaultDrawableResId){
		doExecute(imageView, uri, filePath, defaultDrawableResId, false, null);
	}
	
	public void execute(ImageView imageView, String uri,int defaultDrawableResId, boolean needCalculateImage){
		doExecute(imageView, uri, null, defaultDrawableResId, needCalculateImage, null);
	}
	
	public void execute(ImageView imageView, String uri,int defaultDrawableResId, boolean needCalculateImage,FinalBitmap.DownLoadBitmapCallBack callback){
		doExecute(imageView, uri, null, defaultDrawableResId, needCalculateImage, callback);
	}
	
	public void execute(ImageView imageView, String uri,FinalBitmap.DownLoadBitmapCallBack callback){
		doExecute(imageView, uri, null, -1, false, callback);
	}
	
	private void doExecute(ImageView imageView, String uri, String filePath, int defaultDrawableResId, boolean needCalculateImage,FinalBitmap.DownLoadBitmapCallBack callback){
		//第一种情况，不设置默认图片，不计算图片大小
		//第二种情况，设置默认图片或计算图片大小，使用config显示
		
		if(defaultDrawableResId <= 0 && !needCalculateImage){
			if(mFinalBitmap != null){
				mFinalBitmap.display(imageView, uri, callback);
			}
		}else{
			if(defaultDrawableResId > 0){
				if(imageView != null){
					imageView.setImageResource(defaultDrawableResId);
				}
				if(bitmapMap == null){
					bitmapMap = new HashMap<String, Bitmap>();
				}
				if(bitmapMap.get(defaultDrawableResId + "") == null){
					Bitmap bitmap = BitmapFactory.decodeResource(ImageViewAsyncLoadingTask.context.getResources(), defaultDrawableResId);
					bitmapMap.put(String.valueOf(defaultDrawableResId), bitmap);
				}
				config.setLoadingBitmap(bitmapMap.get(String.valueOf(defaultDrawableResId)));
			}
			
//			需要计算大小的时候设置false，不需要计算大小的时候设置true
			config.setNeverCalculate(!needCalculateImage);
			if(mFinalBitmap != null){
				mFinalBitmap.display(imageView, uri, config, callback);
			}
		}
	}
	
	public static void init(Context context){
		ImageViewAsyncLoadingTask.context = context;
		// For package com.example.app this gives /Android/data/com.example.app/files/.
		ImageViewAsyncLoadingTask.filePath = "/Android/data/" + ImageViewAsyncLoadingTask.context.getPackageName() + File.separator + "files" +File.separator;
	}
	
	
}
