package com.jph.takephoto.model;

/** Stand-in for TakePhoto's picked image (see com.jph.takephoto.app.TakePhoto): its file's path. */
public class TImage {

	private final String path;

	private TImage(String path) {
		this.path = path;
	}

	public static TImage of(String path) {
		return new TImage(path);
	}

	public String getPath() {
		return path;
	}
}
