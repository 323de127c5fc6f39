package com.ralvinia.funs.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvinia.funs.ServerBase;
import com.ralvinia.funs.common.image.ImageUtils;
import com.ralvinia.funs.common.image.UpdateImage;
import com.ralvinia.funs.common.image.UploadImageCallback;
import com.ralvinia.funs.common.util.HttpUtil;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A generated PNG is uploaded through UpdateImage with the logged-in user's keys. The test waits
 * for the callback, then checks that the returned address and its thumbnail address both serve
 * exactly the bytes the store received, with one image row stored.
 */
public class UploadTest extends ServerBase {

	/** A picture compressed, put into OSS with the keys that /cav/verify/aliyun gave, and served back. */
	@Test
	public void uploadedPictureIsServedBackAtItsAddress() throws Exception {
		loggedIn("13800000002", "secret2");
		File picture = png();

		// Slot 0 receives the url and slot 1 a failure mark. An array lets the anonymous callback
		// write them.
		final String[] answer = new String[2];
		UpdateImage.CompressAndUpdate(app(), picture.getPath(), new UploadImageCallback() {
			public void sucess(String url) {
				answer[0] = url;
			}

			public void fail(String url) {
				answer[1] = "failed";
			}
		});
		// This waits for either callback, so a failure ends the wait too and then fails the
		// assertion below.
		until(() -> answer[0] != null || answer[1] != null);
		assertTrue(answer[0], answer[0].startsWith(UpdateImage.UpdateImageUrlHead) && answer[0].endsWith(".png"));
		// The first image row holds the bytes the server received.
		byte[] stored = (byte[]) server.store.rows("images").get(0).get("bytes");
		assertTrue(stored.length > 0);
		// serverUrl turns the public address into one the test server answers.
		assertArrayEquals(stored, get(HttpUtil.serverUrl(answer[0])));
		// The thumbnail address at size 3 serves the same bytes that were stored.
		assertArrayEquals(stored, get(ImageUtils.getImageThumbnailUrl(answer[0], 3)));
		assertEquals(1, server.store.rows("images").size());
	}

	/**
	 * This reads the whole body at url and fails if the status is not 200, with the url as the
	 * message.
	 */
	private static byte[] get(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(url, 200, conn.getResponseCode());
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// The read loop stops at end of stream, when read returns -1.
		while ((n = in.read(buf)) > 0) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}
}
