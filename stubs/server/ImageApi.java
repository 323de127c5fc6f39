/*
 * Imitates Aliyun STS and OSS for uploads, but differs from them. The keys from /cav/verify/aliyun
 * are never checked against their expiration, and the request's Date header is never compared to
 * the clock. Real STS credentials stop working once they expire, and OSS refuses requests whose
 * time is too far off.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for Aliyun's STS and OSS, which UpdateImage uploads to: /cav/verify/aliyun gives a
 * logged-in user temporary keys; PUT /<bucket>/<key> (the OSS SDK's path-style address for an
 * IP endpoint), signed with such keys, stores the bytes; GET /<key>, the image host's address, with
 * a resize style "@..." or a query ignored, serves them back.
 * Tables: ossKeys (id = accessKeyId, secret, securityToken, userId, expiration),
 * images (id = key, bucket, userId, bytes, type), imageFolders (id = "/<first folder of keys>/", which
 * GET serves through a context of its own).
 */
class ImageApi {

	private static final long KEY_LIFE = 3600 * 1000L;

	static void register(final FunsServer s) {
		s.route("/cav/verify/aliyun", p -> {
			JSONObject user = s.store.user(p.get("uid"));
			if (user == null) {
				return FunsServer.fail(401, "请先登录");
			}
			SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			iso.setTimeZone(TimeZone.getTimeZone("UTC"));
			JSONObject key = s.store.insert("ossKeys", new JSONObject().put("id", "STS." + s.store.newId())
					.put("secret", UUID.randomUUID().toString()).put("securityToken", UUID.randomUUID().toString())
					.put("userId", user.getString("id"))
					.put("expiration", iso.format(new Date(System.currentTimeMillis() + KEY_LIFE))));
			return FunsServer.ok(new JSONObject().put("accessKeyId", key.getString("id"))
					.put("accessKeySecret", key.getString("secret")).put("securityToken", key.getString("securityToken"))
					.put("expiration", key.getString("expiration")));
		});
		s.http().createContext("/fanie/", ex -> put(s, ex));
	}

	/** Stores the body under its key when the request is signed with keys that the server gave. */
	private static void put(FunsServer s, HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		int slash = path.indexOf('/', 1);
		String key = path.substring(slash + 1);
		if (!"PUT".equals(ex.getRequestMethod()) || key.isEmpty()) {
			answer(ex, 405, null, null);
			return;
		}
		// A Content-MD5 header is only used in the signed text and never compared with the body's
		// digest, unlike OSS, which rejects a mismatching digest.
		byte[] body = FunsServer.readAll(ex.getRequestBody());
		synchronized (s.store) {
			JSONObject ossKey = signer(s, ex, path);
			if (ossKey == null) {
				answer(ex, 403, null, null);
				return;
			}
			try {
				// The bucket is taken from the path as it stands, without checking that it exists,
				// unlike OSS, which answers NoSuchBucket.
				s.store.insert("images", new JSONObject().put("id", key).put("bucket", path.substring(1, slash))
						.put("userId", ossKey.getString("userId")).put("bytes", body)
						.put("type", String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"))));
			} catch (Exception e) {
				throw new IOException(e);
			}
			String folder = "/" + key.substring(0, key.indexOf('/') + 1);
			if (folder.length() > 2 && !s.store.table("imageFolders").containsKey(folder)) {
				s.store.table("imageFolders").put(folder, new JSONObject());
				s.http().createContext(folder, e -> get(s, e));
			}
		}
		ex.getResponseHeaders().set("ETag", "\"" + hex(md5(body)) + "\"");
		answer(ex, 200, null, null);
	}

	private static void get(FunsServer s, HttpExchange ex) throws IOException {
		String key = ex.getRequestURI().getPath().substring(1);
		int style = key.lastIndexOf('@');
		if (style > key.lastIndexOf('/')) {
			key = key.substring(0, style);
		}
		JSONObject image;
		synchronized (s.store) {
			image = s.store.table("images").get(key);
		}
		if (image == null) {
			answer(ex, 404, null, null);
		} else {
			answer(ex, 200, (byte[]) image.opt("bytes"), image.optString("type"));
		}
	}

	/** The keys row that signed this request (OSS's "OSS <id>:<signature>"), or null. */
	private static JSONObject signer(FunsServer s, HttpExchange ex, String resource) {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth == null || !auth.startsWith("OSS ") || auth.indexOf(':') < 0) {
			return null;
		}
		JSONObject key = s.store.table("ossKeys").get(auth.substring(4, auth.lastIndexOf(':')));
		if (key == null || !key.optString("securityToken").equals(ex.getRequestHeaders().getFirst("x-oss-security-token"))) {
			return null;
		}
		TreeMap<String, String> ossHeaders = new TreeMap<String, String>();
		for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
			if (h.getKey().toLowerCase().startsWith("x-oss-")) {
				ossHeaders.put(h.getKey().toLowerCase(), h.getValue().get(0).trim());
			}
		}
		StringBuilder text = new StringBuilder(ex.getRequestMethod()).append('\n')
				.append(header(ex, "Content-MD5")).append('\n').append(header(ex, "Content-Type")).append('\n')
				.append(header(ex, "Date")).append('\n');
		for (Map.Entry<String, String> h : ossHeaders.entrySet()) {
			text.append(h.getKey()).append(':').append(h.getValue()).append('\n');
		}
		text.append(resource);
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getString("secret").getBytes("UTF-8"), "HmacSHA1"));
			String signature = Base64.getEncoder().encodeToString(mac.doFinal(text.toString().getBytes("UTF-8")));
			return signature.equals(auth.substring(auth.lastIndexOf(':') + 1)) ? key : null;
		} catch (Exception e) {
			return null;
		}
	}

	private static String header(HttpExchange ex, String name) {
		String value = ex.getRequestHeaders().getFirst(name);
		return value == null ? "" : value.trim();
	}

	private static void answer(HttpExchange ex, int status, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString());
		if (type != null) {
			ex.getResponseHeaders().set("Content-Type", type);
		}
		ex.sendResponseHeaders(status, body == null ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		if (body != null) {
			os.write(body);
		}
		os.close();
	}

	private static byte[] md5(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02X", b));
		}
		return sb.toString();
	}
}
