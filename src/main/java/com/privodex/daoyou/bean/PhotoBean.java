/*
 * Photo entry with an id, a photo string and an optional decoded Bitmap.
 */
package com.privodex.daoyou.bean;

import android.graphics.Bitmap;

/**
 * 照片
 *
 */
public class PhotoBean extends BaseBean {

	private static final long serialVersionUID = 673406264722491654L;

	public String id;
	public String photo;

	public Bitmap bitmap;
}
