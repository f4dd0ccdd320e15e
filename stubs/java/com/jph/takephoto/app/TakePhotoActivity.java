/*
 * Stand-in for the TakePhoto library's TakePhotoActivity: an Activity that owns a TakePhoto,
 * hands it the camera and album results, and reports the picture through takeSuccess, takeFail
 * and takeCancel, which subclasses override.
 */
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.jph.takephoto.model.TResult;

public class TakePhotoActivity extends Activity {
	private TakePhotoImpl takePhoto;

	public TakePhoto getTakePhoto() {
		if (takePhoto == null) {
			takePhoto = new TakePhotoImpl(this);
		}
		return takePhoto;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		getTakePhoto();
		takePhoto.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void takeSuccess(TResult result) {
	}

	public void takeFail(TResult result, String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void takeCancel() {
	}
}
