/*
 * Blurs a bitmap with a 17-tap Gaussian kernel built once per instance. It runs two
 * one-dimensional passes: rows go into a scratch array, then columns go back, and a new ARGB_8888
 * bitmap is built. Alpha and each colour channel are blurred separately.
 */
package com.ralvinia.funs.common.image.blurimg;

import android.graphics.Bitmap;

/**
 * 高斯模糊: blurs a bitmap with a Gaussian kernel, one pass across and one down.
 */
public class GaussianBlurFilter {

	private static final int RADIUS = 8;
	private final float[] kernel;

	public GaussianBlurFilter() {
		kernel = new float[RADIUS * 2 + 1];
		// With sigma at 4, the ends of the kernel at ±8 weigh exp(-2), about 0.135 of the centre.
		float sigma = RADIUS / 2f;
		float sum = 0;
		for (int i = -RADIUS; i <= RADIUS; i++) {
			kernel[i + RADIUS] = (float) Math.exp(-(i * i) / (2 * sigma * sigma));
			sum += kernel[i + RADIUS];
		}
		// Dividing by the sum makes the weights add up to 1, so a flat area keeps its colour and
		// each channel stays within 0..255.
		for (int i = 0; i < kernel.length; i++) {
			kernel[i] /= sum;
		}
	}

	public Bitmap process(Bitmap src) {
		int w = src.getWidth();
		int h = src.getHeight();
		int[] pixels = new int[w * h];
		src.getPixels(pixels, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		blur(pixels, tmp, w, h, 1, w);
		blur(tmp, pixels, h, w, w, 1);
		return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
	}

	/** One pass along lines of length n (step between pixels), over count lines (step between lines). */
	private void blur(int[] in, int[] out, int n, int count, int step, int lineStep) {
		for (int line = 0; line < count; line++) {
			int base = line * lineStep;
			for (int i = 0; i < n; i++) {
				float a = 0, r = 0, g = 0, b = 0;
				for (int k = -RADIUS; k <= RADIUS; k++) {
					// Clamping repeats the edge pixel past either end of the line.
					int j = Math.min(n - 1, Math.max(0, i + k));
					int c = in[base + j * step];
					float f = kernel[k + RADIUS];
					a += f * (c >>> 24);
					r += f * ((c >> 16) & 0xff);
					g += f * ((c >> 8) & 0xff);
					b += f * (c & 0xff);
				}
				out[base + i * step] = (Math.round(a) << 24) | (Math.round(r) << 16) | (Math.round(g) << 8) | Math.round(b);
			}
		}
	}
}
