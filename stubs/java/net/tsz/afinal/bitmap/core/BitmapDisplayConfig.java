/*
 * Stand-in for afinal's BitmapDisplayConfig: the display settings FinalBitmap hands on to
 * Universal Image Loader (animation 1 fades in, 0 shows at once; the picture shown while loading;
 * whether the picture is left at full size).
 */
package net.tsz.afinal.bitmap.core;

import android.graphics.Bitmap;

public class BitmapDisplayConfig {
	private int animationType;
	private Bitmap loadingBitmap;
	private boolean neverCalculate;

	public int getAnimationType() {
		return animationType;
	}

	public void setAnimationType(int animationType) {
		this.animationType = animationType;
	}

	public Bitmap getLoadingBitmap() {
		return loadingBitmap;
	}

	public void setLoadingBitmap(Bitmap loadingBitmap) {
		this.loadingBitmap = loadingBitmap;
	}

	public boolean isNeverCalculate() {
		return neverCalculate;
	}

	public void setNeverCalculate(boolean neverCalculate) {
		this.neverCalculate = neverCalculate;
	}
}
