package com.jph.takephoto.compress;

import java.io.Serializable;

/** Stand-in for TakePhoto's compress settings (see com.jph.takephoto.app.TakePhoto). */
public class CompressConfig implements Serializable {

	private int maxSize;
	private int maxPixel;

	/** Largest size of the written file, in bytes. */
	public int getMaxSize() {
		return maxSize;
	}

	/** Largest width or height, in pixels. */
	public int getMaxPixel() {
		return maxPixel;
	}

	public static class Builder {
		private final CompressConfig config = new CompressConfig();

		public Builder setMaxSize(int maxSize) {
			config.maxSize = maxSize;
			return this;
		}

		public Builder setMaxPixel(int maxPixel) {
			config.maxPixel = maxPixel;
			return this;
		}

		public CompressConfig create() {
			return config;
		}
	}
}
