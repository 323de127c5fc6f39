/*
 * Holds one image; TakePhoto's keeps a list.
 */
package com.jph.takephoto.model;

/** Stand-in for TakePhoto's result (see com.jph.takephoto.app.TakePhoto). */
public class TResult {

	private final TImage image;

	private TResult(TImage image) {
		this.image = image;
	}

	public static TResult of(TImage image) {
		return new TResult(image);
	}

	public TImage getImage() {
		return image;
	}
}
