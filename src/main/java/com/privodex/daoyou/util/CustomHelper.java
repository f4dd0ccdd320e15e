package com.privodex.daoyou.util;

import android.net.Uri;

import com.jph.takephoto.app.TakePhoto;
import com.privodex.daoyou.app.AppContext;

import java.io.File;

/**
 * Starts TakePhoto from the photo screens: camera into a new file in the cache, or the album.
 * Avatar and other photos are taken the same way.
 */
public class CustomHelper {

	private static CustomHelper instance;

	public static CustomHelper getInstance() {
		if (instance == null) {
			instance = new CustomHelper();
		}
		return instance;
	}

	public void onClick(TakePhoto takePhoto, boolean avatar) {
		File cacheDir = AppContext.getInstance().getExternalCacheDir();
		// Without external storage the photo goes to the internal cache.
		if (cacheDir == null) {
			cacheDir = AppContext.getInstance().getCacheDir();
		}
		// The leading slash still resolves under cacheDir. Two captures in the same millisecond
		// would get the same file name.
		File file = new File(cacheDir, "/temp/" + System.currentTimeMillis() + ".jpg");
		// Creates the temp directory before the camera writes into it.
		file.getParentFile().mkdirs();
		takePhoto.onPickFromCapture(Uri.fromFile(file));
	}

	public void onClickFromSelect(TakePhoto takePhoto, boolean avatar) {
		takePhoto.onPickFromGallery();
	}
}
