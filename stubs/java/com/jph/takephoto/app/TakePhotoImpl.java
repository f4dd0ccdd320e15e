/*
 * Stand-in for the TakePhoto library: the camera and album intents, and the picked picture
 * scaled down (longer side at most about 1280) and saved as a JPEG in the cache folder.
 */
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

class TakePhotoImpl implements TakePhoto {
	static final int PICK_FROM_CAPTURE = 1001;
	static final int PICK_FROM_GALLERY = 1002;
	private static final int MAX_SIDE = 1280;

	private TakePhotoActivity activity;
	private Uri outPutUri;

	TakePhotoImpl(TakePhotoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPickFromCapture(Uri outPutUri) {
		this.outPutUri = outPutUri;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
		activity.startActivityForResult(intent, PICK_FROM_CAPTURE);
	}

	@Override
	public void onPickFromGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		activity.startActivityForResult(intent, PICK_FROM_GALLERY);
	}

	void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != PICK_FROM_CAPTURE && requestCode != PICK_FROM_GALLERY) {
			return;
		}
		if (resultCode != Activity.RESULT_OK) {
			activity.takeCancel();
			return;
		}
		Uri uri = requestCode == PICK_FROM_CAPTURE ? outPutUri : (data == null ? null : data.getData());
		String path;
		try {
			// Every picture is scaled and re-encoded here; the TakePhoto library hands it back
			// unchanged unless a compress config is set.
			path = compress(uri);
		} catch (Exception e) {
			path = null;
		}
		if (path == null) {
			activity.takeFail(TResult.of(null), "图片读取失败");
		} else {
			activity.takeSuccess(TResult.of(TImage.of(path)));
		}
	}

	/** Decodes the picture at uri, scaled down, and writes it as a JPEG; null when it is no picture. */
	private String compress(Uri uri) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = open(uri);
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		int sampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
			sampleSize *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		in = open(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		if (bitmap == null) {
			return null;
		}
		File file = new File(activity.getCacheDir(), "takephoto_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();
		bitmap.recycle();
		return file.getAbsolutePath();
	}

	private InputStream open(Uri uri) throws IOException {
		if ("file".equals(uri.getScheme())) {
			return new FileInputStream(uri.getPath());
		}
		return activity.getContentResolver().openInputStream(uri);
	}
}
