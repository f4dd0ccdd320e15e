/*
 * Application subclass that, at process start, sets up the push service and image loading, then
 * copies the saved token, country and minimum deposit from LoginManager into static fields that
 * the rest of the app reads directly. Static lists hold registered activities and the day strings
 * that CalendarFragment fills from the server. It also builds storage paths for photos and app
 * files, creating the folders on demand. getInstance and getDefaultOptions return null until
 * onCreate has run.
 */
package com.privodex.daoyou.app;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.privodex.daoyou.R;
import com.privodex.daoyou.activity.BaseActivity;
import com.privodex.daoyou.bean.UserBean;
import com.privodex.daoyou.util.ImageViewAsyncLoadingTask;
import com.privodex.daoyou.util.LoginManager;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AppContext extends Application {
	/** 判断是否连接测试网 **/
	public static boolean IS_TEST_URL = false;

	/**
	 * Assigned in onCreate; getFilePath reads it through getInstance in its fallback branch.
	 */
	private static AppContext instance;
	/**
	 * Built once by initOptions and shared by all callers of getDefaultOptions.
	 */
	private DisplayImageOptions defaultOptions;
	public static boolean needUpdate = false;
	/**
	 * Activities closed by finishAllActivity; nothing in this class adds to it or clears it.
	 */
	public static List<BaseActivity> activityList = new LinkedList<BaseActivity>();
	/** token */
	public static String token;
	/**
	 * Decimal string from LoginManager; DepositFragment parses it with Double.parseDouble and
	 * compares it with the wallet deposit.
	 */
	public static String deposit_min_limit;
	public static UserBean user;
	/**
	 * Booked days, each cut to the first ten characters of the server string; CalendarFragment
	 * clears and refills it on every load.
	 */
	public static List<String> bookingList = new ArrayList<String>();
	/**
	 * Workday strings from the same response, leaving out any that contain 08:00:00; cleared and
	 * refilled together with bookingList.
	 */
	public static List<String> calendarList = new LinkedList<String>();

	/** 基本文件夹 **/
	private static String APP_FOLDER_NAME = "com.privodex.daoyou";
	/** 图片文件夹名称 **/
	private static String IMG_FOLDER_NAME = "MYPHOTO";

	/**
	 * 返回上下文环境
	 * 
	 * @return AppContext 上下文环境
	 */
	public static AppContext getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		ImageViewAsyncLoadingTask.init(this);
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		// From here on getInstance is non-null, before LoginManager and the image loader are set
		// up.
		instance = this;
		LoginManager lm = LoginManager.getInstance(this);
		// Copied once at startup; the fragments send this static value as the _token_ parameter.
		token = lm.getToken();
		String country = lm.getCountry();
		// A stored country is read as "id-name", e.g. "12-France" gives countries_id "12" and
		// countries_name "France"; an empty value or a bare "-" leaves user null.
		if (!(TextUtils.isEmpty(country) || "-".equals(country))) {
			user = new UserBean();
			user.countries_id = country.split("-")[0];
			user.countries_name = country.split("-")[1];
		}
		deposit_min_limit = lm.getDepositMinLimit();
		// 初始化ImageLoader
		initImageLoader(this);
		// 初始化DisplayImageOptions
		initOptions();
	}

	public DisplayImageOptions getDefaultOptions() {
		return defaultOptions;
	}

	/**
	 * 初始化DisplayImageOptions
	 */
	private void initOptions() {
		// The same logo is shown while loading, for an empty URI and on failure; RGB_565 takes 2
		// bytes per pixel instead of 4 for ARGB_8888, and EXIF orientation is applied.
		defaultOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_login_logo).showImageForEmptyUri(R.drawable.icon_login_logo)
				.showImageOnFail(R.drawable.icon_login_logo).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	private void initImageLoader(Context context) {
		// Cache folder daoyou/Cache, under storage chosen by StorageUtils.
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, "daoyou/Cache");
		// Loads run below normal thread priority, newest request first (LIFO), with one cached
		// size per image in memory, a 2 MB frequency-limited memory cache, MD5 file names on disk
		// and 5 s connect and 30 s read timeouts.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(50 * 1024 * 1024)
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)).memoryCacheSize(2 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO).diskCache(new UnlimitedDiscCache(cacheDir)) // 自定义缓存路径
				.imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000)) // connectTimeout (5 s), readTimeout (30
																						// s)超时时间
				.writeDebugLogs()
				.build();
		// ImageLoader is a process-wide singleton, so this configuration must be set before any
		// display call.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 结束所有的Activity
	 */
	public static void finishAllActivity() {
		// Calls finish on each listed activity but leaves activityList itself untouched.
		for (BaseActivity activity : activityList) {
			activity.finish();
		}
	}

	/**
	 * 返回到APP文件夹中的图片文件夹的绝对路径
	 * 
	 * @return String 包名下的图片文件夹路径
	 */
	public static String getImageFolderPath() {
		// Builds <external storage>/Android/data/com.privodex.daoyou/MYPHOTO/ with a trailing
		// separator, creating it on each call.
		String path = Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator + "data" + File.separator
				+ APP_FOLDER_NAME + File.separator + IMG_FOLDER_NAME + File.separator;
		makedirs(path);
		return path;
	}

	public String getFilePath() {
		String state = Environment.getExternalStorageState();
		String appFilePath;
		// The returned path "<external>/daoyou" is created when missing.
		if (state.equals(Environment.MEDIA_MOUNTED)) // 如果有外部存储取外部存储
		{
			appFilePath = Environment.getExternalStorageDirectory().getAbsolutePath().concat("/daoyou");
			File file = new File(appFilePath);// 存储路径
			if (!file.exists()) {
				// mkdir creates only this one folder, whose parent is the external storage root.
				file.mkdir();
			}
		} else {
			// Used when external storage is not mounted; this path is not created here, as the
			// internal files directory comes from the platform.
			appFilePath = AppContext.getInstance().getFilesDir().getAbsolutePath();
		}
		return appFilePath;
	}

	/**
	 * 创建文件夹
	 * 
	 * @param dir
	 *            文件夹目录
	 */
	private static void makedirs(String dir) {
		File file = new File(dir);
		if (!file.exists()) {
			// mkdirs also creates missing parents such as Android/data and the package folder; its
			// result is ignored.
			file.mkdirs();
		}
	}

}
