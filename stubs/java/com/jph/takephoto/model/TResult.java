/*
 * Stand-in for the TakePhoto library's TResult: the picture a take produced (null on failure).
 */
package com.jph.takephoto.model;

public class TResult {
	private TImage image;

	public static TResult of(TImage image) {
		TResult result = new TResult();
		result.image = image;
		return result;
	}

	public TImage getImage() {
		return image;
	}
}
