/*
 * Shared activity request codes for picking, photographing and cropping pictures, plus an image
 * cache folder on external storage and a fixed face image file name.
 */
package com.welvetec;

import android.os.Environment;

import java.io.File;

public interface Config {
	int RQ_PICK_A_PICTURE	= 2009;
	int RQ_TAKE_A_PHOTO		= 2008;
	int RQ_CROP_PIC			= 2010;
    int TAKE_PICTURE_LOC = 2011;
    int SELECT_PIC_KITKAT = RQ_PICK_A_PICTURE;
    int CAMERA_REQUEST_CODE = 2010;
    int RESULT_REQUEST_CODE = 2011;
    int IMAGE_REQUEST_CODE  = 2108;

    File IMAGE_DISK_CACHE_DIR = new File(Environment
            .getExternalStorageDirectory(), "daoyou" + File.separator + "ImageCache");
    String IMAGE_FILE_NAME = "face.jpg";
}
