/*
 * Stand-in for the TakePhoto library's TakePhoto: starts the camera or the album; the result comes
 * back to TakePhotoActivity's takeSuccess / takeFail / takeCancel.
 */
package com.jph.takephoto.app;

import android.net.Uri;

public interface TakePhoto {
	/** Takes a picture with the camera into outPutUri. */
	void onPickFromCapture(Uri outPutUri);

	/** Picks a picture from the album. */
	void onPickFromGallery();
}
