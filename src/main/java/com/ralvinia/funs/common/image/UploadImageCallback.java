package com.ralvinia.funs.common.image;

/**
 * Exactly one of the two methods is called per accepted upload; an empty path returns early and
 * calls neither.
 */
public interface UploadImageCallback {
	public void sucess(String url);
	/**
	 * Receives a file path or an empty string, not a URL.
	 */
	public void fail(String path);
}
