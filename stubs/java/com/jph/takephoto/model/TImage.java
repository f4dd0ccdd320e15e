/*
 * Stand-in for the TakePhoto library's TImage: the path of the compressed JPEG of a taken picture.
 */
package com.jph.takephoto.model;

public class TImage {
	private String compressPath;

	public static TImage of(String compressPath) {
		TImage image = new TImage();
		image.compressPath = compressPath;
		return image;
	}

	public String getCompressPath() {
		return compressPath;
	}
}
